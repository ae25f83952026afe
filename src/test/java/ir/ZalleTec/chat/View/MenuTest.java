/*
 * Checks the drawer entries of the chat list (contact us, info and exit), the tabbed test screen,
 * and MyService. drawerRow opens the drawer and clicks the row whose title matches a string
 * resource, binding each position in turn, so the tests do not depend on the order of the rows.
 * Each drawer test first logs in and launches the chat list through launchMain.
 */
package ir.ZalleTec.chat.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ir.ZalleTec.chat.AppTest;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.MyService;
import ir.ZalleTec.chat.View.ContactUs.contactus_index;
import ir.ZalleTec.chat.View.Index.Index_Main;
import ir.ZalleTec.chat.View.Info.info;
import ir.ZalleTec.chat.View.Intro.Intro_main;

public class MenuTest extends AppTest {

    @Test
    public void contactUsRowsFireWebAndDialIntents() throws Exception {
        Activity contactUs = next(drawerRow(launchMain(), R.string.phone_nav));
        assertTrue(contactUs instanceof contactus_index);
        // Each entry is the action and the data URI joined by a space, in row order, built the
        // same way as the actual value below.
        String[] expected = {Intent.ACTION_VIEW + " http://portal.example", Intent.ACTION_VIEW + " http://training.example",
                Intent.ACTION_DIAL + " tel:02500000000", Intent.ACTION_VIEW + " https://ble.ir/example_channel"};
        RecyclerView rows = contactUs.findViewById(R.id.recycler_contactus);
        for (int i = 0; i < expected.length; i++) {
            rows.getChildAt(i).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is compared only
            // with the intent it started.
            Intent sent = shadowOf(contactUs).getNextStartedActivity();
            assertEquals(expected[i], sent.getAction() + " " + sent.getData());
        }
    }

    @Test
    public void infoOpensWithItsTitle() throws Exception {
        Activity about = next(drawerRow(launchMain(), R.string.info_nav));
        assertTrue(about instanceof info);
        assertEquals(about.getString(R.string.info_nav), ((TextView) about.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void exitYesClearsPrefsAndOpensIntro() throws Exception {
        Index_Main main = drawerRow(launchMain(), R.string.exit_nav);
        // Exit asks for confirmation in a dialog; yes must clear the token and move on to the
        // intro.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("", Prefs.getString("Prefs_token", ""));
        assertTrue(main.isFinishing());
        assertTrue(next(main) instanceof Intro_main);
    }

    @Test
    public void testScreenShowsFourTabsWithFragments() {
        // setup takes the activity through create, start and resume, so the tabs and the pager
        // exist.
        ActivityController<test> screen = Robolectric.buildActivity(test.class).setup();
        test t = screen.get();
        TabLayout tabs = t.findViewById(R.id.tabs);
        ViewPager pager = t.findViewById(R.id.view_pager);
        int[] titles = {R.string.pic, R.string.video, R.string.file, R.string.voice};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(t.getString(titles[i]), tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            // Lets the pager settle after the tab change before its fragment is looked up.
            waitFor(() -> true);
            // The pager adapter tags each fragment "android:switcher:<pager id>:<position>", which
            // finds the fragment for tab i.
            assertTrue(t.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i).isResumed());
        }
        test turned = screen.recreate().get();   // as after a rotation: the system re-creates the fragments
        // Tab 3 was the last one selected, and its re-created fragment, found by the same tag,
        // must be resumed again.
        assertTrue(turned.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":3").isResumed());
    }

    @Test
    public void myServiceStartsIntro() {
        // Creates the service and delivers one start command, with flags 0 and start id 1.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // The service must have started Intro_main through the application.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intro_main.class.getName(), started.getComponent().getClassName());
    }

    private Index_Main launchMain() throws Exception {
        loginApp(ALI);
        return launch(Index_Main.class);
    }

    /** Opens the drawer with the menu button and taps the row with that title (no drawing here, so it never slides in; its rows are laid out anyway). */
    private static Index_Main drawerRow(Index_Main main, int title) {
        main.findViewById(R.id.btn_back).performClick();
        RecyclerView rows = main.findViewById(R.id.recycler_nav);
        // The loop goes over adapter positions rather than attached children, so rows that are not
        // laid out yet are reached too.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Scrolling and then idling binds position i; without it,
            // findViewHolderForAdapterPosition can return null.
            rows.scrollToPosition(i);
            waitFor(() -> true);
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            // Rows are matched by their text, so tests keep working when rows move.
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(main.getString(title))) {
                row.performClick();
                break;
            }
        }
        // The same activity is returned, so callers can pass it on to next().
        return main;
    }
}
