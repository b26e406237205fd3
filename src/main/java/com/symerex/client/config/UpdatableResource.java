package com.symerex.client.config;

import android.content.Context;

import com.symerex.client.rest.CoreAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a local config read from the app assets and a remote config from the subclass; lookups
 * prefer remote and fall back to local.
 */
public abstract class UpdatableResource {

	private JSONObject mLocalJson = null;
	private String mLocalError = null;
	private JSONObject mRemoteJson = null;
	private String mRemoteError = null;
	protected final Logger mLogger;
	
	/**
	 * UpdatableResource represents queryable Config/JSON object.
	 * The methods of this object offer thread-safe access to this config object.
	 * This object is responsible for loading  local and remote resource configuration.
	 *
	 */
	protected UpdatableResource(final Context appContext, 
									final String localResourceFileName,
									final CoreAPI coreAPI,
									final Runnable onResourceReady) {
		
		super();

		mLogger = LoggerFactory.getLogger(this.getClass());
		// Counts two loads, local and remote; the waiting task releases onResourceReady when both
		// count down or after 15 seconds.
		final CountDownLatch countDownLatch = new CountDownLatch(2);
		
		// Three tasks share two threads, so one of the loads only starts after another task
		// finishes.
		ExecutorService taskExecutor = Executors.newFixedThreadPool(2);
		taskExecutor.submit(new Runnable() {
		    @Override
		    public void run() {
		    	if (onResourceReady != null) {
		    		try {
		    			// The timeout result is ignored, so onResourceReady runs after 15 seconds
		    			// even if a load never counted down, and isReady() may then still be
		    			// false.
		    			countDownLatch.await(15, TimeUnit.SECONDS);
		    		} catch (InterruptedException e) {
		    			e.printStackTrace();
		    		} finally {
		    			// Runs in finally so an interrupt still delivers the ready callback.
		    			onResourceReady.run();
		    		}
		    	}
		    }
		});
		
		taskExecutor.submit(new Runnable() {
		    @Override
		    public void run() {
		    	loadLocalConfig(appContext, localResourceFileName);
		    	// Counts down even when loading failed, since loadLocalConfig then stores an error
		    	// instead of throwing.
		    	countDownLatch.countDown();
		    }
		});
		
		taskExecutor.submit(new Runnable() {
		    @Override
		    public void run() {
		    	// The subclass must run this runnable exactly once when the remote load ends,
		    	// success or failure, or the callback waits the full 15 seconds.
		    	loadRemoteConfig(appContext, coreAPI, new Runnable() {
					@Override
					public void run() {
						countDownLatch.countDown();
					}
				});
		    }
		});
	}

	/**
	 * Thread safe setter
	 * @param o - new value of local resource
	 * @param e - error which may be set during load of local resource file
	 */
	public synchronized void setLocalResource(JSONObject o, String e) {
		// A null object with a non-null error still marks the local side as finished for
		// isReady().
		mLocalJson = o;
		mLocalError = e;
	}
	
	/**
	 * Thread safe getter
	 * @return Local JSONObject
	 */
	public synchronized JSONObject getLocalResource() {
		return mLocalJson;
	}
	
	/**
	 * Thread safe setter
	 * @param o - new value of remote resource
	 * @param e - error which may be set during load of remote resource file
	 */
	public synchronized void setRemoteResource(JSONObject o, String e) {
		mRemoteJson = o;
		mRemoteError = e;
	}
	
	/**
	 * Thread safe getter
	 * @return Remote JSONObject
	 */
	public synchronized JSONObject getRemoteResource() {
		return mRemoteJson;
	}
	
	public synchronized boolean isReady() {
		mLogger.debug("isReady {} {}", mLocalJson != null, mRemoteJson != null);
		// Ready when each side holds either a config or an error; a failed load still counts as
		// done.
		return (mLocalJson != null || mLocalError != null) && (mRemoteJson != null || mRemoteError != null);
	}
	
	/**
	 * Obtain value by root-style key.
	 *   Look up the value in the Remote JSONObject first, then in the Local JSONObject.
	 * @param key is the root-style key to look up.
	 * @return String value found in any JSON object or NULL
	 */
	public synchronized String getString(String key) {
		String s = tryGetString(mRemoteJson, key);
		if (s == null) {
			s = tryGetString(mLocalJson, key);
		}
		return s;
	}
	
	/**
	 * Obtain value by object-style key
	 *   Look up the value in the Remote JSONObject first, then in the Local JSONObject.
	 * @param key is the root-style key to look up.
	 * @param subkey is the sub-key to look up.
	 * @return String value found in any JSON object or NULL
	 */
	public synchronized String getString(String key, String subkey) {
		String s = tryGetString(mRemoteJson, key, subkey);
		if (s == null) {
			s = tryGetString(mLocalJson, key, subkey);
		}
		return s;
	}

	/**
	 * Returns null on a missing key or a value of the wrong type, so callers can fall back to the
	 * local config.
	 */
	private String tryGetString(JSONObject oo, String key) {
		String s = null;
		if (oo != null) {
			try {
				s = oo.getString(key);
			} catch (JSONException e) {
				// Compares by identity to tell which config failed; only the remote instance is
				// labelled remote.
				mLogger.debug("WARNING: [{} config] {}", (oo == mRemoteJson) ? "remote" : "local", e.getMessage());
			}
		}
		return s;
	}
	
	/**
	 * Null if either the outer object or the inner key is missing, so a partial remote entry falls
	 * back to local as a whole.
	 */
	private String tryGetString(JSONObject oo, String key, String subKey) {
		String s = null;
		if (oo != null) {
			try {
				JSONObject obj = oo.getJSONObject(key);
				if (obj != null) {
					s = obj.getString(subKey);
				}
			} catch (JSONException e) {
				mLogger.debug("WARNING: [{} config] {}", (oo == mRemoteJson) ? "remote" : "local", e.getMessage());
			}
		}
		return s;
	}

	private JSONArray tryGetArray(JSONObject oo, String key) {
		JSONArray a = null;
		if (oo != null) {
			try {
				a = oo.getJSONArray(key);
			} catch (JSONException e) {
				mLogger.debug("WARNING: [{} config] {}", (oo == mRemoteJson) ? "remote" : "local", e.getMessage());
			}
		}
		return a;
	}

	
	/**
	 * Obtain value by root-style key.
	 *   Look up the value in the Remote JSONObject first, then in the Local JSONObject.
	 * @param key is the root-style key to look up.
	 * @return JSONArray value found in any JSON object or NULL
	 */
	public synchronized JSONArray getJSONArray(String key) {
		JSONArray a = tryGetArray(mRemoteJson, key);
		if (a == null) {
			a = tryGetArray(mLocalJson, key);
		}
		return a;
	}
	
	private JSONObject tryGetObject(JSONObject oo, String key) {
		JSONObject o = null;
		if (oo != null) {
			try {
				o = oo.getJSONObject(key);
			} catch (JSONException e) {
				mLogger.debug("WARNING: [{} config] {}", (oo == mRemoteJson) ? "remote" : "local", e.getMessage());
			}
		}
		return o;
	}
	
	/**
	 * Obtain value by root-style key.
	 *   Look up the value in the Remote JSONObject first, then in the Local JSONObject.
	 * @param key is the root-style key to look up.
	 * @return JSONObject value found in any JSON object or NULL
	 */
	public synchronized JSONObject getJSONObject(String key) {
		JSONObject o = tryGetObject(mRemoteJson, key);
		if (o == null) {
			o = tryGetObject(mLocalJson, key);
		}
		return o;
	}
	
	protected abstract void loadRemoteConfig(Context appContext, CoreAPI coreAPI, Runnable onResourceReady);

	protected void loadLocalConfig(Context appContext, String localResourceFileName) {
		
		InputStream is = null;
		try {
			is = appContext.getAssets().open(localResourceFileName);
			// readLine drops the line breaks, which is harmless for JSON as long as no string
			// value spans lines.
			StringBuffer total = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				total.append(line);
			}
			setLocalResource(new JSONObject(total.toString()), null);
			
		} catch (IOException e) {
			e.printStackTrace(System.err);
			// Stores the error message so isReady() treats the local side as finished despite the
			// failure.
			setLocalResource(null, e.getLocalizedMessage());
		} catch (JSONException e) {
			e.printStackTrace(System.err);
			setLocalResource(null, e.getLocalizedMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace(System.err);
				}
			}
		}
	}
}
