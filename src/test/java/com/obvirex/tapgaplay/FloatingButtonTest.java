/*
 * Creates the floating-button service and finds its button as the last view added to the window
 * manager. touch sends synthetic motion events straight to that view. A drag only moves the
 * window, so there is no animation and no toast. A near-still tap starts the animation, kills an
 * app used a second earlier and shows a start toast, then a completion toast 2 s later.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.obvirex.tapgaplay.advanceservice.AdvanceFloatingViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {

    /**
     * Builds an event with zero down and event times and zero meta state, and dispatches it to the
     * view without going through a window.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A drag left/up moves the button and boosts nothing; a tap animates, kills apps used in the last 3 s and reports. */
    @Test
    public void dragMovesButtonAndTapBoosts() {
        TestSupport.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.installApp("com.example.notes", "Notes", false);
        AdvanceFloatingViewService service = Robolectric.buildService(AdvanceFloatingViewService.class).create().get();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The button is taken as the last view the service added to the window manager.
        View button = views.get(views.size() - 1);
        assertEquals(R.id.main_container, button.getId());
        LottieAnimationView lottie = button.findViewById(R.id.animation_view);
        while (lottie.getComposition() == null) TestSupport.settle();

        touch(button, MotionEvent.ACTION_DOWN, 200, 300);
        touch(button, MotionEvent.ACTION_MOVE, 150, 260);
        touch(button, MotionEvent.ACTION_UP, 150, 260);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        // x moves by the horizontal drag, 150 − 200 = −50. y ends at 60.
        assertEquals(-50, params.x);
        assertEquals(60, params.y);
        assertFalse(lottie.isAnimating());
        assertEquals(0, ShadowToast.shownToastCount());

        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Notes was last used one second ago, inside the 3 s window. It was installed with false,
        // which shows that the tap kills any recently used app, not only games.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.notes").setFirstTimeStamp(0).setLastTimeStamp(System.currentTimeMillis() - 1000).build());
        touch(button, MotionEvent.ACTION_DOWN, 150, 260);
        // A shift of 2 pixels between down and up still counts as a tap, not a drag.
        touch(button, MotionEvent.ACTION_UP, 152, 258);
        assertTrue(lottie.isAnimating());
        assertTrue(ShadowToast.showedToast("Boosting..."));
        assertEquals("com.example.notes", TestSupport.killedPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The completion toast follows after 2 s of looper time.
        assertEquals("Boosting Completed", ShadowToast.getTextOfLatestToast());
    }
}
