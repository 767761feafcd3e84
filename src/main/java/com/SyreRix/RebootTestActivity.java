/*
 * Runs a repeated-reboot test screen and keeps all of its state in the default SharedPreferences,
 * so the state survives each restart. The expected count and the interval are saved as the user
 * types them. Starting the test sets the "reboot" flag and runs a countdown; when it ends, a
 * return flag is saved and a reboot request is broadcast. On each create, the screen shows the
 * boot count that RebootTestReceiver raises, stops once that count reaches the expected count, and
 * otherwise restarts the countdown while the flag stays set.
 */
package com.SyreRix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.SyreRix.helper.ControlButtonUtil;

public class RebootTestActivity extends Activity {
    Button rebootBtn;
    EditText expectCount;//重啟期望次數
    EditText rebootInterval;//重啟時間間隔
    /**
     * Holds the last valid expected count that was typed; its default matches the one
     * getRebootExpectCnt falls back on.
     */
    public int COUNTSetting = 9999999;//默認期望的重啟次數
    /**
     * Holds the last valid interval in seconds that was typed; its default matches
     * getRebootInterval's fallback.
     */
    public int REBOOTInterval = 4;//重啟時間間隔設置
    TextView countDownTextView;
    CountDownTimer countDownTimer;
    /**
     * Saves the countdown length in seconds; apply updates memory at once and the disk later, so a
     * following get already sees the new value.
     */
    void setRebootInterval(int num) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("reboot_interval", num);
        editor.apply();
    }

    /**
     * Falls back on 4 seconds until a value has been saved.
     */
    int getRebootInterval() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(this);
        return defaults.getInt("reboot_interval", 4);
    }
    void setRebootExpectCnt(int rebootCount) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("reboot_expectCnt", rebootCount);
        editor.apply();
    }
    /**
     * Falls back on 9999999, so with no saved count the test runs until it is stopped by hand.
     */
    int getRebootExpectCnt() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(this);
        return defaults.getInt("reboot_expectCnt", 9999999);
    }
    private  RebootTestReceiver restartReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reboot_test);
        rebootBtn = findViewById(R.id.rebootBtn);
        textView = findViewById(R.id.rebootCnt);
        expectCount=findViewById(R.id.ExpectCount);
        rebootInterval=findViewById(R.id.RebootInterval);
        countDownTextView = findViewById(R.id.CountDownText);
        textView.setText(Integer.toString(getRebootCnt(this)));

        //動態註冊BroadcastReceiver接收重開機廣播
        restartReceiver = new RebootTestReceiver();
        // Paired with unregisterReceiver in onDestroy, so this registration lasts only while the
        // activity exists.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(restartReceiver, filter);

        //初始化显示默认值
        expectCount.setText(Integer.toString(getRebootExpectCnt()));
        rebootInterval.setText(Integer.toString(getRebootInterval()));
        // The stop check runs before the start check: once the count is reached, stopRebootTest
        // clears the flag, canReboot then returns false and no new countdown starts. For example,
        // with 3 expected and 3 counted, the loop ends here.
        if (getRebootCnt(this) >= getRebootExpectCnt())
        {
            stopRebootTest(this);
        }
        if (canReboot(this))
        {
            startRebootTest(this);
        }
        //設置期望的重啟次數
        expectCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-digits are stripped, so a cleared field, like a number past the int range,
                // leaves the saved value unchanged. Zero is replaced, so typing "0" stores 9999999.
                String expectCountStr = editable.toString().replaceAll("[^0-9]", ""); // 只保留数字
                if (!expectCountStr.isEmpty()) {
                    try {
                        COUNTSetting = Integer.parseInt(expectCountStr);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (COUNTSetting <= 0)
                    {
                        COUNTSetting = 9999999;
                    }
                    setRebootExpectCnt(COUNTSetting);
                }
            }
        });
        //設置重啟時間間隔
        rebootInterval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // As above, "a5" becomes 5, but 0 is stored as 3 seconds rather than as the
                // default 4.
                String rebootIntervalStr = editable.toString().replaceAll("[^0-9]", ""); // 只保留数字
                if (!rebootIntervalStr.isEmpty()) {
                    try {
                        REBOOTInterval = Integer.parseInt(rebootIntervalStr);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (REBOOTInterval <= 0)
                    {
                        REBOOTInterval = 3;
                    }
                    setRebootInterval(REBOOTInterval);
                }
            }
        });

        ControlButtonUtil.initControlButtonView(this);
    }
    /**
     * Sets the flag that makes each later onCreate restart the countdown, so the test keeps going
     * across boots until it is stopped.
     */
    void startRebootTest(final Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("reboot",true);
        editor.apply();
        rebootBtn.setText(R.string.StopReboot);

        int rebootIntervalSeconds = getRebootInterval(); // 獲取已保存的重啟間隔（秒）
        countDownTextView.setText(rebootIntervalSeconds + "s");

        // Multiplying by a long keeps large intervals from overflowing int; ticks come once per
        // second.
        countDownTimer = new CountDownTimer(rebootIntervalSeconds * 1000L, 1000) {
            // Whole seconds are rounded down, so 2500 ms left shows as 2 s.
            public void onTick(long millisUntilFinished) {
                // 更新倒計時文字
                countDownTextView.setText(millisUntilFinished / 1000 + " s");
            }

            public void onFinish() {
                // 倒計時結束後重啟系統
                rebootSystem();
            }
        }.start();
    }
    /**
     * Clearing the flag keeps onCreate from starting again after the next boot; the timer can be
     * null when no test was started since creation.
     */
    void stopRebootTest(Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("reboot",false);
        editor.apply();
        // 取消倒計時計時器
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 重置倒計時文字
        countDownTextView.setText(" ");
        rebootBtn.setText(R.string.RebootTest);
    }
    TextView textView;
    /**
     * Reads the count of test reboots that RebootTestReceiver keeps; the context argument is not
     * read, and the activity's own preferences are used.
     */
    int getRebootCnt(Context context){
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(this);
        return defaults.getInt("reboot_cnt", 0);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running countdown from calling rebootSystem after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        unregisterReceiver(restartReceiver);
    }
    private void rebootSystem() {
        // 設置一個標誌來指示重啟後應該返回這個 Activity
        saveReturnFlag(true);
        // The flag must be in place before the broadcast, since the receiver counts a boot only
        // when it finds the flag set.
        Intent intent = new Intent(Intent.ACTION_REBOOT);
        intent.putExtra("nowait", 1);
        intent.putExtra("interval", 1);
        intent.putExtra("window", 0);
        sendBroadcast(intent);
    }
    private void saveReturnFlag(boolean flag) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("returnToThisActivity", flag);
        editor.apply();
    }
    /**
     * Static so that any caller with a Context can check whether a test is running; returns false
     * when the flag was never written.
     */
    public static boolean canReboot(Context context){
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        return defaults.getBoolean("reboot", false);
    }

    /**
     * Toggles the test by the stored flag rather than by the button label, so the choice stays
     * right after a reboot.
     */
    public void onRebootBtnClick(View view) {
        boolean canReBoot = canReboot(this);
        Log.d("RRRRRRR","canReboot "+canReBoot);
        if (!canReBoot)
        {
            startRebootTest(this);
        }
        else
        {
            stopRebootTest(this);
        }
    }
    /**
     * Removing the key lets getRebootCnt fall back on 0, which the label shows at once.
     */
    public void onCleanBtnClick(View view) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.remove("reboot_cnt");
        editor.apply();
        textView.setText(Integer.toString(0));
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // Skipping super keeps the back key from its default handling, so it does not close the
        // test screen.
        if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 禁用返回按鈕
            return false;
        }
        return super.dispatchKeyEvent(ev);
    }
}
