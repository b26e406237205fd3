package com.symerex.client.util;

/**
 * Wrapper for Android resources
 */
public final class R {
    public static final class string {
        public static final int app_name = 2131231365;
    }
}
