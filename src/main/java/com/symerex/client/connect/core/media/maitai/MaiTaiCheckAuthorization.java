/*
 * Asks the streaming service whether an already started stream is still authorized, using an
 * AsyncTask background thread. The constructor takes the base URL and stream id from the response
 * of an earlier session start. doInBackground makes a blocking Retrofit call to
 * /streams/{streamID}, and onPostExecute passes the wrapped result, or null on failure, to the
 * listener on the main thread.
 */
package com.symerex.client.connect.core.media.maitai;

import android.os.AsyncTask;
import android.util.Log;

import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.media.maitai.data.MaiTaiResponse;
import com.symerex.client.connect.core.media.maitai.data.MaiTaiResponseData;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Path;

public class MaiTaiCheckAuthorization extends AsyncTask<String, Void, MaiTaiResponse>  {
    public static final String TAG = MaiTaiCheckAuthorization.class.getSimpleName();

    private MaiTaiResponseData maiTaiResponseData;
    private MaiTaiResponse maiTaiResponse;
    private MaiTaiSessionAsyncTaskListener<MaiTaiResponse> maiTaiSessionListener;
    private String restUrl;
    private String streamID; // path parameter
    private String mAccountId;
    /**
     * Retrofit interface whose method returns data instead of taking a Callback, so the call
     * blocks its thread and is only made from doInBackground.
     */
    public interface MaiTaiService {
        @GET("/streams/{streamID}")
        public MaiTaiResponseData maiTaiResponseData(
                @Path("streamID") String streamId);
    }

    public MaiTaiCheckAuthorization(MaiTaiSessionAsyncTaskListener<MaiTaiResponse> listener, MaiTaiResponse response) {

        this.maiTaiSessionListener = listener;
        mAccountId = Authentication.getAccountId();

        // Precondition: the response and its self link must be non-null; the link holds an
        // {account_id} placeholder, which is filled with the logged-in account.
        restUrl = response.maiTaiResponseData._links.self.href;
        restUrl = restUrl.replace("{account_id}", mAccountId);

        // The href must contain "/streams", and everything from there on is cut because the
        // service annotation adds /streams/{streamID} back, so ".../acct/streams/abc" becomes
        // ".../acct".
        int index = restUrl.indexOf("/streams");

        restUrl = restUrl.substring(0,index);

        this.streamID = response.maiTaiResponseData.streamId;

        Log.i(TAG, "MaiTai Check authorization (streamUrl) URL: " + restUrl + " streamId: " + streamID);
    }

    @Override
    protected MaiTaiResponse doInBackground(String... strings) {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(restUrl).build();

        try {
            MaiTaiService maiTaiInterface = restAdapter.create(MaiTaiService.class);
            maiTaiResponseData = maiTaiInterface.maiTaiResponseData(this.streamID);
            maiTaiResponse = new MaiTaiResponse();
            maiTaiResponse.maiTaiResponseData = maiTaiResponseData;
        }
        catch (Exception e) {
            String errorMessage = e.getMessage();
            Log.i(TAG, "Check Authorization failed; retrofit message: " + errorMessage );
        }
        return maiTaiResponse;
    }

    @Override
    protected void onPostExecute(MaiTaiResponse response) {
        super.onPostExecute(response);
        if (response != null) {
            Log.i(TAG, "check authorization complete; policy compliance: " + response.maiTaiResponseData.policyCompliant);
        } else {
            Log.i(TAG, "Check authorization failed.");
        }
        // Called on both paths, so the listener given to the constructor must be non-null.
        this.maiTaiSessionListener.onMaiTaiAsyncCompleted(response);
    }
}
