/*
 * Tests the auto-boost toggle on the main screen and the foreground service it starts. mainToggle
 * fixes the usage-access and overlay permissions before the screen is built.
 * nextBoostAfterOneSecond fakes a foreground change, lets a second of looper time pass and returns
 * the activity started meanwhile. The first test turns the toggle on, drives the service by hand
 * and steps through games, non-games and the service's end. The second test checks that a missing
 * permission keeps the toggle off and leads to the matching settings screen.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ToggleButton;

import com.obvirex.tapgaplay.advanceactivity.AdvanceAutoBoostActivity;
import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;
import com.obvirex.tapgaplay.advanceservice.AdvanceForegroundService;
import com.obvirex.tapgaplay.advanceutils.AdvancePrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutoBoostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdvanceMainActivity main;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        TestSupport.installApp("com.example.racer", "Racer", true);
        TestSupport.installApp("com.example.notes", "Notes", false);
        // These statics belong to the service class and outlive a single test, so each test starts
        // with no boost started and no game recorded.
        AdvanceForegroundService.isBoostStarted = false;
        AdvanceForegroundService.gamePackage = null;
        AdvanceForegroundService.GAME_APP_LIST = null;
    }

    /**
     * Dismisses the dialog the main screen shows on start, so later dialog lookups see only the
     * dialogs the toggle raises.
     */
    private ToggleButton mainToggle(int usageMode, boolean overlay) {
        TestSupport.usageAccess(usageMode);
        ShadowSettings.setCanDrawOverlays(overlay);
        main = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        TestSupport.settle();
        ShadowDialog.getLatestDialog().dismiss();
        return main.findViewById(R.id.toggleAutoBoost);
    }

    /**
     * The event is stamped 1 ms in the past, so it falls before the service's next check. A null
     * package adds no event and tests what happens when nothing changes.
     */
    private Intent nextBoostAfterOneSecond(String foreground) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        if (foreground != null) shadowOf(usm).addEvent(foreground, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    private void okOn(int message) {
        assertEquals(app.getString(message), TestSupport.dialogMessage());
        TestSupport.pressOk();
    }

    /** On: stored, service notifies; a game in front opens the boost screen once per session, until the service ends. Off stops it. */
    @Test
    public void autoBoostOpensBoostOncePerGameSession() {
        ToggleButton toggle = mainToggle(AppOpsManager.MODE_ALLOWED, true);
        // Clearing first makes getNextStartedService return the service the toggle starts, not one
        // started during setup.
        shadowOf(app).clearStartedServices();
        toggle.performClick();
        assertTrue(AdvancePrefManager.getInstance(app).isAutoBoosting());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdvanceForegroundService.class.getName(), started.getComponent().getClassName());
        // Robolectric records startService without running the service, so it is created and
        // started by hand with the intent the toggle sent.
        ServiceController<AdvanceForegroundService> controller = Robolectric.buildService(AdvanceForegroundService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("auto boost is on", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        TestSupport.settle();
        // Clears the activities started so far, so that each nextBoost call sees only its own
        // boost.
        shadowOf(app).clearNextStartedActivities();

        Intent boost = nextBoostAfterOneSecond("com.example.racer");
        assertEquals(AdvanceAutoBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("Racer", boost.getStringExtra("name"));
        // With no new event, Racer is still in front, and no second boost starts in the same
        // session.
        assertNull(nextBoostAfterOneSecond(null));
        assertNull(nextBoostAfterOneSecond(app.getPackageName()));
        assertNull(nextBoostAfterOneSecond("com.example.notes"));
        // After Notes came to the front, Racer starts a new session and is boosted again.
        assertNotNull(nextBoostAfterOneSecond("com.example.racer"));
        // After a redelivered start with a null intent, a non-game in front still starts nothing.
        controller.get().onStartCommand(null, 0, 2);
        assertNull(nextBoostAfterOneSecond("com.example.notes"));
        controller.destroy();
        // After destroy no check runs, so even Racer starts nothing.
        assertNull(nextBoostAfterOneSecond("com.example.racer"));

        toggle.performClick();
        assertFalse(AdvancePrefManager.getInstance(app).isAutoBoosting());
        assertEquals(AdvanceForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Without usage access the toggle falls back and asks for it; without overlay it asks with request 7531. */
    @Test
    public void missingPermissionsKeepToggleOffAndAsk() {
        ToggleButton toggle = mainToggle(AppOpsManager.MODE_IGNORED, false);
        toggle.performClick();
        // With usage access IGNORED, the click leaves the toggle unchecked and asks for access
        // first.
        assertFalse(toggle.isChecked());
        okOn(R.string.advance_advance_usage_access_auto_boost_message);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        TestSupport.usageAccess(AppOpsManager.MODE_ALLOWED);
        toggle.performClick();
        // Usage access alone is not enough: without overlay permission the toggle and the stored
        // setting both stay off.
        assertFalse(toggle.isChecked());
        assertFalse(AdvancePrefManager.getInstance(app).isAutoBoosting());
        okOn(R.string.advance_overlay_auto_boost_message);
        org.robolectric.shadows.ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The overlay settings screen is started for a result with request code 7531.
        assertEquals(7531, overlay.requestCode);
    }
}
