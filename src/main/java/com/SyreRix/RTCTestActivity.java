/*
 * Lists the real-time clock devices under /sys/class/rtc and shows their count and names in
 * RTCResult. For each entry it reads up to 32 chars from its name file, trims the text, and adds
 * an "rtcN :name" line unless the name is aml_vrtc. The count includes every entry, the excluded
 * ones too. Nothing in this class posts to the Pass/Fail handler, and the back key is swallowed.
 */
package com.SyreRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.SyreRix.helper.ControlButtonUtil;

import java.io.File;
import java.io.FileReader;

public class RTCTestActivity extends Activity {
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    findViewById(R.id.btn_Pass).performClick();
                case 1:
                    findViewById(R.id.btn_Fail).performClick();
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtctest);

        File[] rtcFiles = new File("/sys/class/rtc/").listFiles();
        // listFiles returns null when the rtc class directory is missing: 0 devices then.
        if (rtcFiles == null) {
            rtcFiles = new File[0];
        }
        int num = 0;
        String rtcInfo = "";

        for(File rtcFile:rtcFiles){
            Log.d("RRRRRRR","rtc file:"+rtcFile.getName());
            num++;
            // A fresh zeroed buffer is used for each device, and trim drops the trailing NUL chars
            // and the newline left after a shorter name. For example, "rk808-rtc rk808-rtc\n" read
            // into 32 chars trims to "rk808-rtc rk808-rtc". If the read fails, the string trims to
            // empty and the entry is still listed.
            char[] rtcBuff = new char[32];
            try{
                FileReader rtcFileReader = new FileReader(new File(rtcFile.getPath()+"/name"));
                rtcFileReader.read(rtcBuff, 0, 32);
                rtcFileReader.close();
            } catch (Exception e){
                e.printStackTrace();
            }
            String rtcInfoString = new String(rtcBuff).trim();
            // Both inner branches append the same line, so every name except aml_vrtc is listed.
            if(!rtcInfoString.equals("aml_vrtc")){
                if(rtcInfoString.equals("rk808-rtc rk808-rtc")){
                    rtcInfo+=rtcFile.getName()+" :"+rtcInfoString+"\n";
                } else {
                    rtcInfo+=rtcFile.getName()+" :"+rtcInfoString+"\n";
                }
            }
        }

        //进行显示结果

        //RTC 设备数量：1
        //rtc0 :rk808-rtc rk808-rtc
        String RTCResult = "RTC 设备数量："+num+"\n"+rtcInfo;
        ((TextView)findViewById(R.id.RTCResult)).setText(RTCResult);
        ControlButtonUtil.initControlButtonView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false for Back skips the default dispatch, so Back does not leave this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
