// Small replacement for the auto-start helper library of this name; not the real library.
// It knows a handful of phone makers' auto-start settings screens and opens the first one found.
package com.judemanutd.autostarter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Finds a phone maker's auto-start settings screen. On Android 11 and later the maker packages
 * below are visible only with package visibility (the app's manifest asks for all packages);
 * otherwise none resolves and the screen is reported as unavailable.
 */
public final class AutoStartPermissionHelper {

    private static final AutoStartPermissionHelper INSTANCE = new AutoStartPermissionHelper();

    /** (package, activity class) of auto-start settings screens, one row per maker. */
    private static final String[][] SCREENS = {
            // Xiaomi
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            // Huawei / Honor
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            // Oppo
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            // Vivo
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            // Asus
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
            // Letv
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
    };

    private AutoStartPermissionHelper() {
    }

    public static AutoStartPermissionHelper getInstance() {
        return INSTANCE;
    }

    /** True when some maker's auto-start screen from the table resolves on this phone. */
    public boolean isAutoStartPermissionAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String[] screen : SCREENS) {
            if (resolves(packageManager, intentFor(screen))) {
                return true;
            }
        }
        return false;
    }

    /** Opens the first auto-start screen that resolves and starts; false when none does. */
    public boolean getAutoStartPermission(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String[] screen : SCREENS) {
            Intent intent = intentFor(screen);
            if (!resolves(packageManager, intent)) {
                continue;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                // Not startable after all (e.g. SecurityException); try the next row.
            }
        }
        return false;
    }

    private static Intent intentFor(String[] screen) {
        return new Intent().setComponent(new ComponentName(screen[0], screen[1]));
    }

    /** Resolves to an activity that other apps may start. */
    private static boolean resolves(PackageManager packageManager, Intent intent) {
        ResolveInfo info = packageManager.resolveActivity(intent, 0);
        if (info == null) {
            return false;
        }
        ActivityInfo activity = info.activityInfo;
        return activity != null && activity.exported;
    }
}
