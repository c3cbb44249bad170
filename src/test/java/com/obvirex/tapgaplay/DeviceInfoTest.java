/*
 * Builds the info screen against fixed RAM, storage and battery readings and checks each row's
 * text. The test then checks that Back first shows a dialog and finishes the screen only when that
 * dialog closes.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.obvirex.tapgaplay.advanceactivity.AdvanceInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /** The rows show the phone's readings; Back shows the transparent dialog and finishes 500 ms later. */
    @Test
    public void rowsShowReadingsAndBackFinishesAfterDialog() {
        TestSupport.newProcess();
        // With 4 GiB and 1.5 GiB, the rows show 1.5 GB, the difference 2.5 GB, and 4.0 GB as the
        // total.
        TestSupport.setRam(4L << 30, 3L << 29);
        // ShadowStatFs uses 4096-byte blocks. 2^20 blocks make 4 GiB in total, and 2^18 available
        // blocks make 1 GiB. The rows read 1.0 GB, 3.0 GB (the difference) and 4.0 GB. The
        // free-block count of 2^19 appears in no row.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 18);
        // Level 150 out of scale 200 is 75%. Temperature 315 is in tenths of a degree and shows as
        // 31, with the half dropped.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 150).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        AdvanceInfoActivity info = Robolectric.buildActivity(AdvanceInfoActivity.class).setup().get();

        assertEquals(Build.MODEL, text(info, R.id.device_item1_value));
        assertEquals("1.5 GB", text(info, R.id.ram_item1_value));
        assertEquals("2.5 GB", text(info, R.id.ram_item2_value));
        assertEquals("4.0 GB", text(info, R.id.ram_item3_value));
        assertEquals("1.0 GB", text(info, R.id.storage_item1_value));
        assertEquals("3.0 GB", text(info, R.id.storage_item2_value));
        assertEquals("4.0 GB", text(info, R.id.storage_item3_value));
        assertEquals("31\u2103", text(info, R.id.battery_item1_value));
        assertEquals("75%", text(info, R.id.battery_item2_value));

        info.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(info.isFinishing());
        // Once 500 ms of looper time has passed, the dialog is gone and the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
        assertTrue(info.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
