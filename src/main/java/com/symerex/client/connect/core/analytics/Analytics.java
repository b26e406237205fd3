package com.symerex.client.connect.core.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.symerex.GA.InfoBlocks.AppInfo;
import com.symerex.GA.InfoBlocks.BufferingInfo;
import com.symerex.GA.InfoBlocks.ContentInfo;
import com.symerex.GA.InfoBlocks.DeviceInfo;
import com.symerex.GA.InfoBlocks.LocationInfo;
import com.symerex.GA.InfoBlocks.MediaInfo;
import com.symerex.GA.InfoBlocks.MediaStatsInfo;
import com.symerex.GA.InfoBlocks.NavigationInfo;
import com.symerex.GA.InfoBlocks.OfferInfo;
import com.symerex.GA.InfoBlocks.PageLoadInfo;
import com.symerex.GA.InfoBlocks.PurchaseInfo;
import com.symerex.GA.InfoBlocks.SubscriptionInfo;
import com.symerex.GA.InfoBlocks.UpgradeInfo;
import com.symerex.GA.InfoBlocks.UserInfo;
import com.symerex.GA.InfoBlocks.WiFiNetworkInfo;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.modules.NavigationContext;
import com.symerex.client.connect.core.shop.PurchaseManager;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.offers.OfferDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class wraps the Google Analytics SDK but also facilitates temporary storage of data needed for analytics reporting
 */
public class Analytics {
    
    private static Tracker mAnalyticsTracker;
    
    private static Context mContext;
    
    public static final String TAG = Analytics.class.getSimpleName();
    
    private static boolean mEnabled;
    
    private static DeviceInfo mDeviceInfo;
    private static AppInfo mAppInfo;
    /**
     * The user block is created eagerly, unlike the others. This lets setProfileID and getUserInfo
     * work before initializeTracker has run.
     */
    private static UserInfo sUserInfo = new UserInfo();
    private static ContentInfo mContentInfo;
    private static com.symerex.GA.InfoBlocks.Error mError;
    private static OfferInfo mOfferInfo;
    private static SubscriptionInfo mSubscriptionInfo;
    private static PurchaseInfo mPurchaseInfo;
    private static WiFiNetworkInfo mNetworkInfo;
    private static MediaStatsInfo mMediaStats;
    private static MediaInfo mMediaInfo;
    private static NavigationInfo mNavigationInfo;
    private static PageLoadInfo mPageLoadInfo;
    private static LocationInfo mLocationInfo;
    private static UpgradeInfo mUpgradeInfo;
    private static BufferingInfo mBufferingInfo;

    /**
     * This holds the last screen name handled by logScreenView. It is used to suppress consecutive
     * duplicate screen views.
     */
    private static String mPreviousScreenName;
    
    private static String getIdFromXml(Context context) {
        String trackingId = "";
        String name = null;
        XmlResourceParser xml = context.getResources().getXml(R.xml.google_analytics_tracker_config);

        try {
            // The parser walks every event until END_DOCUMENT. The most recent "string" tag's name
            // attribute is remembered, and the text that follows is taken when that name is
            // "ga_trackingId" (case-insensitive). A later matching entry overwrites an earlier
            // one.
            while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = xml.getName();
                    if ("string".equals(tagName)) {
                        name = xml.getAttributeValue(null, "name");
                    }
                } else if (xml.getEventType() == XmlPullParser.TEXT) {
                    if ("ga_trackingId".equalsIgnoreCase(name)) {
                        trackingId = xml.getText();
                    }
                }
                xml.next();
            }
        } catch (XmlPullParserException | IOException ex) {
            MobiLog.getLog().w(TAG, "Error parsing GA XML config file");
        }
        // The parser is closed whether or not parsing failed, because the catch does not return
        // early.
        xml.close();
        
        return trackingId;
    }
    
    /**
     * Creates the tracker. A tracking id from the client configuration replaces the one
     * from the XML config file when they differ; without a configured id the XML config is used.
     * 
     * @param context Needed in order to initialize the Google Analytics SDK
     */
    private static void createNewTracker(Context context) {
        // A configured id that differs from the XML id gets a fresh tracker built from that id.
        // When the two ids match, the current tracker is left in place. When no id is configured,
        // the tracker is built from the XML resource.
        String trackingId = ClientConfigManager.getInstance().getString("CONFIG_GA_TRACKING_ID");
        if (MobiUtil.isValid(trackingId)) {
            String oldTrackingId = getIdFromXml(context);
            if (!trackingId.equalsIgnoreCase(oldTrackingId)) {
                mAnalyticsTracker =  GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(trackingId);
            }
        } else {
            mAnalyticsTracker =  GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(R.xml.google_analytics_tracker_config);
        }
        
        // Advertising-id collection follows the "allow_idfa_collection" client config every time
        // the tracker is (re)built.
        boolean allowIDFA = ClientConfigManager.getInstance().getBool("allow_idfa_collection");
        mAnalyticsTracker.enableAdvertisingIdCollection(allowIDFA);
    }
    
    /**
     * Create tracker to be used once for the entire application. Should be called in the Application's Oncreate method.
     * 
     * @param context Needed in order to initialize the Google Analytics SDK
     */
    public static void initializeTracker(Context context) {
        // Only the first call builds the data blocks. Later calls rebuild the tracker alone, so
        // data already filled in the blocks survives re-initialization.
        if (mAnalyticsTracker == null) {
	        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
	        // Opt-out and dry run are both cleared, so hits are actually delivered. Whether
	        // anything is logged is still governed by mEnabled.
	        analytics.setAppOptOut(false);
	        analytics.setDryRun(false);
	        createNewTracker(context);
	        
	        mContentInfo = new ContentInfo();
	        mPreviousScreenName = "";
	        // The stored context is later used for string resources and the Wi-Fi service, so it
	        // must stay valid for as long as analytics is used.
	        mContext = context;
	        mMediaStats = new MediaStatsInfo();
	        // Blocks start with empty or placeholder values, so log methods can attach them before
	        // any fill call has run.
	        mMediaInfo = new MediaInfo("", "", "", "", "", "", "", "", "", "");
	        mBufferingInfo = new BufferingInfo("", "");
	        mUpgradeInfo = new UpgradeInfo("", "");
	        mOfferInfo = new OfferInfo();
	        mPurchaseInfo = new PurchaseInfo();
	        mSubscriptionInfo = new SubscriptionInfo();
	        // The placeholder text stays in the event until fillWifiNetworkInfo replaces it. Only
	        // the fields the device can supply are overwritten.
	        mNetworkInfo = new WiFiNetworkInfo("Network info not available", "Network info not available", "Network info not available");
	        mNavigationInfo = new NavigationInfo();
	        mPageLoadInfo = new PageLoadInfo();
	        // Location starts as a placeholder. fillLocationInfo overwrites only the fields given
	        // valid values.
	        mLocationInfo = new LocationInfo("no location received");
        } else {
            createNewTracker(context);
        }
    }

    public static Tracker getTracker(){
    	return mAnalyticsTracker;
    }
    /**
     * Toggle logging to GA servers
     * @param enabled
     */
    public static void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    private static void logCrashlytics(String errorCode, String errorDisplayMessage) {
        if(ClientConfigManager.getInstance().getBool("CONFIG_CRASHLYTICS_LOG")) {
            Crashlytics.log(android.util.Log.ERROR, errorCode, errorDisplayMessage);
        }
    }
    
    /**
     * Set the DeviceInfo block of data for GA reporting
     * @param deviceInfo information about which device is being used
     */
    public static void setDeviceInfo(DeviceInfo deviceInfo){ 
        mDeviceInfo = deviceInfo;
    }
    
    /**
     * Set the AppInfo block of data for GA reporting
     * @param appInfo information about which version of the app is being used
     */
    public static void setAppInfo(AppInfo appInfo){ mAppInfo = appInfo;} 
    
    /**
     * Set the ContentInfo block of data for GA reporting
     * @param contentInfo information about which content data is being used
     */
    public static void setContentInfo(ContentInfo contentInfo){ mContentInfo = contentInfo;} 
    
    /**
     * Get the DeviceInfo block of data
     */
    public static DeviceInfo getDeviceInfo(){ return mDeviceInfo;} 
    
    /**
     * Get the AppInfo block of data
     */
    public static AppInfo getAppInfo(){ return mAppInfo;} 

    public static UserInfo getUserInfo(){ return sUserInfo;} 

    public static OfferInfo getOfferInfo(){ return mOfferInfo;} 
    
    public static SubscriptionInfo getSubscriptionInfo(){ return mSubscriptionInfo;} 
    
    public static PurchaseInfo getPurchaseInfo(){ return mPurchaseInfo;}

    public static ContentInfo getContentInfo(){ return mContentInfo;}

    public static MediaStatsInfo getMediaStats() {
        return mMediaStats;
    }

    public static MediaInfo getmMediaInfo() {
        return mMediaInfo;
    }

    public static LocationInfo getLocationInfo() {
        return mLocationInfo;
    }

    /**
     * Get the current enabled state
     * @return current enabled state
     */
    public static boolean getEnabled() {
        return mEnabled;
    }

    /**
     * Create an Event Builder to be used in a GA reporting event. This automatically sets
     * the event value to 1. Can override this be setting the value in the event.
     * @param category
     * @param action
     */
    public static HitBuilders.EventBuilder createEvent(String category, String action) {
        // Every event built here starts with value 1. Callers can override it with setValue.
        return new HitBuilders.EventBuilder(category, action).setValue(1);
    }

    /**
     * Create an Timing Event Builder to be used in a GA reporting event.
     * @param category
     * @param name
     * @param interval
     */
    private static HitBuilders.TimingBuilder createTimingEvent(String category, String name, long interval) {
        return new HitBuilders.TimingBuilder(category, name, interval);
    }

    /**
     * Creates an HitBuilder for screen view. Adds requires metrics
     * @return HitBuilder used in logScreenView()
     */
    private static HitBuilders.AppViewBuilder createAppViewEvent() {
        String selectedStreamingDeviceName = ClientConfigManager.getInstance().getString
                ("CONFIG_SELECTED_STREAMING_DEVICE");
        String mediaType = "MOBILE";

        // Any selected streaming device other than this device marks the screen view as
        // "MULTISCREEN". A null selection counts as "MOBILE".
        if (selectedStreamingDeviceName != null && !selectedStreamingDeviceName.equalsIgnoreCase
                (mContext.getString(R.string.this_device))) {
            mediaType = "MULTISCREEN";
        }
        // Custom dimension 83 carries the media type on every screen view.
        return new HitBuilders.AppViewBuilder().setCustomDimension(83, mediaType);
    }

     /*
     * Adds User ID
     */
    public static void setProfileID(String profileID) {
        sUserInfo.setProfileId(profileID);
        if (mAnalyticsTracker != null) {
            // "&uid" sets the tracker-wide user id for all later hits. The profile id is still
            // stored in the user block when no tracker exists yet.
            mAnalyticsTracker.set("&uid", profileID);
        }
    }
    
     /*
     * Adds Upgrade target to the info
     */
    public static void setUpgradeInfo(String version) {
        mUpgradeInfo.setTargetVersion(version);
    }

    /**
     * Set offerID within OfferInfo
     */
    public static void setOfferID(String offerID) {
        mOfferInfo.setOfferID(offerID);
    }

    /**
     * Set offer name within the OfferInfo
     * @param offerName
     */
    public static void setOfferName(String offerName) {
        mOfferInfo.setOfferName(offerName);
    }

    /**
     * Set offer type within the OfferInfo
     * @param offerType
     */
    public static void setOfferType(String offerType) {
        mOfferInfo.setOfferType(offerType);
    }

    /**
     * Set offer price within the OfferInfo
     * @param offerPrice
     */
    public static void setOfferPrice(String offerPrice) {
        mOfferInfo.setOfferPrice(offerPrice);
    }

    public static void resetContentInfo() {
        mContentInfo = new ContentInfo();
    }

    public static void resetMediaStatsInfo() {
        mMediaStats = new MediaStatsInfo();
    }

    public static void fillContentInfo(Channel channel, Program program) {

        mContentInfo = new ContentInfo();
        // Defaults are set first so fields the channel or program does not supply still hold a
        // value. With both arguments null, the block keeps only these defaults.
        mContentInfo.setContentDuration("0");
        mContentInfo.setContentProviderID("");
        mContentInfo.setContentHost("SymeRex");

        if (channel != null) {
            mContentInfo = mContentInfo.setContentName(channel.getName())
                    .setAssetID(getId(channel.getId()))
                    .setLiveChannelName(channel.getName())
                    .setMediaID(channel.getMediaId())
                    .setContentNetwork(channel.getNetwork())
                    .setContentAssetType(channel.getType())
                    .setContentType("LIVE");
        }

        if (program != null) {
            // The live channel name is looked up from the program's channel id. It becomes "" when
            // the guide has no such channel, overriding any name set from the channel argument.
            Channel programChannel = EpgData.getInstance().getChannelByID(program.getChannelId());
            mContentInfo = mContentInfo.setContentName(program.getName())
                    .setLiveChannelName(programChannel != null ? programChannel.getName() : "")
                    .setContentDuration(Long.toString(program.getDuration() * 1000L))
                    .setProgramID(program.getId())
                    .setContentAssetType(program.getType())
                    .setContentType("LIVE")
                    .setGenreList((program.getGenreList() == null || program.getGenreList().isEmpty()) ? "" : program.getGenreList().toString());
        }
    }

    /**
     * Fill the ContentInfo object with data
     * @param onDemandItem This will be used for the series episode. The series item is only used for additional info, not specific to the episode
     * @param seriesItem
     */
    public static void fillContentInfo(OnDemandItem onDemandItem, SeriesItem seriesItem) {
        // The host is decided before the data null check. A VOD item from Vevo or Dailymotion is
        // credited to that host; everything else stays "SymeRex".
        resetContentInfo();
        
        //set default host to be SymeRex
        String host = "SymeRex";
        if (onDemandItem != null) {
            String mediaClass = onDemandItem.getData().media_class;

            if (MediaConstants.MEDIA_CLASS.VEVO.toString().equalsIgnoreCase(mediaClass)) {
                //Vevo media
                host = "Vevo";
            } else if ("dailymotion".equalsIgnoreCase(mediaClass)) {
                //DailyMotion media
                host = "Dailymotion";
            }
        }
        mContentInfo.setContentHost(host);
        
        if (onDemandItem != null && onDemandItem.getData() != null) {

            // Duration is converted to milliseconds: 90 becomes "90000".
            Long lContentDurationInMs = onDemandItem.getData().duration * 1000L;

            mContentInfo = mContentInfo.setContentName(onDemandItem.getName())
                    .setAssetID(getId(onDemandItem.getData().id))
                    .setMediaID(onDemandItem.getData().media_id)
                    .setGenreList((onDemandItem.getData().genre_list != null && !onDemandItem.getData().genre_list.isEmpty()) ? onDemandItem.getData().genre_list.toString() : "")
                    .setContentNetwork(onDemandItem.getData().network)
                    .setContentDuration(lContentDurationInMs.toString())
                    .setContentAssetType(onDemandItem.getData().type)
                    .setContentType("VOD")
                    .setContentProviderID(onDemandItem.getData().provider_id)
                    .setContentEMFormat(onDemandItem.getContentType().toString());
        }

        // Series fields are applied after the episode's fields, so the series name replaces the
        // episode name as the content name.
        if (seriesItem != null) {
            mContentInfo = mContentInfo.setContentName(seriesItem.getName())
                    .setSeriesName(seriesItem.getName())
                    .setSeriesID(seriesItem.getId())
                    .setContentType("VOD")
                    .setContentAssetType(onDemandItem != null && onDemandItem.getData() != null ? onDemandItem.getData().type : seriesItem.getData().type)
                    .setContentProviderID(seriesItem.getData() != null ? seriesItem.getData().provider_id : "");
        }
    }

    /**
     * Fill the ContentInfo object with data
     * @param assetId
     * @param contentAssetType This can be a channel, program, vod or series.
     * @param name Title
     */
    public static void fillContentInfo(String assetId, String contentAssetType, String name) {
        mContentInfo = new ContentInfo();

        if ("channel".equalsIgnoreCase(contentAssetType) || "program".equalsIgnoreCase(contentAssetType)) {
            mContentInfo.setContentType("LIVE");
        } else if ("vod".equalsIgnoreCase(contentAssetType) || "series".equalsIgnoreCase(contentAssetType)) {
            mContentInfo.setContentType("VOD");
        } else {
            // Asset types other than channel, program, vod or series leave the content block null.
            // updateContentName, updateContentAssetType and logScreenView check for this.
            mContentInfo = null;
            return;
        }
        mContentInfo.setAssetID(assetId);
        mContentInfo.setContentAssetType(contentAssetType);
        mContentInfo.setContentName(name);
    }

    public static void fillContentInfo(ContentData contentData, String navigationSection) {

        // Reset ContentInfo
        resetContentInfo();

        //Set ContentData Id
        mContentInfo.setAssetID(getId(contentData.getId()));

        // Set Content Name
        mContentInfo.setContentName(contentData.getTitle());

        mContentInfo.setMediaID("");
        mContentInfo.setGenreList("");

        // Set Content Type (LIVE vs VOD) and provider ID
        if (contentData.getType() == ContentData.Type.CHANNEL || contentData.getType() == ContentData.Type.PROGRAM) {
            mContentInfo.setContentType("LIVE");
            mContentInfo.setContentProviderID("");
        } else {
            mContentInfo.setContentType("VOD");
            String providerId = "";
            if(contentData.getVodData() != null) {
                // For SERIES, the VOD data is cast to SeriesItem. Other types use the provider id
                // only when the data is an OnDemandItem with data, otherwise "".
                if(contentData.getType() == ContentData.Type.SERIES && ((SeriesItem)contentData.getVodData()).getData() != null) {
                    providerId = ((SeriesItem)contentData.getVodData()).getData().provider_id;
                } else if(contentData.getVodData() instanceof OnDemandItem && ((OnDemandItem)contentData.getVodData()).getData() != null) {
                    providerId = ((OnDemandItem)contentData.getVodData()).getData().provider_id;
                }
            }
            mContentInfo.setContentProviderID(providerId);
        }

        // Set Content Ordering Source and Asset Type
        mContentInfo.setContentOrderingSource(navigationSection).setContentAssetType(contentData.getRefType());
    }

    /**
     * Fill ContentInfo using the ContentData model
     * @param contentData
     */
    public static void fillContentInfo(ContentData contentData) {

        // Call fillContentInfo with additional argument. Pass in blank as ContentOrderingSource
        fillContentInfo(contentData, "");

        // Determine the content host from the media class
        if (contentData.getVodData() != null && contentData.getVodData() instanceof OnDemandItem && ((OnDemandItem)contentData.getVodData()).getData() != null) {
            String mediaClass = ((OnDemandItem)contentData.getVodData()).getData().media_class;
            String host = "SymeRex";
            if (MediaConstants.MEDIA_CLASS.VEVO.toString().equalsIgnoreCase(mediaClass)) {
                //Vevo media
                host = "Vevo";
            } else if ("dailymotion".equalsIgnoreCase(mediaClass)) {
                //DailyMotion media
                host = "Dailymotion";
            }
            mContentInfo.setContentHost(host);
        }
    }

    /**
     * Update content name in the content info
     * 
     * @param contentName Content title
     */
    public static void updateContentName(String contentName) {
        if(mContentInfo != null) {
            mContentInfo.setContentName(contentName);
        }
    }
    
    /**
     * Update ContentAssetType in the ContentInfo
     * 
     * @param contentAssetType
     */
    public static void updateContentAssetType(String contentAssetType) {
        if(mContentInfo != null) {
            mContentInfo.setContentAssetType(contentAssetType);
        }
    }
    
    /**
     * Fill all the data blocks for location information
     * @param country country of device 
     * @param location   device gps info
     * @param latitude
     * @param longitude
     */
    public static void fillLocationInfo(String country, String location, String latitude, String longitude){
        
        // Each location field is replaced only when the new value is valid, so an invalid argument
        // keeps the earlier value.
        if(MobiUtil.isValid(country))
            mLocationInfo.setLocationCountry(country);
        
        if(MobiUtil.isValid(location))
            mLocationInfo.setLocation(location);

        if(MobiUtil.isValid(latitude))
            mLocationInfo.setLatitude(latitude);

        if(MobiUtil.isValid(longitude))
            mLocationInfo.setLongitude(longitude);
    }
    
    /**
     * Get the assetId by checking if id is numeric. The id string has a format such as /content/movie/123456
     * @param secondaryId
     * @return post-processed id
     */
    private static String getId(String secondaryId) {
        // check if the secondaryId contains only numeric values
        if (!Pattern.matches("[0-9]+", secondaryId))
            secondaryId = secondaryId.substring(secondaryId.lastIndexOf("/") + 1);
        return secondaryId;
    }
    
    /**
     * Fill wifi network info
     */
    public static void fillWifiNetworkInfo() {

        // Retrieve SSID name
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // The SSID is reported exactly as the platform returns it, which may include surrounding
        // quotes.
        WifiInfo currentWifi = wifiManager.getConnectionInfo();
        if (currentWifi != null) {
            String SSID = currentWifi.getSSID();
            mNetworkInfo.setSSID(SSID);
        }

        // Retrieve frequency and channel
        List<ScanResult> wifiList = wifiManager.getScanResults();
        // Frequency and channel come from the first scan result, not necessarily the connected
        // network. With no scan results, the earlier values stay.
        if (MobiUtil.hasFirstItem(wifiList)) {
            int freq = wifiList.get(0).frequency;
            int channel = convertFrequencyToChannel(freq);

            mNetworkInfo.setFrequency(Integer.toString(freq));
            mNetworkInfo.setChannel(Integer.toString(channel));
        }
    }

    /**
     * Convert WiFi frequency to Channel number
     *
     * @param freq the frequency
     * @return the channel number
     */
    public static int convertFrequencyToChannel(int freq)
    {
        // Channel numbers come from 5 MHz steps above each band's base frequency, using integer
        // division. For example, 2437 gives (2437 - 2412) / 5 + 1 = 6. 2484 gives 72 / 5 + 1 = 15.
        // 5180 gives (5180 - 5170) / 5 + 34 = 36. Any frequency outside both ranges returns -1,
        // and that -1 is reported as the channel string "-1".
        if (freq >= 2412 && freq <= 2484) {
            return (freq - 2412) / 5 + 1;
        } else if (freq >= 5170 && freq <= 5825) {
            return (freq - 5170) / 5 + 34;
        } else {
            //Unsupported frequency
            return -1;
        }
    }

    /**
     * Fill current timestamp for metrics dimension
     */
    private static String getTimeStampMetric() {
        // The metric form is raw epoch milliseconds, for example "1700000000000".
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Fill current timestamp for human-readable dimension
     */
    private static String getTimeStampDimension() {
        return DateTimeHelper.getDateInFormatYYYYMMDDHHMMSS(System.currentTimeMillis());
    }

    /**
     * Update media startup time in the MediaStats
     * @param position startup time of the media
     */
    public static void updateMediaStartupTime( String position){
        mMediaStats.setMediaStartupTime(position);
    }

    /**
     * Update video end reason in the media info
     * @param endReason end reason of the video
     */
    public static void updateEndReason(String endReason){
        mMediaStats.setVideoEndReason(endReason);
    }

    /**
     *
     * Update average bit rate in the media info
     * @param bitRate
     */
    public static void updateBitRate(String bitRate) {
        mMediaStats.setBitRate(bitRate);
    }

    /**
     * Update bytes received in the media info
     *
     * @param bytesReceived
     */
    public static void updateBytesReceived(String bytesReceived) {
        mMediaStats.setBytesReceived(bytesReceived);
    }

    /**
     * Update highest bit rate in the media info
     *
     * @param hightestVariant
     */
    public static void updateHighestVariant(String hightestVariant) {
        mMediaStats.setHighestVariant(hightestVariant);
    }

    /**
     * Update video consumed media  duration in the MediaStats
     *
     * @param position consumed duration of the media
     */
    public static void updateConsumedMediaDuration(String position) {
        mMediaStats.setConsumedMediaDuration(position);
    }

    /**
     * Updates video media start timestamp in the MediaStats
     */
    public static void updateMediaStartTimestamp() {
        // The human-readable and metric forms read the clock separately, so they can differ by a
        // few milliseconds.
        mMediaStats.setVideoStartTimestamp(getTimeStampDimension(), getTimeStampMetric());
    }

    /**
     * Updates video media end timestamp in the MediaStats
     */
    public static void updateMediaEndTimestamp() {
        mMediaStats.setVideoEndTimestamp(getTimeStampDimension(), getTimeStampMetric());
    }

    /**
     * Update video media start position in the mediaStats
     * @param videoStartTime start time of the video, in milliseconds
     */
    public static void updateMediaStartPosition( String videoStartTime){
        mMediaStats.setVideoStartPosition(videoStartTime);
    }

    /**
     * Update video media end position in mediaStats
     * @param videoEndTime end time of the video, in milliseconds
     */
    public static void updateMediaEndPosition( String videoEndTime){
        mMediaStats.setVideoEndPosition(videoEndTime);
    }

    /**
     * Update buffering info block in the media info
     * @param videoBufferingTime
     * @param nBufferingEvents
     */
    public static void fillBufferingInfo( String videoBufferingTime, String nBufferingEvents){
        mBufferingInfo.setBufferingTime(videoBufferingTime);
        mBufferingInfo.setNumberOfBufferingEvents(nBufferingEvents);
    }
    
    /**
     * Update all video content info block in the media info
     * @param ccUse
     * @param ccLang
     * @param skuID
     * @param videoPlayerName
     * @param videoPlayerCodec
     * @param mediaQuality
     * @param url
     * @param mediaAspectRatio
     * @param DRMType
     * @param DRMVersion
     */
    public static void fillMediaInfo(String ccUse, String ccLang, String skuID, String videoPlayerName,
                                     String videoPlayerCodec, String mediaQuality, String url, String mediaAspectRatio,
                                     String DRMType, String DRMVersion){
        // The constructor takes aspect ratio before quality, the reverse of this method's
        // parameter order.
        mMediaInfo = new MediaInfo(ccUse, ccLang, skuID, videoPlayerName, videoPlayerCodec, mediaAspectRatio,
                                    mediaQuality, url, DRMType, DRMVersion);
    }

    /**
     * Update Navigation info library in Analytics
     *
     * @param searchKeywords
     * @param filterName
     * @param selectedIndex
     * @param userInteractionMode
     * @param likeStatus
     * @param tileType
     * @param tileName
     */
    public static void fillNavigationInfo(String searchKeywords, String filterName, Integer selectedIndex,
                                          String userInteractionMode, String likeStatus, String tileType,
                                          String tileName) {
        // String.valueOf on a null Integer yields the text "null" here. The ContentData overload
        // below uses "" instead.
        mNavigationInfo = new NavigationInfo(searchKeywords, filterName, String.valueOf(selectedIndex), userInteractionMode, likeStatus, tileType, tileName);
    }

    /**
     * Fill Navigation Info using specified data
     *
     * @param searchKeywords
     * @param filterName
     * @param selectedIndex
     * @param userInteractionMode
     * @param likeStatus
     * @param contentData
     * @param navigationSection
     */
    public static void fillNavigationInfo(String searchKeywords, String filterName, Integer selectedIndex,
                                          String userInteractionMode, String likeStatus,
                                          ContentData contentData, String navigationSection) {
        // The tile name is the content's title and the tile type is derived from the content.
        // contentData must not be null in this overload.
        mNavigationInfo = new NavigationInfo(searchKeywords, filterName, selectedIndex != null ? String.valueOf(selectedIndex) : "", userInteractionMode, likeStatus, getTileType(contentData), contentData.getTitle()).setCatalogSection(navigationSection);
    }

    /**
     * Fill Navigation Info using specified data
     *
     * @param searchKeywords
     * @param filterName
     * @param selectedIndex
     * @param userInteractionMode
     * @param likeStatus
     * @param contentData
     * @param tileName
     * @param moduleId
     * @param templateId
     * @param datalistId
     * @param modulePosition
     * @param itemPosition
     */
    public static void fillNavigationInfo(String searchKeywords, String filterName, Integer selectedIndex,
                                          String userInteractionMode, String likeStatus,
                                          ContentData contentData, String tileName,
                                          String moduleId, String templateId, String datalistId,
                                          String modulePosition, String itemPosition) {
        mNavigationInfo = new NavigationInfo(searchKeywords, filterName, String.valueOf(selectedIndex), userInteractionMode, likeStatus, contentData != null ? getTileType(contentData) : "", tileName).
                setModuleId(moduleId).
                setTemplateId(templateId).
                setDatalistId(datalistId).
                setModulePosition(modulePosition).
                setItemPosition(itemPosition);
    }

    /**
     * Fill Navigation Info using specified data
     *
     * @param navContext
     * @param contentData
     */
    public static void fillNavigationInfo(NavigationContext navContext, ContentData contentData) {
        // All search and filter fields are cleared. Positions are stored as decimal strings, such
        // as 3 becoming "3".
        mNavigationInfo = new NavigationInfo("", "", "", "", "", contentData != null ? getTileType(contentData) : "", "").
                setModuleId(navContext.mModuleId).
                setTemplateId(navContext.mTemplateId).
                setDatalistId(navContext.mDataListId).
                setModulePosition(String.valueOf(navContext.mModulePos)).
                setItemPosition(String.valueOf(navContext.mItemPos));
    }

    /**
     * Maps the content type to a GA tile type. Series and movies from a recommendation source get
     * "recommended" labels, and any unlisted type becomes "vod clip".
     */
    private static String getTileType(ContentData contentData) {
        String tileType;
        boolean isRecommendation = contentData.getDataSourceType() == ContentDataSource.Type.RECOMMENDATION;
        switch (contentData.getType()) {
            case CHANNEL:
                tileType = "live channel";
                break;
            case PROGRAM:
                tileType = "live content";
                break;
            case SERIES:
                tileType = isRecommendation ? "recommended show" : "vod show";
                break;
            case MOVIE:
                tileType = isRecommendation ? "recommended movie" : "vod movie";
                break;
            case OFFER:
                tileType = "offers";
                break;
            case MUSIC:
                tileType = "music";
                break;
            case NETWORK:
                tileType = "network";
                break;
            default:
                tileType = "vod clip";
                break;
        }

        return tileType;
    }

    /**
     * Update page load info block in the Analytics
     * @param visibleItemIndexRange
     * @param loadedItemIndexRange
     * @param totalItems
     * @param lastVisibleItemIndex
     * @param promoLibraryName
     */
    public static void fillPageLoadInfo(String visibleItemIndexRange, String loadedItemIndexRange, String totalItems,
                                      String lastVisibleItemIndex,String promoLibraryName){
        mPageLoadInfo = new PageLoadInfo(visibleItemIndexRange, loadedItemIndexRange, totalItems, lastVisibleItemIndex, promoLibraryName);
    }
    
    /**
     *  Update offer info in analytics
     * @param offerDetailsList Offer details of a user
     */
    public static void fillOfferInfo(List<OfferDetails> offerDetailsList) {
        StringBuilder offerID = new StringBuilder();
        String offerType = "";
        String delimiter = ",";
        List<String> trialStatusAvailabilityList = new ArrayList<>();
       
        List<String> priceList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        ArrayList<String> offerTypeList = new ArrayList<>();

        // The ids, names, prices and types are collected in list order, so the comma-separated
        // fields line up by position.
        if(MobiUtil.isValid(offerDetailsList)) {
            
            int listSize = offerDetailsList.size();
            VendingManager vendingManager = VendingManager.getInstance();

            for(OfferDetails offerDetails: offerDetailsList) {
                offerID.append(offerDetails.getOfferId());
                Offer mobiOffer = vendingManager.getOffer(offerDetails.getOfferId());
                
                // Only offers known to VendingManager contribute a trial availability. Empty
                // mappings are left out, so that list can be shorter than the others.
                if (mobiOffer != null) {
                    String trialAvailability = getTrialAvailabilityType(mobiOffer.getPurchaseState());
                     if(MobiUtil.isValid(trialAvailability)) {
                        trialStatusAvailabilityList.add(trialAvailability);
                    }
                }
                
                // listSize counts down once per offer, so a comma is appended after every id
                // except the last. Three offers give "a,b,c", and one offer gives "a" with no
                // delimiter.
                if(--listSize > 0) {
                    offerID.append(delimiter);
                }
                offerTypeList.add(offerDetails.getOfferType());
                priceList.add(offerDetails.getBillingPrice());
                nameList.add(offerDetails.getName());
            }
        }
        
        // The offer type is derived from the whole list. With "free" and "subscription" both
        // present, the result is "Free & Paid". With "subscription" alone, it is "Paid". Any other
        // mix, including unknown types, falls to "Free". An empty or invalid list leaves the type
        // as "".
        if(MobiUtil.isValid(offerTypeList)) {
            if(offerTypeList.contains("free") && offerTypeList.contains("subscription")) {
                offerType = "Free & Paid";
            }
            else if (offerTypeList.contains("subscription")){
                offerType = "Paid";
            }
            else {
                offerType = "Free";
            }
        }
        // A new block replaces the old one. Unsubscribe reasons and trial availability set earlier
        // are dropped.
        mOfferInfo = new OfferInfo(offerID.toString(), offerType);
        mOfferInfo.setOfferName(MobiUtil.listToCSV(nameList));
        mOfferInfo.setTrialAvailability(MobiUtil.listToCSV(trialStatusAvailabilityList));
        mOfferInfo.setOfferPrice(MobiUtil.listToCSV(priceList));
    }

    /**
    *  Update offer info in analytics 
    * @param offerSubscribedChannels Channels successfully subscribed to, or attempted
    * for subscription.
    */
   public static void fillOfferInfo(String offerSubscribedChannels) {
       // Stores the channel list in the offer id field with an empty type, discarding any earlier
       // offer data.
       mOfferInfo = new OfferInfo(offerSubscribedChannels, "");
   }

    /**
     * Get trial status availability type.
     * @param purchaseState purchaseState is determined by subscription type and trial availability
     * @return type of trial export set in analytics
     */
    private static String getTrialAvailabilityType(VendingConstants.PURCHASE_STATE purchaseState) {
        // Purchase states not listed map to "". fillOfferInfo skips those.
        String trialAvailabilityType = "";
        switch (purchaseState) {
            case TRIAL_ACTIVE:
            case TRIAL_AVAILABLE:
                trialAvailabilityType = "Trial";
                break;
            case TRIAL_CANCELED:
                trialAvailabilityType = "Premium";
                break;
            case FREE:
                trialAvailabilityType = "Basic";
                break;
        }
        return trialAvailabilityType;
    }
    
    /**
     * Updates subscription info in analytics
     * @param offerDetails the offer details
     */
    public static void fillSubscriptionInfo(OfferDetails offerDetails) {
        // Wraps a single offer so both paths share the list logic.
        List<OfferDetails> offerDetailsList = new ArrayList<>();
        offerDetailsList.add(offerDetails);
        fillSubscriptionInfo(offerDetailsList);
    }

    /**
     * Updates subscription info in analytics
     * @param offerDetailsList the offer details
     */
    public static void fillSubscriptionInfo(List<OfferDetails> offerDetailsList) {
        // This stays null when no offer is in a trial or subscribed state, and the block is built
        // with that null.
        String subscriptionState = null;
        ArrayList<String> subscriptionStatusList = new ArrayList<>();

        if(MobiUtil.isValid(offerDetailsList)) {
            for(OfferDetails offerDetails: offerDetailsList) {
                VendingManager vendingManager = VendingManager.getInstance();
                Offer offer = vendingManager.getOffer(offerDetails.getOfferId());
                VendingConstants.PURCHASE_STATE purchaseState = offer.getPurchaseState();
                
                // TRIAL_ACTIVE and TRIAL_CANCELED count as trial. FREE, MRC_ACTIVE, MRC_CANCELED
                // and PREPAID count as subscribed, and other states add nothing.
                boolean isOfferTrialSO = purchaseState == VendingConstants.PURCHASE_STATE.TRIAL_ACTIVE ||
                        purchaseState == VendingConstants.PURCHASE_STATE.TRIAL_CANCELED;
                
                boolean isOfferFreeSO = purchaseState == VendingConstants.PURCHASE_STATE.FREE;
                
                boolean isSubscribedSO = purchaseState == VendingConstants.PURCHASE_STATE.MRC_ACTIVE ||
                        purchaseState == VendingConstants.PURCHASE_STATE.MRC_CANCELED || purchaseState == VendingConstants.PURCHASE_STATE.PREPAID;
                
               if(isOfferTrialSO) {
                    subscriptionStatusList.add("Trial");
                } else if(isOfferFreeSO|| isSubscribedSO) {
                    subscriptionStatusList.add("Subscribed");
                }
            }
        }
        // For example, one trial offer and one prepaid offer give "Trial & Subscribed".
        if(!subscriptionStatusList.isEmpty()) {
            if(subscriptionStatusList.contains("Trial") &&
                    subscriptionStatusList.contains("Subscribed")) {
                subscriptionState = "Trial & Subscribed";
            } else if(subscriptionStatusList.contains("Trial")) {
                subscriptionState = "Trial";
            } else {
                subscriptionState = "Subscribed";
            }
        }
        mSubscriptionInfo = new SubscriptionInfo(subscriptionState);
    }
    
    /**
     * Log an upgrade check event in GA.
     * @param isUpgradeRequired whether or not an upgrade is required
     */
    public static void logUpgradeCheck(String isUpgradeRequired) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("upgrade", "upgrade check").setLabel(isUpgradeRequired);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mUpgradeInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log a tile info event in GA. This method should be called when user clicks on an item to go to a detail page.
     *
     */
    public static void logTileInfo() {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("Browse", "Detail Page Selected").setLabel(mNavigationInfo.getTileName());
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mNavigationInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log a filtering info event in GA. This method should be called when user select a filter seletion for a category.
     *
     */
    public static void logFilterInfo() {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("Browse", "Filter Selected").setLabel(mNavigationInfo.getFilters());
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mNavigationInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log highest visible index info event in GA.
     *
     */
    public static void logHighestVisibleIndex() {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("Browse", "Last Visible Index").setLabel(mPageLoadInfo.getLastVisibleIndex());
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mPageLoadInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log an authentication error with mobi
     * @param errorCode error code. Refer to MobiError
     * @param errorDisplayMessage The error message that the user currently sees
     */
    public static void logAuthError(String errorCode, String errorDisplayMessage) {
        if(mEnabled) {
            // The Crashlytics log here runs only when analytics is enabled. The other error
            // loggers call it before the enabled check.
            logCrashlytics(errorCode, errorDisplayMessage);

            HitBuilders.EventBuilder event = createEvent("error_auth", errorCode).setLabel(errorDisplayMessage);
            // Each error replaces the stored error block, so it only ever reflects the most recent
            // error.
            mError = new com.symerex.GA.InfoBlocks.Error(errorCode);
            mError.addEventInfo(event);
            if(mDeviceInfo != null && mAppInfo != null) {
                mDeviceInfo.addEventInfo(event);
                mAppInfo.addEventInfo(event);
            }
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log a purchase error in GA.
     * @param errorCode error code. Refer to MobiError
     * @param errorDisplayMessage The error message that the user currently sees
     */
    public static void logPurchaseError(String errorCode, String errorDisplayMessage) {
        // Crashlytics receives the error even when GA logging is disabled.
        logCrashlytics(errorCode, errorDisplayMessage);

        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("error_subscription", errorCode).setLabel(errorDisplayMessage);
            mError = new com.symerex.GA.InfoBlocks.Error(errorCode);
            mError.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log a network error in GA.
     *
     * @param errorCode Error code
     * @param errorDisplayMessage Error message for the user to see
     */
    public static void logNetworkError(String errorCode, String errorDisplayMessage) {
        logCrashlytics(errorCode, errorDisplayMessage);

        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("error_network", errorCode).setLabel(errorDisplayMessage);
            mError = new com.symerex.GA.InfoBlocks.Error(errorCode);
            mError.addEventInfo(event);
            if(mDeviceInfo != null && mAppInfo != null) {
                mDeviceInfo.addEventInfo(event);
                mAppInfo.addEventInfo(event);
            }
            sUserInfo.addEventInfo(event);
            // This error path alone tolerates a missing tracker and logs a warning instead.
            if(mAnalyticsTracker != null) {
                mAnalyticsTracker.send(event.build());
            } else {
                MobiLog.getLog().w(TAG, "Analytics tracker not initialized!");
            }
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log a location error in GA.
     *
     * @param errorCode error code. Refer to MobiError
     * @param errorDisplayMessage The error message that the user currently sees
     */
    public static void logLocationError(String errorCode, String errorDisplayMessage) {
        logCrashlytics(errorCode, errorDisplayMessage);
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("location error", errorCode).setLabel(errorDisplayMessage);
            mError = new com.symerex.GA.InfoBlocks.Error(errorCode);
            mError.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log a device limit error in GA.
     */
    public static void logDeviceLimitError() {
        String errorCode = "Register Device Limit Exceeded";
        String errorDisplayMessage = "Register Device Limit Exceeded";
        logCrashlytics(errorCode, errorDisplayMessage);
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("error_device", errorCode).setLabel(errorDisplayMessage);
            mError = new com.symerex.GA.InfoBlocks.Error(errorCode);
            mError.addEventInfo(event);
            if(mDeviceInfo != null && mAppInfo != null) {
                mDeviceInfo.addEventInfo(event);
                mAppInfo.addEventInfo(event);
            }
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log an upgrade consent response in GA.
     *
     * @param hasConsented whether or not user has consented to the upgrade
     */
    public static void logUpgradeConsent(String hasConsented) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("upgrade", "upgrade consent").setLabel(hasConsented);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mUpgradeInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log an upgrade finished event in GA.
     *
     * @param targetVersion new version
     * @param sourceVersion version being upgraded from
     * @param duration total time that the upgrade took
     */
    public static void logUpgradeFinished(String targetVersion, String sourceVersion, String duration) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("upgrade", "upgrade finished");
            // Target, source and duration persist in the upgrade block, so later upgrade events
            // carry them too.
            mUpgradeInfo.setTargetVersion(targetVersion);
            mUpgradeInfo.setSourceVersion(sourceVersion);
            mUpgradeInfo.setUpgradeDuration(duration);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mUpgradeInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    
    /**
     * Log an app started tracking for GA.
     * @param campaign_name launch uri string, or "Home" when started from the app icon
     * @param source_name name of the app
     */
    public static void logAppStarted(String campaign_name, String source_name) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("System", "App Started").setLabel(source_name);
            // "Home" marks an icon launch as campaign medium "App Icon". A string containing
            // "utm_medium" is parsed as a campaign URL, and anything else adds no campaign data.
            if (MobiUtil.isValid(campaign_name) && campaign_name.equals("Home")) {
                event.set("&cm", "App Icon");
            } else if (MobiUtil.isValid(campaign_name) && campaign_name.contains("utm_medium")) {
                event.setCampaignParamsFromUrl(campaign_name);
            }
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log an app usage duration tracking for GA.
     * @param context
     * @param appName name of the app
     */
    public static void logAppUsageDuration(Context context, String appName) {
        if(mEnabled) {
            // This builder is created directly, so unlike createEvent it carries no default value.
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder("App Usage", "App Usage Duration").setLabel(appName);
            // The network type is refreshed from the current connection before each usage event.
            mDeviceInfo.setNetworkType(NetworkUtil.getGANetworkType(context));
            mDeviceInfo.addEventInfo(event);
            mNetworkInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    
    public static void logMediaError(String eventCategory, String eventAction, String errorCode, String mediaTitle, String errorMessage) {
        // The title follows "Title" with no separator: title "News" and message "timeout" give
        // "TitleNews, message: timeout". The Crashlytics entry uses the category instead of the
        // error code.
        String errorDisplayMessage = "Title" + mediaTitle + ", message: " + errorMessage;
        logCrashlytics(eventCategory, errorDisplayMessage);

        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent(eventCategory, errorCode).setLabel(errorDisplayMessage);
            mError = new com.symerex.GA.InfoBlocks.Error(errorCode);
            mError.addEventInfo(event); 
            mContentInfo.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    public static void logVideoStart(String contentTitle) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("video", "video start").setLabel(contentTitle);

            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mNetworkInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            mSubscriptionInfo.addEventInfo(event);
            mMediaStats.addEventInfo(event);
            mMediaInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    public static void logVideoEnd(String contentTitle) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("video", "video end").setLabel(contentTitle);

            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mNetworkInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            mSubscriptionInfo.addEventInfo(event);
            mMediaStats.addEventInfo(event);
            mBufferingInfo.addEventInfo(event);
            mMediaInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    public static void logVideoWatchDuration(String contentTitle, long watchDuration) {
        if(mEnabled) {
            // Timing hits take the interval as the timing value. The unit is whatever the caller
            // passes.
            HitBuilders.TimingBuilder event = createTimingEvent("video", "Video Watch Duration", watchDuration).setLabel(contentTitle);

            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mNetworkInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            mSubscriptionInfo.addEventInfo(event);
            mMediaStats.addEventInfo(event);
            mMediaInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    public static void logVideoBufferingDuration(String contentTitle, long bufferingDuration) {
        if(mEnabled) {
            HitBuilders.TimingBuilder event = createTimingEvent("video", "Buffering Duration", bufferingDuration).setLabel(contentTitle);

            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mNetworkInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            mSubscriptionInfo.addEventInfo(event);
            mMediaStats.addEventInfo(event);
            mMediaInfo.addEventInfo(event);
            mBufferingInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    public static void logVodPlaybackEngagement(String playbackPercentage) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("video", "vod playback engagement").setLabel(playbackPercentage);

            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mNetworkInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            mSubscriptionInfo.addEventInfo(event);
            mBufferingInfo.addEventInfo(event);
            mMediaStats.addEventInfo(event);
            mMediaInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    public static void logLivePlaybackEngagement(String playbackDuration) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("video", "live engagement").setLabel(playbackDuration);

            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mNetworkInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            mSubscriptionInfo.addEventInfo(event);
            mMediaStats.addEventInfo(event);
            mMediaInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    public static void logVideoPlay(String contentTitle) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("video", "video play").setLabel(contentTitle);

            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mNetworkInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            mSubscriptionInfo.addEventInfo(event);
            mMediaStats.addEventInfo(event);
            mMediaInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Force to log a screen view tracking for GA, even if it is the same screen as the last one.
     *
     * @param screenName the name of the screen
     */
    public static void logScreenViewForced(String screenName) {
        logScreenView(screenName, true);
    }

    /**
     * Log a screen view tracking for GA. Call this when app is launched and the new screen is shown,
     * or last screen is active again.
     *
     * @param screenName the name of the screen
     */
    public static void logScreenView(String screenName) {
        logScreenView(screenName, false);
    }

    private static void logScreenView(String screenName, boolean forced) {
        if (screenName == null || screenName.isEmpty()) {
            return;
        }

        // Eliminate consecutive logs on same screen for better Google Analytics tracking
        if (forced || (!screenName.equals(mPreviousScreenName) && mAnalyticsTracker != null)) {
            if(mEnabled) {
                mAnalyticsTracker.setScreenName(screenName);
                HitBuilders.AppViewBuilder event = createAppViewEvent();
                if (mDeviceInfo != null) {
                    mDeviceInfo.addEventInfo(event);
                }
                if (mContentInfo != null) {
                    // On "Shop/" screens the content block is attached only when PurchaseManager
                    // allows it. Every other screen gets content info whenever it is non-null.
                    if (!screenName.contains("Shop/") ||
                            PurchaseManager.getInstance().shouldContentInfoLogged()) {
                        mContentInfo.addEventInfo(event);
                    }
                }
                if (mAppInfo != null) {
                    mAppInfo.addEventInfo(event);
                }
                if (mOfferInfo != null) {
                    mOfferInfo.addEventInfo(event);
                }
                sUserInfo.addEventInfo(event);
                mAnalyticsTracker.send(event.build());
            }

            // The previous screen name is recorded even while analytics is disabled. After
            // enabling, the same screen is therefore not sent again until the user moves to a
            // different screen.
            mPreviousScreenName = screenName;
        }

        // The Crashlytics breadcrumb and the log line run on every call with a non-empty name,
        // including calls that were deduplicated or sent nothing.
        Crashlytics.setString("last_screen_view", screenName);
        MobiLog.getLog().i(TAG, "Screen View: " + screenName);
    }
    
    /**
     * Log a successful soft remote pairing.
     */
    public static void logSoftRemotePairingSuccess() {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("soft remote", "connect").setLabel("success");
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log a disconnect from soft remote, either initiated by the user or caused by a lost connection.
     * @param errorCode Errors regarding disconnection.
     */
    public static void logSoftRemoteDisconnect(boolean isUserDisconnect, String errorCode) {
        if(mEnabled) {
            // The ternary binds looser than string concatenation, so only the lost-connection
            // label carries the error code, for example "connection lost - 42". A user disconnect
            // is labelled just "user disconnect".
            String eventLabel = isUserDisconnect ? "user disconnect" : "connection lost" + " - " + errorCode;
            HitBuilders.EventBuilder event = createEvent("soft remote", "disconnect").setLabel(eventLabel);
            if(!isUserDisconnect) {
                mError = new com.symerex.GA.InfoBlocks.Error(errorCode);
                mError.addEventInfo(event);
            }
            if(mDeviceInfo != null && mAppInfo != null) {
                mDeviceInfo.addEventInfo(event);
                mAppInfo.addEventInfo(event);
            }    
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log soft remote play. This will be triggered when a play command is invoked from the phone.
     */
    public static void logSoftRemotePlay(boolean isMaximized) {
        if(mEnabled) {
            // Custom dimension 64 records whether the player was maximized ("FULL") or not
            // ("MINI").
            HitBuilders.EventBuilder event = createEvent("soft remote", "play").setCustomDimension(64, (isMaximized) ? "FULL" : "MINI");
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log soft remote resume. This will be triggered when a resume command (play after pause) is invoked from the phone.
     */
    public static void logSoftRemoteResume(boolean isMaximized) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("soft remote", "resume").setCustomDimension(64, (isMaximized) ? "FULL" : "MINI");
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log soft remote stop. This will be triggered when a stop command is invoked from the phone.
     */
    public static void logSoftRemoteStop(boolean isMaximized) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("soft remote", "stop").setCustomDimension(64, (isMaximized) ? "FULL" : "MINI");
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log soft remote pause. This will be triggered when a pause command is invoked from the phone.
     */
    public static void logSoftRemotePause(boolean isMaximized) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("soft remote", "pause").setCustomDimension(64, (isMaximized) ? "FULL" : "MINI");
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log soft remote seek. This will be triggered when a forward or rewind command, invoked from phone.
     */
    public static void logSoftRemoteSeek(boolean isForward, boolean isMaximized) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("soft remote", (isForward) ? "forward" : "rewind").setCustomDimension(64, (isMaximized) ? "FULL" : "MINI");
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log soft remote skip. This will be triggered when a skip command is invoked from the phone.
     */
    public static void logSoftRemoteSkip(boolean isMaximized) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("soft remote", "skip").setCustomDimension(64, (isMaximized) ? "FULL" : "MINI");
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log soft remote mode change (minimize or maximize).
     */
    public static void logSoftRemoteModeChange(boolean isMinimize) {
        if(mEnabled) {
            String action = (isMinimize) ? "button to minimize" : "button to maximize";
            HitBuilders.EventBuilder event = createEvent("soft remote", action).setCustomDimension(64, (isMinimize) ? "FULL" : "MINI");
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log soft remote shift to TV.
     */
    public static void logSoftRemoteShiftToTV() {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("soft remote", "shift to tv");
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log soft remote shift from TV.
     */
    public static void logSoftRemoteShiftFromTV() {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("soft remote", "shift from tv");
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log soft remote closed captioning being turned on or off.
     */
    public static void logSoftRemoteCC(boolean isEnabled) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("soft remote", "CC").setLabel(isEnabled ? "On" : "Off");
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log a subscription (premium) purchase to GA
     * @param offerDetails Data particular to the offer
     */
    public static void logSubscriptionPurchase(OfferDetails offerDetails) {
        String action = "premium purchase";
        logPurchase(offerDetails, action);
    }

    /**
     * Log a trial purchase to GA
     * @param offerDetails Data particular to the offer
     */
    public static void logTrialPurchase(OfferDetails offerDetails) {
        String action = "trial start";
        logPurchase(offerDetails, action);
    }

    /**
     * Log purchase data event
     *
     * @param offerDetails Data particular to the offer
     * @param action       Purchase category (subscription or trial)
     */
    private static void logPurchase(OfferDetails offerDetails, String action) {
        if(mEnabled) {
            // The offer block is rebuilt from just this offer, so its name becomes the event
            // action.
            fillOfferInfo(Collections.singletonList(offerDetails));
            HitBuilders.EventBuilder event = createEvent("Purchase", mOfferInfo.getOfferName()).setLabel(action);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            if (PurchaseManager.getInstance().shouldContentInfoLogged()) {
                mContentInfo.addEventInfo(event);
            }
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log the result of trial purchase to GA
     * @param offerDetails another object which contains additional data of the offer
     * @param purchaseResult success|failure
     */
    public static void logTrialPurchaseResult(OfferDetails offerDetails, String purchaseResult) {
        logPurchaseResult(offerDetails, "trial start", purchaseResult);
    }

    /**
     * Log the result of subscription purchase to GA
     * @param offerDetails another object which contains additional data of the offer
     * @param purchaseResult success|failure
     */
    public static void logSubscriptionPurchaseResult(OfferDetails offerDetails, String purchaseResult) {
        logPurchaseResult(offerDetails, "premium purchase", purchaseResult);
    }

    /**
     * Log purchase result data event
     *
     * @param offerDetails   another object which contains additional data of the offer
     * @param category       Purchase category (subscription or trial)
     * @param purchaseResult whether purchase is successful or not
     */
    private static void logPurchaseResult(OfferDetails offerDetails, String category, String purchaseResult) {
        if(mEnabled) {
            // With no offer details, the previous offer block is reused as it stands.
            if (offerDetails != null) {
                fillOfferInfo(Collections.singletonList(offerDetails));
            }
            HitBuilders.EventBuilder event = createEvent("Purchase Result", mOfferInfo.getOfferName()).setLabel(category);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            // The purchase result stays in the purchase block after sending. The unsubscribe
            // result path overwrites the same field.
            mPurchaseInfo.setPurchaseSuccess(purchaseResult);
            mPurchaseInfo.addEventInfo(event);
            if (PurchaseManager.getInstance().shouldContentInfoLogged()) {
                mContentInfo.addEventInfo(event);
            }
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log a pseudo screen view for converting a purchase dialog to screen view
     *
     * @param dialogType   Type of the purchase dialog
     * @param offerDetails Details of the offer
     */
    public static void logPurchaseTransactionScreenName(String dialogType, OfferDetails offerDetails) {
        Offer mobiOffer = VendingManager.getInstance().getOffer(offerDetails.getOfferId());
        logPurchaseTransactionScreenName(dialogType, offerDetails, mobiOffer);
    }

    /**
     * Log a pseudo screen view for converting a purchase dialog to screen view
     *
     * @param dialogType   Type of the purchase dialog
     * @param offerDetails Details of the offer
     * @param mobiOffer    The offer whose purchase state determines the screen name
     */
    public static void logPurchaseTransactionScreenName(String dialogType, OfferDetails offerDetails, Offer mobiOffer) {
        // Without both the offer and its details, nothing is logged.
        if (mobiOffer == null || offerDetails == null) {
            return;
        }

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("Shop/").append(dialogType).append("/");

        // The path segment and the trial availability both follow the purchase state. For example,
        // TRIAL_AVAILABLE with dialog "Confirm" and name "Gold" gives "Shop/Confirm/Premium/Gold"
        // with availability "Trial". Unlisted states leave the availability unchanged.
        switch (mobiOffer.getPurchaseState()) {
            case FREE:
                strBuilder.append("Premium");
                mOfferInfo.setTrialAvailability("Basic");
                break;
            case TRIAL_CANCELED:
                strBuilder.append("Trial");
                mOfferInfo.setTrialAvailability("Premium");
                break;
            case TRIAL_ACTIVE:
                strBuilder.append("Trial");
                mOfferInfo.setTrialAvailability("Trial");
                break;
            case TRIAL_AVAILABLE:
                strBuilder.append("Premium");
                mOfferInfo.setTrialAvailability("Trial");
                break;
            default:
                strBuilder.append("Premium");
                break;
        }

        strBuilder.append("/").append(offerDetails.getName());

        // The "Shop/" prefix makes logScreenView apply the purchase-manager rule to content info.
        logScreenView(strBuilder.toString());
    }

    public static void fillOfferUnsubscribeInfo(String unsubscribeReason, int numberOfReasons) {
        mOfferInfo.setOfferUnsubscribeReason(unsubscribeReason);
        mOfferInfo.setOfferUnsubscribeReasonCount(String.valueOf(numberOfReasons));
    }


    /**
     *  log pakcage offer unsubscribe info in analytics 
     * @param offerDetails
     */
    public static void logPackageUnsubscribeEvent (OfferDetails offerDetails) {
        if(mEnabled) {
            // Both blocks are rebuilt from this offer before the event reads the offer name and
            // subscription state.
            fillOfferInfo(Collections.singletonList(offerDetails));
            fillSubscriptionInfo(offerDetails);
            HitBuilders.EventBuilder event = createEvent("Unsubscribe", mOfferInfo.getOfferName()).setLabel(mSubscriptionInfo.getSubscriptionInfo());
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            mSubscriptionInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    
    /**
     *  log package offer unsubscribe info in analytics 
     * @param unsubscribeStatus
     * @param offerDetails
     */
    public static void logPackageUnsubscribeEventResult(String unsubscribeStatus, OfferDetails offerDetails) {
        if(mEnabled) {
            // With no offer details, the event uses the existing offer and subscription blocks.
            if(offerDetails != null) {
                fillOfferInfo(Collections.singletonList(offerDetails));
                fillSubscriptionInfo(offerDetails);
            }
            HitBuilders.EventBuilder event = createEvent("Unsubscribe Result", mOfferInfo.getOfferName())
                    .setLabel(mSubscriptionInfo.getSubscriptionInfo());
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            mSubscriptionInfo.addEventInfo(event);
            mPurchaseInfo.setPurchaseSuccess(unsubscribeStatus);
            mPurchaseInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /*
     * log offer unsubscribe event with reasons and number of reasons
     */
    public static void logPackageUnsubscribeSurvey() {
        if(mEnabled) {
            // This reads the reason and count stored by fillOfferUnsubscribeInfo, which
            // fillOfferInfo would have cleared if it ran since.
            HitBuilders.EventBuilder event = createEvent("Unsubscribe Survey", mOfferInfo.getOfferUnsubscribeReason())
                    .setLabel(mOfferInfo.getUnsubscribeReasonCount());
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    public static void logImpressionEvent() {
        if (mEnabled) {
            HitBuilders.EventBuilder event = createEvent("Browse",
                    "Impression").setLabel(mNavigationInfo.getTileName()).setValue(1);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mNavigationInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    public static void logLocationEvent() {
        if(mEnabled) {
            // The country is the action and the location is the label. Both come from the last
            // fillLocationInfo values or the placeholders.
            HitBuilders.EventBuilder event = createEvent("location check", mLocationInfo.getCountry()).setValue(1).setLabel(mLocationInfo.getLocation());
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mLocationInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    public static void logSearch(String searchText, int NumberOfResults ) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("Search", searchText ).setLabel(String.valueOf(NumberOfResults));
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    public static void logSearchResultSelectedEvent(String contentName) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("Search", "Result Selected").setLabel(contentName);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
        }
        else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
     public static void logSocialEvents(String socialEvent, String event){
        if(mEnabled) {
            HitBuilders.EventBuilder socialBuilder = createEvent("External Auth", socialEvent).setLabel(event);
            mDeviceInfo.addEventInfo(socialBuilder);
            mAppInfo.addEventInfo(socialBuilder);
            sUserInfo.addEventInfo(socialBuilder);
            mAnalyticsTracker.send(socialBuilder.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * One time initial launch of the app.
     */
    public static void logAppFirstLaunch(String referrerString) {
        if(mEnabled) {
            // The referrer is sent both as the label and in custom dimension 111.
            HitBuilders.EventBuilder event = createEvent("System",
                    "First App Started").setLabel(referrerString).setCustomDimension(111, referrerString);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * For use in capturing the launch action from a widget.
     */
    public static void logAppLaunchFromWidget(String widgetAction) {
        if (mEnabled) {
            // A screen view goes out first, subject to the same-screen suppression, followed by
            // the widget event.
            logScreenView("OBE/Widget Launch");

            HitBuilders.EventBuilder event = createEvent("System",
                    "Widget Selected").setLabel(widgetAction);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            // Content info is attached only when there is a widget action and a content block.
            if (mContentInfo != null && MobiUtil.isValid(widgetAction)) {
                mContentInfo.addEventInfo(event);
            }
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Logs favorites events
     * @param isAdded true for setting a favorite | false for removing one
     * @param action name of the tile, used as the label
     */
    public static void logFavoritesEvent(boolean isAdded, String action) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("Favorites",
                    (isAdded) ? "Set Favorite": "Remove Favorite").setLabel(action);
            mContentInfo.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * This should be called when the user has accepted the EULA.
     *
     * @param label name of the screen/activity where the EULA is in
     */
    public static void logEulaAccepted(String label) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("System",
                    "Accept EULA").setLabel(label);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Shared by sign-in and sign-out, all under the "External Auth" category.
     */
    private static void logAuthStatus(String event, String label) {
        if(mEnabled) {
            HitBuilders.EventBuilder builder = createEvent("External Auth",
                    event).setLabel(label);
            mDeviceInfo.addEventInfo(builder);
            mAppInfo.addEventInfo(builder);
            sUserInfo.addEventInfo(builder);
            mAnalyticsTracker.send(builder.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }
    
    /**
     * Log a sign-in event
     * @param accountType type of authentication used
     */
    public static void logSignIn(String accountType) {
        logAuthStatus("Sign In", accountType);
    }
    
    /**
     * Log sign out event
     */
    public static void logSignOut() {
        logAuthStatus("Sign out", "Sign Out");
    }
    
    /**
     * Log when an account is linked up to another one
     * @param label type of the linked account
     */
    public static void logLinkAccount(String label) {
        if(mEnabled) {
            HitBuilders.EventBuilder builder = createEvent("External Auth",
                    "Link Account").setLabel(label);
            mDeviceInfo.addEventInfo(builder);
            mAppInfo.addEventInfo(builder);
            sUserInfo.addEventInfo(builder);
            mAnalyticsTracker.send(builder.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log a "Detail page selected event" from any non-categorized location to GA. From the collections page, we use the logTileInfo.
     */
    public static void logDetailPageSelectedEvent() {
        if (mEnabled) {
            HitBuilders.EventBuilder event = createEvent("Browse",
                    "Detail Page Selected").setLabel(
                    mNavigationInfo.getTileName())
                    .setValue(1);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mNavigationInfo.addEventInfo(event);
            mContentInfo.addEventInfo(event);
            mOfferInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        }
        else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log an external link selection to GA.
     *
     * @param label the text on the link
     */
    public static void logExternalLinkSelected(String label) {
        if (mEnabled) {
            HitBuilders.EventBuilder event = createEvent("Browse",
                    "External Link Selected").setLabel(label);

            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        }
        else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log an account creation event to GA.
     *
     * @param eventLabel name of auth system
     */
    public static void logExternalAccountCreation(String eventLabel) {
        if(mEnabled) {
            HitBuilders.EventBuilder event = createEvent("External Auth", "Create Account").setLabel(eventLabel);

            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log create account error event to GA
     * @param eventAction  error code
     * @param eventLabel   error description
     */
    public static void logExternalAccountCreationError(String eventAction, String eventLabel) {
        if (mEnabled) {
            HitBuilders.EventBuilder event = createEvent("error_subscription", eventAction).setLabel(eventLabel);
            mError = new com.symerex.GA.InfoBlocks.Error(eventAction);
            mError.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

    /**
     * Log Link Up Partner account error event to GA
     * @param eventAction  error code
     * @param eventLabel   error description
     */
    public static void logPartnerAccountLinkupError(String eventAction, String eventLabel) {
        if (mEnabled) {
            HitBuilders.EventBuilder event = createEvent("error_subscription", eventAction).setLabel(eventLabel);
            mError = new com.symerex.GA.InfoBlocks.Error(eventAction);
            mError.addEventInfo(event);
            mDeviceInfo.addEventInfo(event);
            mAppInfo.addEventInfo(event);
            sUserInfo.addEventInfo(event);
            mAnalyticsTracker.send(event.build());
        } else {
            MobiLog.getLog().w(TAG, "Analytics not enabled");
        }
    }

}
