/*
 * Drives each board screen under Robolectric against fake files and system services that
 * BoardTest's helpers set up, then checks what the screens show, write, toast or return. Each test
 * seeds its files with board before opening a screen, because the screens read them when they
 * start. idle moves the looper clock forward so that timed refreshes and posted callbacks run. The
 * ADC and USB tests keep the ActivityController so that they can destroy the screen and prove its
 * periodic work has stopped.
 */
package com.SyreRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.Spinner;

import com.dortenia.newton.UserModeManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** The screens that read the board's files and devices without su shells. */
public class ScreenTest extends BoardTest {

    @Test
    public void adcShowsChannelsAndRefreshesEveryTwoSeconds() throws Exception {
        // Channel n is read from this prefix plus n plus "_raw".
        String adc = "/sys/bus/iio/devices/iio:device0/in_voltage";
        board(adc + "0_raw", "123\n");
        board(adc + "7_raw", "4095\n");
        ActivityController<ADCTestActivity> controller = Robolectric.buildActivity(ADCTestActivity.class).setup();
        ADCTestActivity screen = controller.get();
        idle(500);
        assertEquals("ADC0 : 123", text(screen, R.id.adcChannel0));
        assertEquals("ADC7 : 4095", text(screen, R.id.adcChannel7));
        // No file was seeded for channel 1, so its label keeps the bare channel name with no
        // reading.
        assertEquals("ADC1", text(screen, R.id.adcChannel1));

        board(adc + "0_raw", "7\n");
        // The first read lands at the 500 ms mark. At 2400 ms the old 123 still shows, and the
        // next 100 ms reaches 2500, two seconds later, when the refresh picks up 7.
        idle(1900);
        assertEquals("ADC0 : 123", text(screen, R.id.adcChannel0));
        idle(100);
        assertEquals("ADC0 : 7", text(screen, R.id.adcChannel0));

        // a closed screen reads no more
        controller.destroy();
        // A new value and a full period after destroy must leave the last reading in place.
        board(adc + "0_raw", "9\n");
        idle(2000);
        assertEquals("ADC0 : 7", text(screen, R.id.adcChannel0));
    }

    @Test
    public void cameraEndsWithPassOrFailAndIgnoresBack() {
        Activity screen = open(CameraAmlogicTestActivity.class);
        // A Back key-down is swallowed, so the screen can only be left through Pass or Fail.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_Pass).performClick();
        assertFinished(screen, Activity.RESULT_OK);

        screen = open(CameraAmlogicTestActivity.class);
        screen.findViewById(R.id.btn_Fail).performClick();
        // Fail is reported as RESULT_FIRST_USER, while Pass gives RESULT_OK.
        assertFinished(screen, Activity.RESULT_FIRST_USER);
    }

    @Test
    public void gpioWritesAndReadsTheChosenEntryOrAll() throws Exception {
        // Both entries start at 0, so a write of 1 shows up as a change.
        board("/proc/rp_gpio/gpio1", "0");
        board("/proc/rp_gpio/gpio2", "0");
        GPIOTestActivity screen = open(GPIOTestActivity.class);
        Spinner spinner = screen.findViewById(R.id.spinner);
        // Position 0 is the "all entries" item, and one item follows for each file under
        // /proc/rp_gpio.
        assertEquals(3, spinner.getCount());
        assertEquals("所有GPIO", spinner.getItemAtPosition(0));
        assertEquals("所有GPIO 可读写", ShadowToast.getTextOfLatestToast());

        // With the "all" item selected, button1 writes 1 to every entry.
        screen.findViewById(R.id.button1).performClick();
        assertEquals("1", new String(Files.readAllBytes(Paths.get("/proc/rp_gpio/gpio1"))));
        assertEquals("1", new String(Files.readAllBytes(Paths.get("/proc/rp_gpio/gpio2"))));
        screen.findViewById(R.id.button3).performClick();
        // Reading all entries shows one "name : value" line for each in a dialog.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("gpio2 : 1\n"));

        // The test does not fix the order of the entries, so it takes gpio2's position: 1 if it is
        // listed first, else 2.
        int gpio2 = spinner.getItemAtPosition(1).equals("gpio2") ? 1 : 2;
        spinner.setSelection(gpio2);
        // idle(0) runs the posted selection callback, which checks the chosen entry and shows a
        // toast.
        idle(0);
        assertEquals("gpio2可读写", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.button2).performClick();
        // button2 writes 0 only to the selected entry, so gpio1 keeps its 1.
        assertEquals("0", new String(Files.readAllBytes(Paths.get("/proc/rp_gpio/gpio2"))));
        assertEquals("1", new String(Files.readAllBytes(Paths.get("/proc/rp_gpio/gpio1"))));
        screen.findViewById(R.id.button3).performClick();
        // Reading a single entry gives a toast rather than the dialog used for all entries.
        assertEquals("gpio2状态为 0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpioReportsAnEntryThatIsNotAFile() throws Exception {
        // A null content leaves gpio3 as an entry that is not a plain file. The toast names the
        // full path on open and the short name after selection.
        board("/proc/rp_gpio/gpio3", null);
        Spinner spinner = open(GPIOTestActivity.class).findViewById(R.id.spinner);
        assertEquals("/proc/rp_gpio/gpio3 不可读写", ShadowToast.getTextOfLatestToast());
        spinner.setSelection(1);
        idle(0);
        assertEquals("gpio3不可读写", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rtcListsEntriesButNotTheVirtualOne() throws Exception {
        board("/sys/class/rtc/rtc0/name", "rk808-rtc rk808-rtc\n");
        board("/sys/class/rtc/rtc1/name", "aml_vrtc\n");
        // The count of 2 includes aml_vrtc, but only rtc0 is listed, as "rtcN :" followed by the
        // name file's text.
        assertEquals("RTC 设备数量：2\nrtc0 :rk808-rtc rk808-rtc\n",
                text(open(RTCTestActivity.class), R.id.RTCResult));
    }

    @Test
    public void usbDeviceCountLeavesOutListedPairsAndAddsMice() {
        Context app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // This first pair is one the screen leaves out and the second is not. With the mouse added
        // below, the expected count is 1 + 1 = 2.
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice(0x05e3, 0x0608), true);
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice(0x1234, 0x5678), true);
        shadowOf((InputManager) app.getSystemService(Context.INPUT_SERVICE)).addInputDevice(
                new InputDevice.Builder().setId(7).setSources(InputDevice.SOURCE_MOUSE).build());
        ActivityController<USBDeviceTestActivity> controller =
                Robolectric.buildActivity(USBDeviceTestActivity.class).setup();
        USBDeviceTestActivity screen = controller.get();
        idle(500);
        assertEquals("USB设备数量 : 2", text(screen, R.id.USBNum));

        // The click starts nothing until the settings activity is known to the package manager;
        // once it is registered, that exact component is launched.
        screen.onGoOtgModeSetBtnClick(null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        ComponentName settings = new ComponentName("com.android.settings",
                "com.android.settings.Settings$UsbHostDeviceSettingsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        screen.onGoOtgModeSetBtnClick(null);
        assertEquals(settings, shadowOf(screen).getNextStartedActivity().getComponent());

        // a closed screen counts no more
        controller.destroy();
        // After destroy, a new device and a second of idle time leave the count at 2.
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice(0x4321, 0x0001), true);
        idle(1000);
        assertEquals("USB设备数量 : 2", text(screen, R.id.USBNum));
    }

    @Test
    public void userModeComesFromSystemProperties() {
        // The mode is 2 while sys.super-user-mode is "enable", 1 when only adb is enabled, and 0
        // when both are off.
        ShadowSystemProperties.override("sys.super-user-mode", "enable");
        ShadowSystemProperties.override("persist.service.adb.enable", "1");
        assertEquals(2, UserModeManager.getCurrentUserMode());
        ShadowSystemProperties.override("sys.super-user-mode", "");
        assertEquals(1, UserModeManager.getCurrentUserMode());
        ShadowSystemProperties.override("persist.service.adb.enable", "0");
        assertEquals(0, UserModeManager.getCurrentUserMode());
        assertTrue(UserModeManager.switchToUserMode(1));
    }
}
