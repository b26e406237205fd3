/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.drm;

import java.util.Arrays;
import java.util.UUID;

/**
 * The DRM data of a stream, one scheme data per DRM system.
 */
public final class DrmInitData {

    /** The data of one DRM system. */
    public static final class SchemeData {

        public final UUID uuid;
        public final String mimeType;
        public final byte[] data;

        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SchemeData)) {
                return false;
            }
            SchemeData other = (SchemeData) obj;
            return uuid.equals(other.uuid) && (mimeType == null ? other.mimeType == null
                    : mimeType.equals(other.mimeType)) && Arrays.equals(data, other.data);
        }

        @Override
        public int hashCode() {
            return 31 * uuid.hashCode() + Arrays.hashCode(data);
        }
    }

    private final SchemeData[] schemeDatas;

    public DrmInitData(SchemeData... schemeDatas) {
        // Kept as given; ExoPlayer's constructor copies and sorts the array and throws when two
        // scheme datas share one UUID.
        this.schemeDatas = schemeDatas;
    }

    /** The scheme data of the DRM system, or null. */
    public SchemeData get(UUID uuid) {
        for (SchemeData schemeData : schemeDatas) {
            if (schemeData.uuid.equals(uuid)) {
                return schemeData;
            }
        }
        return null;
    }
}
