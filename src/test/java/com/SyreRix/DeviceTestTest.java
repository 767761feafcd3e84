/*
 * Drives DeviceTest as a user would: tap a row, build the started screen from the same Intent,
 * hand its result back, and read the row. A second test checks that a running reboot loop opens
 * the reboot screen at once.
 */
package com.SyreRix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class DeviceTestTest extends BoardTest {

    @Test
    public void rowOpensItsScreenAndShowsItsResult() {
        DeviceTest deviceTest = Robolectric.buildActivity(DeviceTest.class).setup().get();
        // One row per entry of DeviceTest.TESTS.
        assertEquals(17, deviceTest.getListAdapter().getCount());
        assertEquals("CameraAmlogic", deviceTest.getListAdapter().getItem(2));

        for (int button : new int[] { R.id.btn_Pass, R.id.btn_Fail }) {
            // The click goes through onListItemClick, so the request code is 2 and the result
            // rewrites row 2.
            deviceTest.getListView().performItemClick(null, 2, 2);
            IntentForResult started = shadowOf(deviceTest).getNextStartedActivityForResult();
            Activity screen = Robolectric.buildActivity(CameraAmlogicTestActivity.class, started.intent)
                    .setup().get();
            screen.findViewById(button).performClick();
            // receiveResult matches the started Intent to its request code and calls
            // onActivityResult.
            shadowOf(deviceTest).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
            // The second round overwrites the first, so the row shows only the latest result.
            assertEquals(button == R.id.btn_Pass ? "CameraAmlogic    Pass" : "CameraAmlogic    Fail",
                    deviceTest.getListAdapter().getItem(2));
        }
    }

    @Test
    public void runningRebootLoopOpensRebootTest() {
        // With the reboot flag set and no count stored, canReboot holds and onCreate starts the
        // reboot screen.
        prefs().edit()
                .putBoolean("reboot", true).commit();
        DeviceTest deviceTest = Robolectric.buildActivity(DeviceTest.class).setup().get();
        assertEquals(RebootTestActivity.class.getName(),
                shadowOf(deviceTest).getNextStartedActivity().getComponent().getClassName());
    }
}
