/*
 * Runs the app from the command line as one Robolectric test and prints what a user would see. It
 * starts DeviceTest, clicks the row that matches the open property, and builds the screen from the
 * Intent DeviceTest started. It then alternates real sleeps with main looper time until the screen
 * finishes, goes quiet or 15 s pass. The printout walks the screen's view tree. A finished
 * screen's result goes back through receiveResult, so the reprinted rows show Pass or Fail.
 */
package com.SyreRix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: Android's part under Robolectric, on the board stand-in (stubs/board).
 * Builds DeviceTest and prints its rows. With -Dopen=NAME it taps that row, runs the screen that
 * DeviceTest starts for as long as its timers do, prints the texts and options on it and the latest toast, and
 * when the screen finished hands its result back to DeviceTest and prints the rows again. A view's
 * background tint, where one is set, follows its text.
 * Run: mvn -q test -Dtest=Launcher [-Dopen=NAME]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The Ethernet screens ping the network host of the board stand-in's ports.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ping_host", "192.0.2.1").commit();
        DeviceTest deviceTest = Robolectric.buildActivity(DeviceTest.class).setup().get();
        printRows(deviceTest);
        // Without the property, only the list prints.
        String open = System.getProperty("open");
        if (open == null) {
            return;
        }
        ListView list = deviceTest.getListView();
        for (int i = 0; i < DeviceTest.TESTS.length; i++) {
            // Matching ignores case, so -Dopen=usbhost selects the row UsbHost.
            if (DeviceTest.testName(DeviceTest.TESTS[i]).equalsIgnoreCase(open)) {
                list.performItemClick(null, i, i);
            }
        }
        // Null when no row matched, since nothing was started.
        ShadowActivity.IntentForResult started = shadowOf(deviceTest).getNextStartedActivityForResult();
        if (started == null) {
            System.out.println("no screen named " + open);
            return;
        }
        // The class is read from the started Intent, so the screen runs with exactly the Intent
        // and extras DeviceTest sent.
        Activity screen = Robolectric.buildActivity(
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
                started.intent).setup().get();
        // The screens' timers run on the main looper, their su shells and threads in real time.
        for (int step = 0; step < 150 && !screen.isFinishing(); step++) {
            // Each step sleeps 100 ms of real time, then runs 100 ms of timers, so 150 steps cap
            // the run at 15 s of each.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // After the first 2 s, a zero next-task time from the looper ends the run early; it is
            // taken to mean no timer is left to wait for.
            if (step > 20 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO)) {
                break;
            }
        }
        System.out.println("--- " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Only a finished screen has a result to hand back; a screen still running leaves the rows
        // as they were.
        if (screen.isFinishing()) {
            shadowOf(deviceTest).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                    shadowOf(screen).getResultIntent());
            printRows(deviceTest);
        }
    }

    static void printRows(DeviceTest deviceTest) {
        System.out.println("--- DeviceTest");
        for (int i = 0; i < deviceTest.getListAdapter().getCount(); i++) {
            System.out.println(deviceTest.getListAdapter().getItem(i));
        }
    }

    static void printTexts(View view) {
        // Buttons and edit fields are TextViews too, so their texts print. A tint prints as
        // AARRGGBB hex, so green shows as #FF00FF00.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText() + (view.getBackgroundTintList() == null ? ""
                    : String.format("    tint #%08X", view.getBackgroundTintList().getDefaultColor())));
        }
        if (view instanceof Spinner) {
            for (int i = 0; i < ((Spinner) view).getCount(); i++) {
                System.out.println("  option: " + ((Spinner) view).getItemAtPosition(i));
            }
        }
        // Recurses depth first, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
