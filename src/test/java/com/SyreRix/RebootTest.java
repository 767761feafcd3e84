/*
 * Covers the reboot screen's setting fields, which store typed values in preferences at once, and
 * the countdown that ends in an ACTION_REBOOT broadcast. It also covers the stop and clean buttons
 * and the boot broadcast that raises the count only after a test reboot. The application's shadow
 * records every broadcast, so rebootSent can look for the reboot one afterwards.
 */
package com.SyreRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The reboot loop: its settings, countdown, reboot broadcast, and the count kept at boot. */
public class RebootTest extends BoardTest {
    /**
     * Robolectric's application for this test; its shadow records broadcasts and started
     * activities.
     */
    final Application app = RuntimeEnvironment.getApplication();

    boolean rebootSent() {
        // Scans every broadcast sent so far, so a reboot sent at any point counts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_REBOOT.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startCountsDownAndRebootsWithTheTypedSettings() {
        RebootTestActivity screen = open(RebootTestActivity.class);
        ((EditText) screen.findViewById(R.id.ExpectCount)).setText("0");
        ((EditText) screen.findViewById(R.id.RebootInterval)).setText("0");
        // Typing 0 stores the defaults 9999999 and 3 rather than 0.
        assertEquals(9999999, prefs().getInt("reboot_expectCnt", 0));
        assertEquals(3, prefs().getInt("reboot_interval", 0));
        ((EditText) screen.findViewById(R.id.ExpectCount)).setText("5");
        ((EditText) screen.findViewById(R.id.RebootInterval)).setText("2");
        // A typed 5 is stored as it is.
        assertEquals(5, prefs().getInt("reboot_expectCnt", 0));

        screen.findViewById(R.id.rebootBtn).performClick();
        assertEquals(app.getString(R.string.StopReboot), ((Button) screen.findViewById(R.id.rebootBtn)).getText());
        // The countdown starts from the typed 2 s.
        assertEquals("2s", text(screen, R.id.CountDownText));
        idle(1999);
        assertFalse(rebootSent());
        // The broadcast comes at exactly 2000 ms, and not one millisecond earlier.
        idle(1);
        assertTrue(rebootSent());
        // This flag is what the boot broadcast later looks for.
        assertTrue(prefs().getBoolean("returnToThisActivity", false));
    }

    @Test
    public void numbersPastTheIntRangeKeepTheSettingsAndLongIntervalsWait() {
        RebootTestActivity screen = open(RebootTestActivity.class);
        ((EditText) screen.findViewById(R.id.ExpectCount)).setText("5");
        ((EditText) screen.findViewById(R.id.ExpectCount)).setText("12345678901");
        ((EditText) screen.findViewById(R.id.RebootInterval)).setText("12345678901");
        // A number beyond int range is not stored, which leaves the earlier 5 and no interval at
        // all.
        assertEquals(5, prefs().getInt("reboot_expectCnt", 0));
        assertFalse(prefs().contains("reboot_interval"));

        ((EditText) screen.findViewById(R.id.RebootInterval)).setText("3000000");
        screen.findViewById(R.id.rebootBtn).performClick();
        // With a 3000000 s interval, 10 s pass without a reboot.
        idle(10000);
        assertFalse(rebootSent());
    }

    @Test
    public void stopEndsTheLoopAndCleanResetsTheCount() {
        prefs().edit().putInt("reboot_cnt", 4).commit();
        RebootTestActivity screen = open(RebootTestActivity.class);
        assertEquals("4", text(screen, R.id.rebootCnt));
        screen.findViewById(R.id.rebootBtn).performClick();
        // The second click stops the loop the first one started.
        screen.findViewById(R.id.rebootBtn).performClick();
        assertFalse(RebootTestActivity.canReboot(app));
        assertEquals(app.getString(R.string.RebootTest), ((Button) screen.findViewById(R.id.rebootBtn)).getText());
        // Once stopped, the countdown sends nothing.
        idle(10000);
        assertFalse(rebootSent());

        screen.onCleanBtnClick(null);
        // Clean shows 0 and removes the stored key rather than storing 0.
        assertEquals("0", text(screen, R.id.rebootCnt));
        assertFalse(prefs().contains("reboot_cnt"));
    }

    @Test
    public void bootCountsOnlyATestRebootAndStartsDeviceTest() {
        // Without returnToThisActivity, boot leaves the count alone and starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // idle(0) runs the receiver's work queued on the main looper.
        idle(0);
        assertEquals(0, prefs().getInt("reboot_cnt", 0));
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs().edit().putBoolean("returnToThisActivity", true).putInt("reboot_cnt", 2).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        // With the flag set, the count goes from 2 to 3, the flag is removed and DeviceTest
        // starts.
        assertEquals(3, prefs().getInt("reboot_cnt", 0));
        assertFalse(prefs().contains("returnToThisActivity"));
        assertEquals(DeviceTest.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loopGoesOnAfterBootUntilTheExpectedCount() {
        // A count of 2, below the expected 3, keeps the loop going when the screen opens.
        prefs().edit().putBoolean("reboot", true).putInt("reboot_cnt", 2).putInt("reboot_expectCnt", 3).commit();
        open(RebootTestActivity.class);
        assertTrue(RebootTestActivity.canReboot(app));
        prefs().edit().putInt("reboot_cnt", 3).commit();
        // Once the count reaches 3, opening the screen ends the loop and the button shows its
        // start text again.
        RebootTestActivity screen = open(RebootTestActivity.class);
        assertFalse(RebootTestActivity.canReboot(app));
        assertEquals(app.getString(R.string.RebootTest), ((Button) screen.findViewById(R.id.rebootBtn)).getText());
    }
}
