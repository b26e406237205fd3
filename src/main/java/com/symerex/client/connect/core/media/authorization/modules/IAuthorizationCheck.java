/*
 * Contract for one playback authorization check: checkValidation emits whether the condition
 * holds, hasResolution says whether startResolution may be tried to fix a failure, and getType
 * returns the numeric code that a PlaybackException carries.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.Observable;

public interface IAuthorizationCheck {
    int LOGIN = 1,
        PURCHASE = 2,
        LOCATION = 3,
        DRM_RIGHTS = 4,
        SUPPORTED_MEDIA_CLASSES = 5,
        SUPPORTED_APP_VERSION = 6,
        BLACKOUT = 7,
        MEDIA_LIBRARY = 8,
        NETWORK = 9,
        SUPPORTED_OS_VERSION_VEVO = 10,

        MULTISCREEN_VEVO = 11,
        MULTISCREEN_DM = 12,
        VENDING_UPDATE = 13;


    /**
     * The source-only IntDef lets lint limit getType to the thirteen listed codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {LOGIN, PURCHASE, LOCATION, DRM_RIGHTS, SUPPORTED_MEDIA_CLASSES, SUPPORTED_APP_VERSION,
            BLACKOUT, MEDIA_LIBRARY, NETWORK, SUPPORTED_OS_VERSION_VEVO, MULTISCREEN_VEVO, MULTISCREEN_DM, VENDING_UPDATE})
    @interface TYPE {
    }

    @TYPE
    int getType();

    Observable<Boolean> startResolution();

    boolean hasResolution();

    Observable<Boolean> checkValidation();
}
