package com.obvirex.tapgaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;
import com.obvirex.tapgaplay.advanceapp.AdvanceApplication;
import com.obvirex.tapgaplay.advancemodel.AdvanceGameAppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    /** Saved games are listed newest first. */
    @Test
    public void listsSavedGamesNewestFirst() throws Exception {
        CompletableFuture.runAsync(() -> {
            for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
                AdvanceGameAppModel game = new AdvanceGameAppModel();
                game.setAppName(name);
                game.setAppPackage("com.example." + name);
                AdvanceApplication.getInstance().getDatabase().getGameAppModelDao().insert(game);
            }
        }).get();
        RecyclerView list = start().get().findViewById(R.id.rcvApps);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText()).append(',');
        }
        assertEquals("Gamma,Beta,Alpha,", names.toString());
    }

    /** First run asks about battery optimisation once, then, once exempt, about auto start where a maker's screen exists. */
    @Test
    public void firstRunAsksBatteryThenAutoStart() {
        PackageInfo maker = new PackageInfo();
        maker.packageName = "com.miui.securitycenter";
        shadowOf(app.getPackageManager()).installPackage(maker);
        ActivityInfo screen = new ActivityInfo();
        screen.packageName = maker.packageName;
        screen.name = "com.miui.permcenter.autostart.AutoStartManagementActivity";
        screen.exported = true;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(screen);

        ActivityController<AdvanceMainActivity> main = start();
        assertEquals("Allow permission to run app in background", message());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("isshown", 1));
        ok();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", shadowOf(app).getNextStartedActivity().getAction());
        exempt(true);
        main.pause().resume();
        assertEquals("Allow permission to enable app if system kills it", message());
        ok();
        assertEquals(new ComponentName(maker.packageName, screen.name), shadowOf(app).getNextStartedActivity().getComponent());

        start();
        exempt(false);
        start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** With usage access but no overlay permission, the overlay dialog is offered once; no maker screen, no auto-start dialog. */
    @Test
    public void offersOverlayDialogOnce() {
        exempt(true);
        usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<AdvanceMainActivity> main = start();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        main.pause().resume();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        ShadowSettings.setCanDrawOverlays(false);
        main.pause().resume();
        assertEquals(app.getString(R.string.advance_overlay_auto_boost_message), message());
        main.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private ActivityController<AdvanceMainActivity> start() {
        ActivityController<AdvanceMainActivity> main = Robolectric.buildActivity(AdvanceMainActivity.class).setup();
        TestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.settle();
        return main;
    }

    private void exempt(boolean on) {
        shadowOf((PowerManager) app.getSystemService(Application.POWER_SERVICE)).setIgnoringBatteryOptimizations(pkg, on);
    }

    private void usageAccess(int mode) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, pkg, mode);
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
