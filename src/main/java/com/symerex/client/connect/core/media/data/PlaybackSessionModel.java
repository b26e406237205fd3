package com.symerex.client.connect.core.media.data;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.guide.Program;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.util.MobiUtil;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds the playlist and current index for a playback session. The current item is always
 * mPlayList[mIndex].
 */
public class PlaybackSessionModel {

    private static final String TAG = PlaybackSessionModel.class.getSimpleName();

    /**
     * Media type for the current item.
     */
    private MediaConstants.MEDIA_TYPE mMediaType;

    /**
     * Current program that is playing.
     */
    private ContentData mCurrentPlayingProgram;

    /**
     * Current series that is playing.
     */
    private ContentData mCurrentPlayingSeries;

    /**
     * List of ContentDatas to play
     */
    private List<ContentData> mPlayList;

    /**
     * List of Content IDs for the ContentDatas in the mPlayList that have IDs.
     */
    private List<String> mPlayListIds;

    /**
     * Index of the current playing item
     */
    private int mIndex;

    /**
     * @return id of the current playing item.
     */
    public String getRefId() {
        // Throws if the playlist is null or the index is out of range.
        return getCurrentPlayingItem().getId();
    }

    /**
     * @return {@link MediaConstants.MEDIA_TYPE}
     */
    public MediaConstants.MEDIA_TYPE getMediaType() {
        return mMediaType;
    }

    /**
     * Set media type
     *
     * @param type LIVE/VOD
     */
    void setMediaType(MediaConstants.MEDIA_TYPE type) {
        mMediaType = type;
    }

    public ContentData getCurrentPlayingItem() {
        // No bounds check; mIndex must be kept in range by its callers.
        return mPlayList.get(mIndex);
    }

    /**
     * @return currently playing series details.
     */
    public ContentData getCurrentPlayingSeries() {
        return mCurrentPlayingSeries;
    }

    public SeriesItem getCurrentPlayingSeriesItem() {
        return mCurrentPlayingSeries != null ? (SeriesItem) mCurrentPlayingSeries.getVodData() : null;
    }

    /**
     * @param series {@link ContentData}
     */
    void setCurrentPlayingSeries(ContentData series) {
        mCurrentPlayingSeries = series;
    }

    /**
     * @return currently playing program details.
     */
    public ContentData getCurrentPlayingProgram() {
        return mCurrentPlayingProgram;
    }

    public Program getPlayingProgramItem() {
        return mCurrentPlayingProgram != null ? new Program(mCurrentPlayingProgram.getProgramData()) : null;
    }

    /**
     * @param program {@link ContentData}
     */
    public void setCurrentPlayingProgram(final ContentData program) {
        mCurrentPlayingProgram = program;
    }

    /**
     * @return the playlist ContentDatas
     */
    public List<ContentData> getPlaylist() {
        return mPlayList;
    }

    /**
     * @return the Ids of ContentDatas in the playlist; null until they have been collected
     */
    public List<String> getPlayListIds() {
        return mPlayListIds;
    }

    /**
     * Sets the play list Contentdatas
     *
     * @param playlist
     */
    void setPlayList(List<ContentData> playlist) {
        // The id list is rebuilt asynchronously, so right after this call getPlayListIds may still
        // return the previous list or null.
        mPlayList = playlist;
        setPlayListIds();
    }

    /**
     * @return true if there is a next VOD
     */
    public boolean hasNextVod() {
        final int nextIndex = mIndex + 1;
        // Example: with 3 items and mIndex 1, nextIndex is 2, so this returns true; with mIndex 2
        // it returns false.
        return (MobiUtil.isValid(mPlayList) && nextIndex >= 0 && nextIndex < mPlayList.size());
    }

    /**
     * @return ContentData of next VOD. If {@link #hasNextVod()} false then
     * return's null
     */
    public ContentData getNextVod() {
        return (hasNextVod() ? mPlayList.get(mIndex + 1) : null);
    }

    /**
     * Sets index to next vod if it exists.
     *
     * @return true if index is updated.
     */
    public boolean updateIndexToNextVod() {
        if (hasNextVod()) {
            mIndex += 1;
            return true;
        }
        return false;
    }

    /**
     * Uses the playlist ContentDatas to generate a List of IDs. This method
     * will not add the ID to playListIds if there is no getId or it's blank
     */
    private void setPlayListIds() {
        // An empty or null playlist leaves any earlier id list in place.
        if (MobiUtil.isEmpty(mPlayList)) {
            return;
        }

        // Built on the computation scheduler; entries with invalid ids are dropped, so positions
        // in the id list need not match playlist indexes.
        Observable.from(mPlayList)
                .map(new Func1<ContentData, String>() {
                    @Override
                    public String call(ContentData playListItem) {
                        return playListItem.getId();
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String playListId) {
                        return MobiUtil.isValid(playListId);
                    }
                }).toList().toSingle()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> playListIds) {
                        // Assigned from a background thread with no synchronization, so readers on
                        // other threads may not see the new list right away.
                        PlaybackSessionModel.this.mPlayListIds = playListIds;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MobiLog.getLog().e(TAG, "Error creating List<String> playListIds from List<ContentData> playLists");
                    }
                });
    }

}
