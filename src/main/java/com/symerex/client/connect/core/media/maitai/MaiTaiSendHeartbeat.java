/*
 * Sends a stream heartbeat or lifecycle event to the streaming service on an AsyncTask background
 * thread, and no result reaches any caller. The constructor takes the heartbeat link and stream id
 * from an earlier session response, plus the event value to send. doInBackground issues GET
 * /heartbeat/{streamID}?event=... through Retrofit and only logs failures, and onPostExecute only
 * logs completion.
 */
package com.symerex.client.connect.core.media.maitai;

import android.os.AsyncTask;
import android.util.Log;

import com.symerex.client.connect.core.media.maitai.data.MaiTaiResponse;
import com.symerex.client.connect.core.media.maitai.data.MaiTaiResponseData;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public class MaiTaiSendHeartbeat extends AsyncTask<String, Void, MaiTaiResponse>  {
    public static final String TAG = MaiTaiSendHeartbeat.class.getSimpleName();

    private MaiTaiResponseData maiTaiResponseData;
    private MaiTaiResponse maiTaiResponse;
    private MaiTaiSessionAsyncTaskListener<MaiTaiResponse> maiTaiSessionListener;
    private String restUrl;
    private String streamID; // path parameter
    private String mAccountId;
    private String event; // heartbeat event
    public interface MaiTaiService {
        @GET("/heartbeat/{streamID}")
        public MaiTaiResponseData maiTaiResponseData(
                @Path("streamID") String streamId, @Query("event") String event);
    }

    public MaiTaiSendHeartbeat(MaiTaiResponse response, String event) {

        this.event = event;

        Log.i(TAG, "MaiTai Send Heartbeat");

        // With a null response, restUrl and streamID stay null. doInBackground builds the adapter
        // inside its try, so an exception from that is logged, not thrown.
        if (response != null) {
            restUrl = response.maiTaiResponseData._links.heartbeat.href;
            // The href is used as given, with no {account_id} substitution, and is cut before
            // "/heartbeat" since the service annotation appends /heartbeat/{streamID} again.
            int index = restUrl.indexOf("/heartbeat");
            restUrl = restUrl.substring(0,index);

            this.streamID = response.maiTaiResponseData.streamId;
            Log.i(TAG, "MaiTai Send Heartbeat (streamUrl) URL: " + restUrl + " streamId: " + streamID + " event: " + event);
        }
    }

    // Heartbeat does not generate an async complete callback because it is fire and
    // forget.
    @Override
    protected MaiTaiResponse doInBackground(String... strings) {
        try {
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(restUrl).build();
            MaiTaiService maiTaiInterface = restAdapter.create(MaiTaiService.class);
            maiTaiResponseData = maiTaiInterface.maiTaiResponseData(this.streamID, event);
            maiTaiResponse = new MaiTaiResponse();
            maiTaiResponse.maiTaiResponseData = maiTaiResponseData;
        }
        catch (Exception e) {
            String errorMessage = e.getMessage();
            Log.i(TAG, "Heartbeat failed; message: " + errorMessage );
        }
        return maiTaiResponse;
    }

    /**
     * The response is not read here, so "heartbeat complete" is logged even when the call failed
     * and null was returned.
     */
    @Override
    protected void onPostExecute(MaiTaiResponse response) {
        super.onPostExecute(response);
        Log.i(TAG, "heartbeat complete");
    }
}
