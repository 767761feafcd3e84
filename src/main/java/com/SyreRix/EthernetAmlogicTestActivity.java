/*
 * Runs a one-shot eth0 connectivity test as soon as the screen is created. It pings a host taken
 * from the default shared preferences through a root shell and shows the outcome. After 1.5 s the
 * handler clicks Pass or Fail for the user, and the Back key is kept from closing the screen.
 */
package com.SyreRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.SyreRix.helper.ControlButtonUtil;
import com.SyreRix.helper.SystemUtil;

public class EthernetAmlogicTestActivity extends Activity {
	/**
	 * Message 0 clicks Pass and message 1 clicks Fail; onCreate posts exactly one of them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				findViewById(R.id.btn_Pass).performClick();
				break;
			case 1:
				findViewById(R.id.btn_Fail).performClick();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ethernetamlogictest);
		String result;
		TextView eth0String = findViewById(R.id.eth0String);

		// Ping eth0
		result = SystemUtil.execRootCmd("ping -I eth0 -c 1 "
				+ PreferenceManager.getDefaultSharedPreferences(this).getString("ping_host", "8.8.8.8"));
		// Success means "ttl" appears in the ping output past index 0, as in a reply line; output
		// without it, or starting with it, counts as a failure.
		if (result.indexOf("ttl") > 0) {
			eth0String.setText("eth0 ping test success");
			handler.sendEmptyMessageDelayed(0, 1500);
		} else {
			eth0String.setText("eth0 ping test fail");
			handler.sendEmptyMessageDelayed(1, 1500);
		}

		ControlButtonUtil.initControlButtonView(this);
		// Pass is hidden so it cannot be pressed by hand; the delayed message still reaches it
		// through performClick.
		findViewById(R.id.btn_Pass).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back events are not passed to the superclass, so the key cannot close this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return false;
		else
			return super.dispatchKeyEvent(event);
	}
}
