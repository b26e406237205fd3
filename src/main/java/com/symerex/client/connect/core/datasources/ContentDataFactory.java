/*
 * Converts the app's content models (tiles, guide channels and programs, EPG programs, networks,
 * on-demand items, offers and session models) into ContentData by writing straight into its
 * package-private fields, and converts ContentData back into a Tile. For tiles, convertRefType
 * picks the content Type from ref_type, em_format and category. For on-demand items,
 * fromOnDemandItem uses the same rules on the item's ContentType. Several builders fill fields in
 * steps and then pass the half-built object to formatMetadata, so the order of assignments
 * matters. Header and footer stubs share initStubContentData.
 */
package com.symerex.client.connect.core.datasources;

import static com.symerex.client.connect.core.util.metadata.TokenTranslationMaps.formatEpgProgram;
import static com.symerex.client.connect.core.util.metadata.TokenTranslationMaps.formatMetadata;
import static com.symerex.client.connect.core.util.metadata.TokenTranslationMaps.formatProgram;

import android.text.format.DateUtils;

import com.symerex.client.connect.core.BaseLocalNow;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.epg.EpgProgram;
import com.symerex.client.connect.core.media.localnow.data.AppExtStartSession;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.core.util.LocalNowUtil;
import com.symerex.client.connect.core.util.VendingUtil;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.OnDemand;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.ProgramItem;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.rest.data.NetworkData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentDataFactory {
    /**
     * Sets the type first, because the EXTERNAL check below decides whether extended properties
     * replace the tile's name and description.
     */
    public static ContentData fromTile(Tile tile) {
        ContentData newContentData = new ContentData();
        newContentData.mType = convertRefType(tile.ref_type, tile.em_format, tile.category);
        newContentData.mTitle = tile.name;
        newContentData.mSubtitle = tile.description;
        if (ContentData.Type.EXTERNAL == newContentData.mType) {
            // External tiles may override name and description through extended properties
            String name = tile.getExtendedProperty("name");
            if (name != null) {
                newContentData.mTitle = name;
            }
            String desc = tile.getExtendedProperty("description");
            if (desc != null) {
                newContentData.mSubtitle = desc;
            }
        }
        newContentData.mId = tile.ref_id;
        newContentData.mSkuIds = tile.sku_ids;
        newContentData.mThumbnailId = tile.thumbnail_id;
        newContentData.mImages = tile.images;
        newContentData.mRefType = tile.ref_type;
        newContentData.mNetwork = tile.network;
        newContentData.mCategoryList = tile.category;
        newContentData.mEmFormat = tile.em_format;
        newContentData.mSeriesId = tile.series_id;
        // The tile's int duration is widened to a long.
        newContentData.mDuration = (long) tile.duration;
        newContentData.mSeriesName = tile.series_name;
        if (MobiUtil.hasFirstItem(tile.thumbnail_format_list)) {
            newContentData.mThumbnailFormat = tile.thumbnail_format_list.get(0);
        }
        // Kept so getTile can return the original tile.
        newContentData.mTile = tile;
        // start_of_availability arrives as text; when MobiUtil.isValid accepts it, Long.valueOf
        // parses it and throws NumberFormatException if it is not a decimal number.
        if (MobiUtil.isValid(tile.start_of_availability)) {
            newContentData.mStartOfAvailability = Long.valueOf(tile.start_of_availability);
        }
        return newContentData;
    }

    /**
     * A channel has no title here: its name goes into the subtitle, and images and thumbnail
     * format are copied only when channel.getData() is non-null.
     */
    public static ContentData fromChannel(Channel channel) {
        ContentData newContentData = new ContentData();
        newContentData.mType = ContentData.Type.CHANNEL;
        // name().toLowerCase() gives "channel", which convertRefType matches without regard to
        // case, so a tile made by toTile maps back to CHANNEL.
        newContentData.mRefType = ContentData.Type.CHANNEL.name().toLowerCase();
        newContentData.mId = channel.getId();
        newContentData.mThumbnailId = channel.getThumbnailId();
        newContentData.mSubtitle = channel.getName();
        newContentData.mChannelData = channel;
        newContentData.mSkuIds = channel.getSKUIds();
        if (channel.getData() != null) {
            newContentData.mImages = channel.getData().images;
            if (MobiUtil.hasFirstItem(channel.getData().thumbnail_formats)) {
                newContentData.mThumbnailFormat = channel.getData().thumbnail_formats.get(0);
            }
        }
        return newContentData;
    }

    /**
     * Title, description and thumbnail fields come from the token lookup formatProgram on the
     * guide program.
     */
    public static ContentData fromProgram(Program program) {
        ContentData newContentData = new ContentData();
        newContentData.mType = ContentData.Type.PROGRAM;
        newContentData.mRefType = ContentData.Type.PROGRAM.name().toLowerCase();
        newContentData.mTitle = formatProgram("title", program);
        newContentData.mSubtitle = formatProgram("description", program);
        newContentData.mId = program.getId();
        newContentData.mProgram = program.getData();
        // Runs after mProgram is assigned, so whatever formatMetadata reads from this object
        // already holds the program data.
        newContentData.mSeriesName = formatMetadata("series_name", newContentData);
        newContentData.mThumbnailId = formatProgram("thumbnail_id", program);
        newContentData.mThumbnailFormat = formatProgram("thumbnail_format", program);
        return newContentData;
    }

    /**
     * The subtitle is the program's time range. Start and end are in seconds, so each is
     * multiplied by SECOND_IN_MILLIS (1000); for example, a start of 3600 becomes Date(3,600,000
     * ms).
     */
    @Deprecated
    public static ContentData fromEpgProgram(EpgProgram program) {
        ContentData newContentData = new ContentData();
        newContentData.mType = ContentData.Type.PROGRAM;
        newContentData.mRefType = ContentData.Type.PROGRAM.name().toLowerCase();
        newContentData.mTitle = formatEpgProgram("title", program);
        newContentData.mSubtitle = DateTimeHelper.getTimeInFormatHMMA(new Date(program.getStartTime() * DateUtils.SECOND_IN_MILLIS))
                + " - " + DateTimeHelper.getTimeInFormatHMMA(new Date(program.getEndTime() * DateUtils.SECOND_IN_MILLIS));
        newContentData.mId = program.getProgramId();
        newContentData.mThumbnailId = formatEpgProgram("thumbnail_id", program);
        newContentData.mThumbnailFormat = formatEpgProgram("thumbnail_format", program);
        return newContentData;
    }

    /**
     * The id is the lowercased network key, so network.network must be non-null. For example,
     * "ABC" gives the id "abc".
     */
    public static ContentData fromNetwork(NetworkData network) {
        ContentData newContentData = new ContentData();
        newContentData.mType = ContentData.Type.NETWORK;
        newContentData.mNetwork = network.network;
        newContentData.mTitle = network.name;
        newContentData.mSubtitle = "";
        newContentData.mId = network.network.toLowerCase();
        // Uses the first image's id, or "" when there are no images; the thumbnail format likewise
        // needs both a first image and a first format, and is otherwise "".
        newContentData.mThumbnailId = MobiUtil.hasFirstItem(network.images) ? network.images.get(0).id : "";
        newContentData.mThumbnailFormat = (MobiUtil.hasFirstItem(network.images) && MobiUtil.hasFirstItem(network.images.get(0).formats)) ?
                network.images.get(0).formats.get(0) : "";
        return newContentData;
    }

    /**
     * Copies the common fields, then branches on the concrete item class; thumbnail format starts
     * as "" and is replaced only when the item's data lists a format.
     */
    public static ContentData fromOnDemandItem(BaseOnDemandItem item) {
        ContentData newContentData = new ContentData();
        newContentData.mId = item.getId();
        newContentData.mThumbnailId = item.getThumbnailId();
        newContentData.mTitle = item.getName();
        newContentData.mVodData = item;
        newContentData.mThumbnailFormat = "";


        // The type is SERIES even when data is null, but then network, ref type, images and
        // subtitle stay unset.
        if (item instanceof SeriesItem) {
            SeriesData data = ((SeriesItem) item).getData();
            newContentData.mType = ContentData.Type.SERIES;
            if (data != null) {
                newContentData.mNetwork = data.network;
                newContentData.mSeriesId = data.id;
                if (MobiUtil.hasFirstItem(data.thumbnail_formats)) {
                    newContentData.mThumbnailFormat = data.thumbnail_formats.get(0);
                }
                newContentData.mImages = data.images;
                // A null latest availability is stored as 0.
                newContentData.mStartOfAvailability = (data.latest_start_of_availability != null) ? data.latest_start_of_availability : 0L;
                newContentData.mRefType = "series";
                // The subtitle is the display names of the genres joined with ", "; an empty genre
                // list gives "".
                newContentData.mSubtitle = MobiUtil.hasFirstItem(data.genre_list) ?
                        MobiUtil.listToString(FilterManager.getInstance().getDisplayGenres(data.genre_list), ", ") : "";
                newContentData.mSeries = data;
            }
        } else if (item instanceof OnDemandItem) {
            VideoOnDemandData data = ((OnDemandItem) item).getData();
            if (data != null) {
                newContentData.mNetwork = data.network;
                newContentData.mCategoryList = data.category;
                newContentData.mSeriesId = data.series_id;
                newContentData.mSeriesName = data.series_name;
                newContentData.mDuration = ((OnDemandItem) item).getDuration();
                // For on-demand items the subtitle is the formatted duration rather than a
                // description.
                String subtitle = AppUtils.getFormattedDuration(newContentData.mDuration);
                newContentData.mSubtitle = subtitle;
                if (MobiUtil.hasFirstItem(data.thumbnail_formats)) {
                    newContentData.mThumbnailFormat = data.thumbnail_formats.get(0);
                }

                newContentData.mImages = data.images;
                newContentData.mStartOfAvailability = data.start_of_availability;
                newContentData.mSkuIds = data.sku_ids;
                newContentData.mRefType = "vod";
                OnDemand.ContentType contentType = item.getContentType();
                List<String> category = data.category;
                if (contentType == OnDemand.ContentType.EPISODE) {
                    newContentData.mType = ContentData.Type.EPISODE;
                    newContentData.mEmFormat = "episode";
                } else if (contentType == OnDemand.ContentType.SEGMENT) {
                    newContentData.mType = ContentData.Type.SEGMENT;
                    newContentData.mEmFormat = ContentData.Type.SEGMENT.name().toLowerCase();
                }

                // default to CLIP if it is not a movie or music
                if (contentType == OnDemand.ContentType.CLIP && !category.contains("movies")
                        && !category.contains("music")) {
                    newContentData.mType = ContentData.Type.CLIP;
                    newContentData.mEmFormat = "clip";
                }

                // The movie check comes before the music check, so a clip in both "movies" and
                // "music" becomes MOVIE. A FEATURE can only become MOVIE, and a FEATURE without
                // "movies" gets no type here. For example, CLIP with ["music"] skips the branch
                // above and becomes MUSIC with em format "music".
                if (contentType == OnDemand.ContentType.CLIP
                        || contentType == OnDemand.ContentType.FEATURE) {
                    if (category.contains("movies")) {
                        newContentData.mType = ContentData.Type.MOVIE;
                        newContentData.mEmFormat = "movies";
                    } else if (contentType == OnDemand.ContentType.CLIP
                            && category.contains("music")) {
                        newContentData.mType = ContentData.Type.MUSIC;
                        newContentData.mEmFormat = "music";
                    }
                }
            }
        } else if (item instanceof ProgramItem) {
            // The program's own id replaces the item id assigned above.
            ProgramData data = ((ProgramItem) item).getData();
            newContentData.mRefType = ContentData.Type.PROGRAM.name().toLowerCase();
            newContentData.mType = ContentData.Type.PROGRAM;

            newContentData.mProgram = data;
            newContentData.mId = data.id;

            // mProgram and mId are set first because formatMetadata reads this ContentData to
            // resolve title and series name.
            newContentData.mTitle = formatMetadata("title", newContentData);
            newContentData.mSeriesName = formatMetadata("series_name", newContentData);
            newContentData.mSubtitle = MobiUtil.hasFirstItem(data.genre_list) ?
                    MobiUtil.listToString(FilterManager.getInstance().getDisplayGenres(data.genre_list), ", ") : "";
            // Start is formatted with the day and time and end with the time only, both converted
            // from seconds to milliseconds.
            newContentData.mProgramTime = DateTimeHelper.getDateInFormatEEEEHMM(new Date(data.start_time * DateUtils.SECOND_IN_MILLIS))
                    + " - " + DateTimeHelper.getTimeInFormatHMMA(new Date(data.end_time * DateUtils.SECOND_IN_MILLIS));
            // The program's thumbnail is used only when the on-demand item itself supplied no
            // thumbnail id or format.
            if (MobiUtil.isEmpty(newContentData.mThumbnailId)) {
                newContentData.mThumbnailId = formatMetadata("thumbnail_id", newContentData);
            }
            if (MobiUtil.isEmpty(newContentData.mThumbnailFormat)) {
                newContentData.mThumbnailFormat = formatMetadata("thumbnail_format", newContentData);
            }
        }

        return newContentData;
    }

    /**
     * Keeps the offer in mOffer so getOffer returns it without a VendingManager lookup; the
     * thumbnail format falls back to "PNG" when the offer lists none.
     */
    public static ContentData fromOffer(Offer offer) {
        ContentData newContentData = new ContentData();
        newContentData.mType = ContentData.Type.OFFER;
        newContentData.mRefType = ContentData.Type.OFFER.name().toLowerCase();
        newContentData.mTitle = offer.getOfferDetails().getName();
        newContentData.mSubtitle = offer.getOfferDetails().getDescription();

        newContentData.mId = offer.getOfferId();
        newContentData.mSkuIds = offer.getOfferDetails().getSkus();
        newContentData.mThumbnailId = offer.getOfferDetails().getThumbnailId();
        newContentData.mThumbnailFormat = MobiUtil.hasFirstItem(offer.getOfferDetails().getThumbnailFormats()) ?
                offer.getOfferDetails().getThumbnailFormats().get(0) : "PNG";
        newContentData.mOffer = offer;
        return newContentData;
    }

    /**
     * Header with only a title; subtitle and id are null.
     */
    public static ContentData createHeader(String title) {
        return createHeader(title, null, null);
    }

    public static ContentData createFooter(String title) {
        return createFooter(title, null, null);
    }

    public static ContentData createHeader(String title, String subtitle, String itemId) {
        return initStubContentData(title, subtitle, itemId, new HeaderContentData());
    }

    public static ContentData createFooter(String title, String subtitle, String itemId) {
        return initStubContentData(title, subtitle, itemId, new FooterContentData());
    }

    /**
     * Fills a header or footer stub with text and id only: thumbnail fields are set to "" and
     * mType stays null.
     */
    private static ContentData initStubContentData(String title, String subtitle, String itemId, ContentData newContentData) {
        newContentData.mTitle = title;
        newContentData.mSubtitle = subtitle;
        newContentData.mId = itemId;
        newContentData.mThumbnailId = "";
        newContentData.mThumbnailFormat = "";
        return newContentData;
    }

    /**
     * Checks ref types in order. "series" and "external" must match exactly; channel, network,
     * program, offer and "vod" are matched without regard to case. Any unmatched ref type,
     * including null, gives CLIP.
     */
    private static ContentData.Type convertRefType(String refType, String emFormat, List<String> category) {
        if ("series".equals(refType)) {
            return ContentData.Type.SERIES;
        } else if (ContentData.Type.CHANNEL.name().equalsIgnoreCase(refType)) {
            return ContentData.Type.CHANNEL;
        } else if (ContentData.Type.NETWORK.name().equalsIgnoreCase(refType)) {
            return ContentData.Type.NETWORK;
        } else if (ContentData.Type.PROGRAM.name().equalsIgnoreCase(refType)) {
            return ContentData.Type.PROGRAM;
        } else if (ContentData.Type.OFFER.name().equalsIgnoreCase(refType)) {
            return ContentData.Type.OFFER;
        } else if ("vod".equalsIgnoreCase(refType)) {
            // Inside "vod", em format "episode" or "segment" wins; otherwise the category decides
            // between MOVIE, MUSIC and CLIP. For example, "feature" with ["movies"] gives MOVIE,
            // "feature" without it falls through to CLIP, and "clip" with ["music"] gives MUSIC.
            if ("episode".equals(emFormat)) {
                return ContentData.Type.EPISODE;
            } else if ("segment".equals(emFormat)) {
                return ContentData.Type.SEGMENT;
            } else {
                // default to CLIP if it is not a movie or music
                if ("clip".equals(emFormat) &&
                        !category.contains("movies") && !category.contains("music")) {
                    return ContentData.Type.CLIP;
                }

                if ("clip".equals(emFormat) || ("feature".equals(emFormat))) {
                    if (category.contains("movies")) {
                        return ContentData.Type.MOVIE;
                    } else if ("clip".equals(emFormat) &&
                            category.contains("music")) {
                        return ContentData.Type.MUSIC;
                    }
                }
                return ContentData.Type.CLIP;
            }
        } else if ("external".equals(refType)) {
            return ContentData.Type.EXTERNAL;
        } else {
            return ContentData.Type.CLIP;
        }
    }

    /**
     * A null input yields an empty Tile. Only the fields listed below are copied back; images,
     * series name and start of availability keep the Tile's defaults.
     */
    public static Tile toTile(ContentData contentData) {
        Tile newTile = new Tile();
        if (contentData != null) {
            newTile.name = contentData.mTitle;
            newTile.description = contentData.mSubtitle;
            newTile.ref_id = contentData.mId;
            newTile.sku_ids = contentData.mSkuIds;
            newTile.thumbnail_id = contentData.mThumbnailId;
            newTile.ref_type = contentData.mRefType;
            newTile.network = contentData.mNetwork;
            newTile.category = contentData.mCategoryList;
            newTile.em_format = contentData.mEmFormat;
            newTile.series_id = contentData.mSeriesId;
            // Copies the duration only when it fits in an int, so the cast cannot wrap; for
            // example, 3,000,000,000 is out of range and leaves the tile's duration at its
            // default.
            if (Integer.MIN_VALUE <= contentData.mDuration && contentData.mDuration <= Integer.MAX_VALUE) {
                newTile.duration = (int) Long.valueOf(contentData.mDuration).longValue();
            }
            // The format list always has exactly one entry, even when mThumbnailFormat is null or
            // "".
            newTile.thumbnail_format_list = new ArrayList<String>();
            newTile.thumbnail_format_list.add(contentData.mThumbnailFormat);
        }
        return newTile;
    }

    /**
     * The session's name becomes the id; SKU ids are resolved from the session's offer ids through
     * VendingUtil.
     */
    public static ContentData fromBaseLocalNow(BaseLocalNow session) {
        ContentData newContentData = new ContentData();
        newContentData.mTitle = session.title;
        newContentData.mId = session.name;
        newContentData.mRefType = "external";
        newContentData.mSubtitle = session.description;
        newContentData.mThumbnailFormat = session.thumbnail_format;
        newContentData.mThumbnailId = session.thumbnail_id;
        newContentData.mType = ContentData.Type.EXTERNAL;
        newContentData.mSkuIds = VendingUtil.getSkusfromOfferId(session.offers);
        return newContentData;
    }

    /**
     * Looks up the stored model for itemId. If none is found, only type, id and the
     * request-derived experience id, session id and network are set, and title, ref type and
     * thumbnails stay null. session.request is read unconditionally.
     */
    public static LocalNowContentData fromLocalNowSession(AppExtStartSession session, String itemId) {
        LocalNowContentData newContentData = new LocalNowContentData();
        newContentData.mType = ContentData.Type.EXTERNAL;
        newContentData.mId = itemId;
        BaseLocalNow localNow = LocalNowUtil.getInstance().getLocalNowDataModel(itemId);

        if (localNow != null) {
            newContentData.mTitle = localNow.title;
            newContentData.mRefType = "external";
            newContentData.mSubtitle = localNow.description;
            newContentData.mThumbnailFormat = localNow.thumbnail_format;
            newContentData.mThumbnailId = localNow.thumbnail_id;
            newContentData.mSkuIds = VendingUtil.getSkusfromOfferId(localNow.offers);
            newContentData.mProgramTitle = localNow.program_title;
            newContentData.mProgramDescription = localNow.program_description;
        }

        newContentData.mExperienceId = session.request.experienceId;
        newContentData.mSessionId = session.request.sessionId;
        newContentData.mNetwork = session.request.network;
        return newContentData;
    }
}
