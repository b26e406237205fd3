package com.symerex.client.mediaengine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.symerex.client.mediaengine.util.SysUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Holds the options needed for DRM key and registration requests.
 */
public abstract class DRMOptions {
	/**
	 * Abstract holder of values sent with DRM key and registration requests; fields are fixed at
	 * construction except the access token.
	 */
	private String mDefLm;
	private String mDefRoap;
	private String mCarrier;
	private String mProduct;
	private String mVersion;
	private String mAppVersion;
	private String mDeviceType;
	private Context mContext;
	private String mHwIds;
	private String mProfileId;
	private String mAppId;
	private String mAccessToken;
	private String mKeyFolder;
	private String mScreenType;
	private String mNetworkType;

	/**
	 * Creates the DRM options and the key folder if it is missing.
	 * 
	 * @param ctx - Android context
	 * @param profile_id - profile id
	 * @param acc_token - Access token for authentication
	 * @param appId - Application Id
	 * @param keyFolder - path of the folder to store keys
	 * @param defLm - Default License Manager URL 
	 * @param defRoap - Default ROAP URL
	 * @param carrier - Carrier name
	 * @param product - product name
	 * @param version - version
	 * @param appVersion - application version
	 * @param deviceType - device type
	 */
	public DRMOptions(Context ctx, String profile_id, String acc_token,
			String appId, String keyFolder, String defLm, String defRoap,
			String carrier, String product, String version, String appVersion,
			String deviceType) {
		mContext = ctx;
		mProfileId = profile_id;
		mAccessToken = acc_token;
		mAppId = appId;
		mKeyFolder = keyFolder;
		mDefLm = defLm;
		mDefRoap = defRoap;
		mCarrier = carrier;
		mProduct = product;
		mVersion = version;
		mAppVersion = appVersion;
		mDeviceType = deviceType;
		// Hardware ids, network type and screen type are read once here and never refreshed.
		_generateHwIds();
		_fetchNetworkType();
		_fetchScreenType();
		/* Create the folder to store keys if it is not existing */
		File kf = new File(mKeyFolder);
		if (!kf.exists()) {
			kf.mkdir();
		}
	}

	/**
	 * Gets the hw ids.
	 * 
	 * @return the hw ids
	 */
	public String getHwIds() {
		return mHwIds;
	}

	/**
	 * Gets the screen type.
	 * 
	 * @return the screen type
	 */
	public String getScreenType() {
		return mScreenType;
	}

	/**
	 * Gets the nework type.
	 * 
	 * @return the nework type
	 */
	public String getNetworkType() {
		return mNetworkType;
	}

	/**
	 * Gets the profile id.
	 * 
	 * @return the profile id
	 */
	public String getProfileId() {
		return mProfileId;
	}

	/**
	 * Gets the app id.
	 * 
	 * @return the app id
	 */
	public String getAppId() {
		return mAppId;
	}

	/**
	 * Gets the key folder.
	 * 
	 * @return the key folder
	 */
	public String getKeyFolder() {
		return mKeyFolder;
	}

	/**
	 * Gets the License Manager URL.
	 * 
	 * @return the License Manager URL
	 */
	public String getLMUrl() {
		return mDefLm;
	}

	/**
	 * Gets the ROAP URL.
	 * 
	 * @return the ROAP URL
	 */
	public String getROAPUrl() {
		return mDefRoap;
	}

	/**
	 * Gets the Current Carrier.
	 * 
	 * @return the Carrier
	 */
	public String getCarrier() {
		return mCarrier;
	}

	/**
	 * Gets the Product.
	 * 
	 * @return the Product
	 */
	public String getProduct() {
		return mProduct;
	}

	/**
	 * Gets the Version.
	 * 
	 * @return the Version
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * Gets the application version.
	 * 
	 * @return the application version
	 */
	public String getAppVersion() {
		return mAppVersion;
	}

	/**
	 * Gets the Device Type
	 * 
	 * @return the Device Type
	 */
	public String getDeviceType() {
		return mDeviceType;
	}

	/**
	 * Gets the access token.
	 * 
	 * @return the access token
	 */
	public String getAccessToken() {
		// Locks with setAccessToken so a token replaced on another thread is seen in full by
		// request headers.
		synchronized(DRMOptions.this) {
			return mAccessToken;
		}
	}

	/**
	 * Gets the key request headers.
	 * 
	 * @return the headers
	 */
	public Map<String, String> getKeyRequestHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		// Reads the token per call, so headers built after setAccessToken carry the new value.
		headers.put("Authorization", "Bearer " + getAccessToken());

		return headers;
	}

	/**
	 * Gets the Registration request headers.
	 * 
	 * @return the headers
	 */ 
	public Map<String, String> getRegisterRequestHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/octet-stream");
		headers.put("User-Agent", "DK_Android_Native");
		headers.put("Authorization", "Bearer " + getAccessToken());
		return headers;
	}

	/**
	 * internal function to build the JSON string of hardware ids
	 * 
	 */
	private void _generateHwIds() {
		// Builds the id JSON by concatenation with no escaping; a quote in any value would corrupt
		// the JSON.
		String device = "default";
		String androidId = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String serial = "";
		// Build.SERIAL exists only from API level 9, so older devices send an empty serial.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			serial = android.os.Build.SERIAL;
		}
		String csiid = _getcsiId();
		mHwIds = "{   \"Val-1\" : \"" + device + "\"," + "\"Val-2\": "
				+ "\"" + androidId + "\"," + "\"Val-3\": " + "\"" + serial
				+ "\", \"Val-4\": \"" + csiid + "\"}";
	}

	/**
	 * Reads the stored csi id, or generates a 64-character random id and
	 * stores it in the local file
	 * 
	 * @return the unique csi id
	 * 
	 */
	private String _getcsiId() {
		String csiid = "";
		// Fallback path used only if the package lookup below fails.
		String dataDir = (Environment.getDataDirectory() + "/data/" + mContext
				.getPackageName() + "//files");
		try {
			PackageManager m = mContext.getPackageManager();
			PackageInfo p = m.getPackageInfo(mContext.getPackageName(), 0);
			dataDir = p.applicationInfo.dataDir;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The id persists across runs in this file; deleting it makes a new id on next start.
		File id = new File(dataDir + "/csiid");
		try {
			if (id.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(id));
				String line;

				// Joins all lines with no separator, so a stored id with line breaks is read back
				// joined.
				while ((line = br.readLine()) != null) {
					csiid += line;
				}
				br.close();
			} else {
				// 64 characters from a 36-symbol alphabet. If writing fails the new id is still
				// returned but not saved, so next run makes another.
				Random ran = new Random();
				final String AB = "0123456789abcdefghijklmnopqrstuvwxyz";
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 64; ++i)
					sb.append(AB.charAt(ran.nextInt(AB.length())));
				csiid = sb.toString();
				BufferedWriter wr = new BufferedWriter(new FileWriter(id));
				wr.write(csiid);
				wr.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return csiid;
	}

	/**
	 * Fetches network type.
	 * 
	 */ 
	private void _fetchNetworkType() {
		mNetworkType = SysUtils.getNetworkType(mContext);
	}

	/**
	 * Fetches the screen type
	 * 
	 */
	private void _fetchScreenType() {
		mScreenType = SysUtils.getScreenType(mContext);
	}

	public void setAccessToken(String accessToken) {
		synchronized (DRMOptions.this) {
			mAccessToken = accessToken;
		}
	}
}
