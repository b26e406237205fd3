/*
 * Holds the AppCheck data received from elsewhere and turns it into an upgrade flow. setAppCheck
 * stores the data, and the getters expose its message and type with fallbacks.
 * engageForcedUpgradeIntent opens the stored URL and, once that succeeds, closes the app. The
 * single instance is created lazily under the class lock.
 */
package com.symerex.client.connect.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.rest.data.AppCheck;

public class ForceUpgradeManager {
	
    private static final String TAG = ForceUpgradeManager.class.getSimpleName();
	
	private static ForceUpgradeManager instance = null;
	
	private AppCheck mAppCheck;
	
	protected ForceUpgradeManager() {
		//No-op
    }
    
    /**
     * Creates a new instance of ForceUpgradeManager if it is not
     * present already. 
     * @return the instance of ForceUpgradeManager
     */
	public synchronized static ForceUpgradeManager getInstance() {
		if (instance == null) {
            instance = new ForceUpgradeManager();
        }
        return instance;
	}
	
	public String getAppCheckMessage() {
	    // Falls back to the generic upgrade string until setAppCheck has stored data.
	    String msg = mAppCheck != null ? mAppCheck.message :
	            AppManager.getContext().getString(R.string.generic_upgrade_message);
	    return msg;
	}
	
	/**
	 * Sets the AppCheck data.
	 * @param appCheckData the received AppCheck data
	 */
	public void setAppCheck(AppCheck appCheckData) {
	    mAppCheck = appCheckData;
	}
	
	/**
	 * Obtain the type of AppCheck.
	 * @return the AppCheck type, or null if no AppCheck data is set
	 */
	public String getAppCheckType() {
	    // Null when nothing is stored, so callers must handle a missing type.
	    String type = mAppCheck != null ? mAppCheck.app_check : null;
	    return type;
	}
	
	/**
	 * Intent that redirects the user to the AppCheck URL for update.
	 * @param currentActivity the activity to start from
	 */
	public void engageForcedUpgradeIntent(Activity currentActivity) {
	    // Requires a non-null AppCheck from setAppCheck; its url is parsed as given.
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppCheck.url));
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {
	        // closeApp runs only after startActivity returns, so when no activity can handle the
	        // URL the app stays open and shows the toast instead.
	        currentActivity.startActivity(i);
	        // Close app's current activity
	        closeApp(currentActivity);
        } catch (ActivityNotFoundException exception) {
            MobiLog.getLog().e(TAG, "No activity found to open Playstore for URL - " + mAppCheck.url + " Exception : " + exception);
            Toast.makeText(currentActivity, R.string.error_message_playstore_not_available, Toast.LENGTH_SHORT).show();
        }

	}
	
	/**
     * Broadcasts the close request and calls finish()
     * of current activity.
     */
    private void closeApp(Activity currentActivity){
        try {
            // The local broadcast notifies receivers registered for this action inside the app,
            // and finish() then ends the calling activity itself.
            Intent killIntent = new Intent("com.symerex.mobiconnect.CLOSE_APP");
            LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(killIntent);
            currentActivity.finish();
        } catch(Exception e){
            e.printStackTrace();
        }

    }
}
