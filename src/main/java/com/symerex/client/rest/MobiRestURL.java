package com.symerex.client.rest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * This class is used to define all restful API in URL model. 
 * 1) if you need to add new REST API please use the same model to define URL and 
 * add to below class, i.e. like thumbnail URL.
 * 2) if URL has existing token (host, carrierproductversion), do not need to pass 
 * as parameter, only pass the other parameters.
 */
public class MobiRestURL {
    /**
     * The extension used when getThumbnailURL gets a null fileExtension.
     */
    private static final String PNG = "png";
	private static final String DARK = "dark";
	private static final String LIGHT = "light";
  	/**
  	 * Thumbnail paths start here and are built by concatenation rather than through replaceTokens.
  	 */
  	private static final String GUIDE_V5_THUMBNAIL_PREFIX = "/guide/v5/thumbnail/";
  	
  	/**
     * This is used to get thumbnail URL in the form
     * [protocol]://host:port/guide/v5/thumbnail/{carrierproductversion}/default/assetID/maxWidthxmaxHeight.[dark|light].extension
     * 
     * The extension defaults to png when none is given.
     * 
     * @param assetID
     * @param maxWidth
     * @param maxHeight
     * @param isDarkTheme
     * @param fileExtension
     * @return the thumbnail URL, or null if assetID is null or the URL is malformed
     */
	public URL getThumbnailURL(String assetID, int maxWidth, int maxHeight, boolean isDarkTheme, String fileExtension) {
		// Stays null unless the URL constructor succeeds, so a null return means either a null
		// assetID or a malformed URL.
		URL url = null;
		if (assetID == null) {
			return null;
		}
		
		// Example: assetID "123", 200 by 100, dark theme, null extension gives
		// /guide/v5/thumbnail/{cpv}/default/123/200x100.dark.png, where {cpv} is the settings'
		// carrier product version.
		String strURL = GUIDE_V5_THUMBNAIL_PREFIX
			+ mSettings.getCarrierProductVersion() 
			+ "/default/" 
			+ assetID + '/' 
			+ maxWidth + 'x' + maxHeight
			+ '.' 
			+ (isDarkTheme ? DARK : LIGHT) 
			+ '.' 
			+ (fileExtension == null? PNG:fileExtension);

		try {
			// Protocol, host and port always come from the settings. Only the path is built here.
			url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), strURL);
		} catch (MalformedURLException e) {
			e.printStackTrace(System.err);
			url = null;
		}
		return url;
	}

	@Deprecated
	public URL getNetworkThumbnailURL(String url, String languageCode, String filename) {
		URL _url = null;

		// The given url is lower-cased, and any {network_code} or {logo_filename} tokens in it are
		// filled in next.
		String _urlTemplate = "/core/v5/resource/client_config/{carrierproductversion}/" +
				url.toLowerCase();

		String logoURLString = replaceTokens(_urlTemplate,
				"network_code", languageCode,
				"logo_filename", filename);

		try {
			_url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), logoURLString);
		} catch (MalformedURLException e) {
			e.printStackTrace(System.err);
			_url = null;
		}

		return _url;
	}
	
	public URL getStaticResourceURL(String assetId, String assetPath) {
		String strURL = null;
		
		// Both parts are needed to build the path, so either one being null gives null.
		if (assetId == null || assetPath == null) {
			return null;
		}
		
		String _urlTemplate = "/core/v5/resource/{carrierproductversion}/{resource_path}";
		strURL = replaceTokens(_urlTemplate, 
				"resource_path", assetPath);
		
		// The asset id is appended after token replacement, so braces in it are never treated as
		// tokens. Example: path "img", id "a1" gives /core/v5/resource/{cpv}/img/a1.
		strURL += '/' + assetId;

		URL url = null;
		try {
			url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), strURL);
		} catch (MalformedURLException e) {
			e.printStackTrace(System.err);
			url = null;
		}
		
		return url;
		
	}
	
	public URL getDrmLMServerURL() {
		String strURL = null;

		String _urlTemplate = "/core/v5/drm2/{carrierproductversion}/register/";
		strURL = replaceTokens(_urlTemplate );

		URL url = null;
		try {
			url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), strURL);
		} catch (MalformedURLException e) {
			e.printStackTrace(System.err);
			url = null;
		}

		return url;

	}

	public URL getDrmLMServerURL3_1() {
		String strURL = null;

		// Unlike getDrmLMServerURL, this has no carrier product version and no trailing slash.
		String _urlTemplate = "/core/v5/drm2";
		strURL = replaceTokens(_urlTemplate );

		URL url = null;
		try {
			url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), strURL);
		} catch (MalformedURLException e) {
			e.printStackTrace(System.err);
			url = null;
		}

		return url;

	}

	public URL getDrmRMServerURL() {
		String strURL = null;

		String _urlTemplate = "/services/roap/";
		// This template has no tokens, so replaceTokens returns it unchanged.
		strURL = replaceTokens(_urlTemplate);

		URL url = null;
		try {
			url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), strURL);
		} catch (MalformedURLException e) {
			e.printStackTrace(System.err);
			url = null;
		}

		return url;

	}
	
	// if input string has {xxx} in string, then replace to the other string.
    private String replaceTokens(String input, String... tokens) {
        // Reluctant match, so "{a}/{b}" yields two tokens, a and b, not one spanning both.
        Pattern pattern = Pattern.compile("\\{(.+?)\\}");

        HashMap<String,String> tokenValues = new HashMap<String,String>();
        
        //add default values
        tokenValues.put("host", mSettings.getHost());
        tokenValues.put("carrierproductversion", mSettings.getCarrierProductVersion());

        // Arguments are read as key, value pairs. An odd trailing key is ignored, and a pair may
        // override the host or carrierproductversion defaults.
        for (int i = 0; i < tokens.length - 1; ) {
            tokenValues.put(tokens[i++], tokens[i++]);
        }

        Matcher matcher = pattern.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = tokenValues.get(key);

            // A token with no value, or a null value, is left in place; appendTail copies it
            // unchanged.
            if (value != null) {
                // The value is appended directly rather than passed as the replacement, so "$" or
                // "\" in it are not read as group references or escapes.
                matcher.appendReplacement(sb, "");
                sb.append(value);
            }
        }

        matcher.appendTail(sb);

        return sb.toString();
    }
    
	public MobiRestURL(MobiRestSettings settings) {
        mSettings = settings;
    }
	
	private MobiRestSettings mSettings;
}
