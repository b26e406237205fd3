/*
 * Stand-in for Google Play services Cast (play-services-cast): the media route category of a
 * receiver application.
 */
package com.google.android.gms.cast;

/**
 * Route categories for Cast receiver applications.
 */
public final class CastMediaControlIntent {

    /** The category of the routes to Cast devices, which run any receiver application. */
    static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    /**
     * The control category of the routes that can run the given receiver application.
     */
    public static String categoryForCast(String applicationId) throws IllegalArgumentException {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new IllegalArgumentException("applicationId cannot be null or empty");
        }
        return CATEGORY_CAST + "/" + applicationId;
    }
}
