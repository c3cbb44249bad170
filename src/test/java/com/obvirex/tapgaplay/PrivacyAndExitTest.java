/*
 * Checks the privacy-policy screen and the exit confirmation. The policy screen must load the
 * bundled privacy_policy.html into its WebView, and the file must have content. The first
 * touchable view in its toolbar finishes the screen. Pressing back on the main screen starts
 * AdvanceExitActivity instead of finishing, and both of that screen's buttons finish it.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obvirex.tapgaplay.advanceactivity.AdvanceExitActivity;
import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;
import com.obvirex.tapgaplay.advanceactivity.AdvancePrivacyPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndExitTest {

    /** The policy page shipped in the assets is loaded; the toolbar's back closes the screen. */
    @Test
    public void privacyPolicyShowsShippedPage() throws Exception {
        TestSupport.newProcess();
        AdvancePrivacyPolicy policy = Robolectric.buildActivity(AdvancePrivacyPolicy.class).setup().get();
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadedUrl());
        // read() returns the first byte, or -1 for an empty stream, so a positive value shows the
        // asset has content.
        assertTrue(policy.getAssets().open("privacy_policy.html").read() > 0);
        // The first touchable view in the action bar layout is taken as its back control.
        policy.findViewById(R.id.layoutActionBar).getTouchables().get(0).performClick();
        assertTrue(policy.isFinishing());
    }

    /** Back on the main screen opens the exit screen; No returns, Yes leaves the app. */
    @Test
    public void exitAsksBeforeLeaving() {
        TestSupport.newProcess();
        AdvanceMainActivity main = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        TestSupport.settle();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(AdvanceExitActivity.class.getName(), ask.getComponent().getClassName());

        // Each button is tried on a fresh exit screen built from the same intent, because a click
        // finishes the screen.
        AdvanceExitActivity no = Robolectric.buildActivity(AdvanceExitActivity.class, ask).setup().get();
        no.findViewById(R.id.btnNo).performClick();
        assertTrue(no.isFinishing());
        AdvanceExitActivity yes = Robolectric.buildActivity(AdvanceExitActivity.class, ask).setup().get();
        // For Yes the test checks only that this screen finishes.
        yes.findViewById(R.id.btnYes).performClick();
        assertTrue(yes.isFinishing());
    }
}
