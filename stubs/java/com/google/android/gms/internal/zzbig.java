// Stand-in for an internal class of Play services basement 11 that the in-tree
// com.google.android.gms.common.util.zzz calls and 16.0.1 no longer has: package-manager wrapper
// whose check is 16.0.1's public UidVerifier.uidHasPackageName.
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.common.util.UidVerifier;

public class zzbig {
    private final Context mContext;

    zzbig(Context context) {
        mContext = context;
    }

    /**
     * Whether the package belongs to the uid.
     */
    public boolean zzf(int uid, String packageName) {
        return UidVerifier.uidHasPackageName(mContext, uid, packageName);
    }
}
