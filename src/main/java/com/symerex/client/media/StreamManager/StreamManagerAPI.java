/*
 * Wraps the REST endpoint for stream sessions in a lazily created singleton and turns Retrofit
 * failures into StreamManagerResponse objects in place of exceptions. Both request methods call
 * stream_sessions: one with the given action and no state, the other with the fixed action
 * heartbeat and the given state. When a RetrofitError is caught, its error body is parsed as JSON
 * and its error_code is mapped to a numeric code.
 */
package com.symerex.client.media.StreamManager;

import android.content.Context;

import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.PrefsAPI;
import com.symerex.client.rest.data.StreamManagerPostData;
import com.symerex.client.rest.data.StreamManagerResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

class StreamManagerAPI {

	private final Logger mLogger = LoggerFactory.getLogger(StreamManagerAPI.class);

	private static StreamManagerAPI mStreamManagerAPI = null;
	private static PrefsAPI mPrefsAPI = null;

	/**
	 * Only the first call uses its arguments. Later calls return the same instance and keep the
	 * PrefsAPI fetched then, even if they pass a different connector or context.
	 */
	public static StreamManagerAPI getInstance(final MobiRestConnector mobiRestconnector, final Context context) {

		if ( mStreamManagerAPI == null)	{	
			mStreamManagerAPI = new StreamManagerAPI();
			mPrefsAPI = mobiRestconnector.getPrefService(context);
		}
		return mStreamManagerAPI;
	}

	/*
	 * Send a stream action such as play or stop
	 */
	public StreamManagerResponse sendActionToStreamManager(final String profile_id,
			final String ref_type, final String action, final String bearer, final StreamManagerPostData streamManagerPostData) {

		StreamManagerResponse streamManagerResponse;
		try {
			streamManagerResponse = mPrefsAPI.stream_sessions(profile_id, ref_type, action, "json", null, bearer, streamManagerPostData);
		} catch (RetrofitError retrofitError) {
			streamManagerResponse = getStreamManagerResponse(retrofitError);
		}

		return streamManagerResponse;
	}

	/*
	 * Send Heartbeat
	 */
	public StreamManagerResponse sendHeartbeatActionToStreamManager(final String profile_id, 
			final String ref_type, final String current_state, final String bearer, final StreamManagerPostData streamManagerPostData) {

		StreamManagerResponse streamManagerResponse;

		try {
			// current_state fills the argument that sendActionToStreamManager leaves null.
			streamManagerResponse = mPrefsAPI.stream_sessions(profile_id, ref_type, "heartbeat", "json", current_state, bearer, streamManagerPostData);
		} catch (RetrofitError retrofitError) {
			streamManagerResponse =  getStreamManagerResponse(retrofitError);
		}

		return streamManagerResponse;
	}

	/**
	 * Starts from code 500 and changes it only when the error carries a response whose JSON body
	 * holds a known error_code: STRMGR401 gives 401, while an unknown code keeps 500. Without a
	 * response, only the 500 code is set.
	 */
	private StreamManagerResponse getStreamManagerResponse(final RetrofitError retrofitError) {

		final StreamManagerResponse streamManagerResponse = new StreamManagerResponse();
		streamManagerResponse.errorCode = 500;

		if (retrofitError != null && retrofitError.getResponse() != null ){

			mLogger.info("From Media Library sendActionToStreamManagerRestCall() : RetrofitError getResponse getReason= " 
					+ retrofitError.getResponse().getReason());

			mLogger.info("From Media Library sendActionToStreamManagerRestCall() : RetrofitError getResponse getUrl= " 
					+ retrofitError.getResponse().getUrl());

			mLogger.info("From Media Library sendActionToStreamManagerRestCall() : RetrofitError getResponse getBody= " 
					+ retrofitError.getResponse().getBody());

			try { 
				// Reads the whole error body into one string; line breaks are dropped, which JSON
				// parsing does not need.
				final BufferedReader reader = new BufferedReader(new InputStreamReader(retrofitError.getResponse().getBody().in()));

				String line = null;
				final StringBuilder responseBody = new StringBuilder();

				while ((line = reader.readLine()) != null) {
					responseBody.append(line);

				}

				mLogger.info("From Media Library sendActionToStreamManagerRestCall() : RetrofitError getResponse responseBody.toString()= " +
						responseBody.toString());

				final JSONObject obj = new JSONObject(responseBody.toString());

				// Both fields are cast to String, so a missing key or a non-string value throws
				// and ends in the catch below.
				String error_code = (String) obj.get("error_code");
				streamManagerResponse.errorMessage = (String) obj.get("error_message");

				if ( "STRMGR400".equals(error_code) ) {
					streamManagerResponse.errorCode = 400 ;
				} else if ( "STRMGR401".equals(error_code) ) {
					streamManagerResponse.errorCode = 401 ;
				} else if ( "STRMGR403".equals(error_code) ) {
					streamManagerResponse.errorCode = 403 ;
				} else if ( "STRMGR412".equals(error_code) ) {
					streamManagerResponse.errorCode = 412 ;
				} else if ( "STRMGR500".equals(error_code) ) {
					streamManagerResponse.errorCode = 500 ;
				}

			} catch (Exception e){
				// The mapping runs last, so any failure here leaves the code at 500 and puts the
				// exception text in place of the server message.
				streamManagerResponse.errorMessage = e.getMessage();
			}

		}

		return streamManagerResponse;
	}
}
