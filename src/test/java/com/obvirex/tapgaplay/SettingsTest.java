/*
 * Checks the settings screen's three switches: floating widget, FPS counter and crosshair. Each
 * switch reads its state from AdvancePrefManager. When overlays are allowed, a click toggles the
 * stored flag and starts or stops AdvanceFloatingViewService or AdvanceCrosshairService, or adds
 * the takt_fps view to the window manager. Without overlay permission, a switch opens the overlay
 * settings for a result. The result handler turns the switch on only if the permission has been
 * granted by then.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.widget.SwitchCompat;

import com.obvirex.tapgaplay.advanceactivity.AdvanceSettingsActivity;
import com.obvirex.tapgaplay.advanceservice.AdvanceCrosshairService;
import com.obvirex.tapgaplay.advanceservice.AdvanceFloatingViewService;
import com.obvirex.tapgaplay.advanceutils.AdvancePrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String FLOAT = AdvanceFloatingViewService.class.getName();
    private static final String CROSS = AdvanceCrosshairService.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Switches show the stored states; with the permission each turns its overlay on and off. */
    @Test
    public void switchesShowStoredStatesAndToggleOverlays() {
        TestSupport.newProcess();
        AdvancePrefManager prefs = AdvancePrefManager.getInstance(app);
        // The crosshair is stored as on, so only the third switch opens checked.
        prefs.turnoncrosshair();
        ShadowSettings.setCanDrawOverlays(true);
        SwitchCompat[] s = open();
        // Clears the services started while the screen opened, so the next reads see only those
        // started by the clicks.
        shadowOf(app).clearStartedServices();
        assertFalse(s[0].isChecked() || s[1].isChecked());
        assertTrue(s[2].isChecked());

        for (SwitchCompat each : s) {
            // The clicks turn floating and FPS on and the crosshair off.
            each.performClick();
        }
        assertTrue(prefs.iswidgetenabled() && prefs.isfpsenabled() && fpsShown() && !prefs.iscrosshairenabled());
        assertEquals(FLOAT, name(shadowOf(app).getNextStartedService()));
        assertEquals(CROSS, name(shadowOf(app).getNextStoppedService()));
        for (SwitchCompat each : s) {
            each.performClick();
        }
        // A second round of clicks reverses every state, and the crosshair's stored flag is back
        // on.
        assertFalse(prefs.iswidgetenabled() || prefs.isfpsenabled() || fpsShown() || !prefs.iscrosshairenabled());
        assertEquals(FLOAT, name(shadowOf(app).getNextStoppedService()));
        assertEquals(CROSS, name(shadowOf(app).getNextStartedService()));
    }

    /** Without the permission a switch asks with its request code and turns on only when granted. */
    @Test
    public void missingPermissionIsAskedForAndGrantTurnsOverlayOn() {
        TestSupport.newProcess();
        ShadowSettings.setCanDrawOverlays(false);
        SwitchCompat[] s = open();
        ShadowActivity screen = shadowOf((AdvanceSettingsActivity) s[0].getContext());
        // Request codes expected for floating, FPS and crosshair, in the order of the switches
        // array.
        int[] codes = {2222, 6721, 4566};
        for (int i = 0; i < 3; i++) {
            s[i].performClick();
            ShadowActivity.IntentForResult asked = screen.getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
            assertEquals("package:" + app.getPackageName(), asked.intent.getDataString());
            assertEquals(codes[i], asked.requestCode);
            // The result arrives while permission is still missing, so the switch stays off and no
            // new request is made.
            screen.callOnActivityResult(codes[i], 0, null);
            assertFalse(s[i].isChecked());
            assertNull(screen.getNextStartedActivityForResult());
        }
        ShadowSettings.setCanDrawOverlays(true);
        for (int i = 0; i < 3; i++) {
            // Result code 0 is passed both times, so only the permission check decides; now each
            // switch turns on.
            screen.callOnActivityResult(codes[i], 0, null);
            assertTrue(s[i].isChecked());
        }
        assertTrue(fpsShown());
    }

    /**
     * Opens the settings screen and returns its switches in the order floating, FPS, crosshair.
     */
    private SwitchCompat[] open() {
        AdvanceSettingsActivity a = Robolectric.buildActivity(AdvanceSettingsActivity.class).setup().get();
        return new SwitchCompat[] {a.findViewById(R.id.switchFloating), a.findViewById(R.id.switchFps), a.findViewById(R.id.switchCrosshair)};
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * True if a view with id takt_fps is attached to the window manager.
     */
    private boolean fpsShown() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().stream().anyMatch(v -> v.getId() == R.id.takt_fps);
    }
}
