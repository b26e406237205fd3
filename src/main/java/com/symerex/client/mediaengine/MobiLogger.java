/*
 * Holds three static log levels, one each for the media engine, DashKit and DashJni, all
 * defaulting to ERR. readExternalLogConfig can override them from a JSON file in the external
 * storage root. loadConfigFile reads the file whole, each non-README key goes to setLogLevels, and
 * getters expose the current levels.
 */
package com.symerex.client.mediaengine;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MobiLogger {

    public static final int VERBOSE = 0;
    public static final int DBG     = 1;
    public static final int INFO    = 2;
    public static final int WARN    = 3;
    public static final int ERR     = 4;

    private static final String LOG_CONFIG_FILE  = "mobimedbg.config";
    private static final String READ_ME          = "README";

    private static final String ME_LOG_KEY      = "MEDIA_ENGINE_LOG";
    private static final String DASHKIT_LOG_KEY = "DASHKIT_LOG";
    private static final String DASHJNI_LOG_KEY = "DASHJNI_LOG";

    private static int MediaEngineLog_level = ERR;
    private static int DashKitLog_level     = ERR;
    private static int DashJniLog_level     = ERR;


    /**
     * Every failure is swallowed and leaves the levels as they were; a missing file yields an
     * empty string, which the JSONObject constructor rejects. A value that is not an integer makes
     * getInt throw and ends the loop, so keys handled before it keep their new levels.
     */
    public static void readExternalLogConfig() {
        try {
            File SD_CARD_ROOT   = Environment.getExternalStorageDirectory();
            File config         = new File(SD_CARD_ROOT, LOG_CONFIG_FILE);
            JSONObject object   = new JSONObject(loadConfigFile(config));
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // README is skipped case-insensitively, so a value under that key is never read as
                // an integer.
                if (key.compareToIgnoreCase(READ_ME) != 0) {
                    int value = object.getInt(key);
                    setLogLevels(key, value);
                    System.out.println("SET LOG LEVEL " + key + ":" + value);
                }
            }
        } catch (JSONException ex) {
        } catch (Exception e) {
        }
    }

    /**
     * Joins the file's lines with no separator into one string. Returns an empty string if the
     * file does not exist, or the text read so far if reading fails.
     */
    private static String loadConfigFile(File config) {
        BufferedReader buff = null;
        String value        = "";

        try {
            String line;
            if(config.exists()) {
                buff = new BufferedReader(new FileReader(config));
                while ((line = buff.readLine()) != null) {
                    value = value + line;
                }
                buff.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Key matching is exact and case-sensitive, unlike the README check. Unknown keys are ignored,
     * and the level is stored as given, with no range check against VERBOSE to ERR.
     */
    private static void setLogLevels(String curr, int level) {
        String s = curr;
        switch (s) {
            case ME_LOG_KEY:
                MediaEngineLog_level = level;
                break;
            case DASHKIT_LOG_KEY:
                DashKitLog_level = level;
                break;
            case DASHJNI_LOG_KEY:
                DashJniLog_level = level;
                break;
            default:
                break;
        }
    }

    public static void msg(String prefix, String msg) {
    }

    public static int MelogLevel() {
        return MediaEngineLog_level;
    }

    public static int DashKitLogLevel() {
        return DashKitLog_level;
    }

    public static int DashJniLog_level() {
        return DashJniLog_level;
    }
}
