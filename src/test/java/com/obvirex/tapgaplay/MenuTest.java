/*
 * Checks the popup menu behind imgMore on the main screen. Each entry starts its target activity,
 * and the share entry sends plain text ending with the app's store link. The rate entry opens the
 * rating dialog instead. click() presses an entry in the popup's content view and reads the next
 * activity the application started.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.obvirex.tapgaplay.advanceactivity.AdvanceInfoActivity;
import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;
import com.obvirex.tapgaplay.advanceactivity.AdvancePrivacyPolicy;
import com.obvirex.tapgaplay.advanceactivity.AdvanceSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** imgMore opens the popup; each entry opens its screen, the rate dialog or the share text. */
    @Test
    public void popupEntriesOpenTheirTargets() {
        TestSupport.newProcess();
        AdvanceMainActivity main = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        TestSupport.settle();
        // Advances the main looper one more second after settling, so delayed posts from start-up
        // run before the menu is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.imgMore).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        assertEquals(AdvanceSettingsActivity.class.getName(), click(popup, R.id.layoutSetting).getComponent().getClassName());
        // The popup closes once an entry is chosen; the later entries are clicked through its
        // content view directly.
        assertFalse(popup.isShowing());
        assertEquals(AdvanceInfoActivity.class.getName(), click(popup, R.id.layoutDeviceInfo).getComponent().getClassName());
        assertEquals(AdvancePrivacyPolicy.class.getName(), click(popup, R.id.layoutPrivacy).getComponent().getClassName());
        Intent share = click(popup, R.id.layoutShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the ending is checked, so the share text may have any wording before the store
        // link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=com.obvirex.tapgaplay"));

        // The rate entry starts no activity; it shows a dialog whose txtRate view must be visible.
        popup.getContentView().findViewById(R.id.layoutRate).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txtRate).isShown());
    }

    private Intent click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }
}
