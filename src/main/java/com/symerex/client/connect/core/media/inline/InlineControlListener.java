/*
 * Callback fired when the user taps the inline playback area.
 */
package com.symerex.client.connect.core.media.inline;

public interface InlineControlListener {
    void onInlinePlayerSelected();
}
