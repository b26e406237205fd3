package com.symerex.client.connect.core.util;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.ControllerListener;

/**
 * Simple controller listener for Fresco image controller - ignores intermediate, failure and release events,
 * subclasses handle submit and final image events.
 */
public abstract class SimpleFrescoControllerListener implements ControllerListener {

    /**
     * Declared final so subclasses cannot react to intermediate, failure or release events; these
     * stay no-ops.
     */
    @Override
    public final void onIntermediateImageSet(String id, Object imageInfo) {

    }

    @Override
    public final void onIntermediateImageFailed(String id, Throwable throwable) {

    }

    @Override
    public final void onFailure(String id, Throwable throwable) {

    }

    @Override
    public final void onRelease(String id) {

    }

    /**
     * Subclasses must handle the final image and submit events.
     */
    @Override
    public abstract void onFinalImageSet(String id, Object imageInfo, Animatable animatable);

    @Override
    public abstract void onSubmit(String id, Object callerContext);
}
