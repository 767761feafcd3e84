/*
 * Checks the storage screens against disks seeded under /sys/block. The USB host screen lists sda
 * but not nvme0n1, while the M.2 and PCIe screens list nvme0n1. Each screen shows a disk's size
 * file times 512 bytes in MB, and when nothing matches it shows its message and fails on its own
 * after two seconds. The PCIe screen also reads link speed and width from PCI device 0000:01:00.0
 * after a delay, and then waits for Pass or Fail.
 */
package com.SyreRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

/** USB host, M.2 and PCIe storage: block devices under /sys/block, and PCIe's LnkSta lines. */
public class StorageTest extends BoardTest {

    @Test
    public void usbHostListsUsbDisksAndPasses() throws Exception {
        board("/sys/block/sda/size", "2048000\n");
        board("/sys/block/nvme0n1/size", "4096\n");
        Activity screen = open(UsbHostTestActivity.class);
        // 2048000 × 512 = 1048576000 bytes, which is 1000 MB.
        assertEquals("sda : 1000 MB\n", text(screen, R.id.result));
        // Pass stays hidden because a found disk passes by itself two seconds later.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_Pass).getVisibility());
        idle(2000);
        assertFinished(screen, Activity.RESULT_OK);
    }

    @Test
    public void storageNotFoundFails() throws Exception {
        Activity usbHost = open(UsbHostTestActivity.class);
        assertEquals("No USB storage found", text(usbHost, R.id.result));
        board("/sys/block/sda/size", "2048000\n");
        Activity m2 = open(M2TestActivity.class);
        Activity pcie = open(PCIETestActivity.class);
        // The M.2 screen shows the PCIE message too, and an sda disk does not satisfy either
        // screen.
        assertEquals("No PCIE storage found", text(m2, R.id.result));
        assertEquals("No PCIE storage found", text(pcie, R.id.result));
        idle(2000);
        assertFinished(usbHost, Activity.RESULT_FIRST_USER);
        assertFinished(m2, Activity.RESULT_FIRST_USER);
        assertFinished(pcie, Activity.RESULT_FIRST_USER);
    }

    @Test
    public void m2PassesOnNvme() throws Exception {
        board("/sys/block/nvme0n1/size", "4096\n");
        Activity screen = open(M2TestActivity.class);
        // 4096 × 512 = 2097152 bytes, which is 2 MB.
        assertEquals("nvme0n1 : 2 MB\n", text(screen, R.id.result));
        idle(2000);
        assertFinished(screen, Activity.RESULT_OK);
    }

    @Test
    public void pcieShowsLinkStatusAndOffersPassAndFail() throws Exception {
        board("/sys/block/nvme0n1/size", "4096\n");
        board("/sys/bus/pci/devices/0000:01:00.0/current_link_speed", "5.0 GT/s PCIe\n");
        board("/sys/bus/pci/devices/0000:01:00.0/current_link_width", "2\n");
        Activity screen = open(PCIETestActivity.class);
        assertTrue(text(screen, R.id.result).endsWith("waiting PCIE info test..."));
        // The link status arrives only after two seconds; until then the text ends with the
        // waiting line.
        run(2000);
        // "5.0 GT/s PCIe" is shortened to "5GT/s", and a width of "2" becomes "x2".
        assertTrue(text(screen, R.id.result).endsWith("\n\n\nSpeed 5GT/s, Width x2"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_Fail).getVisibility());
        screen.findViewById(R.id.btn_Pass).performClick();
        assertFinished(screen, Activity.RESULT_OK);
    }

    @Test
    public void pcieWithoutLinkStatusFails() throws Exception {
        board("/sys/block/nvme0n1/size", "4096\n");
        // The PCI device entry holds no link files, so the screen appends an error line and then
        // fails after two more seconds.
        board("/sys/bus/pci/devices/0000:01:00.0", null);
        Activity screen = open(PCIETestActivity.class);
        run(2000);
        assertEquals("nvme0n1 : 2 MB\n\n\npcieInfo file txt err", text(screen, R.id.result));
        idle(2000);
        assertFinished(screen, Activity.RESULT_FIRST_USER);
    }
}
