/*
 * Drives the GPIO entries found under /proc/rp_gpio as plain files: "1" is written to pull one
 * high, "0" to pull it low, and its first character is read back as its state. getFileName fills
 * two parallel lists whose index 0 is an "all" entry covering every file. The spinner then sets
 * targetGpio and gpioName and checks that file, or every file, for read and write access. myClick
 * acts on that same selection, so the list must be built before the adapter wraps nameList.
 */
package com.SyreRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.SyreRix.helper.ControlButtonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GPIOTestActivity extends Activity {
	/**
	 * Kept in step with pathList: index i names the file at pathList index i, and index 0 is the
	 * "all" entry.
	 */
	List<String> nameList = new ArrayList<String>();
	List<String> pathList = new ArrayList<String>();
	/**
	 * Holds a file path or "all"; getFileName sets it to "all" and each spinner selection replaces
	 * it.
	 */
	String targetGpio;
	String gpioName;
	FileWriter fileIn;
	FileReader fileOut;
	/**
	 * One builder serves every all-GPIO state dialog; each read replaces its message before
	 * showing it.
	 */
	private AlertDialog.Builder builder;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				findViewById(R.id.btn_Pass).performClick();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpiotest);
		getFileName();

		builder = new AlertDialog.Builder(this);
		builder.setTitle("所有 GPIO 状态");

		builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.item,
				nameList);
		Spinner mainSpinner = findViewById(R.id.spinner);
		mainSpinner.setAdapter(spinnerAdapter);
		mainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> args0, View view, int position, long arg4) {
				gpioName = nameList.get(position);
				targetGpio = pathList.get(position);

				if (targetGpio.equals("all")) {
					String showString = "";

					// 检查 GPIO 是否均可读写
					for (int i = 1; i < pathList.size(); i++) {
						File file = new File(pathList.get(i));
						boolean TestFail = false;
						if (!file.isFile())
							TestFail = true;
						if (!file.canWrite())
							TestFail = true;
						if (!file.canRead())
							TestFail = true;

						if (TestFail)
							showString = showString + pathList.get(i) + " ";
					}

					// For example, if two files fail, both paths are shown followed by the
					// not-readable/writable text.
					if (!showString.equals(""))
						Toast.makeText(getApplicationContext(), showString + "不可读写",
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(), gpioName + " 可读写",
								Toast.LENGTH_SHORT).show();
				} else {
					System.out.println("选中目标：" + targetGpio);

					// 检查当前 GPIO 是否可读写
					File file = new File(targetGpio);
					boolean TestFail = false;
					if (!file.isFile())
						TestFail = true;
					if (!file.canWrite())
						TestFail = true;
					if (!file.canRead())
						TestFail = true;

					if (!TestFail) {
						System.out.println("当前目标可读写");
						Toast.makeText(getApplicationContext(), gpioName + "可读写", Toast.LENGTH_SHORT)
								.show();
					} else {
						System.out.println("当前目标不可读写");
						Toast.makeText(getApplicationContext(), gpioName + "不可读写",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ControlButtonUtil.initControlButtonView(this);
	}

	/**
	 * Handles button1 (write "1"), button2 (write "0") and button3 (read state) against the
	 * selected file or all listed files. An IOException ends the loop at the failing file, leaving
	 * earlier files already written, and is only printed.
	 */
	public void myClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.button1:
				if (targetGpio == "all") {
					for (int i = 1; i < pathList.size(); i++) {
						// Each file is opened, written and closed in turn; FileWriter without
						// append replaces the file's previous content.
						fileIn = new FileWriter(pathList.get(i));
						fileIn.write("1");
						fileIn.close();

					}
					Toast.makeText(getApplicationContext(), gpioName + " 拉高", Toast.LENGTH_SHORT)
							.show();
				} else {
					fileIn = new FileWriter(targetGpio);
					fileIn.write("1");
					fileIn.close();
					Toast.makeText(getApplicationContext(), gpioName + "拉高", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case R.id.button2:
				if (targetGpio == "all") {
					for (int i = 1; i < pathList.size(); i++) {
						fileIn = new FileWriter(pathList.get(i));
						fileIn.write("0");
						fileIn.close();
					}
					Toast.makeText(getApplicationContext(), gpioName + " 拉低", Toast.LENGTH_SHORT)
							.show();
				} else {
					fileIn = new FileWriter(targetGpio);
					fileIn.write("0");
					fileIn.close();
					Toast.makeText(getApplicationContext(), gpioName + "拉低", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case R.id.button3:
				if (targetGpio.equals("all")) {
					char output[];
					String showString = "";
					for (int i = 1; i < pathList.size(); i++) {
						output = new char[10];
						fileOut = new FileReader(pathList.get(i));
						fileOut.read(output);
						fileOut.close();

						showString = showString + nameList.get(i) + " : " + output[0] + "\n";
					}
					builder.setMessage(showString);
					builder.create().show();
				} else {
					char output[] = new char[10];
					fileOut = new FileReader(targetGpio);
					fileOut.read(output);
					fileOut.close();
					System.out.println("读取" + output[0] + output[1]);
					Toast.makeText(getApplicationContext(), gpioName + "状态为 " + output[0],
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the "all" entry first, then each file's name and full path in the order listFiles
	 * returns them. It then selects index 0, so targetGpio is "all" before any spinner event.
	 */
	void getFileName() {
		File file = new File("/proc/rp_gpio/");
		File[] files = file.listFiles();

		nameList.add("所有GPIO");
		pathList.add("all");

		// listFiles returns null when the GPIO directory is missing
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				nameList.add(files[i].getName());
				pathList.add(files[i].getPath());
			}
		}

		targetGpio = pathList.get(0);
		gpioName = nameList.get(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is swallowed here as well, so this screen cannot be closed with that key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return false;
		else
			return super.dispatchKeyEvent(event);
	}
}
