/*
 * Checks what the main screen shows: saved games newest first, and the permission dialogs it
 * raises on start and on each resume. Tests set battery-optimisation exemption, usage access,
 * overlay permission and installed packages through TestSupport and Robolectric shadows. They then
 * start AdvanceMainActivity through start(), which waits for the background work and the delayed
 * reload. Dialog counts come from ShadowDialog, which collects every dialog shown during the test.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;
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

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The application whose package manager, preferences and started activities the tests set up
     * and inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    /** Saved games are listed newest first. */
    @Test
    public void listsSavedGamesNewestFirst() throws Exception {
        TestSupport.db(dao -> {
            // Inserted in the order Alpha, Beta, Gamma, so newest first reads Gamma, Beta, Alpha
            // in the list's child views.
            for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
                AdvanceGameAppModel game = new AdvanceGameAppModel();
                game.setAppName(name);
                game.setAppPackage("com.example." + name);
                dao.insert(game);
            }
        });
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
        // A package and an exported activity matching a maker's auto-start settings screen; while
        // it is present, the app has a screen to send the user to.
        PackageInfo maker = new PackageInfo();
        maker.packageName = "com.miui.securitycenter";
        shadowOf(app.getPackageManager()).installPackage(maker);
        ActivityInfo screen = new ActivityInfo();
        screen.packageName = maker.packageName;
        screen.name = "com.miui.permcenter.autostart.AutoStartManagementActivity";
        screen.exported = true;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(screen);

        ActivityController<AdvanceMainActivity> main = start();
        assertEquals("Allow permission to run app in background", TestSupport.dialogMessage());
        // isshown reads 0 right after the battery dialog shows; the default of 1 would mean the
        // key was never written.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("isshown", 1));
        TestSupport.pressOk();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", shadowOf(app).getNextStartedActivity().getAction());
        // Once the app is exempt, the next resume moves on to the auto-start question instead of
        // asking about battery again.
        TestSupport.exempt(true);
        main.pause().resume();
        assertEquals("Allow permission to enable app if system kills it", TestSupport.dialogMessage());
        TestSupport.pressOk();
        assertEquals(new ComponentName(maker.packageName, screen.name), shadowOf(app).getNextStartedActivity().getComponent());

        // Two more starts, one exempt and one not, must raise no new dialog. The total stays at
        // the two seen so far, so the battery question is asked only once.
        start();
        TestSupport.exempt(false);
        start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** With usage access but no overlay permission, the overlay dialog is offered once; no maker screen, no auto-start dialog. */
    @Test
    public void offersOverlayDialogOnce() {
        TestSupport.exempt(true);
        // Usage access starts out ignored and is granted right after the first start, so the
        // overlay check can be reached on later resumes.
        TestSupport.usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<AdvanceMainActivity> main = start();
        TestSupport.usageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        main.pause().resume();
        // With usage access and overlay permission both granted, no dialog appears.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        ShadowSettings.setCanDrawOverlays(false);
        main.pause().resume();
        assertEquals(app.getString(R.string.advance_overlay_auto_boost_message), TestSupport.dialogMessage());
        // One more resume brings no second overlay dialog: the count stays at 1.
        main.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Builds and sets up the main screen, then waits for its background tasks and for the reload
     * that each resume posts later.
     */
    private ActivityController<AdvanceMainActivity> start() {
        ActivityController<AdvanceMainActivity> main = Robolectric.buildActivity(AdvanceMainActivity.class).setup();
        TestSupport.settleAfterResume();
        return main;
    }
}
