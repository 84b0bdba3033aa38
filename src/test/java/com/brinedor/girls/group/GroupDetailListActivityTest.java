/*
 * Tests the group page opened from the groups tab: its head, the latest and hot post lists, the
 * compose menu and the moderator-messages screen. The shared helpers build MainActivity and open
 * the groups tab through GroupTabFragmentTest. They then click the 吃货联盟 row and launch
 * GroupDetailListActivity from the intent that the click started; GroupInfoActivityTest reuses
 * them. Each test logs in under a name made distinct by System.nanoTime and waits on view state,
 * because the page fills from network answers.
 */
package com.brinedor.girls.group;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.add.AddThreadActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.view.swipelayout.SwipeLayout;
import com.brinedor.notepad.EditNotepadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.brinedor.girls.group.GroupTabFragmentTest.groupList;
import static com.brinedor.girls.group.GroupTabFragmentTest.openGroupsTab;
import static com.brinedor.girls.group.GroupTabFragmentTest.row;
import static com.brinedor.girls.group.GroupTabFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupDetailListActivityTest extends AppTestBase {

    static int posts(ListView listView) {
        // Counts only data rows: an adapter of 5 items with 2 headers and 1 footer gives 2.
        return listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    /** Opens group 102 from a row of MainActivity's groups tab. */
    static GroupDetailListActivity openGroupPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return openGroupPage(main, groupList(openGroupsTab(main)));
    }

    static GroupDetailListActivity openGroupPage(MainActivity main, RecyclerView recycler) throws Exception {
        View row = null;
        // Starts past position 0, the first section header, and has no upper bound: it stops only
        // once a row named 吃货联盟 is found. Rows without a group-name view are passed over.
        for (int i = 1; row == null; i++) {
            View v = row(recycler, i);
            if (v.findViewById(R.id.tv_group_name) != null && "吃货联盟".equals(text(v, R.id.tv_group_name))) {
                row = v;
            }
        }
        ((SwipeLayout) row.findViewById(R.id.swipe_layout)).getSurfaceView().performClick();
        // The click only records the start of the page, so the test takes that intent and builds
        // the activity itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GroupDetailListActivity.class, intent).setup().get();
    }

    @Test
    public void groupPageShowsItsHeadLatestAndHotPostsAndTheComposeMenu() throws Exception {
        loginAs("group-page-" + System.nanoTime());
        final GroupDetailListActivity page = openGroupPage();
        final ListView listView = (ListView) page.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the head and the posts come from two requests
                return page.findViewById(R.id.btn_participation).getVisibility() == View.VISIBLE && posts(listView) > 0
                        && "吃货联盟".equals(((TextView) page.findViewById(R.id.tv_group_name)).getText().toString());
            }
        });
        // Checked after the wait, once the head request has filled in the count.
        assertEquals("2 帖子", ((TextView) page.findViewById(R.id.tv_today_post_count)).getText().toString());
        assertEquals(2, posts(listView));

        // hot: the group's top posts
        page.findViewById(R.id.btn_hotest).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return posts(listView) == 1;
            }
        });
        // The single hot post comes right after the list's header views.
        assertEquals("21000003", ((PostFeed) listView.getItemAtPosition(listView.getHeaderViewsCount())).bigID);
        assertTrue(page.findViewById(R.id.tv_hotest).isSelected());
        page.findViewById(R.id.btn_lastest).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Switching back to latest must refill the list with the two posts seen first.
                return posts(listView) == 2;
            }
        });

        // compose menu: post a thread or write a notepad page, both for this group
        page.findViewById(R.id.btn_participation).performClick();
        // getLatestDialog returns the dialog the click just showed; its list has two items, a
        // thread at 0 and a notepad page at 1.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog.getListView()).performItemClick(0);
        // getNextStartedActivity takes intents off Robolectric's queue, so each call sees the next
        // activity start in order.
        Intent thread = shadowOf(page).getNextStartedActivity();
        assertEquals(AddThreadActivity.class.getName(), thread.getComponent().getClassName());
        // The thread composer receives the group's model, with id 102, the group this page was
        // opened for.
        assertEquals(102, ((GroupModel) thread.getSerializableExtra(AddThreadActivity.INTENT_KEY_GROUP_MODEL)).groupID);
        page.findViewById(R.id.btn_participation).performClick();
        // A second tap opens a new dialog, so the latest one is fetched again.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals(EditNotepadActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moderatorMessagesOpenFromTheGroupHead() throws Exception {
        loginAs("group-moderator-" + System.nanoTime());
        final GroupDetailListActivity page = openGroupPage();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.ly_moderator).getVisibility() == View.VISIBLE;
            }
        });
        page.findViewById(R.id.ly_moderator).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ModeratorSayActivity.class.getName(), intent.getComponent().getClassName());
        ModeratorSayActivity say = Robolectric.buildActivity(ModeratorSayActivity.class, intent).setup().get();
        final RecyclerView recycler = (RecyclerView) say.findViewById(R.id.recyclerview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both an adapter and exactly one laid-out note, because the messages
                // arrive by a request after setup.
                return recycler.getAdapter() != null && recycler.getChildCount() == 1;
            }
        });
        View note = recycler.getChildAt(0);
        assertEquals("没有地址的探店帖会被移出小组。", ((TextView) note.findViewById(R.id.tv_normal)).getText().toString());
        assertEquals("吃货小胖", ((TextView) note.findViewById(R.id.tv_user_name)).getText().toString());
    }
}
