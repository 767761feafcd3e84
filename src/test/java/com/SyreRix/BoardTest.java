/*
 * Base for the screen tests. Each test builds the files and folders it needs with board, and
 * removeBoard deletes them after every test. The static helpers start a screen, reach preferences
 * and USB devices, move the main looper's clock, read a view's text and check how a screen
 * finished. run mixes real time with looper time so that su shells and threads started by a screen
 * can progress between timer steps.
 */
package com.SyreRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests run on the board stand-in (stubs/board): they make the board they need under its places
 * and remove it afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoardTest {
    /**
     * The top path of each thing board made, in order, for removeBoard.
     */
    private final List<String> made = new ArrayList<>();

    /** Writes a board file (with its folders); an empty folder where content is null. */
    File board(String path, String content) throws Exception {
        File file = new File(path);
        File top = file;
        // Climbs to the highest folder not yet present, so removal takes no older files with it.
        // For example, /sdcard/npu.txt records /sdcard when /sdcard is missing, and the file
        // itself when its parent already exists.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        made.add(top.getPath());
        if (content == null) {
            file.mkdirs();
        } else {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Runs a command on the board, as a test's own setup. */
    void shell(String... command) throws Exception {
        // The exit code is ignored, and output goes to the test's console.
        new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    @After
    public void removeBoard() throws Exception {
        for (String path : made) {
            shell("rm", "-rf", path);
        }
    }

    /** Starts a screen as DeviceTest does. */
    static <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start and resume, so onCreate's checks and texts are in place on
        // return.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static UsbDevice usbDevice(int vendor, int product) {
        return new UsbDevice.Builder("/dev/bus/usb/001/" + vendor, vendor, product, 0, 0, 0, null, null,
                "1.0", new UsbConfiguration[0], null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets su shells and threads run in real time while the screen's clock goes on. */
    static void run(long millis) throws InterruptedException {
        // Each 100 ms step sleeps 30 ms of real time and then moves the looper 100 ms, so
        // run(1000) takes ten steps. A length that is not a multiple of 100 rounds up: run(150)
        // covers 200 ms.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(30);
            idle(100);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void assertFinished(Activity activity, int result) {
        assertTrue(activity.isFinishing());
        assertEquals(result, shadowOf(activity).getResultCode());
    }
}
