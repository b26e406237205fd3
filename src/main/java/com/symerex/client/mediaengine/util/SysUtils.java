/*
 * Static helpers that read device and network state from Android system services and Build fields
 * and turn it into short labels: the active network type, a screen class, checks for particular
 * device models, plus an assertion that always runs. Each call queries the system afresh; nothing
 * is cached.
 */
package com.symerex.client.mediaengine.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class SysUtils {
	
	public static String getNetworkType(Context context) {
		// Stays "unknown" when there is no active network, it is neither connected nor connecting,
		// or its type is none of the four handled.
		String networkInfoType = "unknown";
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting())) {
			int type = networkInfo.getType();
			if (type == ConnectivityManager.TYPE_WIFI) {
				networkInfoType = "wifi";
			} else if (type == ConnectivityManager.TYPE_ETHERNET) {
				networkInfoType = "eth";
			} else if (type == ConnectivityManager.TYPE_MOBILE) {
				int subtype = networkInfo.getSubtype();
				// Mobile networks are labelled by subtype rather than as one mobile type.
				networkInfoType = _getMobileSubType(subtype);
			} else if (type == ConnectivityManager.TYPE_WIMAX) {
				networkInfoType = "wimax";
			}
		}
		return networkInfoType;
	}
	
	public static String getScreenType(Context context)
	{	
		// "STB" wins for the dongle device; otherwise "Tablet" when the device has no phone radio,
		// else "Phone".
		String ScreenType = "Phone";
		
		if(IsDongleDevice())
		{
			ScreenType = "STB";
		}
		else
		{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// We have to know what kind of screen is this on this device.
			int phoneType = tm.getPhoneType();
			if(phoneType == TelephonyManager.PHONE_TYPE_NONE)
			{
				ScreenType =  "Tablet";
			}
		}
			
		return ScreenType;
	}
	
	public static boolean IsDongleDevice() {
		String Hardware = Build.HARDWARE;
		String Device = Build.DEVICE;
		String Manufacture = Build.MANUFACTURER;
		// All three Build fields must match, ignoring case.
		return Device.equalsIgnoreCase("g35emmc")
				&& Hardware.equalsIgnoreCase("amlogic")
				&& Manufacture.equalsIgnoreCase("SYMEREX");
	}
	
	public static boolean IsNvidiaShieldTV() {
		// With the constant first, a null Build field gives false instead of an exception.
		return "NVIDIA".equalsIgnoreCase(Build.MANUFACTURER)
			&& "SHIELD Android TV".equalsIgnoreCase(Build.MODEL);
	}
	
	public static boolean IsNexusPlayer() {
		return "Asus".equalsIgnoreCase(Build.MANUFACTURER)
			&& "Nexus Player".equalsIgnoreCase(Build.MODEL);
	}
    
	private static String _getMobileSubType(int subType) 
	{
		String desc = null;
		// Example: NETWORK_TYPE_HSPAP maps to "gsm" and NETWORK_TYPE_EHRPD to "cdma"; any subtype
		// not listed falls to the default and gives "unknown".
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			desc = "gsm";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			desc = "cdma";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			desc = "lte";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		default:
			desc = "unknown";
			break;
		}
		return desc;
	}
	
	public static void sysAssert(boolean test) {
        // Throws AssertionError whether or not JVM assertions are enabled, unlike an assert
        // statement.
        if (!test) throw new AssertionError();
    }
}
