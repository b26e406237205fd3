/*
 * Turns Android Wi-Fi broadcasts about radio state, supplicant state, scan results and network
 * state into events posted on the shared Otto bus. onReceive routes each intent by action. A
 * completed radio enable or disable, or a fresh scan, runs the oldest queued Runnable in
 * mPendingActions instead of posting its usual event. An authentication error during a tracked
 * attempt cancels the connect timeout, deletes the saved network and reports failure. Network
 * state changes settle the attempt tracked in mConnectingSSID and mAttemptingReconnect.
 * getAvailableWifi filters and deduplicates scan results with ScanFilter option sets;
 * mWifiManager, mHandler and mPendingActions must be set before broadcasts arrive, since onReceive
 * dereferences them.
 */
package com.symerex.services.communication.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.squareup.otto.Bus;
import com.symerex.client.connect.core.util.BusProvider;
import com.symerex.services.communication.wifi.otto.ConnectorEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HandsetConnector extends BroadcastReceiver implements Connector {

	/**
	 * SSID of the network a connection attempt is tracked for, or null when none is; it is cleared
	 * after success or an authentication failure, and set from NetworkInfo extra info while a
	 * reconnect is in progress.
	 */
	private String mConnectingSSID;
	protected WifiManager mWifiManager;
	protected Bus mBusProvider = BusProvider.getInstance();
	protected Handler mHandler;
	/**
	 * Last radio state seen; a WIFI_STATE_ENABLED or WIFI_STATE_DISABLED broadcast is only acted
	 * on when this holds ENABLING or DISABLING, so a repeated ENABLED broadcast after ENABLED is
	 * ignored.
	 */
	protected int mWifiState;
	/**
	 * Latest scan list filtered with GENERAL_WIFI_FILTER, which is also what the scan event
	 * carries.
	 */
	private List<ScanResult> scanResults;
	private List<ScanResult> unfilteredScanResults;
	/**
	 * FIFO queue; each completed enable or disable and each scan-results broadcast runs at most
	 * one action from the head instead of posting its normal event.
	 */
	protected LinkedList<Runnable> mPendingActions;
	/**
	 * While true, a disconnect with no tracked SSID does not post ESTABLISHED_CONNECTION_LOST.
	 */
	protected boolean mEnablingHotspot;
	protected boolean mAttemptingReconnect;
	/**
	 * Posted on mHandler elsewhere; removed here once an attempt succeeds or fails authentication.
	 */
	protected Runnable mConnectingTimeoutTask;

	
	
	
	/**
	 * Removes the first configured network whose SSID contains targetConfig, disconnecting first
	 * if the current connection matches, then persists the change; returns the save result, or
	 * false when the list is empty, targetConfig is null or nothing matches.
	 */
	private boolean removeConfiguration(String targetConfig){
		//attempt to remove stored configuration
		List<WifiConfiguration> wifiList = mWifiManager.getConfiguredNetworks();
		WifiConfiguration ssidLookupResult = null;
		Log.i("ConnectorDebug", "configured network count = "+(wifiList != null ? wifiList.size() : 0));
		if(mWifiManager!=null && wifiList!=null && wifiList.size()>0 && targetConfig!=null){
			Log.i("ConnectorDebug","configured network count = "+wifiList.size());
			for(WifiConfiguration config: wifiList){
				Log.i("ConnectorDebug", "found config " +config.SSID+" checking against "+targetConfig );

				// Substring match because stored SSIDs are quoted, e.g. "\"Cafe\"" contains
				// "Cafe"; note "Cafe" would also match "\"Cafe2\"".
				if(config.SSID != null && config.SSID.contains(targetConfig)){
					//check if we are currently on this ssid and do a disconnection if need be
					Log.i("ConnectorDebug", "found matching ssid!!!");
					ssidLookupResult = config;
					break;
				}
			}
			if(ssidLookupResult != null){
				if(mWifiManager.getConnectionInfo()!=null && mWifiManager.getConnectionInfo().getSSID()!=null && mWifiManager.getConnectionInfo().getSSID().contains(targetConfig)){
					Log.i("ConnectorDebug", "already on network."+targetConfig+"....triggering disconnecting.");
					mWifiManager.disconnect();
				}
				//remove the configuration!
				mWifiManager.removeNetwork(ssidLookupResult.networkId);
				return mWifiManager.saveConfiguration();
			}else{
				Log.i("ConnectorDebug", "wifi configuration not found");
			}
		}
		return false;
	}
	
	
	/**
	 * With null filterOpts the raw getScanResults list is returned unchanged; otherwise a result
	 * is dropped if any selected filter matches it, and survivors are collected or deduplicated.
	 */
	private List<ScanResult> getAvailableWifi(EnumSet<ScanFilter> filterOpts){
		List<ScanResult> allScanResults = mWifiManager.getScanResults() ;
		List<ScanResult> scanResultsToRet = allScanResults;
		if(filterOpts !=null){
			scanResultsToRet = new ArrayList<ScanResult>();
			// Usually the quoted SSID, so EXCLUDE_CURRENT_NETWORK compares with contains in both
			// directions; an empty scan SSID is contained in any string and is therefore dropped
			// too by that filter.
			String connectedSSID = mWifiManager.getConnectionInfo().getSSID();
			boolean filteredOut = false;
			List<String> hiddenSsids = new LinkedList<String>();
			List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
			HashMap<String, ScanResult> duplicateFiltered = new HashMap<String, ScanResult>();
			// Hidden SSIDs are gathered in their configured quoted form, which is why the check
			// below wraps the scan SSID in quotes.
			if(filterOpts.contains(ScanFilter.EXCLUDE_HIDDEN_NETWORKS)){
				for(WifiConfiguration configuredNetwork : configuredNetworks){
					if(configuredNetwork.hiddenSSID){
						hiddenSsids.add(configuredNetwork.SSID);
					}
				}
			}
			if(allScanResults!= null && allScanResults.size()>0){
				for(ScanResult scanResult : allScanResults){
					// A result counts as a dongle when its BSSID contains this fixed prefix.
					boolean isDongle =  scanResult.BSSID.contains("02:1a:11:");
					// WEP is tested before WPA against the capabilities text, and anything
					// matching neither is treated as OPEN.
					NetworkType networkType = (scanResult!= null ? scanResult.capabilities : "").contains(NetworkType.WEP.toString())? NetworkType.WEP : (scanResult != null ? scanResult.capabilities : "").contains(NetworkType.WPA.toString())? NetworkType.WPA: NetworkType.OPEN;
					boolean isNetworkOpen = (networkType == NetworkType.OPEN);
					if(filterOpts.contains(ScanFilter.EXCLUDE_HIDDEN_NETWORKS) && hiddenSsids.contains("\""+scanResult.SSID+"\"")){
						filteredOut = true;
					}
					if(filterOpts.contains(ScanFilter.EXCLUDE_CURRENT_NETWORK) && (connectedSSID.contains(scanResult.SSID) || scanResult.SSID.contains(connectedSSID))){
						filteredOut = true;
					}
					if(filterOpts.contains(ScanFilter.EXCLUDE_DONGLES) && isDongle){
						filteredOut = true;
					}
					if(filterOpts.contains(ScanFilter.EXCLUDE_EMPTY_NAMES) &&  (scanResult.SSID.length() == 0)){
						filteredOut = true;
					}
					// Frequency is in MHz, so 5180 is excluded as 5 GHz while 2437 is kept.
					if(filterOpts.contains(ScanFilter.EXCLUDE_5GHZ_NETWORKS) &&  (scanResult.frequency >=5000 && scanResult.frequency <6000)){
						filteredOut = true;
					}
					// Despite its name this option only drops non-open networks; it does not look
					// at isDongle.
					if(filterOpts.contains(ScanFilter.INCLUDE_ONLY_DONGLE_AND_OPEN) && !isNetworkOpen){
						filteredOut = true;
					}
					if(filterOpts.contains(ScanFilter.INCLUDE_ONLY_DONGLES) && !isDongle){
						filteredOut = true;
					}
					if(!filteredOut){
						// Deduplication is keyed by exact SSID; the stronger level wins, e.g. -45
						// dBm replaces -70 dBm, and on a tie the first result seen stays.
						if(filterOpts.contains(ScanFilter.SHOW_ONLY_HIGHEST_SIGNAL_FOR_DUPLICATE_SSIDS)){
							//this is more complex.... we have to be careful to exclude any "duplicates" that have higher or lower signal strengths
							ScanResult existingMatch = duplicateFiltered.get(scanResult.SSID);
							if(existingMatch!=null){
								//check if we need to replace
								if(scanResult.level > existingMatch.level){
									duplicateFiltered.put(scanResult.SSID, scanResult);
								}
							}else{
								//there was no previous match, add a the instance we have
								duplicateFiltered.put(scanResult.SSID, scanResult);
							}
						}else{
							scanResultsToRet.add(scanResult);
						}
					}
					// Reset for the next result, since each filter check only ever sets the flag.
					filteredOut = false;
				}
				// Only in dedup mode is the list rebuilt from the map and sorted by SSID ignoring
				// case; otherwise scan order is kept.
				if(filterOpts.contains(ScanFilter.SHOW_ONLY_HIGHEST_SIGNAL_FOR_DUPLICATE_SSIDS)){
					scanResultsToRet = new ArrayList<ScanResult>(duplicateFiltered.values());
			        Collections.sort(scanResultsToRet,new Comparator() {
			            @Override
			            public int compare(Object lhs, Object rhs) {
			                ScanResult one = (ScanResult) lhs;
			                ScanResult two = (ScanResult) rhs;
			                return one.SSID.toLowerCase().compareTo(two.SSID.toLowerCase());
			            }
			        });
				}
			}
		}
		return scanResultsToRet;
	}


	/**
	 * Options for getAvailableWifi; each selected member narrows the result, and the presets below
	 * combine common sets.
	 */
	public enum ScanFilter {
		EXCLUDE_HIDDEN_NETWORKS,//Exclude networks from the configured array that are set to hidden.
		EXCLUDE_CURRENT_NETWORK, //Exclude the network returned by  mWifiManager.getConnectionInfo();
		EXCLUDE_EMPTY_NAMES,
		SHOW_ONLY_HIGHEST_SIGNAL_FOR_DUPLICATE_SSIDS, //For any available scan result that has multiple access 
		//points the result with the higest signal level
		INCLUDE_ONLY_DONGLES, //includes only dongles
		INCLUDE_ONLY_DONGLE_AND_OPEN,//only includes unlocked networks
		EXCLUDE_DONGLES,
		EXCLUDE_5GHZ_NETWORKS;
		
		public static final EnumSet<ScanFilter>ALL_OPTS = EnumSet.allOf(ScanFilter.class);
		
		public static final EnumSet<ScanFilter>GENERAL_WIFI_FILTER = EnumSet.of(EXCLUDE_EMPTY_NAMES, 
				ScanFilter.SHOW_ONLY_HIGHEST_SIGNAL_FOR_DUPLICATE_SSIDS);

		public static final EnumSet<ScanFilter>GENERAL_WIFI_FILTER_HIDE_CURRENT = EnumSet.of(EXCLUDE_EMPTY_NAMES, 
				ScanFilter.SHOW_ONLY_HIGHEST_SIGNAL_FOR_DUPLICATE_SSIDS, 
				ScanFilter.EXCLUDE_CURRENT_NETWORK);
		
		public static final EnumSet<ScanFilter>GENERAL_WIFI_FILTER_HIDE_CURRENT_HIDE_DONGLE = EnumSet.of(EXCLUDE_EMPTY_NAMES, 
				ScanFilter.SHOW_ONLY_HIGHEST_SIGNAL_FOR_DUPLICATE_SSIDS,
				ScanFilter.EXCLUDE_DONGLES,
				ScanFilter.EXCLUDE_CURRENT_NETWORK);
		
		public static final EnumSet<ScanFilter>GENERAL_WIFI_FILTER_HIDE_CURRENT_HIDE_DONGLE_AND_5GHZ = EnumSet.of(EXCLUDE_EMPTY_NAMES, 
				ScanFilter.SHOW_ONLY_HIGHEST_SIGNAL_FOR_DUPLICATE_SSIDS,
				ScanFilter.EXCLUDE_DONGLES,
				ScanFilter.EXCLUDE_CURRENT_NETWORK,
				ScanFilter.EXCLUDE_5GHZ_NETWORKS);
	}

	/**
	 * Runs and removes only the head action; does nothing when the queue is empty.
	 */
	private void handlePendingActions(){
		if(mPendingActions.size()>0){
			mPendingActions.remove().run();
		}
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();


		if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
			case WifiManager.WIFI_STATE_ENABLED:
				// The ENABLING to ENABLED transition completes here: a queued action takes
				// priority over announcing WifiEnable(true).
				if(mWifiState == WifiManager.WIFI_STATE_ENABLING){
					mWifiState = WifiManager.WIFI_STATE_ENABLED;
					if(mPendingActions.size()>0){
						handlePendingActions();
					}else{
						Log.i("ConnectorDebug", "WIFI_STATE_CHANGED_ACTION:WIFI_STATE_ENABLED, broadcasting WifiEnable(true)");
						mBusProvider.post(new ConnectorEvents.WifiEnable(true));
					}
				}
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				mWifiState = WifiManager.WIFI_STATE_ENABLING;
				break;

			// Mirror of the enable path: DISABLING to DISABLED runs a queued action or posts
			// WifiEnable(false).
			case WifiManager.WIFI_STATE_DISABLED:
				if(mWifiState == WifiManager.WIFI_STATE_DISABLING ){
					mWifiState = WifiManager.WIFI_STATE_DISABLED;
					if(mPendingActions.size()>0){
						handlePendingActions();
					}else{
						Log.i("ConnectorDebug", "WIFI_STATE_CHANGED_ACTION:WIFI_STATE_DISABLED, broadcasting WifiEnable(false)");
						mBusProvider.post(new ConnectorEvents.WifiEnable(false));
					}
				}
				break;

			case WifiManager.WIFI_STATE_DISABLING:
				mWifiState = WifiManager.WIFI_STATE_DISABLING;
				break;

			default:
				mWifiState = WifiManager.WIFI_STATE_UNKNOWN ;
			}
		} else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
			// Supplicant states are only logged; the one state change acted on is an
			// authentication error.
			String log = "\n>>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<";
			SupplicantState newState = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			switch (newState) {
			case ASSOCIATED:
				log+="\nASSOCIATED";
				break;
			case ASSOCIATING:
				log+="\nASSOCIATING";
				break;
			case COMPLETED:
				log+="\nCOMPLETED  + wifi state = "+mWifiManager.getWifiState();
				break;
			case DISCONNECTED:
				log+="\nDISCONNECTED";
				break;
			case DORMANT:
				log+="\nDORMANT";
				break;
			case FOUR_WAY_HANDSHAKE:
				log+="\nFOUR_WAY_HANDSHAKE";
				break;
			case GROUP_HANDSHAKE:
				log+="\nGROUP_HANDSHAKE";
				break;
			case INACTIVE:
				log+="\nINACTIVE";
				break;
			case INVALID:
				log+="\nINVALID";
				break;
			case SCANNING:
				log+="\nSCANNING";
				break;
			case UNINITIALIZED:
				log+="\nUNINITIALIZED";
				break;
			default:
				log+="\nUNKNOWN";
				break;
			}
			log+="\nCurrent SSID = "+mWifiManager.getConnectionInfo().getSSID();
			log+="\nmConnectingSSID = "+mConnectingSSID;
			int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
			// Only an attempt this receiver is tracking is failed; the timeout is cancelled, the
			// saved configuration removed so the same credentials are not retried, and the failure
			// posted before mConnectingSSID is cleared because the event needs it.
			if (supl_error == WifiManager.ERROR_AUTHENTICATING && mConnectingSSID!=null) {
				log+="\nERROR_AUTHENTICATING!!!!!!!";
				Log.e("ConnectorDebug", log);
				mHandler.removeCallbacks(mConnectingTimeoutTask);
				removeConfiguration(mConnectingSSID);
				mBusProvider.post( new ConnectorEvents.WifiConnect(mConnectingSSID, ConnectorEvents.WifiConnect.FailureReason.AUTHENTICATION_FAILURE));
				mConnectingSSID = null;
				mAttemptingReconnect = false;
			}else{
				Log.i("ConnectorDebug", log);
			}

		} else if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){

			// A queued action consumes this scan instead of refreshing the cached lists and
			// posting them.
			if(mPendingActions.size()>0){
				handlePendingActions();
			}else{
				Log.i("ConnectorDebug", "SCAN_RESULTS_AVAILABLE_ACTION, broadcasting WifiScanResultsUpdated");
				scanResults = getAvailableWifi(ScanFilter.GENERAL_WIFI_FILTER);
				// Kept beside the filtered list: null options return the raw scan list.
				unfilteredScanResults = getAvailableWifi(null) ;
				mBusProvider.post( new ConnectorEvents.WifiScanResultsUpdated(scanResults));
			}
		} else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
			NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			WifiInfo wifiInfo = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
			Log.i("ConnectorDebug", ">>>>>>NETWORK_STATE_CHANGED_ACTION<<<<<<"); 
			// The network info extra is dereferenced directly, so this branch expects it on every
			// NETWORK_STATE_CHANGED_ACTION.
			boolean isConnected = netInfo.isConnected();
			NetworkInfo.State state = netInfo.getState();
			if(wifiInfo!=null){
				String ssid = wifiInfo.getSSID();
				Log.i("ConnectorDebug", "ssid = " + ssid );
			}
			if(isConnected){
				WifiInfo connection = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				// Success when the connected SSID contains the tracked one, or when a reconnect is
				// pending; in the reconnect case mConnectingSSID may still be null and the event
				// carries null.
				if( (mConnectingSSID!=null && connection.getSSID().contains(mConnectingSSID))|| mAttemptingReconnect ){
					//success!
					mAttemptingReconnect = false;
					mHandler.removeCallbacks(mConnectingTimeoutTask);
					Log.i("ConnectorDebug", "NETWORK_STATE_CHANGED_ACTION, broadcasting WifiConnect(ssid, true)");
					mBusProvider.post(new ConnectorEvents.WifiConnect(mConnectingSSID ));
					mConnectingSSID = null;
				}
				//connected to a network that was not requested here, so report it directly on the bus
				else{
					String ssid = connection.getSSID();
					Log.i("ConnectorDebug", "NETWORK_STATE_CHANGED_ACTION, broadcasting unspecifiedWifiConnectionEstablished("+ssid+")");
					mBusProvider.post(new ConnectorEvents.unspecifiedWifiConnectionEstablished(ssid));
				}
			}else if ( state == NetworkInfo.State.CONNECTING && mAttemptingReconnect){
				// remember which network the reconnect is heading to
				mConnectingSSID =  netInfo.getExtraInfo();
			}else if (state == NetworkInfo.State.DISCONNECTED && mConnectingSSID == null && !mEnablingHotspot){
				mBusProvider.post(new ConnectorEvents.WifiConnect((mConnectingSSID), ConnectorEvents.WifiConnect.FailureReason.ESTABLISHED_CONNECTION_LOST));
			}
		}
	}
}
