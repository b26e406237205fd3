package com.symerex.client.media.log;

import android.os.Build;

import com.symerex.client.media.constants.MediaConstants.LOG_LEVEL;
import com.symerex.client.media.constants.MediaConstants.MEDIA_DECODER;
import com.symerex.client.media.constants.MediaConstants.MEDIA_EVENT;
import com.symerex.client.media.constants.MediaConstants.MEDIA_FINISH_TYPE;
import com.symerex.client.media.constants.MediaConstants.MEDIA_PLAYER;
import com.symerex.client.media.constants.MediaConstants.MEDIA_START_TYPE;
import com.symerex.client.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.media.constants.MediaConstants.RIGHTS_MGMT_MODE;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class defines a data structure to hold data for media logging
 *
 */
public class MediaLog
{

    /**
     * Placeholder returned by getters for values never set, so every field prints as text.
     */
    private final String NA = "NA";

    //metrics to understand downshift
    private HashMap<String, Integer> mVariantCount;
    private HashMap<String, Long> mVariantRate;
    private int mOnMediaStatCount;
    private long mAvgBitrate;
    /**
     * Starts below any real bitrate so the first reported rate becomes the best known one.
     */
    private long mBestBitRate = -1;
    private long mBytesReceived;
    private String mBestKnownVariant = "";

    private int mBatteryLevel;
    private long mErrorCode;
    private String mUserError;
    private String mFirmwareError;

    private ArrayList<Integer> mBitrates;
    private ArrayList<Integer> mDownloadTimes;

    //other common metrics
    private int mBufferCapacity;
    private int mSignalStrength;
    private int mCount;
    private long mStartupTime;
    private long mDuration;
    private String mEvent;
    private String mLogLevel;
    private String mStartType;
    private String mFinishType;
    private String mId;
    private String mUrl;
    private String mName;
    private String mMediaType;
    private String mNetworkStart;
    private String mNetworkEnd;
    private String mNetworkName;
    private ArrayList<Long> mBufferDurations;
    private ArrayList<Integer> mBufferFillEvents;
    private String mMediaPlayer;
    private String mMediaDecoder;
    private String mUserProfile;
    private String mRightsMgmtMode;
    private String mPlatform;

    //playlist
    private boolean mIsClientSidePlaylist;
    private ArrayList<Integer> mPlaylistIDs;
    private ArrayList<Integer> mPlaylistDurations;

    /**
     * The constructor, inits default values
     */
    public MediaLog()
    {
        // -1 marks "not set" for error code, count, capacity, signal and battery; the getters turn
        // it into "NA".
        mErrorCode = -1;
        mFirmwareError = NA;
        mUserError = NA;
        mEvent = MEDIA_EVENT.ACCESS.toString();
        mLogLevel = LOG_LEVEL.CORE.toString();
        mCount = -1;
        mBufferCapacity = -1;
        mSignalStrength = -1;
        mId = NA;
        mUrl = NA;
        mName = NA;
        mMediaType = NA;
        mNetworkStart = NA;
        mNetworkEnd = NA;
        mNetworkName = NA;
        mBatteryLevel = -1;
        mStartupTime = 0;
        mDuration = 0;
        // For example API level 30 gives "android30".
        mPlatform = "android" + Build.VERSION.SDK_INT;
        mBufferDurations = new ArrayList<Long>();
        mBufferFillEvents = new ArrayList<Integer>();
        mBitrates = new ArrayList<Integer>();
        mDownloadTimes = new ArrayList<Integer>();
        mMediaPlayer = MEDIA_PLAYER.NATIVE.toString();
        mMediaDecoder = MEDIA_DECODER.NATIVE.toString();
        mStartType = MEDIA_START_TYPE.NORMAL.toString();
        mFinishType = MEDIA_FINISH_TYPE.USER.toString();
        mUserProfile = NA;
        mRightsMgmtMode = NA;
        mIsClientSidePlaylist = false;
        mPlaylistIDs = new ArrayList<Integer>();
        mPlaylistDurations = new ArrayList<Integer>();

        //Variant
        mVariantCount = new HashMap<String, Integer>();
        mVariantRate = new HashMap<String, Long>();
        mOnMediaStatCount = 0;
        mAvgBitrate = 0;
        mBytesReceived = 0;
        // Reset here too, matching the field initializer, so the first bitrate always wins.
        mBestBitRate = -1;
        // Overrides the empty-string initializer above; the best variant reads "NA" until a rate
        // is reported.
        mBestKnownVariant = NA;
    }

    /**
     * Gets the event str
     * 
     * @return the event str
     */
    public String getEvent()
    {
        return mEvent;
    }

    /**
     * Gets the logging level
     * 
     * @return the log level
     */
    public String getLogLevel()
    {
        return mLogLevel;
    }

    /**
     * Sets the play count
     * 
     * @param count the play count
     */
    public void setPlayCount(int count)
    {
        mCount = count;
    }

    /**
     * Gets the play count
     * 
     * @return the play count
     */
    public String getPlayCount()
    {
        String count;
        // A real count of -1 cannot be told apart from "not set" and is reported as "NA".
        if (mCount != -1)
        {
            count = Integer.toString(mCount);
        }
        else
        {
            count = NA;
        }
        return count;
    }

    /**
     * Sets the inventory id
     * 
     * @param id the inventory id
     */
    public void setInventoryID(String id)
    {
        mId = id;
    }

    /**
     * Gets the inventory id
     * 
     * @return the inventory id
     */
    public String getInventoryID()
    {
        return mId;
    }

    /**
     * Sets the url of the media
     * 
     * @param url the media url
     */
    public void setUrl(String url)
    {
        mUrl = url;
    }

    /**
     * Gets the media url
     * 
     * @return the url
     */
    public String getUrl()
    {

        return mUrl;
    }

    /**
     * Sets the name of the media
     * 
     * @param name the media name
     */
    public void setName(String name)
    {
        mName = name;

    }

    /**
     * Gets the media name
     * 
     * @return the name
     */
    public String getName()
    {

        return mName;
    }

    /**
     * Sets the type of the media.
     * <br>Options are LIVE, VOD, RECORDING and EXTERNAL_URL
     * 
     * @param type the media type
     */
    public void setMediaType(MEDIA_TYPE type)
    {
        // Throws NullPointerException on a null type; the same holds for the other enum setters.
        mMediaType = type.toString();
    }

    /**
     * Gets the media type
     * 
     * @return the media type
     */
    public String getMediaType()
    {
        return mMediaType;
    }

    /**
     * Sets the network type at the start of the playback
     * 
     * @param network the network type
     */
    public void setNetworkStart(String network)
    {
        mNetworkStart = network;

    }

    /**
     * Gets the network type at the start of the playback
     * 
     * @return the network type
     */
    public String getNetworkStart()
    {

        return mNetworkStart;
    }

    /**
     * Sets the network type at the end of the playback
     * 
     * @param network the network type
     */
    public void setNetworkEnd(String network)
    {
        mNetworkEnd = network;

    }

    /**
     * Gets the network type at the end of the playback
     * 
     * @return the network type
     */
    public String getNetworkEnd()
    {
        return mNetworkEnd;
    }

    /**
     * Sets the network name
     * 
     * @param name the network name
     */
    public void setNetworkName(String name)
    {
        mNetworkName = name;
    }

    /**
     * Gets the network name
     * 
     * @return the network name
     */
    public String getNetworkName()
    {
        return mNetworkName;
    }

    /**
     * Sets the battery level
     * 
     * @param level the battery level
     */
    public void setBatteryLevel(int level)
    {
        mBatteryLevel = level;
    }

    /**
     * Gets the battery level
     * 
     * @return the battery level
     */
    public String getBatteryLevel()
    {
        String level;
        if (mBatteryLevel != -1)
        {
            level = Integer.toString(mBatteryLevel);
        }
        else
        {
            level = NA;
        }
        return level;
    }

    /**
     * Sets the measured time it took before the video started playing
     * 
     * @param time the startup time
     */
    public void setStartupTime(long time)
    {
        mStartupTime = time;
    }

    /**
     * Gets the start time
     * 
     * @return the startup time
     */
    public long getStartupTime()
    {
        return mStartupTime;
    }

    /**
     * Sets the playback duration
     * 
     * @param duration the playback duration
     */
    public void setDuration(long duration)
    {
        mDuration = duration;
    }

    /**
     * Gets the playback duration
     * 
     * @return the playback duration
     */
    public long getDuration()
    {
        return mDuration;
    }

    /**
     * Sets the network signal strength
     * 
     * @param strength the signal strength
     */
    public void setSignalStrength(int strength)
    {
        mSignalStrength = strength;
    }

    /**
     * Gets the signal strength
     * 
     * @return the signal strength
     */
    public String getSignalStrength()
    {
        String strength;
        if (mSignalStrength != -1)
        {
            strength = Integer.toString(mSignalStrength);
        }
        else
        {
            strength = NA;
        }
        return strength;
    }

    /**
     * Adds the duration of a rebuffering event
     * 
     * @param duration the duration
     */
    public void addBufferDuration(long duration)
    {
        mBufferDurations.add(duration);
    }

    /**
     * Gets number of rebuffering events
     * 
     * @return the buffer count
     */
    public String getBufferCount()
    {
        String count;
        int size = mBufferDurations.size();
        // No rebuffering events reads as "NA", not "0".
        if (size == 0)
        {
            count = NA;
        }
        else
        {
            count = Integer.toString(size);
        }
        return count;
    }

    /**
     * Gets the total duration of all the rebuffering time
     * 
     * @return the total duration of a rebuffering event
     */
    public long getTotalBufferDuration()
    {
        long totalDuration = 0;
        if (mBufferDurations.size() == 0)
        {
            // An empty list gives 0, unlike getBufferCount which gives "NA".
            return 0;
        }

        for (Long duration : mBufferDurations)
        {
            totalDuration += duration;
        }

        return totalDuration;
    }

    /**
     * Gets the duration of rebuffering events
     * 
     * @return the duration
     */
    public String getBufferDurations()
    {
        String durations;
        int size = mBufferDurations.size();
        if (size != 0)
        {
            int count = 1;
            StringBuffer bufferList = new StringBuffer();
            for (Long buffSize : mBufferDurations)
            {
                // At most the first 10 durations are listed; later ones are recorded but not
                // reported.
                if (count > 10)
                {
                    break;
                }
                bufferList.append(buffSize);
                // The comma is left off after the last printed item, whether that is the list end
                // or the tenth item. For example 12 entries print 10 values and 9 commas.
                if (count < Math.min(size, 10))
                {
                    bufferList.append(",");
                }
                count++;
            }
            durations = bufferList.toString();
        }
        else
        {
            durations = NA;
        }
        return durations;
    }

    /**
     * Sets the bytes downloaded
     * 
     * @param bytesReceived the number of bytes downloaded
     */
    public void setBytesReceived(long bytesReceived)
    {
        mBytesReceived = bytesReceived;
    }

    /**
     * Gets the number of bytes downloaded
     * 
     * @return the number of bytes downloaded
     */
    public long getBytesReceived()
    {
        return mBytesReceived;
    }

    /**
     * Sets the Player used by the playback experience
     * 
     * @param player the player ID
     */
    public void setMediaPlayer(MEDIA_PLAYER player)
    {
        mMediaPlayer = player.toString();
    }

    /**
     * Gets the Player used by the playback experience
     * 
     * @return the player ID
     */
    public String getMediaPlayer()
    {
        return mMediaPlayer;
    }

    /**
     * Sets the Media Decoder
     * <br>such as native, visualon
     * 
     * @param decoder the decoder type
     */
    public void setMediaDecoder(MEDIA_DECODER decoder)
    {
        mMediaDecoder = decoder.toString();
    }

    /**
     * Gets the decoder
     * 
     * @return decoder
     */
    public String getMediaDecoder()
    {
        return mMediaDecoder;
    }

    /**
     * Sets the start type
     * <br>Options are Normal, Retry, Downshift, Upshift
     * 
     * @param type the start type
     */
    public void setStartType(MEDIA_START_TYPE type)
    {
        mStartType = type.toString();
    }

    /**
     * Gets the start type
     * 
     * @return start type
     */
    public String getStartType()
    {
        return mStartType;
    }

    /**
     * Sets the finish type
     * <br>Options are EOM, USER, ERROR
     * 
     * @param type the finish type
     */
    public void setFinishType(MEDIA_FINISH_TYPE type)
    {
        mFinishType = type.toString();
    }

    /**
     * Gets the finish type
     * 
     * @return finish type
     */
    public String getFinishType()
    {
        return mFinishType;
    }

    /**
     * Sets the bandwidth information of the connection used
     * 
     * @param profile the user profile
     */
    public void setUserProfile(String profile)
    {
        mUserProfile = profile;
    }

    /**
     * Gets the bandwidth information of the connection used
     * 
     * @return user profile
     */
    public String getUserProfile()
    {
        return mUserProfile;
    }

    /**
     * Sets the Rights management mode
     * <br>Options are ONLINE and LOCAL
     * 
     * @param mode the rights management mode
     */
    public void setRightsMgmtMode(RIGHTS_MGMT_MODE mode)
    {
        mRightsMgmtMode = mode.toString();
    }

    /**
     * Gets the rights management mode
     * 
     * @return the rights management mode
     */
    public String getRightsMgmtMode()
    {
        return mRightsMgmtMode;
    }

    /**
     * Client Playlist, turn on/off the client sideplaylist
     * <br>to ensure media metrics are monitored appropriately
     * 
     * @param isPlaylist whether the client side playlist is on
     */
    public void setIsClientSidePlaylist(boolean isPlaylist)
    {
        mIsClientSidePlaylist = isPlaylist;
    }

    /**
     * Client Playlist, get the turned state of the client sideplaylist
     * <br>to ensure media metrics are monitored appropriately
     * 
     * @return true if the client side playlist is on, false otherwise
     */
    public String getIsClientSidePlaylist()
    {

        return Boolean.toString(mIsClientSidePlaylist);
    }

    /**
     * Client Playlist, add a playlist id and duration
     * 
     * @param id the playlist id
     * @param duration the duration of the playlist
     */
    public void addPlaylistItem(int id, int duration)
    {
        mPlaylistIDs.add(id);
        mPlaylistDurations.add(duration);
    }

    /**
     * Gets all the playlist ids as string, separated by commas
     * @return the playlist id string
     */
    public String getPlaylistIDs()
    {
        String ids;
        if (mPlaylistIDs.size() == 0)
        {
            ids = NA;
        }
        else
        {
            int count = 0;
            StringBuffer idList = new StringBuffer();
            for (Integer id : mPlaylistIDs)
            {
                idList.append(id);
                count++;
                if (count < mPlaylistIDs.size())
                {
                    idList.append(",");
                }
            }

            ids = idList.toString();
        }
        return ids;

    }

    /**
     * Gets the playlist durations for the playlist items
     * @return the playlist duration string
     */
    public String getPlaylistDurations()
    {
        String durations;
        if (mPlaylistDurations.size() == 0)
        {
            durations = NA;
        }
        else
        {
            int count = 0;
            StringBuffer durationList = new StringBuffer();
            for (Integer duration : mPlaylistDurations)
            {
                durationList.append(duration);
                count++;
                if (count < mPlaylistDurations.size())
                {
                    durationList.append(",");
                }
            }

            durations = durationList.toString();
        }
        return durations;

    }

    /**
     * Sets the maximum buffer capacity
     * @param capacity the buffer capacity
     */
    public void setBufferCapacity(int capacity)
    {
        mBufferCapacity = capacity;
    }

    /**
     * Gets the maximum buffer capacity
     * @return the buffer capacity
     */
    public String getBufferCapacity()
    {
        String capacity;
        if (mBufferCapacity != -1)
        {
            capacity = Integer.toString(mBufferCapacity);
        }
        else
        {
            capacity = NA;
        }
        return capacity;
    }

    /**
     * Adds variants to the variants map
     * <br>so that we can keep track of how the stream is downshifting or upshifting.
     * 
     * @param variant the variant
     * @param rate the stream bitrate
     */
    public void addVariant(String variant, long rate)
    {
        if (!mVariantCount.containsKey(variant))
        {
            // A variant already present keeps its first rate and count; repeated adds change
            // nothing.
            mVariantCount.put(variant, 0);
            mVariantRate.put(variant, rate);
        }
    }

    /**
     * Increment the count for a variant stream
     * <br>to understand how the stream is up shifting/downshifting
     * 
     * @param variant the stream variant
     * @param currentBitRate the current bit rate of a stream
     */
    public void incrementVariant(String variant, long currentBitRate)
    {
        long constant;
        // Counted for every call, even for a variant never added, so such calls enter the average
        // below only through the raised divisor on later calls.
        mOnMediaStatCount++;
        if (mVariantCount.containsKey(variant))
        {
            int count = mVariantCount.get(variant);
            count = count + 1;
            mVariantCount.put(variant, count);
            // Running mean over stat calls in integer arithmetic. For example an average 1000 over
            // 2 calls and a new rate 2500 gives (2000 + 2500) / 3 = 1500.
            constant = mAvgBitrate * (mOnMediaStatCount - 1);
            // Uses the rate stored when the variant was added, not the currentBitRate passed in.
            mAvgBitrate = (constant + mVariantRate.get(variant)) / mOnMediaStatCount;

        }
        // Tracks the highest current bitrate seen, whether or not the variant was added; ties keep
        // the earlier variant.
        if (currentBitRate > mBestBitRate)
        {
            mBestKnownVariant = variant;
            mBestBitRate = currentBitRate;
        }
    }

    /**
     * Gets the variant map
     * 
     * @return the map
     */
    public HashMap<String, Integer> getVariantMap()
    {
        // Returns the live map, so changes by the caller alter the recorded counts.
        return mVariantCount;
    }

    /**
     * Gets the variant details as a string with stream variants and their occurrence count
     * 
     * @return the variants string
     */
    public String getVariants()
    {
        String variants;
        if (mVariantCount.size() == 0)
        {
            variants = NA;
        }
        else
        {
            StringBuffer variantList = new StringBuffer();
            int count = 0;
            // HashMap order is not defined, so variants may print in any order, for example
            // "hi:3,lo:1".
            for (String variant : mVariantCount.keySet())
            {
                variantList.append(variant + ":").append(mVariantCount.get(variant));
                count++;
                if (count < mVariantCount.size())
                {
                    variantList.append(",");
                }
            }
            variants = variantList.toString();
        }
        return variants;
    }

    /**
     * Gets the best variant known at any given point in time
     * 
     * @return the best known variant
     */
    public String getBestKnownVariant()
    {
        return mBestKnownVariant;

    }

    /**
     * Gets the average stream bitrate
     * 
     * @return the average bit rate
     */
    public long getAvgBitrate()
    {
        return mAvgBitrate;
    }

    /**
     * Gets the O/S platform name and version
     * 
     * @return the platform
     */
    public String getPlatform()
    {
        return mPlatform;
    }

    /**
     * Sets the error
     * 
     * @param code the error code
     * @param firmwareErrMsg the firmware message
     */
    public void setFirmwareErrorMessage(long code, String firmwareErrMsg)
    {
        // Any firmware error turns the record into an error event at error level; there is no way
        // back to an access event.
        mEvent = MEDIA_EVENT.ERROR.toString();
        mLogLevel = LOG_LEVEL.ERROR.toString();
        mErrorCode = code;
        // A null message keeps the previous message or "NA", while the code and event still
        // change.
        if (firmwareErrMsg != null)
        {
            mFirmwareError = firmwareErrMsg;
        }
    }

    /**
     * Sets the error from the user
     * 
     * @param userErrMsg the user error message
     */
    public void setUserErrorMessage(String userErrMsg)
    {
        // Null is ignored so the message stays "NA" or its last value.
        if (userErrMsg != null)
        {
            mUserError = userErrMsg;
        }
    }

    /**
     * Gets the error code
     * 
     * @return the error code, "NA" if none
     */
    public String getErrorCode()
    {
        String code;
        // An error code of -1 reads as "NA" just as if no error was set.
        if (mErrorCode != -1)
        {
            code = Long.toString(mErrorCode);
        }
        else
        {
            code = NA;
        }
        return code;
    }

    /**
     * Gets the firmware error message
     * 
     * @return the firmware error message
     */
    public String getFirmwareErrorMsg()
    {
        return mFirmwareError;
    }

    /**
     * Gets the user error message
     * 
     * @return the user error message
     */
    public String getUserErrorMsg()
    {
        return mUserError;
    }

    /**
     * Add a buffer fill event
     * <br>to keep track of how long it takes for the buffer to fill
     * 
     * @param fill the buffer fill event
     */
    public void addBufferFillEvent(int fill)
    {
        mBufferFillEvents.add(fill);
    }

    /**
     * Gets all the consecutive values of how long it took to fill the buffer as a string
     * 
     * @return the values string
     */
    public String getBufferFillEvents()
    {
        String events;
        int size = mBufferFillEvents.size();
        if (size == 0)
        {
            events = NA;
        }
        else
        {
            StringBuffer fillList = new StringBuffer();
            for (int i = 0; i < size; i++)
            {
                fillList.append(mBufferFillEvents.get(i));
                // Comma between items only, for example 3, 5, 7 prints "3,5,7"; unlike the buffer
                // durations, no cap applies.
                if (i < size - 1)
                {
                    fillList.append(",");
                }
            }
            events = fillList.toString();
        }
        return events;
    }

    /**
     * Add the consecutive current bitrate value of a stream
     * <br>To be used if we are measuring the stream download speed locally
     * 
     * @param bitrate the bitrate of a stream 
     */
    public void addBitrate(int bitrate)
    {
        mBitrates.add(bitrate);
    }

    /**
     * Gets the bitrates of a stream download event as a string
     * 
     * @return the bitrates as a string
     */
    public String getBitrates()
    {
        String bitrates;
        int size = mBitrates.size();
        if (size == 0)
        {
            bitrates = NA;
        }
        else
        {
            StringBuffer bitrateList = new StringBuffer();
            for (int i = 0; i < size; i++)
            {
                bitrateList.append(mBitrates.get(i));
                if (i < size - 1)
                {
                    bitrateList.append(",");
                }
            }
            bitrates = bitrateList.toString();
        }
        return bitrates;
    }

    /**
     * Add consecutive download time values
     * <br>used if we are download the stream locally
     * 
     * @param downloadTime the download time
     */
    public void addDownloadTime(int downloadTime)
    {
        mDownloadTimes.add(downloadTime);
    }

    /**
     * Gets the download times as a string
     * 
     * @return the download time string
     */
    public String getDownloadTimes()
    {
        String downloadTimes;
        int size = mDownloadTimes.size();
        if (size == 0)
        {
            downloadTimes = NA;
        }
        else
        {
            StringBuffer downloadList = new StringBuffer();
            for (int i = 0; i < size; i++)
            {
                downloadList.append(mDownloadTimes.get(i));
                if (i < size - 1)
                {
                    downloadList.append(",");
                }
            }
            downloadTimes = downloadList.toString();
        }
        return downloadTimes;
    }

}
