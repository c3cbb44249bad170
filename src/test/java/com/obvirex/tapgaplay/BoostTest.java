/*
 * Tests the boost screen, AdvanceAutoBoostActivity, in its three modes. Started for a result from
 * imgBoost, it kills the recent game and returns RESULT_OK. With BOOST_AND_SET_RESULT it scans
 * recent usage when its 2 s timer fires. With BOOST_AND_LAUNCH_PACKAGE it boosts and then launches
 * the given game, or shows a toast if the game is missing. runBoost builds the screen, waits for
 * the animation and passes the timer. The first test also feeds results back to the main screen to
 * check the rate dialog and the RAM refresh.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.newProcess();
        TestSupport.installApp("com.example.racer", "Racer", true);
        // These statics outlive a single test and are asserted below, so each test starts from a
        // cleared state.
        AdvanceForegroundService.isBoostStarted = false;
        AdvanceForegroundService.gamePackage = null;
    }

    /**
     * Lottie loads its composition asynchronously, so the loop settles until it is loaded. Then
     * 2100 ms of looper time passes the screen's 2 s timer, and settle runs whatever the timer
     * posts.
     */
    private AdvanceAutoBoostActivity runBoost(Intent intent) {
        AdvanceAutoBoostActivity boost = Robolectric.buildActivity(AdvanceAutoBoostActivity.class, intent).setup().get();
        LottieAnimationView lottie = boost.findViewById(R.id.animation_view);
        while (lottie.getComposition() == null) TestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        TestSupport.settle();
        return boost;
    }

    /** imgBoost boosts the recently used game, returns RESULT_OK, then the main screen rates and refreshes RAM. */
    @Test
    public void boostKillsRecentGameThenRatesAndRefreshesRam() {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A last-use time of Long.MAX_VALUE makes Racer count as recently used for any time window
        // the scan asks about.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.racer").setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).build());
        AdvanceMainActivity main = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        TestSupport.settle();
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.imgBoost).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The main screen must start the boost screen with request code 6955.
        assertEquals(6955, started.requestCode);
        assertEquals(AdvanceAutoBoostActivity.class.getName(), started.intent.getComponent().getClassName());

        AdvanceAutoBoostActivity boost = runBoost(started.intent);
        assertEquals("Your device is being Boosted..", ((TextView) boost.findViewById(R.id.txtInfo)).getText().toString());
        assertTrue(boost.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(boost).getResultCode());
        assertEquals("com.example.racer", TestSupport.killedPackage());

        // 4 GiB and 2 GiB give the 50% asserted below. Whichever value is the total, the ratio is
        // one half.
        TestSupport.setRam(4L << 30, 2L << 30);
        // A cancelled result must not count a launch. Only RESULT_OK goes on to
        // AdvanceAppRater.app_launched, which writes total_launch_count in app_rater.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(app.getSharedPreferences("app_rater", 0).contains("total_launch_count"));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, app.getSharedPreferences("app_rater", 0).getInt("total_launch_count", 0));
        // The latest dialog holds a txtRate view, which shows that the rate dialog came up after
        // the successful boost.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtRate));
        assertEquals("50% RAM\nUsed", ((TextView) main.findViewById(R.id.txtRam)).getText().toString());
    }

    /** With no use in the last 200 ms, a game used in the last 3 s is still found and killed. */
    @Test
    public void boostFindsGameUsedInTheLastThreeSeconds() {
        // The activity is set up before the usage stat exists, so only the scan on the timer can
        // find it.
        Robolectric.buildActivity(AdvanceAutoBoostActivity.class, new Intent(app, AdvanceAutoBoostActivity.class).putExtra("BOOST_AND_SET_RESULT", true)).setup();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.racer").setFirstTimeStamp(0).setLastTimeStamp(System.currentTimeMillis() - 1000).build());
        // The scan runs when the 2 s timer fires below, right after the use it must find.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("com.example.racer", TestSupport.killedPackage());
    }

    /** Tapping a saved game boosts, pauses auto boost for it, launches it and closes the task. */
    @Test
    public void tappingGameBoostsThenLaunchesIt() {
        AdvanceMainActivity main = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        TestSupport.settle();
        ShadowDialog.getLatestDialog().dismiss();
        RecyclerView list = main.findViewById(R.id.rcvApps);
        // An unmeasured RecyclerView has no children. measure and layout create the view holder
        // for position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A tap on a game row starts the boost screen with that package, not with a result
        // request.
        assertEquals("com.example.racer", intent.getStringExtra("BOOST_AND_LAUNCH_PACKAGE"));

        // Auto boost is switched on first, so its state after the 2 s below can be checked.
        AdvancePrefManager.getInstance(app).setAutoBoosting(true);
        AdvanceAutoBoostActivity boost = runBoost(intent);
        Intent launch = shadowOf(boost).getNextStartedActivity();
        assertEquals("com.example.racer", launch.getComponent().getPackageName());
        assertTrue(boost.isFinishing());
        // The boost records in the service statics that a boost started and which game it
        // launched.
        assertTrue(AdvanceForegroundService.isBoostStarted);
        assertEquals("com.example.racer", AdvanceForegroundService.gamePackage);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AdvancePrefManager.getInstance(app).isAutoBoosting());
    }

    /** A game that is no longer installed gets a toast instead of a launch. */
    @Test
    public void missingGameToastsInsteadOfLaunching() {
        Intent intent = new Intent(app, AdvanceAutoBoostActivity.class).putExtra("BOOST_AND_LAUNCH_PACKAGE", "com.example.gone");
        AdvanceAutoBoostActivity boost = runBoost(intent);
        // An uninstalled package gets a toast and no launch, and the screen still closes.
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(boost).getNextStartedActivity());
        assertTrue(boost.isFinishing());
    }
}
