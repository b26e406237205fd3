/*
 * Keeps DefaultServicesFilter's behaviour unchanged, only passing the context through.
 */
package com.symerex.client.connect.core.shop;

import android.content.Context;

public class ServicesFilter extends DefaultServicesFilter {
    public ServicesFilter(Context context) {
        super(context);
    }
}
