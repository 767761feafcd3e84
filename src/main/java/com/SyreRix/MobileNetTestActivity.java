/*
 * Checks for a SIM subscriber ID and for at least two /dev entries whose names start with ttyUSB,
 * then shows both results. Two seconds later it clicks the pass button if both checks succeeded,
 * or the fail button otherwise. The pass button is hidden, so it cannot be tapped, but
 * performClick still reaches its listener.
 */
package com.SyreRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.SyreRix.helper.ControlButtonUtil;

import java.io.File;
import java.io.FilenameFilter;

public class MobileNetTestActivity extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobilenettest);

        TextView simView = findViewById(R.id.simView);
        // isOK records the SIM check and isOk, declared below, the module check; both must hold to
        // pass.
        boolean isOK = false;
        TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String IMSI = tManager.getSubscriberId();
        // A null subscriber ID fails the SIM check.
        if (IMSI == null){
            simView.setText("Cann't get IMSI!");
        }else{
            isOK = true;
            simView.setText("IMSI:" + IMSI);
        }

        TextView moduleView = findViewById(R.id.moduleView);
        boolean isOk = false;
        File devices = new File("/dev");
        File[] files = devices.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("ttyUSB");
            }
        });
        // Null from listFiles and fewer than two matches both fail; for example, ttyUSB0 and
        // ttyUSB1 alone are enough to pass.
        if (files != null){
            if (files.length >= 2){
                moduleView.setText("4G Module check OK");
                isOk = true;
            }else{
                moduleView.setText("4G Module check fail");
            }
        }else{
            moduleView.setText("4G Module check fail");
        }

        ControlButtonUtil.initControlButtonView(this);
        findViewById(R.id.btn_Pass).setVisibility(View.INVISIBLE);
        // The message code chooses the button: 0 for pass, 1 for fail, each after a 2000 ms delay.
        if (isOK && isOk){
            handler.sendEmptyMessageDelayed(0, 2000);
        }else{
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    /**
     * Created during construction on the main thread, so messages are handled there; codes other
     * than 0 or 1 are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    findViewById(R.id.btn_Pass).performClick();
                    break;
                case 1:
                    findViewById(R.id.btn_Fail).performClick();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back never reaches the default handling, so it cannot leave the screen before the
        // automatic result.
        if (event.getKeyCode() == event.KEYCODE_BACK){
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
