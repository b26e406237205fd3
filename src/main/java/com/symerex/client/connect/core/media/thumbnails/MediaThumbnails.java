/*
 * Holds the thumbnail images of one media item and finds the one whose time is nearest a given
 * playback time. getFileNameByTime does a binary search over the thumbnail list and reads that
 * list as sorted by ascending time. The id and sku id are set only through their setters.
 */
package com.symerex.client.connect.core.media.thumbnails;

import com.symerex.client.util.MobiUtil;

import java.util.List;

public class MediaThumbnails {
    String id;
    String mediaId;
    String skuId;
    List<ThumbnailData> thumbnails;

    public static class ThumbnailData {
        public String file;
        public int time;
    }

    public static final String SMALL_SIZE = "T150";
    public static final String LARGE_SIZE = "T1280";

    public MediaThumbnails(String mediaId, List<ThumbnailData> thumbnails) {
        this.mediaId = mediaId;
        this.thumbnails = thumbnails;
    }

    /**
     * Returns null for an empty list, the first file for a time at or before the first entry, and
     * the last file for a time past the last entry. Otherwise it narrows left and right to two
     * adjacent entries and returns the closer one, taking the earlier on a tie. With times 0, 10,
     * 20, 30 and time 14, the window shrinks to 10 and 20; 14-10=4 is not greater than 20-14=6, so
     * the file at 10 is returned.
     */
    public String getFileNameByTime(int time) {
        if (MobiUtil.isEmpty(thumbnails)) {
            return null;
        }

        int left = 0;
        int right = thumbnails.size() - 1;

        int midPos = (left + right) / 2;

        ThumbnailData leftPos = thumbnails.get(left);
        ThumbnailData rightPos = thumbnails.get(right);
        ThumbnailData midPoint = thumbnails.get(midPos);

        if (time > rightPos.time) {
            return rightPos.file;
        }
        if (time <= leftPos.time) {
            return leftPos.file;
        }

        while (right - left > 1) {
            if (time < midPoint.time) {
                right = midPos;
                midPos = left + (midPos - left) / 2;
                midPoint = thumbnails.get(midPos);
            } else if (time > midPoint.time) {
                left = midPos;
                midPos = midPos + (right - midPos) / 2;
                midPoint = thumbnails.get(midPos);
            } else {
                return midPoint.file;
            }
        }

        ThumbnailData data = thumbnails.get(left);
        ThumbnailData data2 = thumbnails.get(right);

        return (time - data.time > data2.time - time) ? data2.file : data.file;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }
}
