/*
 * getMap opens the asset on every call, parses it with Gson straight into a three-level double
 * array and wraps the outer array as a list. Nothing is cached, so a caller that needs the
 * polygons repeatedly should keep the result. Each failure path logs and then falls through to the
 * empty list.
 */
package com.symerex.client.connect.core.location;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.symerex.client.connect.core.log.MobiLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The permitted territories (the geo fence) as polygons, read from the app's asset
 * "territories.json": an array of polygons, each a pair of arrays, latitudes first and longitudes
 * second, for example [[[lat1, lat2, lat3], [lng1, lng2, lng3]]]. Without the asset there are no
 * territories, and every location goes through the full country check.
 */
public class Territories {

    public static final String TAG = Territories.class.getSimpleName();

    private static final String TERRITORIES_ASSET = "territories.json";

    private final Context mContext;

    public Territories(Context context) {
        mContext = context;
    }

    /**
     * @return the polygons as {latitudes, longitudes} pairs; empty when none are defined
     */
    public List<double[][]> getMap() {
        Reader reader = null;
        try {
            reader = new InputStreamReader(mContext.getAssets().open(TERRITORIES_ASSET), "UTF-8");
            // Gson returns null for an empty asset, which also ends in the empty list.
            double[][][] polygons = new Gson().fromJson(reader, double[][][].class);
            if (polygons != null) {
                // The list is fixed-size and backed by the parsed array, so callers cannot add or
                // remove polygons.
                return Arrays.asList(polygons);
            }
        } catch (IOException e) {
            // A missing asset arrives here as an IOException; that is an expected case, hence the
            // debug level.
            MobiLog.getLog().d(TAG, "No territories defined: {}", e.getMessage());
        } catch (JsonParseException e) {
            // Malformed JSON, or numbers that do not fit double[][][], are logged as errors but
            // still yield no territories.
            MobiLog.getLog().e(TAG, "Invalid territories asset: {}", e.getMessage());
        } finally {
            // Closing in finally releases the asset stream on the success path and on both failure
            // paths.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        return Collections.emptyList();
    }
}
