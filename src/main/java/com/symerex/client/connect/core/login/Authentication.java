package com.symerex.client.connect.core.login;

import android.content.Context;

/**
 * Adds nothing to BaseMobiAuthentication beyond its public constructor.
 */
public class Authentication extends BaseMobiAuthentication {
    /**
     * Constructor for Authentication class.
     *
     * @param context : android context
     */
    public Authentication(Context context) {
        super(context);
    }
}
