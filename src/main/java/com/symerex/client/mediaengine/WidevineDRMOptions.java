/*
 * Builds a Widevine license request URL by filling one of three templates with the proxy passed at
 * construction and the carrier, product, version and profile id held by the base options.
 * getKeyRequestUrl picks the template from the simple-mode flag and a substring check on the
 * proxy, then FormatString does the substitution. Simple mode starts off and changes only through
 * SetSimpleWidevine.
 */
package com.symerex.client.mediaengine;

import android.content.Context;

public class WidevineDRMOptions extends DRMOptions {
	/**
	 * Brace-delimited tokens are replaced by FormatString; the non-matching simple template is the
	 * bare proxy.
	 */
	private static final String LAURLFORMAT = "{wvclientproxy}/core/v5/drm/{carrier}/{product}/{version}/{profileid}/widevine/get_license";
	private static final String NONMOBI_SIMPLELAURLFORMAT = "{wvclientproxy}";
	private static final String SIMPLELAURLFORMAT = "{wvclientproxy}/widevine/get_license";
	
	private String mWVClientProxy ="";
	private Boolean mUseSimpleWidevine = false;
	
	public WidevineDRMOptions(Context ctx,
			String profileId,
			String accessToken,
			String appId,
			String keyFolder,
			String defLm,
			String defRoap,
			String carrier,
			String product,
			String version,
			String appVersion,
			String deviceType,
			String vwClientProxy) {
		super(ctx,profileId,accessToken,appId,keyFolder,
				defLm,defRoap,carrier,product,
				version,appVersion,deviceType);
		mWVClientProxy = vwClientProxy;
		mUseSimpleWidevine = false;
	}
	
	public String getWVClientProxy() {
		return mWVClientProxy;
	}

	public void SetSimpleWidevine(boolean flag) {
		mUseSimpleWidevine = flag;
	}
	
	public boolean isUsingSimpleWidevine() {
		return (true == mUseSimpleWidevine) ? true : false;
	}
	
	public String FormatString(String formatspec) {
		String f = formatspec;
		if (mWVClientProxy != null)
			f = f.replace("{wvclientproxy}", mWVClientProxy);
		f = f.replace("{carrier}", getCarrier())
				.replace("{product}", getProduct())
				.replace("{version}", getVersion())
				.replace("{profileid}", getProfileId());
		
		return f;
	}
	
	/**
	 * A proxy containing "symerex" uses the full path for simple mode; any other proxy is used
	 * as-is. Non-simple mode always uses the versioned template. A null proxy throws here.
	 */
	public String getKeyRequestUrl() {
		if (mWVClientProxy.contains("symerex")) {
			return FormatString(mUseSimpleWidevine ? SIMPLELAURLFORMAT : LAURLFORMAT);
		} else {
			return FormatString(mUseSimpleWidevine ? NONMOBI_SIMPLELAURLFORMAT : LAURLFORMAT);
		}
		
	}
}
