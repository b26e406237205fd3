/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.extractor.mp4;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Reads PSSH boxes: size, "pssh", version, flags, system id, the key ids of a version 1 box,
 * then the data size and the system-specific data.
 */
public final class PsshAtomUtil {

    private static final int TYPE_PSSH = 0x70737368;

    private PsshAtomUtil() {
    }

    /** The box's data when it is a PSSH box of the given system, else null. */
    public static byte[] parseSchemeSpecificData(byte[] atom, UUID uuid) {
        ByteBuffer box = ByteBuffer.wrap(atom);
        try {
            if (box.getInt() != atom.length || box.getInt() != TYPE_PSSH) {
                return null;
            }
            int version = box.get() & 0xFF;
            box.position(box.position() + 3);
            UUID systemId = new UUID(box.getLong(), box.getLong());
            if (version == 1) {
                box.position(box.position() + 16 * box.getInt());
            } else if (version != 0) {
                return null;
            }
            byte[] data = new byte[box.getInt()];
            box.get(data);
            return uuid.equals(systemId) ? data : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
