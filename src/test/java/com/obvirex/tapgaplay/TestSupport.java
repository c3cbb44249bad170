package com.obvirex.tapgaplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.startup.InitializationProvider;

import com.obvirex.tapgaplay.advanceapp.AdvanceApplication;
import com.obvirex.tapgaplay.advancedatabase.AdvanceGameAppModelDao;
import com.obvirex.tapgaplay.advanceutils.AdvancePrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/** What the phone gives the app under Robolectric: RAM and battery figures, other apps, the start-up provider. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Clears the process-wide singleton, which would otherwise keep the previous test's application. */
    public static void newProcess() {
        try {
            Field field = AdvancePrefManager.class.getDeclaredField("prefManager");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        setRam(4L << 30, 1L << 30);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 150).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        Robolectric.setupContentProvider(InitializationProvider.class, "com.obvirex.tapgaplay.androidx-startup");
    }

    public static void setRam(long total, long available) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** Lets the app's AsyncTasks finish on their background threads and runs what they post back. */
    public static void settle() {
        for (int i = 0; i < 50; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The package last killed, after settling until the app's kill thread has run (at most 10 s). */
    public static String killedPackage() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        for (int i = 0; i < 10 && shadowOf(am).getBackgroundPackage() == null; i++) settle();
        return shadowOf(am).getBackgroundPackage();
    }

    /** settle(), with the main screen's reload that each resume posts 100 ms later. */
    public static void settleAfterResume() {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        settle();
    }

    /** Sets this app's usage access. */
    public static void usageAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** Exempts this app from battery optimisation, or not. */
    public static void exempt(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), on);
    }

    /** The latest dialog's message. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses OK on the latest dialog. */
    public static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs work on the database off the main thread and returns the stored packages. */
    public static String db(Consumer<AdvanceGameAppModelDao> work) throws Exception {
        return CompletableFuture.supplyAsync(() -> {
            AdvanceGameAppModelDao dao = AdvanceApplication.getInstance().getDatabase().getGameAppModelDao();
            work.accept(dao);
            TreeSet<String> packages = new TreeSet<>();
            dao.getAll().forEach(game -> packages.add(game.getAppPackage()));
            return packages.toString();
        }).get();
    }

    /** Installs a launchable user app, of category GAME when game is true. */
    public static void installApp(String packageName, String label, boolean game) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.category = game ? ApplicationInfo.CATEGORY_GAME : ApplicationInfo.CATEGORY_UNDEFINED;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".MainActivity";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, launcher);
    }
}
