package com.symerex.client.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up daily periodic syncs by way of an alarm that fires at the requested hour, so the one-day
 * period starts from that hour.
 */
public class DailySyncCreator extends BroadcastReceiver {
	private final Logger mLogger = LoggerFactory.getLogger(DailySyncCreator.class);
	private final long ONE_DAY_IN_SECONDS = (60 * 60 * 24);

	private final String EXTRA_ACCOUNT_TYPE = "account_type";
	private final String EXTRA_AUTHORITIES = "authorities";
	private final String EXTRA_SYNC_HOUR = "sync_hour";

	// Note: this broadcast receiver must be added to the manifest file for this feature to work.
	// The receiver must have an intent filter whose action equals the result of getBroadcastAlarmAction
	// Example portion of manifest:
//        <receiver android:name="com.symerex.client.util.DailySyncCreator">
//            <intent-filter>
//                <action android:name="com.symerex.client.util.receiver.SETUP_DAILY_SYNC" />
//            </intent-filter>
//        </receiver>

	/**
	 * @return - action filter for BroadcastReceiver in manifest that this class expects to listen for
	 */
	public String getBroadcastAlarmAction(Context context) {
		return "com.symerex.client.util.receiver.SETUP_DAILY_SYNC";
	}
	
	/**
	 * This generaly gets called when the AlarmManager determines it is time for our sync request
	 */
	public void onReceive(Context context, Intent intent) {
		String broadcastAction = getBroadcastAlarmAction(context);
		// Other actions are ignored because this receiver only handles its own alarm action.
		if (!broadcastAction.equals(intent.getAction())) {
			// Intent is not supported by this class, no action taken
			return;
		}
		
		ArrayList<String> authorities = intent.getStringArrayListExtra(EXTRA_AUTHORITIES);
		String accountType = intent.getStringExtra(EXTRA_ACCOUNT_TYPE);
		
		AccountManager accountManager = AccountManager.get(context);
		// Only the first account of the type gets the syncs; with no account or no authority list,
		// nothing happens.
		Account[] accounts = accountManager.getAccountsByType(accountType);
		
		if (accounts.length > 0 && authorities != null) {
			Account account = accounts[0];
			
			Bundle extras = new Bundle();
			Calendar calendar = Calendar.getInstance();
			// The current hour is saved in the sync extras; initNightlySync compares against it to
			// decide whether setup is already done.
			int syncHour = calendar.get(Calendar.HOUR_OF_DAY);
			extras.putInt(EXTRA_SYNC_HOUR, syncHour);
			
			for (String authority : authorities) {
				// addPeriodicSync takes its period in seconds.
				ContentResolver.addPeriodicSync(account, authority, extras, ONE_DAY_IN_SECONDS);
				mLogger.debug("onReceive addPeriodicSync {}", syncHour);
			}
		}
	}
	
	public void syncNow(Account account, String authority) {
		// these values should ensure that sync occurs immediately
		Bundle extras = new Bundle();
		// Expedited plus manual asks the sync manager to run now and skip its usual deferral and
		// settings checks.
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.requestSync(account, authority, extras);
	}

	/**
	 * Sets up daily syncs for specified account and data providers; sync should occur within hour of day specified  
	 * @param context
	 * @param account
	 * @param authorities - list of data provider authorities that should be synced
	 * @param hour - hour of the day (0-23)  
	 */
	public void initNightlySync(Context context, Account account, ArrayList<String> authorities, int hour) {
		
		// Setup is skipped only when every authority's first periodic sync already carries the
		// requested hour.
		int authrtiesWithProperSyncHr = 0; 
		//check if nightly sync is already initialized correctly 
		for(String authority : authorities) {
			List<PeriodicSync> existingSync = ContentResolver.getPeriodicSyncs(account, authority);
			if(existingSync.size() > 0) {
				int oldHr = existingSync.get(0).extras.getInt(EXTRA_SYNC_HOUR, -1);
				if(hour == oldHr) {
					authrtiesWithProperSyncHr++;
				}
			}
		}
		
		if(authrtiesWithProperSyncHr == authorities.size()) {
			mLogger.debug("Daily sync is already setup; no action taken.");
			return;
		}
		
		for(String authority : authorities) {
			// Removes every existing periodic sync, whatever its extras, for each authority before
			// a new one is scheduled by the alarm.
			for (PeriodicSync oldSync : new ArrayList<PeriodicSync>(ContentResolver.getPeriodicSyncs(account, authority))) {
				ContentResolver.removePeriodicSync(account, authority, oldSync.extras);
			}
			ContentResolver.removePeriodicSync(account, authority, new Bundle());
			ContentResolver.setSyncAutomatically(account, authority, true);
			mLogger.debug("initNightlySync setSyncAutomatically");
		}

		setAlarmToTriggerSync(context, account, authorities, hour);
	}
		
	private void setAlarmToTriggerSync(Context context, Account account, ArrayList<String> authorities, int hour) {
		Intent intent = new Intent(getBroadcastAlarmAction(context));
		intent.putExtra(EXTRA_ACCOUNT_TYPE, account.type);
		intent.putStringArrayListExtra(EXTRA_AUTHORITIES, authorities);
		// FLAG_CANCEL_CURRENT replaces any pending alarm intent, so repeated setup leaves only one
		// alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar cal = Calendar.getInstance();

		// If the hour is now or already past, the alarm is moved to tomorrow; e.g. hour 2 at 14:00
		// fires tomorrow at 2:xx.
		if(hour <= cal.get(Calendar.HOUR_OF_DAY)) {
			//next sync should occure tomorow
			long futureTime = cal.getTimeInMillis() + (1000 * ONE_DAY_IN_SECONDS);
			cal.setTimeInMillis(futureTime);
		}
		
		// Only the hour is set, so the minutes and seconds of the current time stay and the alarm
		// fires within that hour.
		cal.set(java.util.Calendar.HOUR_OF_DAY, hour);

		// Schedule the alarm that sets up the periodic sync; it wakes the device if needed
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
		mLogger.debug("setAlarmToTriggerSync: {}", cal.getTimeInMillis());
	}
}
