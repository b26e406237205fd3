/*
 * Wraps the app's default SharedPreferences in one lazily created instance with typed get and set
 * pairs for fixed keys. One editor is made in the constructor and reused by every setter; each
 * setter commits synchronously, so the value is written when the call returns. Getters return a
 * per-key default when nothing is stored. AppManager.getContext() must already be usable on the
 * first getInstance call, because the constructor reads preferences from it.
 */
package com.symerex.client.connect.core.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.data.DefaultConstants;

import java.util.Set;

/**
 * Class with util functions to store and retrieve information from shared preferences- device storage
 * Singleton class
 */
public class SharedPrefsManager {

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static SharedPrefsManager mSharedPrefsManager;
    private SharedPreferences mSharedPreferences;
    /**
     * Shared by all setters. A commit writes every change pending on this editor, not only the one
     * just put.
     */
    private SharedPreferences.Editor mEditor;

    private SharedPrefsManager() {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppManager.getContext());
        mEditor = mSharedPreferences.edit();
    }

    public static SharedPrefsManager getInstance() {

        if (mSharedPrefsManager == null) {
            mSharedPrefsManager = new SharedPrefsManager();
        }

        return mSharedPrefsManager;
    }

    // add eula state to local storage
    public void setEULAState(boolean disclaimerFlag) {
        mEditor.putBoolean("EULA_ACCEPTED", disclaimerFlag);
        // The boolean result of commit is not checked.
        mEditor.commit();
    }

    public boolean getEULAState() {
        return mSharedPreferences.getBoolean("EULA_ACCEPTED", false);
    }

    // Variable to keep the state of the last launched app's version
    public String getLastLaunchedAppVersion() {
        // Returns "UNKNOWN" when no version has been stored, such as on a first install.
        return mSharedPreferences.getString("LAST_LAUNCHED_APP_VERSION", "UNKNOWN");
    }

    // Add the state of the last launched apps version
    public void setLastLaunchedAppVersion(String lastLaunchedAppVersion) {
        mEditor.putString("LAST_LAUNCHED_APP_VERSION", lastLaunchedAppVersion);
        mEditor.commit();
    }

    //is this a correct network
    public String getNetwork() {
        // Returns "NA" when nothing has been stored.
        return mSharedPreferences.getString("pref_is_correct_network", "NA");
    }

    public void setNetwork(String isConnectedToCorrecNetwork) {
        mEditor.putString("pref_is_correct_network", isConnectedToCorrecNetwork);
        mEditor.commit();
    }

    public void setStringSet(String inKey, Set<String> eulaString) {
        mEditor.putStringSet(inKey, eulaString);
        mEditor.commit();
    }

    public Set<String> getStringSet(String inKey, Set<String> inDefValue) {
        // The returned set may be the one held by SharedPreferences, and Android requires callers
        // not to modify it.
        return mSharedPreferences.getStringSet(inKey, inDefValue);
    }

    public void removePreference(String inKey) {
        // Remove and commit are chained on the shared editor.
        mEditor.remove(inKey).commit();
    }

    /**
     * Clear already stored data from prefs
     */
    public void clearPreference() {
        // Removes every key, including the EULA flag and the permission info flag; because that
        // flag defaults to true, the info screen will show again afterwards.
        mEditor.clear();
        mEditor.commit();
    }

    public String getLocale() {
        // Returns an empty string when no locale has been stored.
        return mSharedPreferences.getString("pref_locale", "");
    }

    public void setLocale(String locale) {
        mEditor.putString("pref_locale", locale);
        mEditor.commit();
    }

    public boolean allowPushNotification() {
        // Defaults to false, so push stays off until it is set.
        return mSharedPreferences.getBoolean("pref_allow_push_notification", false);
    }

    public void setAllowPushNotification(Boolean pushNotification) {
        mEditor.putBoolean("pref_allow_push_notification", pushNotification);
        mEditor.commit();
    }

    /*** Set app is launched first time or upgraded/restarted*/
    public boolean isAppLaunchFirstTime() {
        // Stored under "app_launch_time" and defaults to false when never written.
        return mSharedPreferences.getBoolean("app_launch_time", false);
    }

    public void setAppLaunchFirstTime(boolean isLaunchedFirstTime) {
        mEditor.putBoolean("app_launch_time", isLaunchedFirstTime);
        mEditor.commit();
    }

    /*** Set app is launched as a cold start or hot start*/
    public String getAppLaunchType() {
        return mSharedPreferences.getString("app_launch_type", "Unknown");
    }

    public void setAppLaunchType(String appLaunchType) {
        mEditor.putString("app_launch_type", appLaunchType);
        mEditor.commit();
    }

    /*** Set upgrade durations*/
    public void setUpgradeStartTimestamp(long upgradeStartTimestamp) {
        mEditor.putLong("app_upgrade_start_timestamp", upgradeStartTimestamp);
        mEditor.commit();
    }

    public long getUpgradeStartTimeStamp() {
        // Returns DefaultConstants.LONG_VALUE when no start time was saved; the finish getter uses
        // the same default.
        return mSharedPreferences.getLong("app_upgrade_start_timestamp", DefaultConstants.LONG_VALUE);
    }

    public void setUpgradeFinishTimestamp(long upgradeFinishTimestamp) {
        mEditor.putLong("app_upgrade_finish_timestamp", upgradeFinishTimestamp);
        mEditor.commit();
    }

    public long getUpgradeFinishTimeStamp() {
        return mSharedPreferences.getLong("app_upgrade_finish_timestamp", DefaultConstants.LONG_VALUE);
    }

    public boolean shouldDisplayPermissionInfoScreen() {
        // Despite the key name, the stored value means the info screen should be shown. It
        // defaults to true, and PermissionManager writes false after showing the screen.
        return mSharedPreferences.getBoolean("permissions_info_dialog_already_displayed", Boolean.TRUE);
    }

    public void setShouldPermissionInfoScreenVisible(boolean permInfoDialogShouldShown) {
        mEditor.putBoolean("permissions_info_dialog_already_displayed", permInfoDialogShouldShown);
        mEditor.commit();
    }

    public void setAnonymousUserID(String anonymousUserID) {
        mEditor.putString("anonymous_user_id", anonymousUserID);
        mEditor.commit();
    }

    public String getAnonymousUserID() {
        // Returns an empty string when no ID has been stored.
        return mSharedPreferences.getString("anonymous_user_id", "");
    }

    public void setPurchaseUserAgent(String userAgent) {
        mEditor.putString("purchase_user_agent", userAgent);
        mEditor.commit();
    }

    public String getPurchaseUserAgent() {
        return mSharedPreferences.getString("purchase_user_agent", "");
    }
}
