/*
 * Makes ports on the board, opens each bus screen and reads its texts, tints and toasts. It moves
 * the looper with idle, or with run where su shells or threads do the work.
 */
package com.SyreRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Button;
import android.widget.GridLayout;

import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** CAN, I2C and UART: the screens that test the board's buses through su shells. */
public class BusTest extends BoardTest {

    @Test
    public void canPortsPassOnTheBus() throws Exception {
        // Two network folders, can0 and can2, are the ports the screen finds.
        board("/sys/class/net/can0", null);
        board("/sys/class/net/can2", null);
        CANTestActivity screen = open(CANTestActivity.class);
        assertEquals("CAN测试成功", text(screen, R.id.canString));
        assertTrue(text(screen, R.id.can2String).startsWith("CAN2测试成功"));
        // The pass click is delayed 1.5 s, so the screen is finished only after this.
        idle(1500);
        assertFinished(screen, Activity.RESULT_OK);
    }

    @Test
    public void canWithoutPortsFails() {
        CANTestActivity screen = open(CANTestActivity.class);
        assertEquals("检测CAN数为0,退出测试", text(screen, R.id.canString));
        idle(1500);
        assertFinished(screen, Activity.RESULT_FIRST_USER);
    }

    @Test
    public void i2cNodesTurnGreenOrRedAndFastTestRerunsTheFailed() throws Exception {
        // i2c-1 is a file and i2c-2 a folder, so the first echoes back and the second cannot.
        board("/dev/i2c-1", "");
        board("/dev/i2c-2", null);
        I2CTestActivity screen = open(I2CTestActivity.class);
        GridLayout nodes = screen.findViewById(R.id.i2cNodeLayout);
        Button echoing = (Button) nodes.getChildAt(0);
        Button silent = (Button) nodes.getChildAt(1);
        // Grid order follows the node listing, so the two buttons are swapped when the first shows
        // i2c-2.
        if (echoing.getText().equals("/dev/i2c-2")) {
            silent = echoing;
            echoing = (Button) nodes.getChildAt(1);
        }
        // A tint appears only when a node's check ends on its other thread.
        waitForTint(silent);
        waitForTint(echoing);
        assertEquals(Color.GREEN, echoing.getBackgroundTintList().getDefaultColor());
        assertEquals(Color.RED, silent.getBackgroundTintList().getDefaultColor());

        // the passed node now fails and the failed one echoes: only the failed one runs again
        shell("sh", "-c", "rm -r /dev/i2c-1 /dev/i2c-2 && mkdir /dev/i2c-1 && touch /dev/i2c-2");
        // Clearing the tint makes waitForTint wait for the rerun's result instead of seeing the
        // old red.
        silent.setBackgroundTintList(null);
        screen.findViewById(R.id.i2cFastTestBtn).performClick();
        waitForTint(silent);
        assertEquals(Color.GREEN, silent.getBackgroundTintList().getDefaultColor());
        // echoing stays green although its node now fails, which shows the fast test did not check
        // it again.
        assertEquals(Color.GREEN, echoing.getBackgroundTintList().getDefaultColor());
    }

    static void waitForTint(Button button) throws InterruptedException {
        // Gives up after 100 rounds of 100 ms of looper time, and the asserts then fail on the
        // missing tint.
        for (int i = 0; i < 100 && button.getBackgroundTintList() == null; i++) {
            run(100);
        }
    }

    @Test
    public void uartPortWiredBackPasses() throws Exception {
        board("/dev/ttyS4", null);
        // A FIFO replaces the folder. The test holds it open read-write, so the screen's writes
        // wait there to be read back.
        shell("sh", "-c", "rmdir /dev/ttyS4 && mkfifo /dev/ttyS4");
        try (RandomAccessFile wiredBack = new RandomAccessFile("/dev/ttyS4", "rw")) {
            UARTTestActivity screen = open(UARTTestActivity.class);
            assertEquals("检测串口数量为:1", text(screen, R.id.uartTotal));
            // Polls up to 50 steps of 100 ms for the success toast.
            for (int i = 0; i < 50 && !"测试成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
                run(100);
            }
            assertEquals("测试成功", ShadowToast.getTextOfLatestToast());
            assertTrue(text(screen, R.id.uart4String).startsWith("串口4测试成功"));
        }
    }

    @Test
    public void uartSilentPortFailsAfterFiveTries() throws Exception {
        board("/dev/ttyS2", null);
        // The link to null makes the port take writes and return nothing.
        shell("sh", "-c", "rmdir /dev/ttyS2 && ln -s null /dev/ttyS2");
        UARTTestActivity screen = open(UARTTestActivity.class);
        // No toast at 10.9 s but the failure toast by 11.1 s puts the last failed try in between.
        run(10900);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        run(200);
        assertEquals("测试失败", ShadowToast.getTextOfLatestToast());
        // The port's row text stays empty on failure.
        assertEquals("", text(screen, R.id.uart2String));
    }

    @Test
    public void uartPortPassingOnTheFifthTrySucceeds() throws Exception {
        board("/dev/ttyS2", null);
        shell("sh", "-c", "rmdir /dev/ttyS2 && ln -s null /dev/ttyS2");
        open(UARTTestActivity.class);
        run(8000);
        // The file appears after 8 s, before the last try, and the success toast follows within
        // 3.1 s.
        board("/sdcard/tty2.txt", "111");
        run(3100);
        assertEquals("测试成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uartWithoutPortsStopsWithoutSuccessAndCloses() throws Exception {
        // Built here to keep the controller, which open does not return, for destroy below.
        ActivityController<UARTTestActivity> controller = Robolectric.buildActivity(UARTTestActivity.class).setup();
        assertEquals("检测串口数量为0,退出测试", text(controller.get(), R.id.uartTotal));
        // With no port found, nothing toasts within 1.2 s.
        idle(1200);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        controller.destroy();
        // The looper runs on after destroy, so any timer left behind must not fail on a destroyed
        // screen.
        idle(1000);
    }
}
