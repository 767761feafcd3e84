/*
 * Each test writes demo scripts whose output length it chooses, or adds USB devices and PCI lines.
 * It then opens the NPU screen, lets 2.5 s of looper time pass and reads the verdict. The expected
 * texts show which demo path wins and which output sizes pass.
 */
package com.SyreRix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The NPU: a demo's output size decides; without a demo, the USB and PCI devices do. */
public class NpuTest extends BoardTest {

    @Before
    public void noOldDemoOutput() throws Exception {
        // Starts every test with an empty output file, so a size left by an earlier test cannot
        // decide.
        board("/sdcard/npu.txt", "");
    }

    void demo(String path, int outputSize) throws Exception {
        // The script prints exactly outputSize zero bytes, for example 944, and setExecutable lets
        // the screen run it.
        board(path, "#!/bin/sh\nhead -c " + outputSize + " /dev/zero\n").setExecutable(true);
    }

    Activity runNpu() {
        Activity screen = open(NPUTestActivity.class);
        idle(2500);
        return screen;
    }

    @Test
    public void rk3588DemoPasses() throws Exception {
        // Only this demo exists, and its 944 bytes give the RK3588 text.
        demo("/vendor/bin/rknn_ssd_demo", 944);
        Activity screen = runNpu();
        assertEquals("RK3588 NPU测试成功", text(screen, R.id.npuView));
        assertFinished(screen, Activity.RESULT_OK);
    }

    @Test
    public void androidDemoFolderRunsFirstAndRk356xSizesPass() throws Exception {
        demo("/vendor/bin/rknn_ssd_demo", 944);
        // Both demos exist, and the RK356X text follows from the Android folder's 477 bytes, so
        // that folder is tried first.
        demo("/vendor/bin/rknn_ssd_demo_Android/rknn_ssd_demo", 477);
        Activity screen = runNpu();
        assertEquals("RK356X NPU测试成功", text(screen, R.id.npuView));
        assertFinished(screen, Activity.RESULT_OK);
    }

    @Test
    public void otherOutputSizeFails() throws Exception {
        demo("/vendor/bin/rknn_mobilenet_demo", 500);
        Activity screen = runNpu();
        // With 500 bytes, the start text stays and the screen fails.
        assertEquals("RK356X NPU开始测试", text(screen, R.id.npuView));
        assertFinished(screen, Activity.RESULT_FIRST_USER);
    }

    @Test
    public void withoutDemoAnNpuOnUsbOrOnAnyPciLinePasses() throws Exception {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The 8711/25 device makes the screen pass while the only PCI line does not count.
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice(8711, 25), true);
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice(5, 1), true);
        board("/proc/bus/pci/devices", "0100\t10ec8168\t0\n");
        Activity screen = runNpu();
        assertEquals("RK3399PRO NPU测试成功", text(screen, R.id.npuView));
        assertFinished(screen, Activity.RESULT_OK);

        // Without that device, the same PCI line and the 5/1 device lead to failure.
        shadowOf(usb).removeUsbDevice(usbDevice(8711, 25));
        screen = runNpu();
        assertEquals("11111未找到NPU设备", text(screen, R.id.npuView));
        assertFinished(screen, Activity.RESULT_FIRST_USER);

        // A second PCI line that does count brings the pass back, so every line of the file is
        // checked.
        board("/proc/bus/pci/devices", "0100\t10ec8168\t0\n0200\t1d870100\t0\n");
        assertFinished(runNpu(), Activity.RESULT_OK);
    }
}
