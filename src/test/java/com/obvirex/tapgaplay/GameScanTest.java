/*
 * Checks how the main screen finds installed games and stores them in the database, using
 * Robolectric's fake package manager. Each test first calls newProcess() so the preference
 * singleton and the start-up provider are fresh. It then installs packages, builds
 * AdvanceMainActivity and waits with settleAfterResume() for the background scan and the delayed
 * reload. Finally it reads the stored packages through TestSupport.db and counts the items in the
 * rcvApps list. The last test writes to the DAO directly and checks that two rows sharing one id
 * are both kept.
 */
package com.obvirex.tapgaplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;
import com.obvirex.tapgaplay.advancedatabase.AdvanceGameAppModelDao;
import com.obvirex.tapgaplay.advancemodel.AdvanceGameAppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameScanTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    /** First boot stores and lists only the launchable, non-system games. */
    @Test
    public void firstBootStoresLaunchableUserGames() throws Exception {
        TestSupport.installApp("com.example.racer", "Racer", true);
        TestSupport.installApp("com.example.notes", "Notes", false);
        TestSupport.installApp("com.example.system", "System", true);
        // Reinstalls the launchable system package with FLAG_SYSTEM, so the system flag alone has
        // to keep it out of the list.
        game("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // A game with no launcher entry, so it is not launchable and must not be stored.
        game("com.example.hidden", 0);
        ActivityController<AdvanceMainActivity> main = Robolectric.buildActivity(AdvanceMainActivity.class).setup();
        TestSupport.settleAfterResume();
        // The empty consumer only reads back. TreeSet sorts the string, so Notes (not a game),
        // System and Hidden must all be missing.
        assertEquals("[com.example.racer]", TestSupport.db(dao -> { }));
        assertEquals(1, ((RecyclerView) main.get().findViewById(R.id.rcvApps)).getAdapter().getItemCount());
    }

    /** A later resume rescans only when the number of apps has changed. */
    @Test
    public void resumeRescansWhenAppCountChanges() throws Exception {
        TestSupport.installApp("com.example.racer", "Racer", true);
        ActivityController<AdvanceMainActivity> main = Robolectric.buildActivity(AdvanceMainActivity.class).setup();
        TestSupport.settleAfterResume();
        // Empties the table so the next resume can show it did not rescan: the app count is
        // unchanged and the table stays empty.
        TestSupport.db(AdvanceGameAppModelDao::deleteAll);
        main.pause().resume();
        TestSupport.settleAfterResume();
        assertEquals("[]", TestSupport.db(dao -> { }));
        // A second app moves the count from one to two, so this resume rescans and stores both
        // games again.
        TestSupport.installApp("com.example.chess", "Chess", true);
        main.pause().resume();
        TestSupport.settleAfterResume();
        assertEquals("[com.example.chess, com.example.racer]", TestSupport.db(dao -> { }));
        assertEquals(2, ((RecyclerView) main.get().findViewById(R.id.rcvApps)).getAdapter().getItemCount());
    }

    /** Two games scanned in the same millisecond both stay. */
    @Test
    public void gamesOfTheSameMillisecondBothStay() throws Exception {
        assertEquals("[a, b]", TestSupport.db(dao -> {
            for (String name : new String[]{"a", "b"}) {
                AdvanceGameAppModel game = new AdvanceGameAppModel();
                // Both rows get the same id, 42; the expected [a, b] means the insert must keep
                // both rather than let one replace the other.
                game.setId(42);
                game.setAppName(name);
                game.setAppPackage(name);
                dao.insert(game);
            }
        }));
    }

    /**
     * Installs a package of category GAME with the given flags but, unlike installApp, with no
     * launcher activity.
     */
    private static void game(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
