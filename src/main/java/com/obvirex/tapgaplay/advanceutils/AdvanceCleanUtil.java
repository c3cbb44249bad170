/*
 * Kills the background processes of one package through ActivityManager.
 */
package com.obvirex.tapgaplay.advanceutils;

import android.app.ActivityManager;
import android.content.Context;

import com.obvirex.tapgaplay.advanceapp.AdvanceApplication;

public class AdvanceCleanUtil {

    /**
     * Needs KILL_BACKGROUND_PROCESSES; only processes the system counts as background are killed.
     */
    public static void killAppProcesses(String packageName) {
        // Uses the application context kept statically in AdvanceApplication, so that field must
        // be set before this is called.
        ActivityManager activityManager = (ActivityManager) AdvanceApplication.contextOfApplication
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses(packageName);
    }
}
