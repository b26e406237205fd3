/*
 * Receives a session task's result, or null on failure, once the task completes.
 */
package com.symerex.client.connect.core.media.maitai;

public interface MaiTaiSessionAsyncTaskListener<T> {
    void onMaiTaiAsyncCompleted(T result);
}
