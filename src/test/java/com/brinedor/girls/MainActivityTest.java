/*
 * Checks MainActivity's bottom tabs: the pager has six pages with one tab view each, and tapping a
 * tab selects its page. Tapping the tab already selected scrolls its content back to the top, both
 * for the home list and for the groups tab's timeline. Tabs are opened with PeopleSteps.openTab,
 * and pending main-looper work is run between steps so that scrolls and loads have landed before
 * each check.
 */
package com.brinedor.girls;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brinedor.girls.group.GroupTabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheTabsAndSwitchesThem() throws Exception {
        // The application instance and its context exist before any activity is built.
        assertTrue(GirlsApplication.getInstance().getContext() != null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.main_tabs);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, tabs.getChildCount());

        // Tab children and pager pages share indexes: tab 2 selects page 2, the groups page, which
        // must be attached and marked visible to the user.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        Fragment groups = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        assertTrue(groups instanceof GroupTabFragment);
        assertTrue(groups.isAdded() && groups.getUserVisibleHint());
    }

    @Test
    public void secondTapScrollsHomeAndGroupsBackUp() throws Exception {
        // Logging in before setup means the activity's own start logs in as this same device.
        loginAs("seed-user-3");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = (RecyclerView) PeopleSteps.openTab(activity, 0).getView().findViewById(R.id.recyclerview);
        waitFor(() -> home.getAdapter().getItemCount() > 3);
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        PeopleSteps.idle();
        // The first child no longer shows position 0, so the list really moved.
        assertTrue(home.getChildAdapterPosition(home.getChildAt(0)) > 0);
        // Opens the tab that is already shown; the first child should be position 0 again.
        PeopleSteps.openTab(activity, 0);
        PeopleSteps.idle();
        assertEquals(0, home.getChildAdapterPosition(home.getChildAt(0)));

        // 小组 showing its timeline page
        View groups = PeopleSteps.openTab(activity, 2).getView();
        groups.findViewById(R.id.radio_group_timeline).performClick();
        ViewPager pages = (ViewPager) groups.findViewById(R.id.pager);
        // instantiateItem for position 1 returns the timeline page's fragment, whose view holds
        // the feed.
        ListView feed = (ListView) ((Fragment) pages.getAdapter().instantiateItem(pages, 1)).getView().findViewById(R.id.listview);
        // Waits for more than two real rows, not counting headers and footers, so that selecting
        // the second to last row moves the list off the top.
        waitFor(() -> feed.getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount() + 2);
        feed.setSelection(feed.getCount() - 2);
        PeopleSteps.idle();
        assertTrue(feed.getFirstVisiblePosition() > 0);
        PeopleSteps.openTab(activity, 2);
        // Advances the main looper's clock by one second so that delayed scroll steps run as well;
        // a plain idle() runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, feed.getFirstVisiblePosition());
    }
}
