/*
 * Shows live raw readings of eight ADC channels, polled from the kernel IIO sysfs nodes through a
 * shell command on the main thread's Handler. onCreate schedules the first poll after 500 ms. Each
 * run reads every channel, writes the value into the matching TextView and posts itself again.
 * onDestroy removes the pending callback, which ends the polling with the screen. The back key
 * does not close the screen.
 */
package com.SyreRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.SyreRix.helper.ControlButtonUtil;
import com.SyreRix.helper.SystemUtil;

public class ADCTestActivity extends Activity {

    public Handler ADChandler;
    /**
     * This is only a prefix: run() appends the channel number and "_raw", so channel 3 becomes cat
     * /sys/bus/iio/devices/iio:device0/in_voltage3_raw.
     */
    public String ADCPath = "cat /sys/bus/iio/devices/iio:device0/in_voltage";  //ADC驱动节点
    /**
     * Only indices 0 to 7 have a TextView, so a channel above 7 would be read and printed but
     * never shown.
     */
    static int ADCTotal = 8;     //主控ADC数量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adctest);
        ADChandler = new Handler();
        // Only the first poll uses the 500 ms delay; every later one is 2 s apart because the
        // runnable re-posts itself.
        ADChandler.postDelayed(runnable, 500);
        ControlButtonUtil.initControlButtonView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending poll; without it the self-posting runnable would keep running and
        // touching this screen's views after it is gone.
        ADChandler.removeCallbacks(runnable);
    }

    // 定时读取ADC值，并显示到界面 ，读取间隔是 2 秒
    Runnable runnable = new Runnable() {

        // 显示ADC 的 TextView 句柄
        TextView adc0,adc1,adc2,adc3,adc4,adc5,adc6,adc7;
        @Override
        public void run() {
            // The views are looked up again on every poll rather than cached once.
            adc0 = findViewById(R.id.adcChannel0);
            adc1 = findViewById(R.id.adcChannel1);
            adc2 = findViewById(R.id.adcChannel2);
            adc3= findViewById(R.id.adcChannel3);
            adc4 = findViewById(R.id.adcChannel4);
            adc5 = findViewById(R.id.adcChannel5);
            adc6 = findViewById(R.id.adcChannel6);
            adc7 = findViewById(R.id.adcChannel7);

            for(int i = 0;i < ADCTotal;i++) {
                // 读取各个ADC节点的值
                String str = SystemUtil.execShellCmd(ADCPath + Integer.toString(i)+"_raw");
                // A null or empty result skips the channel and leaves its previous text.
                // Integer.valueOf needs plain decimal output and throws NumberFormatException
                // otherwise.
                if (str != null && !str.isEmpty()) {
                    int total = Integer.valueOf(str);
                    System.out.println("acme adc test total = " + total);
                    if(i == 0) adc0.setText("ADC0 : "+ total);
                    if(i == 1) adc1.setText("ADC1 : "+ total);
                    if(i == 2) adc2.setText("ADC2 : "+ total);
                    if(i == 3) adc3.setText("ADC3 : "+ total);
                    if(i == 4) adc4.setText("ADC4 : "+ total);
                    if(i == 5) adc5.setText("ADC5 : "+ total);
                    if(i == 6) adc6.setText("ADC6 : "+ total);
                    if(i == 7) adc7.setText("ADC7 : "+ total);

                }
            }
            // The runnable re-posts itself, so reading continues at a 2 second interval until the
            // screen is destroyed.
            ADChandler.postDelayed(this, 2000); // 每2秒刷新显示一次

        }
    };

    /*
     * 点击界面上的Pass按钮回调函数
     */
    private Handler PassHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    findViewById(R.id.btn_Pass).performClick();
                    break;
            }
        }
    };
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is never passed to super, so it cannot finish this screen; all other keys go
        // through normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //不允许响应返回键
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
