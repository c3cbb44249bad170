/*
 * Checks the rating dialog and the rule that decides when the main screen shows it, using the
 * app_rater preferences. rateAppDialog counts a launch and shows the dialog when the rule passes,
 * while showAgain shows it directly through AdvanceAppRater. shows() writes launch, later and rate
 * counts plus a launch time some milliseconds in the past. It then reports whether a new dialog
 * appeared.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;
import com.obvirex.tapgaplay.advanceutils.AdvanceAppRater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.obvirex.tapgaplay";
    /**
     * The same preferences file the rater writes; the tests read counts from it, and shows()
     * overwrites them.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_rater", 0);

    /** Rate counts and opens the store page (on the web without a store app); Later counts and dismisses. */
    @Test
    public void rateOpensStorePageAndLaterDismisses() {
        AdvanceMainActivity main = start();
        AdvanceMainActivity.rateAppDialog(main);
        // The first call records one launch and a first-launch time.
        assertEquals(1, prefs.getInt("total_launch_count", 0));
        assertTrue(prefs.getLong("first_launch_date_time", 0) > 0);
        click(R.id.txtRate);
        // Activity resolution is not checked yet, so the market URI is recorded as started even
        // though no store app is installed.
        assertEquals("market://details?id=com.obvirex.tapgaplay", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(1, prefs.getInt("rate_count", 0));

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        // With checking on, the market intent has no handler, so the rate button is expected to
        // open the web page that the browser entry resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        showAgain(main);
        click(R.id.txtRate);
        assertEquals(WEB, shadowOf(main).getNextStartedActivity().getDataString());

        showAgain(main);
        click(R.id.txtLater);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Later starts nothing and adds one to never_count.
        assertEquals(1, prefs.getInt("never_count", 0));
    }

    /** The main screen's rule: again after one day while launches <= 5, "later" <= 1 and "rate" <= 2. */
    @Test
    public void ruleShowsAgainOnlyAfterADayWithinTheLimits() {
        AdvanceMainActivity main = start();
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24 * 60 * 60 * 1000L;
        // At the limits (5 launches, 1 later, 2 rates, exactly one day ago) the dialog shows.
        assertTrue(shows(main, 5, 1, 2, day));
        // One minute short of a day, it stays hidden even with low counts.
        assertFalse(shows(main, 1, 0, 0, day - 60_000));
        // Each of the last three cases pushes one count past its limit after two days, and each
        // must keep the dialog hidden.
        assertFalse(shows(main, 6, 1, 2, 2 * day));
        assertFalse(shows(main, 5, 2, 2, 2 * day));
        assertFalse(shows(main, 5, 1, 3, 2 * day));
    }

    private static AdvanceMainActivity start() {
        TestSupport.newProcess();
        AdvanceMainActivity main = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        TestSupport.settle();
        return main;
    }

    private static void showAgain(AdvanceMainActivity main) {
        AdvanceAppRater.showRateDialogExclusive(main, R.layout.advance_rate_dialog, R.id.txtLater, R.id.txtRate);
    }

    /**
     * Clicks a view in the latest dialog and requires that the click also dismisses the dialog.
     */
    private static void click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Sets the launch, later and rate counts, and both launch times to now minus ago. It then
     * calls rateAppDialog and returns true if a new dialog was shown.
     */
    private boolean shows(AdvanceMainActivity main, int launches, int later, int rate, long ago) {
        long last = System.currentTimeMillis() - ago;
        prefs.edit().putInt("total_launch_count", launches).putInt("never_count", later).putInt("rate_count", rate)
                .putLong("first_launch_date_time", last).putLong("launch_date_time", last).commit();
        int before = ShadowDialog.getShownDialogs().size();
        AdvanceMainActivity.rateAppDialog(main);
        return ShadowDialog.getShownDialogs().size() > before;
    }
}
