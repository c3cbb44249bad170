/*
 * Counts app-open ad requests by their log lines. The test takes the main screen out of the
 * foreground and back in, then opens the add-games and info screens and checks that a banner view
 * sits in each screen's container.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.obvirex.tapgaplay.advanceactivity.AdvanceAddGamesActivity;
import com.obvirex.tapgaplay.advanceactivity.AdvanceInfoActivity;
import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** Each return to the foreground asks for an app-open ad; screens carry on without ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void foregroundAsksForAnAppOpenAdAndScreensCarryOnWithoutAds() {
        TestSupport.newProcess();
        ActivityController<AdvanceMainActivity> main = Robolectric.buildActivity(AdvanceMainActivity.class).setup();
        TestSupport.settle();
        assertEquals(1, appOpenRequests());

        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.start().resume();
        TestSupport.settle();
        // The count rises once per entry into the foreground: 1 after the launch, 2 after the stop
        // and restart.
        assertEquals(2, appOpenRequests());

        for (Class<? extends Activity> screen : List.of(AdvanceAddGamesActivity.class, AdvanceInfoActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            TestSupport.settle();
            FrameLayout container = activity.findViewById(R.id.ad_view_container);
            assertTrue(container.getChildAt(0) instanceof AdView);
            // No ad is ever served here, so a screen that stays open shows it doesn't depend on an
            // ad loading.
            assertFalse(activity.isFinishing());
        }
    }

    /**
     * The test counts requests as "No fill." lines under the AppOpenManager tag, one per request.
     */
    private static long appOpenRequests() {
        return ShadowLog.getLogsForTag("AppOpenManager").stream().filter(l -> l.msg.equals("No fill.")).count();
    }
}
