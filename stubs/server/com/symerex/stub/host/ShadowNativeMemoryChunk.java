/*
 * Part of the start's host (not the app): Fresco 1.3.0 keeps the bytes of every image it fetches
 * in native memory, through its own native library, which a device loads from the app's APK and
 * this JVM can't. This shadow does that library's part for NativeMemoryChunk on the Java heap: a
 * chunk is a byte array at an address of its own, where the chunk's reads, writes and copies land.
 */
package com.symerex.stub.host;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each chunk as a zeroed heap array in a static map, where the library uses native memory:
 * an allocation gets the next multiple of 2^32 as its address, and an address inside a chunk is
 * that base plus an offset.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {

    /** Chunks lie this far apart, so that an address inside a chunk names its chunk. */
    private static final long SPAN = 1L << 32;
    private static final Map<Long, byte[]> sChunks = new HashMap<Long, byte[]>();
    private static long sNext = SPAN;

    /** Loads no native library: the methods below are the library's part. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = sNext;
        sNext += SPAN;
        sChunks.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        sChunks.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] bytes, int offset, int count) {
        System.arraycopy(chunk(address), index(address), bytes, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] bytes, int offset, int count) {
        System.arraycopy(bytes, offset, chunk(address), index(address), count);
    }

    @Implementation
    protected static void nativeMemcpy(long destination, long source, int count) {
        System.arraycopy(chunk(source), index(source), chunk(destination), index(destination), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        return chunk(address)[index(address)];
    }

    private static synchronized byte[] chunk(long address) {
        return sChunks.get(address - address % SPAN);
    }

    private static int index(long address) {
        return (int) (address % SPAN);
    }
}
