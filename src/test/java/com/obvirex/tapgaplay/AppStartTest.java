package com.obvirex.tapgaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.AdView;
import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android would: the manifest's application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheMainScreen() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.obvirex.tapgaplay.androidx-startup");
        AdvanceMainActivity activity = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView ram = activity.findViewById(R.id.txtRam);
        assertEquals("75% RAM\nUsed", ram.getText().toString());
        FrameLayout ads = activity.findViewById(R.id.ad_view_container);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertNotNull(activity.findViewById(R.id.rcvApps));
    }
}
