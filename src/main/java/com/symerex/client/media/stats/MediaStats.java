/*
 * Parses a JSON stats string into playback fields and exposes them through getters, plus two
 * static formatting helpers. Until handleMediaStats succeeds, every field keeps its Java default,
 * null or 0. Each successful call overwrites all seventeen fields, so values from an earlier
 * report do not survive.
 */
package com.symerex.client.media.stats;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaStats
{
    // No constructor means default constructor will be called with no
    // arguments.

    private String mCurrVariant;
    private long mBytesReceived;
    private long mVideoBitrate;
    private int mVideoHeight;
    private int mVideoWidth;
    private long mDownloadRate;
    private long mAudioBitrate;
    private String mAudioChannels;
    private String mAudioSampleRate;
    private String mAudioCodec;
    private String mAudioLanguage;
    private String mVideoCodec;
    private String mVideoFrameRate;
    private String mCCLanguage;
    private String mCCType;
    private String mSubtitleLanguage;
    private String mSubtitleType;

    public static String formatBitrate(long bps)
    {
        if (bps > 1000)
        {
            double kbps = (double)bps/1000.0;
            return String.format("%.2f Mbps", kbps);
        }
        else
        {
            return String.format("%d Kbps", bps);
        }
    }

    /**
     * Divides by 1024*1024 and keeps two decimals, for example 3145728 gives "3.00 MB".
     */
    public static String formatBytes(long bytes)
    {
        double megaBytes = (double)bytes/(1024*1024);
        return String.format("%.2f MB", megaBytes);
    }

    public String getCurrentVariant()  {  return mCurrVariant;   }
    public long   getVideoBitrate()    {  return mVideoBitrate;  }
    public int    getVideoHeight()     {  return mVideoHeight;   }
    public int    getVideoWidth()      {  return mVideoWidth;    }
    public long   getDownloadRate()    {  return mDownloadRate;  }
    public long   getBytesReceived()   {  return mBytesReceived; }

    public long   getAudioBitrate()    {  return mAudioBitrate;    }
    public String getAudioChannels()   {  return mAudioChannels;   }
    public String getAudioCodec()      {  return mAudioCodec;      }
    public String getAudioSampleRate() {  return mAudioSampleRate; }
    public String getAudioLanguage()   {  return mAudioLanguage;   }
    public String getVideoCodec()      {  return mVideoCodec;      }
    public String getVideoFrameRate()  {  return mVideoFrameRate;  }

    public String getCCLanguage()          {  return mCCLanguage;          }
    public String getCCType()              {  return mCCType;              }
    public String getSubtitleLanguage()    {  return mSubtitleLanguage;    }
    public String getSubtitleType()        {  return mSubtitleType;        }

    /**
     * If the string is not valid JSON, the JSONObject constructor throws before any assignment,
     * and all fields keep their previous values.
     */
    public void handleMediaStats(String mediaStats)
    {
        try
        {
            JSONObject jsonObj = new JSONObject(mediaStats);
            
            // Unlike the other string fields, a missing key leaves this null rather than the empty
            // string.
            mCurrVariant    = jsonObj.optString("VideoVariant",null);
            // JSON keys are case-sensitive, and these keys mix lowercase ("bytesReceived",
            // "downloadRate") with capitalised names, so they must match the sender exactly.
            mBytesReceived  = jsonObj.optLong("bytesReceived",0);
            mVideoBitrate   = jsonObj.optLong("VideoBitrate",0);
            
            // optInt without a default yields 0 when the key is missing or not numeric.
            mVideoHeight    = jsonObj.optInt( "VideoHeight");
            mVideoWidth     = jsonObj.optInt( "VideoWidth");
            mDownloadRate   = jsonObj.optLong("downloadRate",0);

            mAudioBitrate   = jsonObj.optLong("AudioBitrate",0);
            // optString without a default returns "" for a missing key, so these fields are never
            // null after a successful parse.
            mAudioChannels  = jsonObj.optString("AudioChannels");
            mAudioSampleRate= jsonObj.optString("AudioSampleRate");
            
            mAudioCodec     = jsonObj.optString("AudioCodec");
            mAudioLanguage  = jsonObj.optString("AudioLanguage");
            mVideoCodec     = jsonObj.optString("VideoCodec");
            mVideoFrameRate = jsonObj.optString("VideoFrameRate");

            mCCLanguage     = jsonObj.optString("ccLanguage");
            mCCType         = jsonObj.optString("ccType");
            mSubtitleLanguage = jsonObj.optString("subtitleLanguage");
            mSubtitleType   = jsonObj.optString("subtitleType");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }
    }
}
