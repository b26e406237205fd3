/*
 * Stand-in for Google Play services Cast (play-services-cast): a media item to load on a
 * receiver.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * A media item: its content id and type, stream type and duration, metadata and custom data.
 */
public final class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private String mContentType;
    private int mStreamType;
    private long mStreamDuration;
    private MediaMetadata mMetadata;
    private JSONObject mCustomData;
    private TextTrackStyle mTextTrackStyle;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public void setTextTrackStyle(TextTrackStyle textTrackStyle) {
        mTextTrackStyle = textTrackStyle;
    }

    long getStreamDuration() {
        return mStreamDuration;
    }

    @Override
    public String toString() {
        return "MediaInfo{" + mContentId + ", " + mContentType + ", stream type " + mStreamType + "}";
    }

    public static class Builder {
        private final MediaInfo mMediaInfo;

        public Builder(String contentId) throws IllegalArgumentException {
            if (contentId == null || contentId.isEmpty()) {
                throw new IllegalArgumentException("Content ID cannot be empty");
            }
            mMediaInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) throws IllegalArgumentException {
            mMediaInfo.mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) throws IllegalArgumentException {
            if (streamType != STREAM_TYPE_BUFFERED && streamType != STREAM_TYPE_LIVE) {
                throw new IllegalArgumentException("Invalid stream type " + streamType);
            }
            mMediaInfo.mStreamType = streamType;
            return this;
        }

        public Builder setStreamDuration(long duration) throws IllegalArgumentException {
            if (duration < 0) {
                throw new IllegalArgumentException("Invalid stream duration " + duration);
            }
            mMediaInfo.mStreamDuration = duration;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mMediaInfo.mMetadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mMediaInfo.mCustomData = customData;
            return this;
        }

        /**
         * Returns the item without any check, while the Play services builder rejects an item
         * whose content type or stream type was never set.
         */
        public MediaInfo build() {
            return mMediaInfo;
        }
    }
}
