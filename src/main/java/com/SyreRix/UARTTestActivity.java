/*
 * Runs a serial port self-test: onCreate picks the device names to look for, counts the matching
 * entries listed under /dev and resets one capture file per port. It then starts a polling
 * runnable on UARThandler. On its first try the runnable has a root shell start a background
 * reader per found port that copies incoming bytes into that port's file, and on every try it
 * writes test text to each port. A port passes once its file is non-empty. uartArray, TestResult
 * and tries are shared between the runnable and upgradeRootPermission1. The private handler stops
 * polling on a message, and onDestroy kills the readers.
 */
package com.SyreRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.SyreRix.helper.ControlButtonUtil;
import com.SyreRix.helper.SystemUtil;

import java.io.DataOutputStream;
import java.io.File;

public class UARTTestActivity extends Activity {

	/**
	 * Created in onCreate on the main thread, so the runnable and each root shell session run on
	 * that thread.
	 */
	public Handler UARThandler;
	/**
	 * Name searched for in the /dev listing for each port slot; index i is tied to /dev/ttySi and
	 * /sdcard/ttyi.txt through the cmd fields and the file checks.
	 */
	String[] searchChar  = new String[]{
			"ttyS0",
			"ttyS1",
			"ttyS2",
			"ttyS3",
			"ttyS4",
			"ttyS5",
			"ttyS6",
			"ttyS7",
			"ttyS8",
			"ttyS9"};
	/**
	 * Per slot, 1 means the port was found and has not passed yet; it is cleared to 0 once its
	 * file has data, so each port adds to TestResult at most once.
	 */
	int[]	uartArray   = new int[]{0,0,0,0,0,0,0,0,0,0,};

	/**
	 * For each slot i, cmdi1 opens the port at 9600 baud in the background, cmdi2 copies what the
	 * port receives into /sdcard/ttyi.txt in the background, and cmdi3 writes a short line to the
	 * port.
	 */
	String cmd01 = "toybox microcom -s 9600 /dev/ttyS0 &";
	String cmd02 = "cat /dev/ttyS0 > /sdcard/tty0.txt &";
	String cmd03 = "echo 111 > /dev/ttyS0";

	String cmd11 = "toybox microcom -s 9600 /dev/ttyS1 &";
	String cmd12 = "cat /dev/ttyS1 > /sdcard/tty1.txt &";
	String cmd13 = "echo 111 > /dev/ttyS1";

	String cmd21 = "toybox microcom -s 9600 /dev/ttyS2 &";
	String cmd22 = "cat /dev/ttyS2 > /sdcard/tty2.txt &";
	String cmd23 = "echo 111 > /dev/ttyS2";

	String cmd31 = "toybox microcom -s 9600 /dev/ttyS3 &";
	String cmd32 = "cat /dev/ttyS3 > /sdcard/tty3.txt &";
	String cmd33 = "echo 111 > /dev/ttyS3";

	String cmd41 = "toybox microcom -s 9600 /dev/ttyS4 &";
	String cmd42 = "cat /dev/ttyS4 > /sdcard/tty4.txt &";
	String cmd43 = "echo 111 > /dev/ttyS4";

	String cmd51 = "toybox microcom -s 9600 /dev/ttyS5 &";
	String cmd52 = "cat /dev/ttyS5 > /sdcard/tty5.txt &";
	String cmd53 = "echo 111 > /dev/ttyS5";

	String cmd61 = "toybox microcom -s 9600 /dev/ttyS6 &";
	String cmd62 = "cat /dev/ttyS6 > /sdcard/tty6.txt &";
	String cmd63 = "echo 111 > /dev/ttyS6";

	String cmd71 = "toybox microcom -s 9600 /dev/ttyS7 &";
	String cmd72 = "cat /dev/ttyS7 > /sdcard/tty7.txt &";
	String cmd73 = "echo 111 > /dev/ttyS7";

	String cmd81 = "toybox microcom -s 9600 /dev/ttyS8 &";
	String cmd82 = "cat /dev/ttyS8 > /sdcard/tty8.txt &";
	String cmd83 = "echo 1111 > /dev/ttyS8";

	String cmd91 = "toybox microcom -s 9600 /dev/ttyS9 &";
	String cmd92 = "cat /dev/ttyS9 > /sdcard/tty9.txt &";
	String cmd93 = "echo 111 > /dev/ttyS9";

	/**
	 * Ends the background readers started on the first try; run from onDestroy.
	 */
	String cmdend = "killall cat microcom";
	/**
	 * Ports found in /dev, compared against TestResult (ports that passed) to decide success.
	 */
	int uartTotal =0;
	int TestResult = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the names must be chosen before the /dev scan, and the files reset before
		// the first poll at 1 s.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uarttest);
		int index = 0;
		String hardware;
		hardware = SystemUtil.execShellCmd("getprop ro.hardware");
		System.out.println("测试厂商:"+ hardware);
		String model = SystemUtil.execShellCmd("getprop ro.product.device");
		System.out.println("测试目标版型:"+model);

		// Board-specific overrides replace the name searched for in a slot, so that slot looks for
		// a different entry in the /dev listing.
		if(hardware.equals("rk30board"))
		{
			searchChar[2] = new String("ttyS22");
			if(model.equals("rk3326_evb"))
			{

			}
			else if(model.equals("rk3568_r") || model.equals("rk3568_t"))
			{
				searchChar[8] = new String("ttyS88");
			}
			else if(model.equals("rk3566_r") || model.equals("rk3566_t"))
			{
				searchChar[1] = new String("ttyS11");
			}
			else if(model.equals("rk3588_s") || model.equals("rk3588_t"))
			{
				searchChar[9] = new String("ttyS99");
				Log.d("RRRRRR","ttys9 skip");
			}
			else if(model.equals("rk3588s_s")|| model.equals("rk3588s_t"))
			{
				searchChar[9] = new String("ttyS99");
			}
			else if(model.contains("rk3399"))
			{
				searchChar[0] = new String("ttyS00");
			}
		}
		else if(hardware.equals("amlogic"))
		{
			 searchChar[0] = new String("ttyS00");
			 searchChar[1] = new String("ttyS11");
		}
		else
		{
			 searchChar[0] = new String("ttyS00");
			 if(model.equals("mercury-demo")){
				 searchChar[1] = new String("ttyS11");
			 }else if (model.equals("a40-p1")){
				 searchChar[1] = new String("ttyS11");
				 searchChar[3] = new String("ttyS33");
				 searchChar[6] = new String("ttyS66");
			 }else{
				 searchChar[3] = new String("ttyS33");
			 }
		}

		String test_show_string = "";
		String shell_ls_cmd = "ls /dev/";
		String exec_return = SystemUtil.execRootCmd(shell_ls_cmd);

		// A slot is counted when its name occurs in the listing text; uartTotal becomes the number
		// of slots marked 1.
		for(index = 0;index < searchChar.length;index++)
		{
			if(exec_return.indexOf(searchChar[index]) > 0){
				uartArray[index] = 1;
				uartTotal++;
			}
		}
		// With no ports, message 1 arrives at 1.5 s, after the first run at 1 s has already opened
		// a shell that only gets "exit"; it then removes the run reposted for 3 s, so polling
		// stops after a single pass.
		if(uartTotal == 0){
			handler.sendEmptyMessageDelayed(1, 1500);
			test_show_string = "检测串口数量为"+uartTotal+",退出测试";
			((TextView) findViewById(R.id.uartTotal)).setText(test_show_string);
		}else{
			test_show_string = "检测串口数量为:"+uartTotal;
			((TextView) findViewById(R.id.uartTotal)).setText(test_show_string);
		}
		//进入页面删除文件
		SystemUtil.execRootCmd("rm /sdcard/tty0.txt");
		SystemUtil.execRootCmd("rm /sdcard/tty1.txt");
		SystemUtil.execRootCmd("rm /sdcard/tty2.txt");
		SystemUtil.execRootCmd("rm /sdcard/tty3.txt");
		SystemUtil.execRootCmd("rm /sdcard/tty4.txt");
		SystemUtil.execRootCmd("rm /sdcard/tty5.txt");
		SystemUtil.execRootCmd("rm /sdcard/tty6.txt");
		SystemUtil.execRootCmd("rm /sdcard/tty7.txt");
		SystemUtil.execRootCmd("rm /sdcard/tty8.txt");
		SystemUtil.execRootCmd("rm /sdcard/tty9.txt");
		SystemUtil.execRootCmd("touch /sdcard/tty0.txt");
		SystemUtil.execRootCmd("touch /sdcard/tty1.txt");
		SystemUtil.execRootCmd("touch /sdcard/tty2.txt");
		SystemUtil.execRootCmd("touch /sdcard/tty3.txt");
		SystemUtil.execRootCmd("touch /sdcard/tty4.txt");
		SystemUtil.execRootCmd("touch /sdcard/tty5.txt");
		SystemUtil.execRootCmd("touch /sdcard/tty6.txt");
		SystemUtil.execRootCmd("touch /sdcard/tty7.txt");
		SystemUtil.execRootCmd("touch /sdcard/tty8.txt");
		SystemUtil.execRootCmd("touch /sdcard/tty9.txt");
		// The first run comes after 1 s, and later runs every 2 s from inside the runnable.
		UARThandler = new Handler();
		UARThandler.postDelayed(runnable, 1000);
		ControlButtonUtil.initControlButtonView(this);
	}
	/**
	 * A polling pass that runs up to five tries 2 s apart. The sixth call reports success if the fifth
	 * file scan passed the last port, else shows failure and stops the loop through message 1 after
	 * 1.5 s; the file checks below still run on that call.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			// The file checks run after this call's shell session, so a port that passes here is
			// seen by the success test in upgradeRootPermission1 on the next call.
			File files0,files1,files2,files3,files4,files5,files6,files7,files8,files9;
			System.out.println("进入循环");
			// tries counts calls; tries == 1 on the first try, which is when upgradeRootPermission1
			// starts the background readers.
			if(++tries < 6 || uartTotal == TestResult)
			{
				upgradeRootPermission1();
				// Example with two ports that both pass on the third call: the fourth call finds
				// TestResult == uartTotal, shows success, queues message 0 for 1.5 s and reposts
				// for 2 s; message 0 then removes the pending run.
				UARThandler.postDelayed(runnable, 2000);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "测试失败", Toast.LENGTH_SHORT).show();
				// On the sixth call the readers are not restarted and no test text is written;
				// message 1 cancels the next run.
				handler.sendEmptyMessageDelayed(1, 1500);
			}
			// A port passes when its capture file has at least one byte; the length is shown next
			// to the pass text.
			if(uartArray[0] ==1){
				files0 = new File("/sdcard/tty0.txt");
				if(files0.exists()){
					if(files0.length() > 0) {
						System.out.println("java.txt文件大小为: " + files0.length());
						((TextView) findViewById(R.id.uart0String)).setText("串口0测试成功" + files0.length());
						uartArray[0] = 0;
						TestResult++;
					}
				}
			}
			if(uartArray[1] ==1){
				files1 = new File("/sdcard/tty1.txt");
				if(files1.exists()) {
					if (files1.length() > 0) {
						System.out.println("java.txt文件大小为: " + files1.length());
						((TextView) findViewById(R.id.uart1String)).setText("串口1测试成功" + files1.length());
						uartArray[1] = 0;
						TestResult++;
					}
				}
			}
			if(uartArray[2] ==1) {
				files2 = new File("/sdcard/tty2.txt");
				if(files2.exists()) {
					if (files2.length() > 0) {
						System.out.println("java.txt文件大小为: " + files2.length());
						((TextView) findViewById(R.id.uart2String)).setText("串口2测试成功" + files2.length());
						uartArray[2] = 0;
						TestResult++;
					}
				}
			}
			if(uartArray[3] ==1) {
				files3 = new File("/sdcard/tty3.txt");
				if(files3.exists()) {
					if (files3.length() > 0) {
						System.out.println("java.txt文件大小为: " + files3.length());
						((TextView) findViewById(R.id.uart3String)).setText("串口3测试成功" + files3.length());
						uartArray[3] = 0;
						TestResult++;
					}
				}
			}
			if(uartArray[4] ==1) {
				files4 = new File("/sdcard/tty4.txt");
				if(files4.exists()) {
					if (files4.length() > 0) {
						System.out.println("java.txt文件大小为: " + files4.length());
						((TextView) findViewById(R.id.uart4String)).setText("串口4测试成功" + files4.length());
						uartArray[4] = 0;
						TestResult++;
					}
				}
			}
			if(uartArray[5] ==1)
			{
				files5 = new File("/sdcard/tty5.txt");
				if(files5.exists()) {
					if (files5.length() > 0) {
						System.out.println("java.txt文件大小为: " + files5.length());
						((TextView) findViewById(R.id.uart5String)).setText("串口5测试成功" + files5.length());
						uartArray[5] = 0;
						TestResult++;
					}
				}
			}

			if(uartArray[6] ==1)
			{
				files6 = new File("/sdcard/tty6.txt");
				if(files6.exists()) {
					if (files6.length() > 0) {
						System.out.println("java.txt文件大小为: " + files6.length());
						((TextView) findViewById(R.id.uart6String)).setText("串口6测试成功" + files6.length());
						uartArray[6] = 0;
						TestResult++;
					}
				}
			}

			if(uartArray[7] ==1)
			{
				files7 = new File("/sdcard/tty7.txt");
				if(files7.exists()) {
					if (files7.length() > 0) {
						System.out.println("java.txt文件大小为: " + files7.length());
						((TextView) findViewById(R.id.uart7String)).setText("串口7测试成功" + files7.length());
						uartArray[7] = 0;
						TestResult++;
					}
				}
			}

			if(uartArray[8] ==1)
			{
				files8 = new File("/sdcard/tty8.txt");
				if(files8.exists()) {
					if (files8.length() > 0) {
						System.out.println("java.txt文件大小为: " + files8.length());
						((TextView) findViewById(R.id.uart8String)).setText("串口8测试成功" + files8.length());
						uartArray[8] = 0;
						TestResult++;
					}
				}
			}

			if(uartArray[9] ==1)
			{
				files9 = new File("/sdcard/tty9.txt");
				if(files9.exists()) {
					if (files9.length() > 0) {
						System.out.println("java.txt文件大小为: " + files9.length());
						((TextView) findViewById(R.id.uart9String)).setText("串口9测试成功" + files9.length());
						uartArray[9] = 0;
						TestResult++;
					}
				}
			}
		}
	};
	int tries=0;
	/**
	 * Every message, whatever its what value, first removes the pending polling run; message 0
	 * (success) and message 1 (failure or no ports) do nothing more.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			UARThandler.removeCallbacks(runnable);
			switch(msg.what)
			{
				case 0:
					break;
			}
		}
	};
	/**
	 * Returns 0 after the root shell session exits and -1 if starting or writing to it throws. The
	 * success test at the top uses counts from earlier calls.
	 */
	int upgradeRootPermission1() {

		if(uartTotal > 0 && uartTotal == TestResult){
			Toast.makeText(getApplicationContext(), "测试成功", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(0, 1500);
		}
		Process process = null;
		DataOutputStream os = null;
		try {
			// Each call opens a new root shell and feeds it commands on standard input, one per
			// line.
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			System.out.println("串口开始测试");
			if(uartArray[0] ==1){
				System.out.println("串口0测试1");
				// The readers are started only on the first try; they keep running in the
				// background after this shell exits, until onDestroy kills them.
				if(tries == 1){
					os.writeBytes(cmd01 + "\n");
					os.writeBytes(cmd02 + "\n");
				}
				// Test text is written twice to each port that has not passed yet on every call,
				// so ports that already passed are left alone.
				os.writeBytes(cmd03 + "\n");
				os.writeBytes(cmd03 + "\n");
			}
			if(uartArray[1] ==1){
				System.out.println("串口1测试");
				if(tries == 1){
					os.writeBytes(cmd11 + "\n");
					os.writeBytes(cmd12 + "\n");
				}
				os.writeBytes(cmd13 + "\n");
				os.writeBytes(cmd13 + "\n");
			}

			if(uartArray[2] ==1) {
				System.out.println("串口2测试");
				if(tries == 1){
					os.writeBytes(cmd21 + "\n");
					os.writeBytes(cmd22 + "\n");
				}
				os.writeBytes(cmd23 + "\n");
				os.writeBytes(cmd23 + "\n");
			}

			if(uartArray[3] ==1) {
				System.out.println("串口3测试1");
				if(tries == 1){
					os.writeBytes(cmd31 + "\n");
					os.writeBytes(cmd32 + "\n");
				}
				os.writeBytes(cmd33 + "\n");
				os.writeBytes(cmd33 + "\n");
			}

			if(uartArray[4] ==1) {
				System.out.println("串口4测试");
				if(tries == 1){
					os.writeBytes(cmd41 + "\n");
					os.writeBytes(cmd42 + "\n");
				}
				os.writeBytes(cmd43 + "\n");
				os.writeBytes(cmd43 + "\n");
			}

			if(uartArray[5] ==1) {
				System.out.println("ttyS5开始测试");
				if(tries == 1){
					os.writeBytes(cmd51 + "\n");
					os.writeBytes(cmd52 + "\n");
				}
				os.writeBytes(cmd53 + "\n");
				os.writeBytes(cmd53 + "\n");
			}

			if(uartArray[6] ==1) {
				System.out.println("串口6测试");
				if(tries == 1){
					os.writeBytes(cmd61 + "\n");
					os.writeBytes(cmd62 + "\n");
				}
				os.writeBytes(cmd63 + "\n");
				os.writeBytes(cmd63 + "\n");
			}

			if(uartArray[7] ==1) {
				System.out.println("串口7测试");
				if(tries == 1){
					os.writeBytes(cmd71 + "\n");
					os.writeBytes(cmd72 + "\n");
				}
				os.writeBytes(cmd73 + "\n");
				os.writeBytes(cmd73 + "\n");
			}

			if(uartArray[8] ==1) {
				System.out.println("串口8测试");
				if(tries == 1){
					os.writeBytes(cmd81 + "\n");
					os.writeBytes(cmd82 + "\n");
				}
				os.writeBytes(cmd83 + "\n");
				os.writeBytes(cmd83 + "\n");
			}

			if(uartArray[9] ==1) {
				System.out.println("串口9测试");
				if(tries == 1){
					os.writeBytes(cmd91 + "\n");
					os.writeBytes(cmd92 + "\n");
				}
				os.writeBytes(cmd93 + "\n");
				os.writeBytes(cmd93 + "\n");
			}

			// exit ends the shell after the queued commands, so waitFor returns; the call blocks
			// the main thread until then.
			os.writeBytes("exit\n");
			os.flush();
			Log.d("RRRRR","uarttest");
			process.waitFor();
			Log.d("RRRRR","uarttest waitFor end");
		} catch (Exception e)
		{
			return -1;
		}
		finally{
			try{
				if(os!=null){
					os.close();
				}
				process.destroy();
			}catch (Exception e){}
		}
		return 0;
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the microcom and cat jobs that the shell left running.
		SystemUtil.execRootCmd(cmdend);
		if (UARThandler != null) {
			UARThandler.removeCallbacksAndMessages(null);
			UARThandler = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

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
