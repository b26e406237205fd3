/*
 * Checks whether a uid is Google Play services with an accepted signature: zze first asks zzb
 * whether the uid owns the services package, then loads that package's signing info and passes it
 * to a signature check.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.internal.zzbih;

public final class zzz {
    /**
     * Returns whatever the per-context helper from zzbih.zzdd reports for this uid and package
     * name pair.
     */
    @TargetApi(19)
    public static boolean zzb(Context context, int uid, String packageName) {
        return zzbih.zzdd(context).zzf(uid, packageName);
    }

    // True when the uid belongs to Google Play services and its signature is accepted.
    public static boolean zze(Context context, int uid) {
        boolean verified = false;
        if (zzb(context, uid, "com.google.android.gms")) {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                // Flag 64 is PackageManager.GET_SIGNATURES, so the info carries the signatures the
                // final check needs; if the package cannot be found, false is returned.
                packageInfo = packageManager.getPackageInfo("com.google.android.gms", 64);
            } catch (PackageManager.NameNotFoundException ex) {
                if (Log.isLoggable("UidVerifier", 3)) {
                    return verified;
                }
                return verified;
            }
            verified = com.google.android.gms.common.zzt.zzcj(context).zza(packageInfo);
        }
        return verified;
    }
}
