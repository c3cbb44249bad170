/*
 * Launches the main screen on a fresh process with two installed apps and checks the RAM text, the
 * banner container and the games list.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android would: the manifest's application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheMainScreen() {
        TestSupport.newProcess();
        TestSupport.installApp("com.example.racer", "Racer", true);
        TestSupport.installApp("com.example.notes", "Notes", false);
        AdvanceMainActivity activity = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        TestSupport.settle();

        TextView ram = activity.findViewById(R.id.txtRam);
        // The RAM figures come from the TestSupport setup. The text is the percentage plus "RAM",
        // then "Used" on a new line.
        assertEquals("75% RAM\nUsed", ram.getText().toString());
        FrameLayout ads = activity.findViewById(R.id.ad_view_container);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        RecyclerView games = activity.findViewById(R.id.rcvApps);
        assertEquals(View.VISIBLE, games.getVisibility());
        // Only Racer was installed with true, so the list holds one entry and leaves out Notes.
        assertEquals(1, games.getAdapter().getItemCount());
    }
}
