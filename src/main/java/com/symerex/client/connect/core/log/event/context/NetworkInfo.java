/*
 * Network fields of an event context, all starting empty; EventContext.updateNetworkInfo fills
 * every one except NetworkWifiClass.
 */
package com.symerex.client.connect.core.log.event.context;

public class NetworkInfo {
	public String NetworkTypeActive = "";
	public String NetworkCarrierName = "";
	public String NetworkCarrierType = "";
	public String NetworkWiFiSSID = "";
	public String NetworkWifiSecured = "";
	public String NetworkWifiClass = "";
}
