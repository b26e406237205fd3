/*
 * Checks that ServerClock keeps the offset between the local clock and an SNTP server's clock only
 * while the app is in the foreground, and asks again on time and time-zone broadcasts. Before each
 * test, a daemon thread answers SNTP requests on loopback port 123, and reflection points
 * ServerClock's static ntpServer field at loopback. The test steers that responder through
 * volatile fields that it reads on each request: the offset it adds to its clock, the stratum it
 * reports and a count of requests. Closing the socket after each test ends the responder's loop.
 */
package com.symerex.client.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.new_sequencer.Device;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * Server clock (H7): while the app is in front, the offset to the time server's clock, kept by
 * SNTP and taken again when the device's clock is set. The time server is a small SNTP responder
 * on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class ServerClockTest {

    /**
     * NTP timestamps count seconds from 1900, while Java's millisecond clock counts from 1970;
     * this is the gap in seconds that write adds.
     */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private DatagramSocket mSocket;
    /**
     * Added to System.currentTimeMillis for each reply, so the server's clock runs this far ahead
     * of the local one (behind when negative); volatile because the test thread writes it and the
     * responder reads it.
     */
    private volatile long mOffsetMillis;
    /**
     * Sent in byte 1 of each reply; SNTP treats stratum 0 as unsynchronised, which the test uses
     * to see a reply rejected.
     */
    private volatile int mStratum = 2;
    /**
     * Only the responder thread increments this; the test compares snapshots of it to tell whether
     * the clock asked again.
     */
    private volatile int mRequests;
    private final Device mDevice = new Device();

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Before
    public void timeServer() throws Exception {
        mSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 123));
        Thread responder = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[48];
                // Closing the socket in closeTimeServer makes receive throw; the catch swallows
                // that, and this check then ends the thread.
                while (!mSocket.isClosed()) {
                    try {
                        // The 48-byte buffer is reused for every request, so the client's transmit
                        // timestamp is copied out of it before the next receive.
                        DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                        mSocket.receive(request);
                        mRequests++;
                        byte[] reply = new byte[48];
                        // Mode 4 (server) goes in the low three bits, version 3 in bits 3 to 5,
                        // and the leap indicator is 0: 4 | 24 = 28.
                        reply[0] = 4 | (3 << 3);
                        reply[1] = (byte) mStratum;
                        // Echoes the client's transmit timestamp (request bytes 40 to 47) as the
                        // originate timestamp (bytes 24 to 31), which an SNTP client uses to pair
                        // the reply with its request.
                        System.arraycopy(buffer, 40, reply, 24, 8);
                        // The receive (32) and transmit (40) timestamps are the same shifted
                        // instant, so the server appears to spend no time and the client's
                        // computed offset comes out near mOffsetMillis.
                        long now = System.currentTimeMillis() + mOffsetMillis;
                        write(reply, 32, now);
                        write(reply, 40, now);
                        mSocket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                    } catch (Exception e) {
                        // closed
                    }
                }
            }
        }, "sntp-responder");
        // Daemon, so a thread blocked in receive cannot keep the JVM alive.
        responder.setDaemon(true);
        responder.start();
        // The app asks its fixed public pool; here it asks the responder on this machine instead.
        Field server = ServerClock.class.getDeclaredField("ntpServer");
        server.setAccessible(true);
        ServerClock.getInstance();
        // Set with a null target because ntpServer is static; every later request of ServerClock
        // goes to this address.
        server.set(null, InetAddress.getLoopbackAddress().getHostAddress());
    }

    @After
    public void closeTimeServer() {
        mDevice.tearDown();
        mSocket.close();
    }

    private static void write(byte[] buffer, int offset, long millis) {
        // Example: millis 1500 gives seconds 1 + 2208988800 and fraction 500 * 2^32 / 1000 =
        // 0x80000000, which is half a second in NTP's 32-bit fraction.
        long seconds = millis / 1000 + OFFSET_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        // Each pass takes the low byte and then shifts right by eight bits, filling bytes 3 down
        // to 0, so each 32-bit half is written big-endian.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }

    /**
     * Server time minus local time in milliseconds, both read here, so the result is the offset
     * that the clock currently holds.
     */
    private static long offset() {
        return ServerClock.getInstance().getCurrentServerTimeMillis() - System.currentTimeMillis();
    }

    private static void awaitOffset(final long expected) throws Exception {
        Device.waitFor("server clock offset " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A tolerance of one second absorbs the time between the responder's reading of
                // the clock and this one.
                return Math.abs(offset() - expected) < 1000;
            }
        });
    }

    @Test
    public void clockFollowsTheTimeServerWhileTheAppIsInFront() throws Exception {
        // The app comes to the front: the clock starts and takes the time server's offset.
        mOffsetMillis = 3600000;
        Device.grantPermissions();
        mDevice.launch();
        mDevice.follow(MainActivity.class);
        Device.waitFor("the app in front", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppManager.isAppForegroundActive();
            }
        });
        // 3600000 ms puts the server one hour ahead; reaching it shows that a request went out
        // once the app came to the front.
        awaitOffset(3600000);

        // The device's clock is set: the clock asks the server at once instead of in two minutes.
        mOffsetMillis = -7200000;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        awaitOffset(-7200000);

        // A reply from an unsynchronised server (stratum 0) is not believed: the offset stays.
        final int asked = mRequests;
        mStratum = 0;
        mOffsetMillis = 0;
        // The time-zone broadcast is also expected to trigger a request; without one, awaitRequest
        // below would not return.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        awaitRequest(asked);
        // Gives the clock time to apply the stratum-0 reply; had that reply been accepted, the
        // offset would read about 0, not -7200000.
        Device.idle(300);
        assertEquals(-7200000, offset(), 1000);

        // In the background (Home) it asks no more, even when the clock is set.
        mStratum = 2;
        mDevice.home();
        int stopped = mRequests;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // 1.5 s of idling is far shorter than the two-minute interval, so any request here could
        // only have come from the broadcast.
        Device.idle(1500);
        assertEquals(stopped, mRequests);
        assertEquals(-7200000, offset(), 1000);

        // Back in front, it asks again at once.
        mDevice.bringBack();
        // Waits for a request made after the snapshot taken at Home; with stratum 2 and offset 0
        // now in place, the offset then moves to 0.
        awaitRequest(stopped);
        awaitOffset(0);
    }

    private void awaitRequest(final int asked) throws Exception {
        Device.waitFor("the time server asked again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mRequests > asked;
            }
        });
    }
}
