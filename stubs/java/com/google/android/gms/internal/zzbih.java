// Stand-in for an internal class of Play services basement 11 that the in-tree
// com.google.android.gms.common.util.zzz calls and 16.0.1 no longer has: hands out the
// package-manager wrapper of a context.
package com.google.android.gms.internal;

import android.content.Context;

public class zzbih {

    public static zzbig zzdd(Context context) {
        return new zzbig(context);
    }
}
