/*
 * Pings one host once through one interface, shows the outcome, and 1.5 s later ends itself by
 * clicking Pass or Fail through handler. The host comes from the ping_host setting. Subclasses
 * change the interface in preData, which runs before the ping.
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

/**
 * Pings the "ping_host" setting once through the interface mAssignIfaceName (eth0 unless preData
 * names another), then clicks Pass or Fail after 1.5 s.
 */
public class EthernetTestActivity extends Activity {
	protected String mAssignIfaceName = "eth0";

	/**
	 * Message 0 clicks Pass and 1 clicks Fail; performClick runs the listener set by
	 * ControlButtonUtil even though the Pass button is hidden.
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

	protected void preData() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ethernetamlogictest);
		// Must come before the ping so that a subclass's interface name is the one used.
		preData();
		TextView ethString = findViewById(R.id.eth0String);
		String host = PreferenceManager.getDefaultSharedPreferences(this).getString("ping_host", "8.8.8.8");

		// Runs in a su shell on the main thread, so onCreate waits for the single reply or for
		// ping to give up.
		String result = SystemUtil.execRootCmd("ping -I " + mAssignIfaceName + " -c 1 " + host);
		// Output holding "ttl" after its first character counts as an answer. The empty string
		// returned when su fails also counts as fail.
		if (result.indexOf("ttl") > 0) {
			ethString.setText(mAssignIfaceName + " ping test success");
			handler.sendEmptyMessageDelayed(0, 1500);
		} else {
			ethString.setText(mAssignIfaceName + " ping test fail");
			handler.sendEmptyMessageDelayed(1, 1500);
		}

		ControlButtonUtil.initControlButtonView(this);
		findViewById(R.id.btn_Pass).setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back never closes the screen, so it ends through Pass or Fail.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return false;
		else
			return super.dispatchKeyEvent(event);
	}
}
