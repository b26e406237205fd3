package com.symerex.client.connect.core.ui;

/**
 * Listener interface for folding events.
 */
public interface OnFoldListener {

    /**
     * Indicates fold is about to begin.
     */
    void onStartFold();

    /**
     * Indicates fold is over.
     */
    void onEndFold();

}
