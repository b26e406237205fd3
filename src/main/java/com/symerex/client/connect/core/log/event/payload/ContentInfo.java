/*
 * Collects the content fields of a playback event from either a live channel and its current
 * program, or an on-demand item and its series. The two update methods share one set of public
 * fields, and each writes or clears every field it owns. A later call therefore replaces whatever
 * an earlier live or on-demand call left, except ContentOrderingSource, which only
 * setContentOrderingSource writes. Absent inputs clear their fields to empty strings rather than
 * leaving stale values.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.symerex.client.guide.Channel;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemand;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.rest.data.ProgramData;

import org.json.JSONArray;

/**
 * Content info:
 *  name
 *  asset id
 *  asset type
 *  media id
 *  genre (LAV)
 *  content network
 *  provider id
 *  program id
 */
public class ContentInfo {

    public String ContentName = "";
    public String AssetID = "";

    // live
    public String LiveChannelName = "";
    public String ProgramID = "";
    public String MediaID = "";
    public String GenreLAV = "";
    public String ContentNetwork = "";
    public String ContentProviderID = "";

    // vod
    public String ContentType_2 = "";
    public String SeriesName = "";
    public String SeriesID = "";
    public String ContentDurationSecs = "";
    public String EMFormat = "";
    public String ContentHost = "";

    // others
    public String ContentOrderingSource = "";
    public String AssetType = "";

    /**
     * Each ordering source maps to the display string stored in ContentOrderingSource; for
     * example, RELATED_CONTENT gives "Related Content".
     */
    public enum Source {
        MARKETING_TILE("Marketing Tile"),
        RECOMMENDATION_TILE("Recommendation Tile"),
        RELATED_CONTENT("Related Content"),
        ORGANIC("Organic");

        private final String mValue;

        private Source(String value) {
            mValue = value;
        }

        public final String getValue() {
            return mValue;
        }
    }

    /**
     * Passing null throws a NullPointerException, since source is dereferenced without a check.
     */
    public void setContentOrderingSource(Source source) {
        ContentOrderingSource = source.getValue();
    }

    /**
     * Fills the live fields from a channel and the program now airing, and blanks the
     * on-demand-only fields so that a previous on-demand update leaves nothing behind.
     */
    public void update(Channel channel, ProgramData nowProgram) {
        // channel fields
        if (channel != null) {
            AssetID = channel.getId();
            AssetType = channel.getType();
            LiveChannelName = channel.getName();
            MediaID = channel.getMediaId();
            ContentNetwork = channel.getNetwork();
        } else {
            AssetID = "";
            AssetType = "";
            LiveChannelName = "";
            MediaID = "";
            ContentNetwork = "";
        }

        // program fields
        if (nowProgram != null) {
            ContentName = nowProgram.name;
            AssetType = nowProgram.type;
            ProgramID = nowProgram.id;
            // Serializes the genre collection as JSON text, so the two genres Drama and News
            // become ["Drama","News"].
            GenreLAV = new JSONArray(nowProgram.genre_list).toString();
        } else {
            ContentName = "";
            AssetType = "";
            ProgramID = "";
            GenreLAV = "";
        }

        // others
        ContentType_2 = "LIVE";
        ContentHost = "SymeRex";
        ContentProviderID = ""; // not used in LIVE
        SeriesName = "";        // not used in LIVE
        SeriesID = "";          // not used in LIVE
        ContentDurationSecs = "";// not used in LIVE
        EMFormat = "";          // not used in LIVE
    }

    /**
     * Fills the fields for on-demand content. LiveChannelName and ProgramID are cleared, since
     * they are not used for on-demand content.
     */
    public void update(OnDemandItem onDemandItem, SeriesItem seriesItem) {
        LiveChannelName = ""; // not used in VOD
        ProgramID = "";       // not used in VOD
        if (onDemandItem != null) {
            ContentName = onDemandItem.getName();
            AssetID = onDemandItem.getId();
            AssetType = onDemandItem.getData().type;
            MediaID = onDemandItem.getData().media_id;
            GenreLAV = new JSONArray(onDemandItem.getData().genre_list).toString();
            ContentNetwork = onDemandItem.getData().network;
            ContentProviderID = onDemandItem.getData().provider_id;
            // The duration is stored in its toString form, so a value of 1800 becomes "1800".
            ContentDurationSecs = onDemandItem.getData().duration.toString();

            // Maps the item's content type onto an EM format word; FEATURE becomes "movies", and
            // any unlisted type leaves the field empty.
            OnDemand.ContentType contentType = onDemandItem.getContentType();
            if (OnDemand.ContentType.EPISODE == contentType) {
                EMFormat = "episode";
            } else if (OnDemand.ContentType.CLIP == contentType) {
                EMFormat = "clip";
            } else if (OnDemand.ContentType.FEATURE == contentType) {
                EMFormat = "movies";
            } else if (OnDemand.ContentType.SEGMENT == contentType) {
                EMFormat = "segment";
            } else {
                EMFormat = "";
            }

            // The host is matched on media_class without regard to case, and anything unrecognized
            // falls back to "Symerex".
            if ("dailymotion".equalsIgnoreCase(onDemandItem.getData().media_class)) {
                ContentHost = "Dailymotion";
            } else if (MediaConstants.MEDIA_CLASS.VEVO.toString()
                    .equalsIgnoreCase(onDemandItem.getData().media_class)) {
                ContentHost = "Vevo";
            } else {
                ContentHost = "Symerex";
            }
            // This is set only when an item exists; with no item, ContentType_2 is emptied instead
            // of being marked VOD.
            ContentType_2 = "VOD";
        } else {
            // on-demand fields
            ContentName = "";
            AssetID = "";
            AssetType = "";
            MediaID = "";
            GenreLAV = "";
            ContentNetwork = "";
            ContentProviderID = "";
            ContentDurationSecs = "";
            EMFormat = "";
            ContentHost = "";
            ContentType_2 = "";
        }


        // series fields
        if (seriesItem != null) {
            SeriesID = seriesItem.getId();
            SeriesName = seriesItem.getName();
        } else {
            SeriesName = "";
            SeriesID = "";
        }
    }
}
