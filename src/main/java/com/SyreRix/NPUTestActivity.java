/*
 * Runs a one-shot NPU check when the screen is created and reports the verdict by clicking the
 * shared Pass or Fail button 2.5 seconds later through a Handler. If any of four demo directories
 * exist under /vendor/bin, it launches the matching demo through a shell that redirects output to
 * /sdcard/npu.txt, then judges the result only by that file's byte length. Otherwise testNpu looks
 * for known IDs among attached USB devices and in the PCI device list. Progress and results are
 * written to the npuView text. The Pass button is hidden and the back key is swallowed.
 */
package com.SyreRix;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.SyreRix.helper.ControlButtonUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class NPUTestActivity extends Activity {
    /**
     * Filled by testNpu with UsbManager's device list, keyed by device name, and read only inside
     * that method.
     */
    private HashMap<String, UsbDevice> devs;
    /**
     * Message 0 clicks Pass and message 1 clicks Fail. Each branch of onCreate posts exactly one
     * of them with a 2500 ms delay, so the verdict text stays on screen briefly before the button
     * fires.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    findViewById(R.id.btn_Pass).performClick();
                    break;
                case 1:
                    findViewById(R.id.btn_Fail).performClick();
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nputest);
        // Each command runs under /bin/sh -c so that the cd, the exported library path and the
        // redirect into /sdcard/npu.txt all take effect. The _r variants differ only in their
        // working directory, which is a per-demo _Android subfolder.
        String[] command3588 = {"/bin/sh", "-c", "cd /vendor/bin/ && export LD_LIBRARY_PATH=./lib && ./rknn_ssd_demo model/RK3588/ssd_inception_v2.rknn  model/road.bmp > /sdcard/npu.txt"};
        String[] command3588_r = {"/bin/sh", "-c", "cd /vendor/bin/rknn_ssd_demo_Android/ && export LD_LIBRARY_PATH=./lib && ./rknn_ssd_demo model/RK3588/ssd_inception_v2.rknn  model/road.bmp > /sdcard/npu.txt"};
        String[] command3566 = {"/bin/sh", "-c", "cd /vendor/bin/ && export LD_LIBRARY_PATH=./lib && ./rknn_mobilenet_demo model/mobilenet_v1.rknn model/dog_224x224.jpg > /sdcard/npu.txt"};
        String[] command3566_r = {"/bin/sh", "-c", "cd /vendor/bin/rknn_mobilenet_demo_Android && export LD_LIBRARY_PATH=./lib && ./rknn_mobilenet_demo model/mobilenet_v1.rknn model/dog_224x224.jpg > /sdcard/npu.txt"};
        File dirNPU3588_r = new File("/vendor/bin/rknn_ssd_demo_Android");
        File dirrknn3566_r = new File("/vendor/bin/rknn_mobilenet_demo_Android");
        File dirrknn3566 = new File("/vendor/bin/rknn_mobilenet_demo");
        File dirNPU3588 = new File("/vendor/bin/rknn_ssd_demo");

        // Any of the four demo directories sends the test down the demo path. The 3588 pair is
        // checked first, so a board that carries both demo sets runs only the 3588 demo.
        if (dirNPU3588_r.exists() || dirrknn3566_r.exists() || dirrknn3566.exists() || dirNPU3588.exists()){
            Process process = null;
            DataOutputStream os = null;
            if(dirNPU3588_r.exists() || dirNPU3588.exists()) {
                String[] command = command3588;
                // The _Android folder takes precedence over the plain one when both exist.
                if (dirNPU3588_r.exists()) {
                    command = command3588_r;
                } else if (!dirNPU3588.exists()) {
                    command = new String[]{""};
                }
                ((TextView) findViewById(R.id.npuView)).setText("RK3588 NPU开始测试");
                try {
                    System.out.println("测试1111111111111111111111");
                    // exec starts the demo without waiting for it to finish. The 650 ms sleep and
                    // the su exchange below are the only delay before npu.txt is measured.
                    process = Runtime.getRuntime().exec(command);
                    try {
                        Thread.sleep(650);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    // If exec throws, process is left null and the flow still continues to the su
                    // step and the file check.
                    System.out.println("测试2222222222222222222222");
                    e.printStackTrace();
                }
            } else {
                ((TextView) findViewById(R.id.npuView)).setText("RK356X NPU开始测试");
                try {
                    if(dirrknn3566_r.exists()) {
                        process = Runtime.getRuntime().exec(command3566_r);
                    }else if(dirrknn3566.exists()) {
                        process = Runtime.getRuntime().exec(command3566);
                    }else{
                        process = Runtime.getRuntime().exec(new String[]{""});
                    }
                    try {
                        Thread.sleep(650);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Starts su, writes exit to its stdin and waits for it to end. From here on,
                // process refers to the su process, so the finally block destroys su and not the
                // demo. Any failure here, including su being absent, is swallowed.
                process = Runtime.getRuntime().exec("su");
                os = new DataOutputStream(process.getOutputStream());
                os.writeBytes("exit\n");
                System.out.println("测试"+2);
                os.flush();
                System.out.println("测试"+3);
                process.waitFor();
            } catch (Exception e) {
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    process.destroy();
                } catch (Exception e) {
                }
            }
            File file_npu = new File("/sdcard/npu.txt");
            System.out.println(file_npu.length());
            // The verdict rests only on the byte count of npu.txt. A size of 477 or 427 shows the
            // 356X text, 944 shows the 3588 text, and any other size, including 0 for a missing
            // file, fails. For example, a 944-byte file shows the 3588 success message and posts
            // message 0, whichever demo actually ran.
            if (file_npu.length() == 477 || file_npu.length() == 427){
                ((TextView) findViewById(R.id.npuView)).setText("RK356X NPU测试成功");
                handler.sendEmptyMessageDelayed(0, 2500);
                System.out.println("测试"+4);
            }else if (file_npu.length() == 944){
                ((TextView) findViewById(R.id.npuView)).setText("RK3588 NPU测试成功");
                handler.sendEmptyMessageDelayed(0, 2500);
                System.out.println("测试"+5);
            }else{
                handler.sendEmptyMessageDelayed(1,2500);
                System.out.println("测试"+6);
            }
        } else if(testNpu() == 1){
            ((TextView)findViewById(R.id.npuView)).setText("RK3399PRO NPU测试成功");
            handler.sendEmptyMessageDelayed(0, 2500);
            System.out.println("测试"+7);
        }else {
            handler.sendEmptyMessageDelayed(1, 2500);
        }

        // The delayed verdict message is handled only after onCreate returns, so the control
        // buttons are already set up when it fires.
        ControlButtonUtil.initControlButtonView(this);
        findViewById(R.id.btn_Pass).setVisibility(View.INVISIBLE);
    }
        /**
         * Returns 1 when an attached USB device has vendor 8711 with product 6152 or 25, or when
         * any line of /proc/bus/pci/devices has exactly 1d870100 as its second tab-separated
         * field; otherwise it returns 0. The PCI scan runs even after a USB match and can only set
         * ok to 1, never clear it.
         */
        public int testNpu() {
            TextView textView = findViewById(R.id.npuView);
            int vid = 0;
            int pid = 0;
            int ok = 0;
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            devs = usbManager.getDeviceList();
            // list的状态可以用log看看，很容易理解
            if (!devs.isEmpty()) {
                // The first NPU found ends the search, so later devices do not reset the result.
                for (UsbDevice usbDevice : devs.values()) {
                    vid = usbDevice.getVendorId();
                    pid = usbDevice.getProductId();
                    Log.d("NPUTestActivity", "VID" + vid + "  PID" + pid);
                    // 此处也可以通过vid / pid 获取相应的device, 然后去开启..

                    // 下面这个pid / vid是瑞芯微npu开发板的vid / pid
                    if (vid == 8711 && pid == 6152 || vid == 8711 && pid == 25) {
                        ok = 1;
                        break;
                    } else {
                        ok = 0;
                    }
                }
            }
            // An NPU on any line of the PCI device list also counts. If the file is missing, the
            // USB result stands.
            try{
                BufferedReader bufrw = new BufferedReader(new FileReader(
                        "/proc/bus/pci/devices"));
                String line = bufrw.readLine();
                while (line != null) {
                    String[] str = line.split("\t");
                    Log.d("NPUTestActivity", "PCIE" + str[1]);
                    if ("1d870100".equals(str[1])) {
                        ok = 1;
                    }
                    line = bufrw.readLine();
                }
                bufrw.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ok == 1) {
                // vid and pid belong to the NPU found on USB, else to the last USB device iterated,
                // or are 0 when there are no USB devices.
                textView.setText("找到NPU设备 VID:" + vid + "  PID:" + pid);
                return 1;
            } else {
                textView.setText("11111未找到NPU设备");
                return 0;
            }
        }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false for Back skips the default dispatch, so Back does not close the test
        // screen; every other key is dispatched normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
