/*
 * Delivers push messages the way the system would: it resolves the app's manifest service for a
 * messaging action and runs that service with Robolectric. It then reads what the shadow
 * notification manager holds. Two notification messages and one data-only message are sent in
 * turn. The test expects a single notification with the latest text, the app's title string and
 * channel id, the auto-cancel flag, and a tap intent to MainActivity with the Featured extra and
 * CLEAR_TOP. No backend or host is used.
 */
package com.symerex.client.connect.mobile.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages as the push services deliver them to the app's manifest components: a Firebase
 * notification is shown and opens the home screen's Featured tab; a GCM broadcast is taken only
 * from Localytics.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /** Starts the app's service for the action with the message's extras, as the push service does. */
    private static void deliver(String action, Bundle extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package limits resolution to this app's own manifest services.
        Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtras(extras);
        // resolveService returns null when no manifest service handles the action, so the next
        // line would then throw.
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        intent.setClassName(app, info.serviceInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        // Creates the service and runs onStartCommand once, with flags 0 and start id 1, carrying
        // the intent.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /**
     * Builds a message whose notification bundle holds only a body, the form a notification
     * message arrives in.
     */
    private static Bundle firebaseNotification(String body) {
        Bundle notification = new Bundle();
        notification.putString("body", body);
        Bundle extras = new Bundle();
        extras.putString("from", "123456789");
        extras.putBundle("notification", notification);
        return extras;
    }

    @Test
    public void firebaseNotificationShownAndOpensFeatured() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver("com.google.firebase.MESSAGING_EVENT", firebaseNotification("Hi"));
        deliver("com.google.firebase.MESSAGING_EVENT", firebaseNotification("New episodes tonight"));
        Bundle data = new Bundle();
        data.putString("from", "123456789");
        // A message with no notification bundle is data-only, so it must not add a notification.
        data.putString("offer", "o-plus");
        deliver("com.google.firebase.MESSAGING_EVENT", data);

        // One notification, the latest: data-only messages show none.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getNotification(0);
        // The title comes from the app's string resource, not from the message.
        assertEquals(app.getString(R.string.gcm_trial_notification_header), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New episodes tonight", shown.extras.getString(Notification.EXTRA_TEXT));
        // The channel id is built from the app name: channel_ followed by that name.
        assertEquals("channel_" + app.getString(R.string.app_name), shown.getChannelId());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // A tap opens the home screen on its Featured tab.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("goto_featured", false));
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
