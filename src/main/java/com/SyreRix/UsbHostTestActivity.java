/*
 * Finds the disks of one storage kind by their /sys/block names, sd for USB and nvme for PCIE, and
 * lists each with its size in MB. When none is found it fails after 2 s; otherwise childTest
 * decides, and here it passes after 2 s. Subclasses set mStorageType in preData and add checks in
 * childTest. mHandler hands every code except 1 and 2 to dealMessage, where subclasses handle
 * their own codes.
 */
package com.SyreRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.SyreRix.helper.ControlButtonUtil;
import com.SyreRix.helper.SystemUtil;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Storage test: lists the block devices of mStorageType under /sys/block with their size. None
 * found fails; found runs childTest(), which passes unless a subclass tests more. Message 1 clicks
 * Pass and message 2 clicks Fail; any other message goes to dealMessage.
 */
public class UsbHostTestActivity extends Activity {
    protected enum STORAGE_TYPE { USB, PCIE }

    protected STORAGE_TYPE mStorageType = STORAGE_TYPE.USB;
    protected TextView mResult;
    /**
     * Created with the activity on the main thread, so delayed messages run on the UI thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    findViewById(R.id.btn_Pass).performClick();
                    break;
                case 2:
                    findViewById(R.id.btn_Fail).performClick();
                    break;
                default:
                    dealMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usbhosttest);
        mResult = findViewById(R.id.result);
        // Runs before the prefix is chosen below, so a subclass's storage type takes effect.
        preData();
        ControlButtonUtil.initControlButtonView(this);
        // Both buttons stay hidden and unclickable, yet the handler's performClick still runs
        // their listeners.
        for (int id : new int[] { R.id.btn_Pass, R.id.btn_Fail }) {
            findViewById(id).setVisibility(View.INVISIBLE);
            findViewById(id).setClickable(false);
        }

        final String prefix = mStorageType == STORAGE_TYPE.USB ? "sd" : "nvme";
        File[] disks = new File("/sys/block").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix);
            }
        });
        // listFiles returns null when /sys/block cannot be listed, which is treated like no match.
        if (disks == null || disks.length == 0) {
            mResult.setText("No " + mStorageType + " storage found");
            mHandler.sendEmptyMessageDelayed(2, 2000L);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (File disk : disks) {
            // size counts 512-byte sectors
            String sectors = SystemUtil.execShellCmd("cat " + disk.getPath() + "/size");
            // The "0" prefix turns empty output into 0. 2048 sectors of 512 bytes make 1 MB, so
            // 2097152 sectors show as 1024 MB, and integer division drops any remainder.
            sb.append(disk.getName() + " : " + Long.parseLong("0" + sectors) / 2048 + " MB\n");
        }
        mResult.setText(sb.toString());
        childTest();
    }

    protected void preData() {
    }

    protected void dealMessage(Message msg) {
    }

    /**
     * Reached only when at least one disk was found.
     */
    protected void childTest() {
        mHandler.sendEmptyMessageDelayed(1, 2000L);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
