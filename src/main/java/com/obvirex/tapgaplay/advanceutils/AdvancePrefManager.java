/*
 * Process-wide singleton over the private "PREF_MASTER" preferences file. It stores switches for
 * FPS, the floating widget, the crosshair and auto boost, plus a first-boot marker, an app count
 * and an auto-start counter. Readers return false or 0 for keys that were never written, and every
 * writer saves through apply, which persists in the background. pauseAutoBoosting also sets static
 * fields on AdvanceForegroundService and turns auto boost back on two seconds later.
 */
package com.obvirex.tapgaplay.advanceutils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.obvirex.tapgaplay.advanceservice.AdvanceForegroundService;

public class AdvancePrefManager {
    private final String PREF_MASTER = "PREF_MASTER";

    private SharedPreferences sharedPreferences;

    private Application activity;

    /**
     * Created on the first getInstance call; later calls return that same instance and ignore the
     * Application they pass in.
     */
    private static AdvancePrefManager prefManager;

    private final String APP_COUNT = "APP_COUNT";
    private final String FPS_ENABLED = "FPS_ENABLED";
    private final String FLOATING_WIDGET = "FLOATING_WIDGET";
    private final String CROSSHAIR_WIDGET = "CROSSHAIR_WIDGET";
    private final String AUTO_START_CALL = "AUTO_START_CALL";
    private final String IS_FIRST_BOOT = "IS_FIRST_BOOT";
    private final String IS_AUTO_BOOST = "IS_AUTO_BOOST";

    private AdvancePrefManager(Application app) {
        activity = app;
        sharedPreferences = activity.getSharedPreferences(PREF_MASTER, Context.MODE_PRIVATE);
    }

    public static AdvancePrefManager getInstance(Application application) {
        if (prefManager == null) {
            prefManager = new AdvancePrefManager(application);
        }
        return prefManager;
    }

    public boolean isfpsenabled() {
        return sharedPreferences.getBoolean(FPS_ENABLED, false);
    }

    public void turnonfps() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FPS_ENABLED, true);
        editor.apply();
    }

    public void turnofffps() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FPS_ENABLED, false);
        editor.apply();
    }

    public boolean iswidgetenabled() {
        return sharedPreferences.getBoolean(FLOATING_WIDGET, false);
    }

    public void turnonwidget() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FLOATING_WIDGET, true);
        editor.apply();
    }

    public void turnoffwidget() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FLOATING_WIDGET, false);
        editor.apply();
    }

    public boolean iscrosshairenabled() {
        return sharedPreferences.getBoolean(CROSSHAIR_WIDGET, false);
    }

    public void turnoncrosshair() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CROSSHAIR_WIDGET, true);
        editor.apply();
    }

    public void turnOffCrosshair() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CROSSHAIR_WIDGET, false);
        editor.apply();
    }

    public boolean isfirstboot() {
        // Inverted: the key starts absent and reads as false, so this returns true until
        // setfirstboot writes true, and false after that.
        return !sharedPreferences.getBoolean(IS_FIRST_BOOT, false);
    }

    public void setfirstboot() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_FIRST_BOOT, true);
        editor.apply();
    }

    public boolean isAutoBoosting() {
        return sharedPreferences.getBoolean(IS_AUTO_BOOST, false);
    }

    public void setAutoBoosting(boolean isStart) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_AUTO_BOOST, isStart);
        editor.apply();
    }

    /**
     * Clears the auto-boost flag now and sets it to true 2000 ms later, whatever its value was
     * before the call.
     */
    public void pauseAutoBoosting(String gamePackage) {
        AdvanceForegroundService.gamePackage = gamePackage;
        AdvanceForegroundService.isBoostStarted = true;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_AUTO_BOOST, false);
        editor.apply();

        // A Handler built without a Looper binds to the calling thread's Looper, so this must be
        // called from a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // The delayed write is unconditional, so a setAutoBoosting(false) made within those two
        // seconds is overwritten with true.
        handler.postDelayed(()->{
            SharedPreferences.Editor editor1 = sharedPreferences.edit();
            editor1.putBoolean(IS_AUTO_BOOST, true);
            editor1.apply();
        }, 2000);
    }

    public int getAppCount() {
        return sharedPreferences.getInt(APP_COUNT, 0);
    }

    public void setAppCount(int count) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(APP_COUNT, count);
        editor.apply();
    }

    public boolean isAutoStart() {
        // True while the stored count is below 2. An absent key reads as 0 and gives true, and
        // after disableAutoStart stores 100 it gives false.
        return sharedPreferences.getInt(AUTO_START_CALL, 0) < 2;
    }

    public void disableAutoStart() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(AUTO_START_CALL, 100);
        editor.apply();
    }
}
