/*
 * Tests MainActivity's groups tab: the joined and recommended group list, joining, leaving,
 * pinning and refreshing rows, the joined-groups timeline, and one-tap check-in for a super user.
 * Its static helpers are shared with the other group tests. openGroupsTab switches the main pager
 * to the tab, groupList waits for the list and for network requests to settle, row scrolls to an
 * adapter position and returns its view, and join joins a group through GroupConfig. The list's
 * adapter positions are a joined-section header at 0, the joined groups, then a recommended header
 * and the recommended groups.
 */
package com.brinedor.girls.group;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.add.AddThreadActivity;
import com.brinedor.girls.common.SharedPreferencesUitl;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.TopicActivity;
import com.brinedor.girls.view.pulllayout.layout.BaseHeaderView;
import com.brinedor.girls.view.swipelayout.SwipeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupTabFragmentTest extends AppTestBase {

    /** Opens MainActivity's groups tab and waits for the group list. */
    static GroupTabFragment openGroupsTab(MainActivity activity) throws Exception {
        ViewPager mainPager = (ViewPager) activity.findViewById(R.id.main_pager);
        ((LinearLayout) activity.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        // Idling the main looper runs the work posted by the tab switch before the fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (GroupTabFragment) ((FragmentPagerAdapter) mainPager.getAdapter()).getItem(2);
    }

    static RecyclerView groupList(GroupTabFragment tab) throws Exception {
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.pager);
        // Page 0 of the tab's inner pager holds the group list; page 1 holds the timeline feed
        // used in the first test.
        GroupListFragment list = (GroupListFragment) pager.getAdapter().instantiateItem(pager, 0);
        final RecyclerView recycler = (RecyclerView) list.getView().findViewById(R.id.recyclerview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than two items means at least one group row has arrived beyond the two
                // section headers.
                return recycler.getAdapter().getItemCount() > 2;
            }
        });
        // the 动态 page asks for the same groups; its answer refills the shared lists, so it must be in first
        final ThreadPoolExecutor requests = (ThreadPoolExecutor) GirlsNetClient.getClient().getThreadPool();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return requests.getActiveCount() == 0;
            }
        });
        // rows bound on the first answer keep its models after a later answer refilled the lists: redraw them
        recycler.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        return recycler;
    }

    static View row(RecyclerView recycler, int adapterPosition) {
        // Only laid-out positions have a view holder, so the list is scrolled there and the looper
        // idled to run layout before the lookup.
        recycler.scrollToPosition(adapterPosition);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    static String text(View row, int id) {
        // Throws a NullPointerException when the row has no view with that id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserJoinsARecommendedGroupAndSeesTheTimeline() throws Exception {
        loginAs("groups-tab-" + System.nanoTime());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupTabFragment tab = openGroupsTab(activity);
        final RecyclerView recycler = groupList(tab);
        final GroupSectionAdapter adapter = (GroupSectionAdapter) recycler.getAdapter();
        // A new user has no joined groups, so the two section headers sit at positions 0 and 1 and
        // the four recommended groups start at 2.
        assertEquals("我的萌组(0)", text(row(recycler, 0), R.id.section_header_title));
        assertEquals("推荐萌组(4)", text(row(recycler, 1), R.id.section_header_title));

        // Position 3 is the second recommended group.
        View recommended = row(recycler, 3);
        assertEquals("萌宠乐园", text(recommended, R.id.tv_group_name));
        recommended.findViewById(R.id.btn_join_group).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The model list is checked first; the looper is then idled so the rows are
                // redrawn before they are read.
                return adapter.groups.get(0).size() == 1;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我的萌组(1)", text(row(recycler, 0), R.id.section_header_title));
        View joined = row(recycler, 1);
        assertEquals("萌宠乐园", text(joined, R.id.tv_group_name));
        // After the join the joined section has one row at 1, so the recommended header moves from
        // 1 to 2 and its count drops from 4 to 3.
        assertEquals("推荐萌组(3)", text(row(recycler, 2), R.id.section_header_title));

        // a row opens the group page
        ((SwipeLayout) joined.findViewById(R.id.swipe_layout)).getSurfaceView().performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailListActivity.class.getName(), page.getComponent().getClassName());
        // 萌宠乐园 is group 101, and the page receives its id as a string extra.
        assertEquals("101", page.getStringExtra(GroupDetailListActivity.INTENT_KEY_GROUP_ID));

        // the joined-groups timeline: my groups on top, hot topics, the newest posts
        tab.getView().findViewById(R.id.radio_group_timeline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.pager);
        // The timeline button switches the inner pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        GroupFeedFragment feed = (GroupFeedFragment) pager.getAdapter().instantiateItem(pager, 1);
        final ListView listView = (ListView) feed.getView().findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the adapter holds at least one item beyond its headers and footers,
                // that is, a post.
                return listView.getAdapter().getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount();
            }
        });
        // the list's end shows no loading text at rest
        ViewGroup footer = ReflectionHelpers.getField(feed, "footView");
        assertEquals(View.INVISIBLE, ((ViewGroup) footer.getChildAt(0)).getChildAt(1).getVisibility());
        feed.getView().findViewById(R.id.ly_compose).performClick();
        assertEquals(AddThreadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Header 0 is the joined-groups strip, holding the one group joined above, and header 1 is
        // the topic header.
        View groupsStrip = listView.getChildAt(0);
        assertEquals("我的萌组", text(groupsStrip, R.id.tv_title));
        RecyclerView strip = (RecyclerView) groupsStrip.findViewById(R.id.recyclerview);
        assertEquals(1, strip.getAdapter().getItemCount());
        strip.getChildAt(0).performClick();
        assertEquals("101", shadowOf(activity).getNextStartedActivity().getStringExtra(GroupDetailListActivity.INTENT_KEY_GROUP_ID));
        View topics = listView.getChildAt(1);
        assertTrue(topics instanceof GroupTopicHeaderView && topics.getVisibility() == View.VISIBLE);
        ViewPager topicPages = (ViewPager) topics.findViewById(R.id.viewpager);
        topicPages.getChildAt(0).performClick();
        assertEquals(TopicActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The view and the item are both taken at the first position after the headers, so they
        // describe the same post while the list is at its top.
        View firstPost = listView.getChildAt(listView.getHeaderViewsCount());
        PostFeed post = (PostFeed) listView.getItemAtPosition(listView.getHeaderViewsCount());
        firstPost.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details page receives the post as a serializable extra carrying the same bigID.
        assertEquals(post.bigID, ((PostFeed) details.getSerializableExtra(PostDetailsActivity.POST_FEED)).bigID);
    }

    static void join(int groupId) throws Exception {
        // Only a true answer sets the flag, so a failed join never ends the wait.
        final boolean[] done = {false};
        GroupConfig.instance().requestJoinGroup(groupId, new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean ok) {
                done[0] = ok;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    @Test
    public void rowsLeaveOnlyAboveThreeGroupsAndSetTopKeepsTheLocalOrder() throws Exception {
        loginAs("groups-rows-" + System.nanoTime());
        join(100);
        join(101);
        join(102);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupTabFragment tab = openGroupsTab(activity);
        final RecyclerView recycler = groupList(tab);
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.pager);
        GroupListFragment listFragment = (GroupListFragment) pager.getAdapter().instantiateItem(pager, 0);
        final GroupSectionAdapter adapter = (GroupSectionAdapter) recycler.getAdapter();
        // With three joined groups, the joined rows are positions 1 to 3.
        assertEquals(3, adapter.groups.get(0).size());

        // three joined groups: leaving is refused
        row(recycler, 1).findViewById(R.id.btn_leave_group).performClick();
        // At three joined groups the leave is refused with a toast and the list keeps its size.
        assertEquals("至少要保留3个萌组", ShadowToast.getTextOfLatestToast());
        assertEquals(3, adapter.groups.get(0).size());

        // set top: the last joined group moves to the first row and the order is kept
        View last = row(recycler, 3);
        assertEquals("吃货联盟", text(last, R.id.tv_group_name));
        last.findViewById(R.id.btn_set_top).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("吃货联盟", text(row(recycler, 1), R.id.tv_group_name));
        // The pinned order is stored under the user default key group_order as a list of ids, here
        // only 102.
        assertEquals("[102]", SharedPreferencesUitl.getUserDefaultString("group_order", ""));
        // and survives a reload from the server (pull to refresh)
        final GroupModel before = adapter.groups.get(0).get(0);
        // Calls the pull-to-refresh handler directly with the list's header view instead of
        // simulating a drag.
        listFragment.onRefresh((BaseHeaderView) listFragment.getView().findViewById(R.id.header));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.groups.get(0).get(0) != before;
            }
        });
        // Group 102 stays first after the reload, so the stored order is applied to the server's
        // answer.
        assertEquals(102, adapter.groups.get(0).get(0).groupID);

        // a fourth group: leaving from a row moves it back to the recommended groups
        row(recycler, 5).findViewById(R.id.btn_join_group).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.groups.get(0).size() == 4;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // With four joined groups the leave is allowed, and the group should return to the
        // recommended section.
        View leaving = row(recycler, 2);
        assertEquals("萌图专辑", text(leaving, R.id.tv_group_name));
        leaving.findViewById(R.id.btn_leave_group).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.groups.get(0).size() == 3;
            }
        });
        assertEquals("我的萌组(3)", text(row(recycler, 0), R.id.section_header_title));
        // Back at three joined groups, the recommended header returns to 4, with 萌图专辑 as its one
        // group at 5 showing its join button again.
        assertEquals("推荐萌组(1)", text(row(recycler, 4), R.id.section_header_title));
        assertEquals("萌图专辑", text(row(recycler, 5), R.id.tv_group_name));
        assertEquals(View.VISIBLE, row(recycler, 5).findViewById(R.id.btn_join_group).getVisibility());
    }

    @Test
    public void superUserChecksInAllJoinedGroupsAtOnce() throws Exception {
        // The seeded admin account, expected to have two joined groups.
        loginAs("seed-admin");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            GroupTabFragment tab = openGroupsTab(activity);
            final RecyclerView recycler = groupList(tab);
            final GroupSectionAdapter adapter = (GroupSectionAdapter) recycler.getAdapter();
            assertEquals(2, adapter.groups.get(0).size());
            // Before check-in, the per-row check-in mark is hidden.
            assertEquals(View.GONE, row(recycler, 1).findViewById(R.id.tv_check_in).getVisibility());
            TextView checkIn = (TextView) tab.getView().findViewById(R.id.btn_create_group);
            // For this account the tab's btn_create_group shows 一键签到 and acts as the check-in
            // button.
            assertEquals("一键签到", checkIn.getText().toString());
            checkIn.performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The wait ends only when every joined group's checkInfo reports checked in;
                    // an empty list would pass at once.
                    for (GroupModel g : adapter.groups.get(0)) {
                        if (!g.checkInfo.isCheckIned) {
                            return false;
                        }
                    }
                    return true;
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
            // Rows 1 and 2 are the two joined groups, and both show the mark after check-in.
            assertEquals(View.VISIBLE, row(recycler, 1).findViewById(R.id.tv_check_in).getVisibility());
            assertEquals(View.VISIBLE, row(recycler, 2).findViewById(R.id.tv_check_in).getVisibility());
        } finally {
            // Placed in finally so that UserManager.destory() runs even when an assertion above
            // fails.
            UserManager.destory();
        }
    }
}
