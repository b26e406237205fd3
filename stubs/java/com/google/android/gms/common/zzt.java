// Stand-in for an internal class of Play services basement 11 that the in-tree
// com.google.android.gms.common.util.zzz calls and 16.0.1 no longer has: signature check whose
// work is 16.0.1's public GoogleSignatureVerifier.isGooglePublicSignedPackage.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;

public class zzt {
    private final GoogleSignatureVerifier mVerifier;

    private zzt(Context context) {
        mVerifier = GoogleSignatureVerifier.getInstance(context);
    }

    public static zzt zzcj(Context context) {
        return new zzt(context);
    }

    /**
     * Whether the package is signed with a Google public signature.
     */
    public boolean zza(PackageInfo packageInfo) {
        return mVerifier.isGooglePublicSignedPackage(packageInfo);
    }
}
