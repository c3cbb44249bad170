/*
 * Tests the add-games screen, which is reached by tapping "+" on the main screen. setUp installs
 * three apps, launches the main screen, taps imgAdd and builds the add screen from the intent that
 * tap started for a result. The first test checks sorting, the case-insensitive search, the
 * empty-state text and the two-step Back. The second test checks that toggling a row's checkbox
 * writes to or deletes from the stored games, and that the main list shows the result when it
 * resumes. The rows helper turns a list into text so that its contents and check states fit into
 * one assert.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvirex.tapgaplay.advanceactivity.AdvanceAddGamesActivity;
import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddGamesTest {
    private ActivityController<AdvanceMainActivity> main;
    private AdvanceAddGamesActivity add;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        TestSupport.exempt(true);
        // The apps are installed in reverse name order, so the sorted rows below show that the
        // list sorts rather than keeping install order. Only Racer passes true, and only Racer
        // shows as checked.
        TestSupport.installApp("com.example.racer", "Racer", true);
        TestSupport.installApp("com.example.notes", "Notes", false);
        TestSupport.installApp("com.example.chess", "Chess", false);
        main = Robolectric.buildActivity(AdvanceMainActivity.class).setup();
        TestSupport.settleAfterResume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.get().findViewById(R.id.imgAdd).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main.get()).getNextStartedActivityForResult();
        // The main screen must start the add screen with request code 5845.
        assertEquals(5845, next.requestCode);
        // The main screen is paused here, so main.resume() in a later test acts as the return from
        // the add screen.
        main.pause();
        add = Robolectric.buildActivity(AdvanceAddGamesActivity.class, next.intent).setup().get();
        TestSupport.settleAfterResume();
    }

    /** "+" opens the list by name with saved games selected; the search ignores case; Back first clears it. */
    @Test
    public void listsAppsByNameAndFilters() {
        assertTrue(ShadowDialog.getShownDialogs().contains(AdvanceAddGamesActivity.progress));
        assertFalse(AdvanceAddGamesActivity.progress.isShowing());
        assertEquals("Chess,Notes,Racer*,", rows(add, R.id.rcvAllApps));
        EditText search = add.findViewById(R.id.txtSearch);
        TextView empty = add.findViewById(R.id.txtEmpty);
        // The mixed-case query "oTE" still matches Notes and nothing else.
        search.setText("oTE");
        TestSupport.settleAfterResume();
        assertEquals("Notes,", rows(add, R.id.rcvAllApps));
        assertEquals(View.GONE, empty.getVisibility());
        search.setText("zz");
        TestSupport.settleAfterResume();
        assertEquals("", rows(add, R.id.rcvAllApps));
        assertEquals(View.VISIBLE, empty.getVisibility());
        add.onBackPressed();
        TestSupport.settleAfterResume();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("Chess,Notes,Racer*,", rows(add, R.id.rcvAllApps));
        assertFalse(add.isFinishing());
        add.onBackPressed();
        assertTrue(add.isFinishing());
    }

    /** Checking saves an app, unchecking a saved one removes it; the main list shows it on return. */
    @Test
    public void checkingAddsAndUncheckingRemoves() throws Exception {
        RecyclerView list = add.findViewById(R.id.rcvAllApps);
        // Children follow the sorted order, so index 1 is Notes (unchecked) and index 2 is Racer
        // (checked).
        list.getChildAt(1).findViewById(R.id.chkSelect).performClick();
        TestSupport.settleAfterResume();
        // With a no-op lambda, db only returns the stored package list as text.
        assertEquals("[com.example.notes, com.example.racer]", TestSupport.db(dao -> { }));
        list.getChildAt(2).findViewById(R.id.chkSelect).performClick();
        TestSupport.settleAfterResume();
        assertEquals("[com.example.notes]", TestSupport.db(dao -> { }));
        add.onBackPressed();
        main.resume();
        TestSupport.settleAfterResume();
        // Main rows have no chkSelect, so rows prints plain names. Only Notes is left after Racer
        // was unchecked.
        assertEquals("Notes,", rows(main.get(), R.id.rcvApps));
    }

    /**
     * For each visible row, appends the name and a trailing comma, with "*" before the comma when
     * the row has a checked chkSelect. For example, the three apps give "Chess,Notes,Racer*,".
     * Only laid-out children are read, so the rows must fit in the list.
     */
    private static String rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CheckBox box = row.findViewById(R.id.chkSelect);
            rows.append(((TextView) row.findViewById(R.id.txtName)).getText()).append(box != null && box.isChecked() ? "*," : ",");
        }
        return rows.toString();
    }
}
