/*
 * Tests each i2c- node under /dev by running a shell command through su on a background thread.
 * Its button turns green when the output echoes a marker string and red otherwise. Buttons and
 * pass flags sit in lists indexed like devList. A fast test, run on start and from its own button,
 * clicks every button that has not yet passed. A counter of running commands keeps one progress
 * dialog up until every started run reports back on the UI thread.
 */
package com.SyreRix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import com.SyreRix.helper.ControlButtonUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class I2CTestActivity extends Activity {

    List<String> devList;
    String targetDev;
    Button fastTestBtn;
    /**
     * btnList and resultList are parallel to devList by index; a flag only ever changes from false
     * to true, on a pass.
     */
    List<Button> btnList;
    List<Boolean> resultList;
    {
        devList = new ArrayList<>();
        btnList = new ArrayList<>();
        resultList = new ArrayList<>();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i2ctest);
        fastTestBtn = findViewById(R.id.i2cFastTestBtn);
        GridLayout nodeLayout = findViewById(R.id.i2cNodeLayout);
        int width = getResources().getDisplayMetrics().widthPixels/4;
        fastTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFastTest();
            }
        });
        // Must run before the loop, which builds one button per entry; with no match the grid
        // stays empty.
        getUsableDev();
        for (int i = 0; i< devList.size(); i++){
            Button button = new Button(this);
            button.setText(devList.get(i));
            button.setTransformationMethod(null);
            GridLayout.LayoutParams gp = new GridLayout.LayoutParams();
            gp.width = width;
            gp.height = GridLayout.LayoutParams.WRAP_CONTENT;
            button.setLayoutParams(gp);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button button = (Button) v;
                    targetDev = button.getText().toString();
                    // The payload contains the marker that the result check looks for, so a run
                    // passes only when the command's output echoes it.
                    String cmd = "sc16is752 -d "+targetDev+" -s RPDZKJTESTRPDZKJTEST";
                    runCmd(cmd, 5, v);
                }
            });
            nodeLayout.addView(button);
            btnList.add(button);
            resultList.add(false);
        }
        // Must exist before doFastTest below, since each simulated click calls runCmd, which shows
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在测试...");
        progressDialog.setCancelable(false);
        ControlButtonUtil.initControlButtonView(this);
        doFastTest();

    }

    /**
     * Each click starts its own runCmd thread, so all still-failing nodes run at once; with three
     * nodes of which the second passed, only the first and third run and runningCmds rises by 2.
     */
    void doFastTest(){
        for (int i = 0;i < btnList.size();i++){
            if (!resultList.get(i)){
                btnList.get(i).performClick();
            }
        }
    }

    void getUsableDev(){
        File[] devArray = new File("/dev").listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().contains("i2c-");
            }
        });
        // listFiles returns null when /dev cannot be listed; null and empty both leave devList
        // empty.
        if (devArray == null || devArray.length <= 0){
            Log.d("RRRRRR", "getUsableDev: devArray < 0");
            return;
        }
        for (File f : devArray){
            System.out.println(f.getPath());
            devList.add(f.getPath());
        }
    }
    ProgressDialog progressDialog;
    /**
     * Changed only on the UI thread: incremented here from a click, decremented inside
     * runOnUiThread.
     */
    int runningCmds;
    /**
     * Writes the command and then exit to an su shell, so the shell ends after one command; output
     * is read only if it exits within timeout seconds.
     */
    public void runCmd(String cmd, long timeout, final View v) {
        progressDialog.show();
        runningCmds++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Button btn = (Button) v;
                DataOutputStream os = null;
                StringBuilder builder = new StringBuilder();
                Process process = null;
                BufferedReader stdInput = null;
                // Stays -1 on timeout, or when an IOException or interruption came before the exit
                // value was read.
                int exitVal = -1;
                try {
                    process = Runtime.getRuntime().exec("su");
                    os = new DataOutputStream(process.getOutputStream());
                    os.writeBytes(cmd + "\n");
                    os.writeBytes("exit\n");
                    os.flush();
                    boolean isWaited = process.waitFor(timeout, TimeUnit.SECONDS);
                    if (!isWaited) {
                        process.destroyForcibly();
                    } else {
                        exitVal = process.exitValue();
                        stdInput = new BufferedReader(new
                                InputStreamReader(process.getInputStream()));
                        String s = null;
                        //读取ShellCommand的执行结果
                        while ((s = stdInput.readLine()) != null) {
                            builder.append(s);
                            builder.append("\n");
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (os != null) os.close();
                        if (stdInput != null) stdInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (process != null) process.destroy();
                    // This block runs on every path, so each started run decrements runningCmds
                    // once.
                    final String finalOutput = builder.toString();
                    final int finalExitVal = exitVal;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog stays until the last of the runs started together ends.
                            if (--runningCmds == 0) progressDialog.dismiss();
                            Log.d("RRRRRR", "cmd put \n"+finalOutput);
                            // Passing depends only on the output text, not on the exit value.
                            if (finalOutput.contains("RPDZKJTEST")){
                                btn.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
                                resultList.set(btnList.indexOf(btn), true);
                            }else{
                                // Both branches color the button red; only the log differs, with
                                // -1 meaning no exit value was read.
                                if (finalExitVal == -1){
                                    btn.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                                    Log.d("RRRRRR", "超时");
                                }else {
                                    btn.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                                    Log.d("RRRRRR", "失败");
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false without calling super keeps back from reaching the default handling, so
        // it does not close this screen.
        if (event.getKeyCode() == event.KEYCODE_BACK){
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
