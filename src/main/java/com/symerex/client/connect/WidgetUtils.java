/*
 * Both helpers follow the same path: copy the incoming intent, ask the package manager which
 * components answer it, and aim the copy at the first one that belongs to the calling app. Only
 * the lookup differs: services in one, manifest broadcast receivers in the other. The caller's
 * intent is left as passed, and the class holds no state, so the calls may come in any order.
 */
package com.symerex.client.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

/**
 * Turns the widget's implicit intents into explicit ones, as newer Android versions require for
 * services and for broadcasts to manifest receivers. The target is the app's own component that
 * handles the intent's action.
 */
public class WidgetUtils {

    private WidgetUtils() {
    }

    /**
     * @return a copy of the intent aimed at the app's service that handles it; when the app has
     * none, the copy is only limited to the app's package
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        Intent explicitIntent = new Intent(implicitIntent);
        // Flags 0 adds no extra match filtering, so the list may also hold other apps' services,
        // which the loop skips.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (services != null) {
            for (ResolveInfo info : services) {
                ServiceInfo serviceInfo = info.serviceInfo;
                // Example: if another app's service and this app's service both match, the other
                // one is passed over and this app's one becomes the component, even when it is
                // listed second.
                if (serviceInfo != null && context.getPackageName().equals(serviceInfo.packageName)) {
                    explicitIntent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
                    return explicitIntent;
                }
            }
        }
        // Reached when nothing in the app matches or the list is null; the copy keeps its action
        // and is limited to the app's package, so it cannot reach other apps.
        explicitIntent.setPackage(context.getPackageName());
        return explicitIntent;
    }

    /**
     * @return a copy of the broadcast intent aimed at the app's receiver that handles it; when the
     * app has none, the copy is only limited to the app's package
     */
    public static Intent createExplicitBroadcastIntent(Context context, Intent implicitIntent) {
        Intent explicitIntent = new Intent(implicitIntent);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(implicitIntent, 0);
        if (receivers != null) {
            for (ResolveInfo info : receivers) {
                ActivityInfo receiverInfo = info.activityInfo;
                if (receiverInfo != null && context.getPackageName().equals(receiverInfo.packageName)) {
                    explicitIntent.setComponent(new ComponentName(receiverInfo.packageName, receiverInfo.name));
                    return explicitIntent;
                }
            }
        }
        explicitIntent.setPackage(context.getPackageName());
        return explicitIntent;
    }
}
