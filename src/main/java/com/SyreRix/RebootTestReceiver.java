/*
 * Counts the boots that the reboot test caused and brings the app back after each one. A boot
 * counts only when the return flag saved by RebootTestActivity.rebootSystem is set. In that case
 * the flag is cleared, reboot_cnt is raised by one and DeviceTest is started in a new task.
 */
package com.SyreRix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class RebootTestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 獲取重啟後是否應返回測試頁面的標誌
        boolean returnToActivity = getReturnFlag(context);
        Log.d("RRRRRRRR","Reboot");
        if (returnToActivity) {
            Log.d("RRRRRRRR","true");
            // Clearing before counting means a second delivery of the same boot event finds no
            // flag and adds nothing.
            clearReturnFlag(context);
            rebootCntAdd(context);
            Intent activityIntent = new Intent(context, DeviceTest.class);
            // A receiver has no activity task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivities(new Intent[]{activityIntent});
        }
    }
    /**
     * Reads, adds one and writes back: 5 becomes 6, and with no key the count starts from 0 and
     * becomes 1.
     */
    void rebootCntAdd(Context context) {
        SharedPreferences defaults =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("reboot_cnt", defaults.getInt("reboot_cnt", 0)+1);
        editor.apply();
    }
    private boolean getReturnFlag(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("returnToThisActivity", false);
    }

    private void clearReturnFlag(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("returnToThisActivity");
        editor.apply();
    }



}
