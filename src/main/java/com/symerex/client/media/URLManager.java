/*
 * Builds playable URLs from URL templates sent by the server, one per media type (live, VOD,
 * recording), for the transport fixed by the constructor. initialize copies session and device
 * values from MediaInitParams, restores each supported type's last template from the default
 * SharedPreferences, and starts one background thread per type that fetches a fresh template
 * through CoreAPI, stores it in the field and saves it back. getUrlForParams dispatches on the
 * media type: live, VOD and recording fill {TOKEN} placeholders in the matching template and
 * append identity and network query parameters, while external URLs are returned as given.
 * Subclasses supply the preference keys.
 */
package com.symerex.client.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.constants.MediaPlaybackParams;
import com.symerex.client.media.constants.SupportedMediaType;
import com.symerex.client.media.exceptions.MediaException;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.TemplateResponse;
import com.symerex.client.util.NetworkUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Helps in creating proper playable URL for a given media instance
 * in a given session. This also manages all the support for template-urls
 * returned by the CoreService.
 */
abstract class URLManager {
    /**
     * Sent as the DRM token for live, VOD and recording URLs built by getUrlForParams.
     */
    private static final String DEFAULT_DRM = "native";

    private final Logger mLogger = LoggerFactory.getLogger(URLManager.class);

    /**
     * Sent with every template request, so each subclass instance fetches templates for its own
     * transport.
     */
    private final MediaConstants.MEDIA_TRANSPORT mMediaTransport;

    // filled out via initialize() call:
    private Context mAppContext;
    private String mDeviceType;
    private String mAppVersion;
    private String mCellCap;
    private String mProfileID;
    private String mSessionID;
    /**
     * Sent as "true" or "false" with each request and read when a fetch thread runs, so it only
     * affects requests that run after it is set.
     */
    private boolean mUseDRMTemplate = false;
    /**
     * Set to 1 by initialize and appended to every templated URL as the package-count parameter.
     */
    private int mPackageCount;
    private CoreAPI mCoreAPI;

    /**
     * Stay null until initialize restores them, and are set only for types listed as supported; a
     * null template makes the create methods log an error and return "".
     */
    private String mLiveUrlTemplate;
    private String mRecordingUrlTemplate;
    private String mVodUrlTemplate;

    // To save our URL templates, so that we can use those on the 2nd initialization
    private SharedPreferences mSharedPref;


    /**
     * The transport is fixed for the instance's lifetime; every other field waits for initialize.
     */
    URLManager(MediaConstants.MEDIA_TRANSPORT mediaTransport) {
        mMediaTransport = mediaTransport;
    }

    public void initialize(MediaInitParams initParam) {
        mAppContext = initParam.getContext();
        mCoreAPI = initParam.getCoreAPI();
        mDeviceType = initParam.getDeviceType();
        mAppVersion = initParam.getAppVersion();
        mCellCap = initParam.getCellCap();
        mProfileID = initParam.getProfileID();
        mSessionID = initParam.getSID();
        mPackageCount = 1;
        // Must be assigned before the fetch threads start, because a successful fetch saves
        // through it.
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(mAppContext);

        for (final SupportedMediaType type : initParam.getSupportedMediaTypes()) {
            // Restore the url saved in Shared Preference before requesting a new template
            switch (type) {
                case LIVE:
                    // The restored template is used until the fetch below replaces it; with no
                    // saved value the default passes the null check and still goes through token
                    // replacement and query appending.
                    mLiveUrlTemplate = mSharedPref.getString(getLiveSharedPrefKey(), "");
                    break;
                case VOD:
                    mVodUrlTemplate = mSharedPref.getString(getVodSharedPrefKey(), "");
                    break;
                case RECORDING:
                    mRecordingUrlTemplate = mSharedPref.getString(getRecordingSharedPrefKey(), "");
                    break;
                // An unsupported type still gets a fetch thread, whose response requestTemplate
                // logs and discards.
                default:
                    mLogger.error("initialize() : unsupported media type {}", type);
                    break;
            }

            // Template-url request calls.
            final SupportedMediaType currentUrlType = type;
            // One thread per supported type, so the requests run in parallel; a RetrofitError
            // keeps the restored template, and any other exception ends that thread.
            new Thread(new Runnable(){
                public void run(){
                    requestTemplate(currentUrlType, mCellCap);
                }
            }).start();
        }
    }

    /**
     * Affects only template requests that run after this call.
     */
    protected void setUseDrmTemplate(boolean useDRM) {
        mUseDRMTemplate = useDRM;
    }


    // ---------------------------------------------------------------------------------------------
    // Abstract Methods
    abstract String getLiveSharedPrefKey();

    /**
     * Each key names where one media type's template is stored and restored across launches.
     */
    abstract String getRecordingSharedPrefKey();

    abstract String getVodSharedPrefKey();


    // ---------------------------------------------------------------------------------------------
    // private methods

    private void saveSharedPref(String prefKey, String templateUrl) {
        // Save that data to SharedPref, so that we can use it next time user launches our app
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(prefKey, templateUrl);   // save the url-template
        // commit() writes synchronously; it runs on the fetch thread, not the caller's.
        editor.commit();
    }

    /**
     * Returns without a request when there is no CoreAPI or no media type.
     */
    private void requestTemplate(SupportedMediaType mediaType, String cellCap) throws RetrofitError {
        if (mCoreAPI == null) {
            return;
        }

        if (mediaType == null) {
            return;
        }

        Locale currentLocale = mAppContext.getResources().getConfiguration().locale;
        // Language and country joined by a hyphen, e.g. "en-US"; a locale with no country gives
        // "en-".
        String localeString = currentLocale.getLanguage() + "-" + currentLocale.getCountry();
        try {
            TemplateResponse templateResponse =
                    mCoreAPI.getTemplate(mediaType.toString(),
                            mMediaTransport.toString(),
                            mDeviceType,
                            mAppVersion,
                            cellCap,
                            localeString,
                            Boolean.toString(mUseDRMTemplate)
                    );
            // A successful response replaces the in-memory template and persists it for the next
            // initialize.
            switch(mediaType) {
                case LIVE:
                    mLiveUrlTemplate = templateResponse.template;
                    saveSharedPref(getLiveSharedPrefKey(), mLiveUrlTemplate);
                    break;
                case VOD:
                    mVodUrlTemplate = templateResponse.template;
                    saveSharedPref(getVodSharedPrefKey(), mVodUrlTemplate);
                    break;
                case RECORDING:
                    mRecordingUrlTemplate = templateResponse.template;
                    saveSharedPref(getRecordingSharedPrefKey(), mRecordingUrlTemplate);
                    break;
                default:
                    mLogger.error("requestTemplate() : unsupported media type {}", mediaType);
                    break;
            }
        } catch (RetrofitError retrofitError) {
            // On failure the previous or restored template stays in place.
            retrofitError.printStackTrace();
            return;
        }
    }

    /**
     * Replaces tokens in template URL with actual values
     * @param template url template containing {TOKEN} placeholders
     * @param args token/value pairs, e.g., "STARTTIME", "2314324234"
     * @return replaced url
     */
    private String replaceTemplateUrlTokens(String template, String... args) {
        // The reluctant match makes "{MID}/{SKUID}" yield two tokens instead of one running from
        // the first brace to the last.
        Pattern pattern = Pattern.compile("\\{(.+?)\\}");
        Matcher matcher;
        HashMap<String, String> lMap = new HashMap<String, String>();

        // Arguments are read as key/value pairs; an odd trailing key is ignored, and a repeated
        // key keeps its last value.
        for(int i = 0; i < args.length - 1; i += 2) {
            lMap.put(args[i], args[i + 1]);
        }

        matcher = pattern.matcher(template);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            // Tokens with no value, including ones whose passed value was null, stay in the URL as
            // written. Example: "h/{MID}/{X}" with MID=42 becomes "h/42/{X}".
            String mapValue = lMap.get(matcher.group(1));
            if (mapValue != null) {
                // The value is appended raw rather than passed as the replacement, so "$" or "\"
                // in it are not read as group references.
                matcher.appendReplacement(buffer, "");
                buffer.append(mapValue);
            }
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * adds query params onto template url
     * @param url
     * @param playID
     * @return url with query params
     */
    private String appendQueryParams(String url, int playID) {
        NetworkUtil.SymeRexNetworkInfo networkInfo = NetworkUtil.getNetworkInfo(mAppContext);
        // Five parameters are added through Uri.Builder, which encodes them and keeps any query
        // already present in the template.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter(MediaPlaybackParams.UID.getValue(), mProfileID)
                .appendQueryParameter(MediaPlaybackParams.SESSION_ID.getValue(), mSessionID)
                .appendQueryParameter(MediaPlaybackParams.PLAY_ID.getValue(), Integer.toString(playID))
                .appendQueryParameter(MediaPlaybackParams.NETWORK_TYPE.getValue(), networkInfo.subTypeName)
                .appendQueryParameter(MediaPlaybackParams.PACKAGE_COUNT.getValue(), Integer.toString(mPackageCount))
                .build()
                .toString();
    }


    // ---------------------------------------------------------------------------------------------
    // URL creation

    /**
     * Returns the playable URL for the given playable params.
     */
    public String getUrlForParams(
            PlayableParams playableParams,
            int playID) throws MediaException {
        String url;
        // Each branch either assigns the URL or throws MediaException, so a non-null result is
        // never skipped silently.
        switch (playableParams.getMediaType()) {
            case LIVE:
                url = createLiveURL(
                        playableParams.getMediaID(),
                        playableParams.getSkuID(),
                        playableParams.getSwitchGroup(),
                        DEFAULT_DRM,
                        playID);
                break;
            case VOD:
                url = createVodURL(
                        playableParams.getMediaID(),
                        playableParams.getSkuID(),
                        playableParams.getSwitchGroup(),
                        DEFAULT_DRM,
                        playID);
                break;
            case RECORDING:
                // Recording URLs need the extra recording fields, so only the
                // RecordingPlayableParams subtype is accepted.
                if (!(playableParams instanceof RecordingPlayableParams)) {
                    throw new MediaException("Must pass an instance of " +
                            "RecordingPlayableParams for catchup playback");
                }
                RecordingPlayableParams recordingPlayableParams = (RecordingPlayableParams) playableParams;
                url = createRecordingURL(
                        recordingPlayableParams.getMediaID(),
                        recordingPlayableParams.getRecordingBackendChannelID(),
                        recordingPlayableParams.getSkuID(),
                        recordingPlayableParams.getSwitchGroup(),
                        DEFAULT_DRM,
                        recordingPlayableParams.getRecordingStartTime(),
                        recordingPlayableParams.getRecordingEndTime(),
                        recordingPlayableParams.getRecordingUserID(),
                        recordingPlayableParams.getRecordingShardID(),
                        playID);
                break;
            case EXTERNAL_URL:
                if (!(playableParams instanceof ExternalURLPlayableParams)) {
                    throw new MediaException("Must pass an instance of " +
                            "ExternalURLPlayableParams for External playback");
                }
                // External URLs skip templating and get none of the query parameters.
                url = ((ExternalURLPlayableParams) playableParams).getPlaybackUrl();
                break;
            default:
                throw new MediaException("Unsupported media type:" + playableParams.getMediaType());
        }
        return url;
    }

    /**
     * Create the playable URL for Live for a given mediaID, sku, switchgroup.
     */
    public String createLiveURL(String mediaID, String skuID, String switchGroup, String drmType, int playID) {
        // "" is what callers get when no template is available.
        String returnURL = "";
        String liveURLTemplate = mLiveUrlTemplate;
        if (liveURLTemplate != null) {
            // Translate the template into live content URL http
            returnURL = replaceTemplateUrlTokens(liveURLTemplate, "MID", mediaID, "SKUID", skuID,
                    "SWITCHGROUP", switchGroup, "DRM", drmType);
            returnURL = appendQueryParams(returnURL, playID);
        }
        else {
            mLogger.error("Live url template not available");
        }

        return returnURL;
    }

    /**
     * Create the playable URL for VOD for a given mediaID, sku, switchgroup.
     */
    public String createVodURL(String mediaID, String skuID, String switchGroup, String drmType, int playID) {
        String returnURL = "";
        String vodURLTemplate = mVodUrlTemplate;
        if (vodURLTemplate != null) {
            // Translate the template into VOD content URL http
            returnURL = replaceTemplateUrlTokens(vodURLTemplate, "MID", mediaID, "SKUID", skuID,
                    "SWITCHGROUP", switchGroup, "DRM", drmType);
            returnURL = appendQueryParams(returnURL, playID);
        }
        else {
            mLogger.error("VOD url template not available");
        }

        return returnURL;
    }

    /**
     * Create the playable URL for recording for a given mediaID, sku, switchgroup.
     */
    String createRecordingURL(
            String mediaID,
            String backendChannelID,
            String skuID,
            String switchGroup,
            String drmType,
            long startTime,
            long endTime,
            String userId,
            String shardId,
            int playID)
    {
        String returnURL = "";
        String recordingURLTemplate = mRecordingUrlTemplate;
        if (recordingURLTemplate != null) {
            // Translate the template into recording content URL http
            returnURL =
                    replaceTemplateUrlTokens(
                            recordingURLTemplate,
                            "MID",
                            backendChannelID,
                            "SKUID",
                            skuID,
                            "SWITCHGROUP",
                            switchGroup,
                            "DRM",
                            drmType,
                            "STARTTIME",
                            String.valueOf(startTime),
                            "ENDTIME",
                            String.valueOf(endTime),
                            "RECID",
                            mediaID,
                            "UID",
                            userId,
                            "SHARDID",
                            shardId);
            // The same query parameters as live and VOD are appended after the tokens are filled.
            returnURL = appendQueryParams(returnURL, playID);
        }
        else {
            mLogger.error("Recording url template not available");
        }

        return returnURL;
    }
}
