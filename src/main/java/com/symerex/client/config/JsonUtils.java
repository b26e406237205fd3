/*
 * Helpers for reading JSON from REST responses. JsonResponse is an Rx callback that reads a
 * Retrofit response body into a JSONObject and routes the outcome to onSuccess or onFailure.
 * tryGetString and tryGetStringArray read optional keys, returning null instead of throwing when
 * the object is null, the key is absent or the value has the wrong shape.
 */
package com.symerex.client.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;
import retrofit.mime.TypedInput;

import rx.functions.Action1;

public class JsonUtils {

    /**
     * Subclasses implement onSuccess and may override onFailure, whose default only prints the
     * stack trace.
     */
    public static abstract class JsonResponse implements Action1<Response> {

        @Override
        public void call(Response response) {
            // Only status 200 is parsed. Any other status becomes an Exception whose message is
            // the HTTP reason phrase.
            if (response.getStatus() == 200) {
                BufferedReader br = null;
                try {
                    TypedInput body = response.getBody();
                    br = new BufferedReader(new InputStreamReader(new BufferedInputStream(body.in())));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line terminators. Joining the lines still yields valid JSON,
                    // because line breaks between JSON tokens are only whitespace.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    JSONObject jsonObject = new JSONObject(sb.toString());
                    onSuccess(jsonObject);
                } catch (JSONException exception) {
                    onFailure(exception);
                } catch (IOException exception) {
                    onFailure(exception);
                } finally {
                    // The reader is closed whether parsing succeeded or failed. A close error is
                    // printed, not passed on.
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace(System.err);
                        }
                    }
                }
            } else {
                onFailure(new Exception(response.getReason()));
            }
        }

        public abstract void onSuccess(JSONObject jsonResponse);

        public void onFailure(Exception error) {
            error.printStackTrace(System.err);
        }

    }

    /**
     * Returns null for a null object, a missing key or a value that getString rejects.
     */
    public static String tryGetString(JSONObject jsonObject, String key) {
        String result = null;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                result = jsonObject.getString(key);
            } catch (JSONException e) {
                result = null;
            }
        }
        return result;
    }

    private static final Gson mGson = new Gson();
    /**
     * Gson needs the full generic type, captured through TypeToken, to build an ArrayList<String>.
     */
    private static final Type STRING_ARRAY_TYPE = new TypeToken<ArrayList<String>>() {}.getType();

    /**
     * A value that is not a JSON array makes getJSONArray throw, and null is returned. An array is
     * re-serialized and converted by Gson into a String[].
     */
    public static String[] tryGetStringArray(JSONObject jsonObject, String key) {
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                ArrayList<String> result = mGson.fromJson(jsonArray.toString(), STRING_ARRAY_TYPE);
                return result.toArray(new String[result.size()]);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Private constructor so that the class is used only through its static members.
     */
    private JsonUtils(){};

}
