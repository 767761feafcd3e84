/*
 * Runs the Ethernet and 4G screens against this machine. Each test starts with ping_host set to
 * the local address, so only an interface that reaches it passes. The 4G tests set the IMSI
 * through the TelephonyManager shadow and make ttyUSB port files.
 */
package com.SyreRix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Ethernet pings ping_host, pointed at this machine; the 4G module needs an IMSI and its ports. */
public class NetworkTest extends BoardTest {

    /** Ethernet through the loopback interface, which answers here, as Ethernet2 sets eth1. */
    public static class LoopbackEthernetTestActivity extends EthernetTestActivity {
        @Override
        protected void preData() {
            // preData runs before the ping in onCreate, so this subclass pings through loopback.
            mAssignIfaceName = "lo";
        }
    }

    /**
     * Runs before each test, so every screen reads the same host.
     */
    @Before
    public void pingThisMachine() {
        prefs().edit()
                .putString("ping_host", "127.0.0.1").commit();
    }

    @Test
    public void ethernetPingThatAnswersPasses() {
        Activity screen = open(LoopbackEthernetTestActivity.class);
        // Loopback answers, so the ping output holds ttl and the success text shows.
        assertEquals("lo ping test success", text(screen, R.id.eth0String));
        idle(1500);
        assertFinished(screen, Activity.RESULT_OK);
    }

    @Test
    public void ethernetPingWithoutAnswerFails() {
        // Three screens ping through eth0 or eth1, which the test expects to get no answer. Each
        // writes to its own eth0String view.
        Activity[] screens = { open(EthernetTestActivity.class), open(Ethernet2TestActivity.class),
                open(EthernetAmlogicTestActivity.class) };
        assertEquals("eth0 ping test fail", text(screens[0], R.id.eth0String));
        assertEquals("eth1 ping test fail", text(screens[1], R.id.eth0String));
        assertEquals("eth0 ping test fail", text(screens[2], R.id.eth0String));
        // One idle covers all three 1.5 s timers.
        idle(1500);
        for (Activity screen : screens) {
            assertFinished(screen, Activity.RESULT_FIRST_USER);
        }
    }

    @Test
    public void mobileNetPassesWithImsiAndTwoPorts() throws Exception {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        // Two port files together with an IMSI give a pass after 2 s.
        board("/dev/ttyUSB0", "");
        board("/dev/ttyUSB1", "");
        Activity screen = open(MobileNetTestActivity.class);
        assertEquals("IMSI:460001234567890", text(screen, R.id.simView));
        assertEquals("4G Module check OK", text(screen, R.id.moduleView));
        idle(2000);
        assertFinished(screen, Activity.RESULT_OK);
    }

    @Test
    public void mobileNetFailsWithoutImsiOrWithOnePort() throws Exception {
        // With no IMSI and only one port, both checks fail and the screen ends with Fail after 2
        // s.
        board("/dev/ttyUSB0", "");
        Activity screen = open(MobileNetTestActivity.class);
        assertEquals("Cann't get IMSI!", text(screen, R.id.simView));
        assertEquals("4G Module check fail", text(screen, R.id.moduleView));
        idle(2000);
        assertFinished(screen, Activity.RESULT_FIRST_USER);
    }
}
