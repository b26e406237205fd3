package com.symerex.client.connect.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.StringDef;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.util.MobiUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for loading and managing the supported media class data.
 * It is important to call the "loadData" method when a new data json is acquired.
 */
public class SupportedMediaUtil {
    public final static String TAG = SupportedMediaUtil.class.getSimpleName();

    public static final String MEDIACLASS_SUPPORTED = "media class is supported";
    public static final String MEDIACLASS_NOT_SUPPORTED_BY_CURRENT_APP_VERSION = "media class not supported by Current App Version";
    public static final String MEDIACLASS_NOT_SUPPORTED_BY_OS = "media class not supported by OS";
    public static final String MEDIACLASS_NOT_SUPPORTED_AT_ALL = "media class not supported at all";

    private static SupportedMediaUtil mInstance;

    private final int DECIMAL_SPLITS_FOR_VERSION = 3;
    private final String LOCAL_SUPPORTED_MEDIA_CLASSES_JSON = "supported_media_class.json"; // This is a backup JSON in case the backend does not return any supported media class data
    private final String MIN_OS_JSON_KEY = "min_os_version"; // The JSON key for the backup file in case the data is pulled from there
    private final String MIN_APP_VERSION_JSON_KEY = "min_app_version"; // The JSON key for the backup file in case the data is pulled from there
    private final int DEFAULT_PRIMARY_APP_VERSION = 7; // A default value for comparison if the data is missing
    private final int DEFAULT_SECONDARY_APP_VERSION = 0; // A default value for comparison if the data is missing
    private final int DEFAULT_TERTIARY_APP_VERSION = 0; // A default value for comparison if the data is missing

    private int mCurAppVersionPrimaryNumber = DEFAULT_PRIMARY_APP_VERSION;
    private int mCurAppVersionSecondaryNumber = DEFAULT_SECONDARY_APP_VERSION;
    private int mCurAppVersionTertiaryNumber = DEFAULT_TERTIARY_APP_VERSION;
    private int mCurPhoneOs;
    private Map<String, SupportedMediaClass> mSupportedMediaClasses;

    /**
     * Singleton constructor. The singleton is needed because this class should be lightweight, holding only
     * mapping data between media classes and versions. Re-instantiating this class would cause unnecessary weight
     */
    private SupportedMediaUtil(){
        // The map starts empty, so every class reads as unknown until loadData has run.
        mSupportedMediaClasses = new HashMap<>();
        processCurAppVersion();
        mCurPhoneOs = Build.VERSION.SDK_INT;
    }

    public static SupportedMediaUtil getInstance() {
        // The instance is created lazily without synchronization, so first use is expected from a
        // single thread.
        if(mInstance==null){
            mInstance = new SupportedMediaUtil();
        }

        return mInstance;
    }

    /**
     * This method is used to correctly process the current app version and extract its dot split numbers for later use.
     *
     */
    private void processCurAppVersion(){

        // The limit of 3 keeps any text after the second dot in the third part, so "7.1.2-beta"
        // makes parseInt throw; a missing part keeps its default, e.g. "8" reads as 8.0.0.
        String[] appParts = AppUtils.getCurrentAppVersion(AppManager.getContext()).split("\\.", DECIMAL_SPLITS_FOR_VERSION);

        if(appParts.length>0){
            mCurAppVersionPrimaryNumber = Integer.parseInt(appParts[0]);
        }

        if(appParts.length>1){
            mCurAppVersionSecondaryNumber = Integer.parseInt(appParts[1]);
        }

        if(appParts.length>2){
            mCurAppVersionTertiaryNumber = Integer.parseInt(appParts[2]);
        }

    }

    /**
     * We have an internal file with the known supported media class info. This method loads this file's content as string, for later use
     *
     * @return The contents of our internal supported media JSON will be returned in case everything goes fine,
     * null will be returned otherwise
     */
    private String loadDefaultSupportedMediaJSON() {

        String suppMediaJSON = null;

        Context context = AppManager.getContext();
        try {
            InputStream json = context.getAssets().open(LOCAL_SUPPORTED_MEDIA_CLASSES_JSON);
            // Lines are joined without their line breaks, which does not change how the JSON
            // parses.
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            StringBuilder buf = new StringBuilder();
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();

            suppMediaJSON = buf.toString();

        } catch (IOException e) {
            // On a missing or unreadable asset this returns null, and loadData then loads nothing.
            MobiLog.getLog().d(TAG, "No default supported media class metadata found.");
        }
        return suppMediaJSON;
    }

    /**
     * This is the main method of the class. This method will load the supported media data from the client config JSON.
     * The data will be then mapped and the supported media classes data will be loaded. Older data will be overwritten.
     * In case the config holds no data, an internal JSON file will be used (not the best solution,
     * however better than nothing).
     *
     */
    public void loadData() {

        String suppMediaJSONString = ClientConfigManager.getInstance().getString("supported_media_class");

        // The bundled asset is read only when the config value is empty; a non-empty config string
        // is used as it stands.
        if(MobiUtil.isEmpty(suppMediaJSONString)) {
            suppMediaJSONString = loadDefaultSupportedMediaJSON();
            MobiLog.getLog().d(TAG, "No supported media class data found.");
        }

        if(MobiUtil.isValid(suppMediaJSONString)){
            JsonParser parser = new JsonParser();
            // The root must be a JSON object whose keys are media class names; any other shape
            // makes the Gson call throw.
            JsonObject json = parser.parse(suppMediaJSONString).getAsJsonObject();

            Set<Map.Entry<String,JsonElement>> entrySet = json.entrySet();

            Iterator<Map.Entry<String,JsonElement>> iter = entrySet.iterator();

            while (iter.hasNext()){
                Map.Entry<String,JsonElement> entry = iter.next();
                // Each value must be an object holding both keys; if either is missing, get
                // returns null and the call after it throws, which ends the loop part way through.
                JsonObject obj = entry.getValue().getAsJsonObject();

                // The OS minimum is read as an integer and compared to Build.VERSION.SDK_INT, so
                // it is an API level.
                int mediaClassMinOsInt = obj.get(MIN_OS_JSON_KEY).getAsInt();
                String mediaClassMinApp = obj.get(MIN_APP_VERSION_JSON_KEY).getAsString();
                String mediaClassName = entry.getKey();

                // Entries are added or replaced by name and none are removed, so a class dropped
                // from newer data keeps its old result.
                processEntry(mediaClassName, mediaClassMinApp, mediaClassMinOsInt);
            }

        }

    }

    /**
     * This method processes the minimum versions of a media class entry and extracts the data into the local private
     * mapping in order to perform media class support queries.
     *
     * @param curObjMediaClassName is the name of the media class
     * @param curObjMinAppVersion the min version of the app for this media class as a string which we will further process for comparison
     * @param curObjMinOs the minimum OS version required for the given media class
     */
    private void processEntry(String curObjMediaClassName, String curObjMinAppVersion, int curObjMinOs){

        SupportedMediaClass curMediaClass = new SupportedMediaClass();
        curMediaClass.setName(curObjMediaClassName);

        // Support is worked out once, when the data is loaded, against the version values taken
        // when the singleton was built.
        if(mCurPhoneOs>=curObjMinOs){
            curMediaClass.setSupportedByCurOs(true);
        } else {
            curMediaClass.setSupportedByCurOs(false);
        }

        // The minimum app version is parsed in the same way as the current one, so both are
        // compared part by part.
        String appParts[] = curObjMinAppVersion.split("\\.", DECIMAL_SPLITS_FOR_VERSION);

        int primaryVersion = DEFAULT_PRIMARY_APP_VERSION;
        int secondaryVersion = DEFAULT_SECONDARY_APP_VERSION;
        int tertiaryVersion = DEFAULT_TERTIARY_APP_VERSION;

        if(appParts.length>0){
            primaryVersion = Integer.parseInt(appParts[0]);
        }

        if(appParts.length>1){
            secondaryVersion = Integer.parseInt(appParts[1]);
        }

        if(appParts.length>2){
            tertiaryVersion = Integer.parseInt(appParts[2]);
        }

        // This is a lexicographic compare that accepts equal versions: with current 7.2.0, a
        // minimum of 7.1.9 or 7.2.0 is supported, and 7.2.1 or 8.0.0 is not.
        if(primaryVersion < mCurAppVersionPrimaryNumber){
            curMediaClass.setSupportedByCurAppVersion(true);
        } else if(primaryVersion == mCurAppVersionPrimaryNumber){
            if(secondaryVersion < mCurAppVersionSecondaryNumber){
                curMediaClass.setSupportedByCurAppVersion(true);
            } else if(secondaryVersion == mCurAppVersionSecondaryNumber){
                if(tertiaryVersion <= mCurAppVersionTertiaryNumber){
                    curMediaClass.setSupportedByCurAppVersion(true);
                } else {
                    curMediaClass.setSupportedByCurAppVersion(false);
                }
            } else { // secondaryVersion > mCurAppVersionSecondaryNumber
                curMediaClass.setSupportedByCurAppVersion(false);
            }
        } else { // primaryVersion > mCurAppVersionPrimaryNumber
            curMediaClass.setSupportedByCurAppVersion(false);
        }

        mSupportedMediaClasses.put(curMediaClass.getName(), curMediaClass);

    }

    /**
     * Using a media class string as parameter, the method will tell 1 of 4 possible results:
     * 1. the media class is supported by the OS and the current app version
     * 2. the media class is not supported by the OS
     * 3. the media class is supported by the OS but not by the app version
     * 4. the media class is unknown
     *
     * @param classToCheck is the name of the media class to be checked
     * @return the information as to whether the media class is supported by OS and app version
     */
    @MediaClassSupportedType
    public String isMediaClassSupported(String classToCheck){

        // Names are matched exactly, so a class whose case differs from the data reads as unknown.
        if(mSupportedMediaClasses.containsKey(classToCheck)){

            SupportedMediaClass mediaClassToCheck = mSupportedMediaClasses.get(classToCheck);

            if(mediaClassToCheck != null){
                if(mediaClassToCheck.isSupportedByCurAppVersion() && mediaClassToCheck.isSupportedByCurOs()){
                    return MEDIACLASS_SUPPORTED;
                } else {
                    // When both checks fail, the OS result is reported first, since updating the
                    // app would not help.
                    if (!mediaClassToCheck.isSupportedByCurOs()) {
                        return MEDIACLASS_NOT_SUPPORTED_BY_OS;
                    } else if (!mediaClassToCheck.isSupportedByCurAppVersion()) {
                        return MEDIACLASS_NOT_SUPPORTED_BY_CURRENT_APP_VERSION;
                    }
                }
            }
        }

        // Reached for names not in the map, including before loadData has run.
        return MEDIACLASS_NOT_SUPPORTED_AT_ALL;
    }

    /**
     * This method will do an action to move to the play store so the user can update their app.
     * @param activity  This is the activity in which the store will be called
     */
    private void goToStoreAction(Activity activity) {
        final String appPackageName = activity.getPackageName();
        try {
            // The market scheme opens the store app; when no activity handles it, the https store
            // page is opened in a browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // This second start is not guarded, so it throws if no browser is present either.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * This is a message which will inform the user that the update to the app is recommended, in order to see the
     * media class.
     * @param activity  This is the activity in which the store will be called
     */
    public void showNotSupportedByAppVersionMessage(final Activity activity){

        new Alert.Builder()
                .title(R.string.version_upgrade_for_media_title)
                .message(R.string.version_upgrade_for_media_message)
                .positiveButtonText(R.string.version_upgrade_for_media_button)
                .negativeButtonText(R.string.cancel)
                .buttonListener(new AbstractAlert.ButtonListener() {
                    @Override
                    public void onDialogButtonClicked(int buttonClicked) {
                        // Only the positive button opens the store; cancel just closes the alert.
                        if(buttonClicked == DialogInterface.BUTTON_POSITIVE){
                            goToStoreAction(activity);
                        }
                    }
                })
                .show(activity);

    }

    /**
     * This is a message which will inform the user that the media cannot be seen because the OS version does not support it
     * @param activity  This is the activity in which the message will be shown
     */
    public void showNotSupportedByOSVersionMessage(final Activity activity){

        new Alert.Builder()
                .title(R.string.os_not_supported_for_media_title)
                .message(R.string.os_not_supported_for_media_message)
                .positiveButtonText(R.string.ok)
                .buttonListener(new AbstractAlert.ButtonListener() {
                    @Override
                    public void onDialogButtonClicked(int buttonClicked) {
                        // We do not do anything
                    }
                })
                .show(activity);

    }

    /**
     * This private internal class simply helps us store data of the supported media classes
     */
    private class SupportedMediaClass {

        private String mName;
        private boolean mSupportedByCurOs;
        private boolean mSupportedByCurAppVersion;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public boolean isSupportedByCurOs() {
            return mSupportedByCurOs;
        }

        public void setSupportedByCurOs(boolean supportedByCurOs) {
            this.mSupportedByCurOs = supportedByCurOs;
        }

        public boolean isSupportedByCurAppVersion() {
            return mSupportedByCurAppVersion;
        }

        public void setSupportedByCurAppVersion(boolean supportedByCurAppVersion) {
            this.mSupportedByCurAppVersion = supportedByCurAppVersion;
        }
    }

    /**
     * This annotation defines the possible values for the MediaClassSupportedType
     */
    @StringDef({MEDIACLASS_SUPPORTED, MEDIACLASS_NOT_SUPPORTED_AT_ALL, MEDIACLASS_NOT_SUPPORTED_BY_CURRENT_APP_VERSION, MEDIACLASS_NOT_SUPPORTED_BY_OS})
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaClassSupportedType {}
}
