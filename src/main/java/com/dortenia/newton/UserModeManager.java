package com.dortenia.newton;

import android.os.SystemProperties;
import android.util.Log;

/**
 * UserModeManager provides the control to user mode.
 */
public abstract class UserModeManager {
    private static void exec(String cmd) {
        try {
            Process process = Runtime.getRuntime().exec(cmd + "\n");
            // Blocks until the command exits, so the mode re-read by switchToUserMode afterwards
            // can reflect the change.
            process.waitFor();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Set the current user mode to the mode you were given.
     * @param mode the user mode to switch to
     * @return always return true
     */
    public static boolean switchToUserMode(int mode){
        int oldMode;

        oldMode = getCurrentUserMode();

        Log.i("UserModeManager", "setting user mode from " + oldMode + " to " + mode);
        exec("su --set-user-mode " + mode + " --passwd PASSWORD_PLACEHOLDER");

        // Re-read only for the log; the result is true whatever mode is now in effect.
        oldMode = getCurrentUserMode();
        Log.i("UserModeManager", "current user mode is " + oldMode);

        return true;
    }

    /**
     * get the current mode 
     * @return the current working mode: 2 when super user mode is enabled,
     *         1 when adb is enabled, 0 otherwise.
     */
    public static int getCurrentUserMode(){
        // Checked first, so super user mode reports 2 even when adb is also enabled.
        if (SystemProperties.get("sys.super-user-mode").equals("enable"))
            return 2;

        // A missing property counts as 0.
        if (SystemProperties.getInt("persist.service.adb.enable", 0) == 1) {
            return 1;
        } else
            return 0;
    }
}
