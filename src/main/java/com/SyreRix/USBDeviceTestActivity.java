/*
 * Shows a count of attached USB devices, refreshed once per second by a runnable reposted on
 * USBhandler until onDestroy removes it. The count comes from UsbManager's device list, skipping a
 * fixed set of vendor and product id pairs, plus every input device whose sources include mouse. A
 * button action can open the system USB host settings screen when that activity exists. The
 * private handler clicks the pass button when it gets message 0.
 */
package com.SyreRix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.SyreRix.helper.ControlButtonUtil;

import java.util.HashMap;
import java.util.Iterator;

public class USBDeviceTestActivity extends Activity {
	public Handler USBhandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usbdevicetest);
		System.out.println("rpdzkj usb test");
		USBhandler = new Handler();
		// The first count appears after 0.5 s and is then refreshed every second.
		USBhandler.postDelayed(runnable, 500);
		ControlButtonUtil.initControlButtonView(this);
	}

	/**
	 * Reposts itself each second until the screen is destroyed.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			((TextView) findViewById(R.id.USBNum)).setText("USB设备数量 : " + USBhostDeviceCheck());
			USBhandler.postDelayed(this, 1000);
		}
	};
	
	/**
	 * Queries both services on each call, so the result follows devices being plugged in or
	 * removed between refreshes.
	 */
	public int USBhostDeviceCheck(){
		int num = 0;
		UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		// Built up across the whole loop, so each log line lists every device seen so far in this
		// call.
		StringBuilder str = new StringBuilder();
		UsbDevice usbDevice = null;
		if(!deviceList.isEmpty())
		{
			Iterator<UsbDevice> iterator = deviceList.values().iterator();
			while(iterator.hasNext())
			{
				usbDevice = iterator.next();
				int vid = usbDevice.getVendorId();
				// Example: a device with vendor 0x10c4 and product 0xea60 is logged but not
				// counted, while one with vendor 0x10c4 and any other product id is counted.
				int pid = usbDevice.getProductId();
				// these vid/pid pairs are not counted as attached USB devices
				if(		(vid == 0x05e3 && pid == 0x0608 ) ||
						(vid == 0x0bda && pid == 0xb720 ) ||
						(vid == 0x10c4 && pid == 0xea60 ) ||
						(vid == 0x2c7c && pid == 0x0125 ) ||
						(vid == 0x2c7c && pid == 0x6002 ) ||
						(vid == 0x2c7c && pid == 0x0801 ) ||
						(vid == 0x2c7c && pid == 0x0800 ) ||
						(vid == 0x2c7c && pid == 0x0900 ))
				{

				}
				else
				{
					num+=1;
				}
				String name = usbDevice.getDeviceName();
				str.append("-----------------------------------\n");
				str.append("vid = "+Integer.toHexString(vid)+"  ,pid = "+Integer.toHexString(pid)+"\n");
				str.append("name = "+name+"\n");
				Log.d("RRRRRRRR",str.toString());
			}
		}
		InputManager im = (InputManager)getSystemService(Context.INPUT_SERVICE);
		int[] deviceIds = im.getInputDeviceIds();
		// Mice are counted on top of the USB list, so a device that appears in both lists adds 2.
		for(int deviceId : deviceIds)
		{
			InputDevice iDevice = im.getInputDevice(deviceId);
			if(null != iDevice)
			{
				// Needs every bit of SOURCE_MOUSE to be set, not just any shared bit.
				if((iDevice.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE)
				{
					num+=1;
				}
			}
		}

		return  num;
	}

	public void onGoOtgModeSetBtnClick(View view)
	{
		goOTGModeSetting();
	}

	public void goOTGModeSetting()
	{
		Intent intent = new Intent();
		String pkg = "com.android.settings";
		String cls = "com.android.settings.Settings$UsbHostDeviceSettingsActivity";
		intent.setClassName(pkg, cls);
		// Starts the settings screen only when it resolves on this device, which avoids the
		// exception startActivity throws when no activity matches.
		if(getPackageManager().resolveActivity(intent, 0) != null)
		{
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the runnable keeps reposting itself after the screen is gone.
		USBhandler.removeCallbacks(runnable);
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					findViewById(R.id.btn_Pass).performClick();
					break;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning false keeps the back key away from the default handling, so it does not close
		// the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
