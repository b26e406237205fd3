/*
 * Starts a streaming session on an AsyncTask background thread. The constructor reads the
 * session-init URL from client configuration, fills in the account id and trims the URL to a base
 * endpoint. doInBackground makes a blocking Retrofit GET /streams with two fixed query parameters.
 * onPostExecute passes the wrapped result, or null on failure, to the listener on the main thread.
 * The returned response carries the links and stream id that later authorization checks and
 * heartbeats rely on.
 */
package com.symerex.client.connect.core.media.maitai;

import android.os.AsyncTask;
import android.util.Log;

import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.media.maitai.data.MaiTaiResponse;
import com.symerex.client.connect.core.media.maitai.data.MaiTaiResponseData;
import com.symerex.client.connect.core.util.ClientConfigManager;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

public class MaiTaiStartSession extends AsyncTask<String, Void, MaiTaiResponse>  {
    public static final String TAG = MaiTaiStartSession.class.getSimpleName();

    private MaiTaiResponseData maiTaiResponseData;
    private MaiTaiResponse maiTaiResponse;
    private MaiTaiSessionAsyncTaskListener<MaiTaiResponse> maiTaiSessionListener;
    private String restUrl;
    private String initiatorString; // query parameter
    private String programmerString; // query parameter
    private String mAccountId;
    public interface MaiTaiService {
        @GET("/streams")
        public MaiTaiResponseData maiTaiResponseData(
                @Query("initiator") String initiatorString,
                @Query("programmer") String programmerString);
    }

    public MaiTaiStartSession(MaiTaiSessionAsyncTaskListener<MaiTaiResponse> listener) {
        this.maiTaiSessionListener = listener;
        // Fixed query values sent with every start request; they do not come from the execute()
        // arguments, which doInBackground ignores.
        this.initiatorString = "SymeRex";
        this.programmerString = "ESPN";
        this.mAccountId = Authentication.getAccountId();
        restUrl = ClientConfigManager.getInstance().getString("mai_tai_session_init_url");
        // Precondition: the config key must be present and the account id non-null, because both
        // strings are used directly.
        restUrl = restUrl.replace("{account_id}", mAccountId);
        // Cutting at "/streams" leaves the endpoint, so ".../acct/streams" becomes ".../acct",
        // because the service annotation supplies /streams itself.
        int index = restUrl.indexOf("/streams");
        restUrl = restUrl.substring(0,index);

        Log.i(TAG, "MaiTai Start Session URL: " + restUrl);
    }

    @Override
    protected MaiTaiResponse doInBackground(String... strings) {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(restUrl).build();

        try {
            MaiTaiService maiTaiInterface = restAdapter.create(MaiTaiService.class);
            maiTaiResponseData = maiTaiInterface.maiTaiResponseData(this.initiatorString, this.programmerString);
            maiTaiResponse = new MaiTaiResponse();
            maiTaiResponse.maiTaiResponseData = maiTaiResponseData;
        }
        catch (Exception e) {
            String errorMessage = e.getMessage();
            Log.i(TAG, "Start Session failed; retrofit message: " + errorMessage );
        }
        return maiTaiResponse;
    }

    @Override
    protected void onPostExecute(MaiTaiResponse response) {
        super.onPostExecute(response);
        if (response != null) {
            Log.i(TAG, "policy compliance: " + response.maiTaiResponseData.policyCompliant);
        } else {
            Log.i(TAG, "policy compliance failed.");
        }
        // The listener is called with null too, so it must be non-null.
        this.maiTaiSessionListener.onMaiTaiAsyncCompleted(response);
    }
}
