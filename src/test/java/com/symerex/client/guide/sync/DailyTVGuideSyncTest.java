/*
 * Drives the daily guide sync end to end against a stub backend. First a menu sign-in must
 * schedule an alarm for the next 4 o'clock, and firing that alarm must register a one-day periodic
 * sync for the account. Next the test binds the app's sync-adapter service the way the sync
 * manager does and runs a sync, which must fill GuideDataSource with channels and current programs
 * fetched from programs.json. A second sync on the same day must send no request and must ask to
 * be delayed until shortly after the next midnight. The backend is shared by the whole class, and
 * its request log is captured to check which calls reach it.
 */
package com.symerex.client.guide.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.symerex.client.connect.Screens;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.login.SignInHost;
import com.symerex.client.connect.core.shop.AppSession;
import com.symerex.client.guide.db.GuideDataSource;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;
import com.symerex.stub.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The daily TV-guide sync (H1): the alarm that a sign-in from the menu sets to set up the daily
 * periodic sync, and the sync adapter as the sync manager runs it through its service, filling the
 * guide database once a day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class DailyTVGuideSyncTest {

    // Both ContentResolver queries and startSync use this authority, so it has to match the one
    // the app's sync is registered under.
    private static final String AUTHORITY = "com.symerex.client.connect.core.epg.provider";
    // This is the broadcast action carried by the alarm's PendingIntent; it singles out the sync
    // alarm among all scheduled alarms.
    private static final String SETUP_DAILY_SYNC = "com.symerex.client.util.receiver.SETUP_DAILY_SYNC";
    private static StubServer sServer;

    @BeforeClass
    public static void backend() throws Exception {
        // The stub backend starts once for the class and is kept in sServer so its request log can
        // be redirected.
        sServer = AppSession.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        // The log is detached before the backend stops, so the test's stream is no longer written
        // to.
        sServer.setLog(null);
        AppHost.stopBackend();
    }

    @Test
    public void signInSetsUpADailySyncThatFillsTheGuideOncePerDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started off the carrier's network, then signed in from the menu on it.
        AppSession session = new AppSession(null);
        Activity main = session.launch();
        SignInHost.device("5550100051");
        AppSession.tap(main.findViewById(com.symerex.client.connect.mobile.R.id.sign_in_button));
        Activity login = AppSession.follow();
        if (Login.isFacebookSupported(login)) {
            AppSession.tap(login.findViewById(com.symerex.client.connect.mobile.R.id.carrier_sign_in_btn));
        }

        // The sign-in sets an alarm at 4 o'clock that sets up the daily sync when it goes off.
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A one-element array lets the anonymous Callable hand the found alarm back; if several
        // alarms match, the last one wins.
        final ShadowAlarmManager.ScheduledAlarm[] set = new ShadowAlarmManager.ScheduledAlarm[1];
        AppSession.waitFor("the sync alarm", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    if (SETUP_DAILY_SYNC.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                        set[0] = alarm;
                    }
                }
                return set[0] != null;
            }
        });
        Account account = SignInHost.account();
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(set[0].getTriggerAtMs());
        // The trigger hour is read in the local time zone. Together with the next check that it
        // lies in the future, this shows the alarm targets the next 4 o'clock.
        assertEquals(4, due.get(Calendar.HOUR_OF_DAY));
        assertTrue(set[0].getTriggerAtMs() > System.currentTimeMillis());
        // Automatic sync is already on right after sign-in, before the alarm has fired.
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        // Sending the PendingIntent by hand delivers the SETUP_DAILY_SYNC broadcast. The idle that
        // follows lets its receiver run before the periodic syncs are read.
        set[0].operation.send();
        Screens.idle(200);
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, AUTHORITY);
        assertEquals(1, syncs.size());
        // The period is in seconds: 24 * 3600 = 86400, one day.
        assertEquals(24 * 3600, syncs.get(0).period);

        // The sync manager binds the service and starts a sync.
        ByteArrayOutputStream requests = new ByteArrayOutputStream();
        // The PrintStream auto-flushes, so each logged request shows up in requests.toString() at
        // once.
        sServer.setLog(new PrintStream(requests, true));
        ISyncAdapter adapter = bindSyncAdapter();
        SyncResult first = sync(adapter, account);
        assertFalse(first.toDebugString(), first.hasError());
        // A positive entry count shows the first sync actually stored data.
        assertTrue(first.stats.numEntries > 0);
        List<ChannelData> channels = new GuideDataSource(app).getChannels();
        assertFalse(channels.isEmpty());
        List<String> ids = new ArrayList<String>();
        for (ChannelData channel : channels) {
            ids.add(channel.id);
        }
        // Program times are in seconds. The one-minute window from now to now + 60 must overlap at
        // least one program on the synced channels, so the sync fetched current programs.
        long now = System.currentTimeMillis() / 1000;
        assertFalse(new GuideDataSource(app).getProgramData(ids, now, now + 60).isEmpty());
        assertTrue(requests.toString().contains("/programs.json"));

        // The same day again: no request, the next try after midnight (within six hours of it).
        requests.reset();
        // On the same day the request log must stay empty, so the adapter skips the download
        // entirely.
        SyncResult second = sync(adapter, account);
        assertEquals("", requests.toString());
        // delayUntil is in seconds. The bounds allow 5 seconds before the next local midnight and
        // up to six hours after it.
        long midnight = startOfTomorrow().getTimeInMillis() / 1000;
        assertTrue(second.delayUntil >= midnight - 5);
        assertTrue(second.delayUntil <= midnight + 6 * 3600);
    }

    // Sets today to 00:00:00.000 and adds one day; at 15:20 on any day this gives the coming
    // midnight. Calendar.add rolls months and years over as needed.
    private static Calendar startOfTomorrow() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    /** Binds the app's service for the sync-adapter action, as the sync manager does. */
    @SuppressWarnings("unchecked")
    private static ISyncAdapter bindSyncAdapter() throws Exception {
        // Limiting the sync-adapter action to the app's package makes resolveService find the
        // app's own service, as declared in its manifest.
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertNotNull(info);
        // The service class comes from the resolved manifest entry, which is why the cast is
        // unchecked.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        // Robolectric creates the service and onBind returns the binder the sync manager would
        // receive; asInterface wraps it as an ISyncAdapter.
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        return ISyncAdapter.Stub.asInterface(binder);
    }

    private static SyncResult sync(ISyncAdapter adapter, Account account) throws Exception {
        // onFinished fills this holder; startSync returns before the result exists.
        final SyncResult[] result = new SyncResult[1];
        // The sync manager calls from the system's process; the adapter ignores any other caller.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The sync runs with an empty Bundle, so no extras ask it to force or skip anything.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
            }
        }, AUTHORITY, account, new Bundle());
        // The calling uid is reset once startSync returns, so later binder calls in the test no
        // longer appear to come from the system.
        ShadowBinder.reset();
        // Waits up to 30000 ms for onFinished, because the sync finishes after startSync has
        // returned.
        Screens.waitFor("sync finished", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }
}
