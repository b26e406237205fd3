/*
 * Plays DASH streams through ExoPlayer 2 with Widevine DRM, acting as its own MediaDrmCallback.
 * The overridden init hooks supply three things: a load control sized from the inherited buffer
 * limits, a DashMediaSource for the URL, and a Widevine session manager wired back to this object.
 * When the CDM needs provisioning or a license, executeProvisionRequest and executeKeyRequest post
 * to the URL carried by the request, or to one from WidevineDRMOptions when that is empty. Key
 * requests either pass the raw CDM challenge through or wrap it in a JSON envelope and unwrap the
 * JSON reply, depending on the simple-Widevine flag.
 */
package com.symerex.client.mediaengine.player.dash;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.MobiLogger;
import com.symerex.client.mediaengine.WidevineDRMOptions;
import com.symerex.client.mediaengine.player.exo.ExoPlayerInterface;
import com.symerex.client.mediaengine.player.exo.ExoPlayerObserver;
import com.symerex.client.mediaengine.player.exo.ExoPlayerOptions;
import com.symerex.client.mediaengine.player.exo.Utils;
import com.symerex.client.mediaengine.player.exo2.EXO2Runnable;
import com.symerex.client.mediaengine.player.exo2.GetLicenseException;
import com.symerex.client.mediaengine.player.exo2.MobiDrmSessionManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * A simple DASH based Exo2 player.
 *
 */

public class DASHExo2Runnable extends EXO2Runnable implements MediaDrmCallback {

    public DASHExo2Runnable(Context ctx, ExoPlayerOptions options, ExoPlayerInterface player,
            ExoPlayerObserver observer) throws MediaException {
        super(ctx, options, player, observer);
    }

    /**
     * The buffer limits come from mMinBufferLimit and mThsBufferLimit. The buffer needed to start
     * playback is always twice the minimum, so a minimum of 5000 gives 10000.
     */
    @Override
    protected LoadControl initLoadControl() {
        return new DefaultLoadControl(
            new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE), mMinBufferLimit, mThsBufferLimit, mMinBufferLimit*2,
            DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
    }

    @Override
    protected MediaSource initSource(String url)
    {
        // The same data source factory serves both the manifest and the DASH chunks; the trailing
        // null means no event listener is attached to the source.
        return new DashMediaSource(Uri.parse(url.toString()), mediaDataSourceFactory,
                new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                mainHandler, null);
    }

    
    @Override
    protected MobiDrmSessionManager initDrmSessionManager() {
    	// Passing this as the callback routes provisioning and license traffic to the execute
    	// methods below; if the device lacks Widevine support the exception is printed and null is
    	// returned, so callers must cope with a missing session manager.
    	MobiDrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
    	
        try {
			drmSessionManager = MobiDrmSessionManager.newWidevineInstance(this, null, mainHandler, this /*evtListener*/);
		} catch (UnsupportedDrmException e) {
			e.printStackTrace();
		}
    	
    	return drmSessionManager;
    }
    
	@Override
	public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest reqData) throws Exception {
        _logDebug(" executeProvisionRequest" + reqData.getDefaultUrl());
        byte [] result = null;
        String lUrl = reqData.getDefaultUrl();
        // An empty default URL falls back to the configured client proxy URL, but only for
        // Widevine options; otherwise the empty string is used as is.
        if(lUrl.isEmpty() && ((mOptions.DRM_OPTIONS instanceof WidevineDRMOptions))){
        	lUrl = ((WidevineDRMOptions) mOptions.DRM_OPTIONS).getWVClientProxy();
        }
        // The provisioning payload travels as a query parameter appended with '&', so the URL is
        // expected to already carry a query part; the POST body itself is empty and no headers are
        // sent.
        lUrl += "&signedRequest="+ new String(reqData.getData());
        
        try {
            // An IOException is swallowed here and the method returns null.
            result = Utils.executePost(lUrl, new byte[0], null);
        } catch (IOException e) {
        }
		return result;
	}
	
	/**
	 * For mobi servers
	 */
    private byte [] handleMobiWVKeyResponse(byte [] response){
    	// Unwraps two layers: the reply is JSON whose "message" field is Base64 of another JSON
    	// object, whose "license" field is Base64 of the license bytes, so {"message":
    	// b64({"license": b64(L)})} yields L; a null reply or malformed JSON yields null.
    	byte [] result = null;
        if( response != null){
            try {
            	byte [] decodedMsg =  Base64.decode( 
            			(new JSONObject(new String(response)).getString("message")), 
            			Base64.DEFAULT); 
            	result = Base64.decode( 
            			(new JSONObject(new String(decodedMsg)).getString("license")),
                    	 Base64.DEFAULT);
            	
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    
	/**
	 * For mobi servers
	 */
	private byte [] createWVKeyRequest(WidevineDRMOptions opt, byte [] data, int securityLevel){
		// Returns null when no Widevine options are given or a JSON put fails; otherwise the CDM
		// challenge goes in as Base64 under client_challenge, and the whole object is
		// Base64-encoded again and placed under a single "request" key.
		byte [] result = null;
		if(opt != null){
			JSONObject obj = new JSONObject();
			JSONObject req = new JSONObject();
			try {
				obj.put("sku_id", mCurSKU);
				obj.put("device_id",  getDeviceId(opt.getHwIds()));
	            obj.put("device_type", opt.getDeviceType());
	            obj.put("app_version", opt.getAppVersion());
	            obj.put("drm_agent_version", "23.0");
	            obj.put("security_level", securityLevel);
	            obj.put("client_challenge", Base64.encodeToString(data, Base64.DEFAULT));

	            req.put("request",Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT));	            
				result = req.toString().getBytes();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
    /**
     * Hashes the hardware ID string with SHA-256 and Base64-encodes the 32-byte digest; the result
     * is an empty string only if SHA-256 is unavailable.
     */
    private static String getDeviceId(String hardwareIds) {
    	String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(hardwareIds.getBytes());
            result = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
	
	
	@Override
	public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest keyReq) throws Exception {
        _logDebug("executeKeyRequest" + keyReq.getDefaultUrl());
		byte [] result = null;
        WidevineDRMOptions wvopt = null;
        String lUrl = keyReq.getDefaultUrl();
        // One initial post plus up to three retries, so at most four posts when each one returns
        // null.
        int maxTries = 3;
        boolean bUsingSimpleWidevine = false;
        // wvopt and bUsingSimpleWidevine are set whenever the options are Widevine. The key
        // request URL from the options is used only when the CDM gives no URL.
        if((mOptions.DRM_OPTIONS instanceof WidevineDRMOptions)){
            wvopt = (WidevineDRMOptions)  mOptions.DRM_OPTIONS;
            if(lUrl.isEmpty()){
                lUrl = wvopt.getKeyRequestUrl();
            }
            bUsingSimpleWidevine = wvopt.isUsingSimpleWidevine();
        }
        byte [] lRequestData = new byte[0];
        byte [] lKeyResponse = null;
        
		try {
			Map<String, String> requestProperties = null;
			
			requestProperties = mOptions.DRM_OPTIONS.getKeyRequestHeaders();
			
			if (bUsingSimpleWidevine) {
	            lRequestData = keyReq.getData();
			}
			else {
	            // The wrapped request always reports security level 3.
	            lRequestData = createWVKeyRequest(wvopt, keyReq.getData(), 3);
			}
			lKeyResponse = Utils.executePost(lUrl,lRequestData, requestProperties);
			// Retries happen only on a null response; an IOException from any attempt skips the
			// remaining retries and goes straight to the catch block.
			while (lKeyResponse == null && maxTries > 0) {
				lKeyResponse = Utils.executePost(lUrl,lRequestData, requestProperties);
				maxTries--;
			}
			if (bUsingSimpleWidevine) {
		        // Encoding to Base64 and decoding again returns the same bytes, so the raw reply
		        // is used as the license.
		        result = Base64.decode(Base64.encodeToString(lKeyResponse, 0), Base64.DEFAULT);
			}
			else {
				result = handleMobiWVKeyResponse(lKeyResponse);
			}
        } catch (IOException e) {
            // The failure is reported through handleError and the method then returns null rather
            // than throwing.
            final MediaException exception = new GetLicenseException(e,"Get license failed.");
		    handleError(exception);
        }
		return result;
	}

    private static void _logDebug(String msg) {
        if (MobiLogger.MelogLevel() >= 7)
        {
        }
    }    
}
