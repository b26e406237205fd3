/*
 * The start's host (not the app): Fresco keeps the bytes it downloads in native memory chunks,
 * whose library (libimagepipeline) a device has and this JVM lacks, so the image pipeline stalled
 * at its first download. This shadow keeps each chunk in a Java array at an address of its own.
 * Use: @Config(shadows = ShadowNativeMemoryChunk.class).
 */
package com.symerex.stub.host;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {

    /** The chunks by their first address; addresses within a chunk are its address plus an offset. */
    private static final TreeMap<Long, byte[]> sChunks = new TreeMap<Long, byte[]>();
    private static long sNextAddress = 0x10000;

    /** Nothing to load: the native library is not used. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = sNextAddress;
        sNextAddress += size + 64;
        sChunks.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        sChunks.remove(address);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = sChunks.floorEntry(address);
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = sChunks.floorEntry(address);
        System.arraycopy(array, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long destination, long source, int count) {
        byte[] bytes = new byte[count];
        nativeCopyToByteArray(source, bytes, 0, count);
        nativeCopyFromByteArray(destination, bytes, 0, count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = sChunks.floorEntry(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }
}
