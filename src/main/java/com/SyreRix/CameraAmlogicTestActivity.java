/*
 * Shows the Amlogic camera test layout with the control buttons set up by ControlButtonUtil. The
 * back key does not close the screen. A handler turns message 0 and message 1 into clicks on the
 * Pass and Fail buttons.
 */
package com.SyreRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.SyreRix.helper.ControlButtonUtil;

public class CameraAmlogicTestActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameraamlogictest);
        ControlButtonUtil.initControlButtonView(this);
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is never passed to super, so it cannot finish this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //不允许响应返回键
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    findViewById(R.id.btn_Pass).performClick();
                case 1:
                    findViewById(R.id.btn_Fail).performClick();
                    break;
            }
        }
    };

}
