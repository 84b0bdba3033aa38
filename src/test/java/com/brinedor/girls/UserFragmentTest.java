/*
 * Tests the Me tab, index 5 of the launcher, for a fresh user started through PeopleSteps. Its own
 * posts load twenty to a page, and the next page is fetched once scrolling stops at the end of the
 * list. A post written through AddThreadActivity appears in the list and leaves it again when
 * deleted, with the empty message hidden and then shown. Each entry in the head starts its own
 * screen with the right extras. Posts and renames are made directly against the backend through
 * PeopleSteps.call with the app user's token, so the tab sees them only when it asks the server
 * again.
 */
package com.brinedor.girls;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.girls.add.AddThreadActivity;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.meitu.PicsFavActivity;
import com.brinedor.girls.message.MessageListActivity;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.post.MyPostActivity;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostDetailsActivityTest;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.PostManager;
import com.brinedor.girls.user.UserEditorActivity;
import com.brinedor.girls.wxapi.InputUserNameFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserFragmentTest extends AppTestBase {

    @Test
    public void meTabListsMyPostsPageByPage() throws Exception {
        MainActivity activity = PeopleSteps.startApp();
        // Twenty-one posts, numbered 0 to 20, are one more than a page: the first page shows 20
        // down to 1, newest first, and post 0 is left for the second page.
        for (int i = 0; i < 21; i++) {
            PeopleSteps.call(PeopleSteps.myAuth(), "posts/add", "groupid", "101", "body", "萌", "title", "第" + i + "帖");
        }
        final ListView list = (ListView) PeopleSteps.openTab(activity, 5).getView().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 22); // the head, a page of 20 and the foot
        // Position 1 is the first post after the head, the newest: post 20.
        assertEquals("第20帖", ((PostFeed) list.getItemAtPosition(1)).title);

        // at the end of the list the next page comes
        list.setSelection(20);
        // Selecting position 20 brings the last rows on screen, and idling lets that layout run
        // before the scroll state is reported.
        PeopleSteps.idle();
        // The list's own scroll listener is read by reflection and told that scrolling stopped, as
        // lifting a finger would; the next page is only asked for on that idle state, not on the
        // selection alone.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // One more row: the second page holds only post 0, which lands at position 21, before the
        // foot.
        waitFor(() -> list.getCount() == 23);
        assertEquals("第0帖", ((PostFeed) list.getItemAtPosition(21)).title);
    }

    @Test
    public void meTabTakesInAPostWrittenAndLetsGoOfItWhenDeleted() throws Exception {
        MainActivity activity = PeopleSteps.startApp();
        final View me = PeopleSteps.openTab(activity, 5).getView();
        final ListView list = (ListView) me.findViewById(R.id.listview);
        final TextView empty = (TextView) me.findViewById(R.id.tv_message_desc);
        // A new user has no posts, so the tab first shows its empty message.
        waitFor(() -> "你还没有发表任何萌贴哦".equals(empty.getText().toString()));

        // Starts the composer for group 101 the way the app does, and the started intent is then
        // built into the activity.
        AddThreadActivity.startActivity(activity, new GroupModel(new JSONObject().put("groupid", 101)), null);
        final AddThreadActivity add = Robolectric.buildActivity(AddThreadActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.edit_input_content)).setText("我的第一帖，来小组报个到，请多关照");
        add.findViewById(R.id.btn_send).performClick();
        // a new user gives a nickname first
        PeopleSteps.idle();
        // Idling has shown the naming dialog, and its fragment is the composer's only fragment, so
        // index 0 is the one taken.
        Dialog naming = ((InputUserNameFragment) add.getSupportFragmentManager().getFragments().get(0)).getDialog();
        ((EditText) naming.findViewById(R.id.edit_username)).setText("小萌");
        naming.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> list.getCount() == 3); // the head, the new post and the foot
        // With a post listed, the empty message is hidden.
        assertEquals(View.GONE, empty.getVisibility());

        // Opens the new post's page by its bigID; openPost returns only once the page's comments
        // have loaded.
        PostDetailsActivity post = Screens.openPost(((PostFeed) list.getItemAtPosition(1)).bigID);
        post.findViewById(R.id.btn_del).performClick();
        // The delete button opens a sheet, and the delete option is picked by its label.
        PostDetailsActivityTest.pressSheet("删除");
        // The main looper is run on each poll, since the post leaves the tab through posted work;
        // a count of 2 leaves only the head and the foot.
        waitFor(() -> { PeopleSteps.idle(); return list.getCount() == 2; });
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void meTabShowsMyHeadAndOpensEveryEntry() throws Exception {
        MainActivity activity = PeopleSteps.startApp();
        final View me = PeopleSteps.openTab(activity, 5).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The head's views may not be inflated yet, so the wait is for the user-name view
                // to exist.
                return me.findViewById(R.id.tv_user_name) != null;
            }
        });
        UserModel user = UserManager.getInstance().getCurAuthUser();
        // a new user has no nickname yet
        assertEquals("", user.userName);
        // An empty userName is shown as the anonymous placeholder, and a new user starts at level
        // 1.
        assertEquals("【匿名】", ((TextView) me.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(((TextView) me.findViewById(R.id.tv_level)).getText().toString().startsWith("LV 1"));
        waitFor(() -> "你还没有发表任何萌贴哦".equals(((TextView) me.findViewById(R.id.tv_message_desc)).getText().toString()));

        ShadowActivity shadow = shadowOf(activity);
        // The parent of ly_user is searched for btn_setting a second time, so that copy is clicked
        // as well as the first one findViewById finds.
        View head = (View) me.findViewById(R.id.ly_user).getParent();
        // entries and targets are matched by index; the first three entries all open
        // MyPostActivity and differ only in the option extra.
        View[] entries = {me.findViewById(R.id.ly_my_post), me.findViewById(R.id.ly_fav_post),
                me.findViewById(R.id.ly_my_review), me.findViewById(R.id.ly_my_msg), me.findViewById(R.id.ly_my_home),
                me.findViewById(R.id.ly_fav_meitu), me.findViewById(R.id.ly_user), me.findViewById(R.id.btn_setting),
                head.findViewById(R.id.btn_setting)};
        Class<?>[] targets = {MyPostActivity.class, MyPostActivity.class, MyPostActivity.class,
                MessageListActivity.class, UserProfileActivity.class, PicsFavActivity.class,
                UserEditorActivity.class, UserEditorActivity.class, UserEditorActivity.class};
        int[] options = {PostManager.USER_POST_TYPE.USER_POST_TYPE_SEND.getValue(),
                PostManager.USER_POST_TYPE.USER_POST_TYPE_FAV.getValue(),
                PostManager.USER_POST_TYPE.USER_NEWS_TYPE_COMMENT.getValue()};
        // getNextStartedActivity takes each intent off Robolectric's queue, so every click is
        // checked against the intent it started.
        for (int i = 0; i < entries.length; i++) {
            entries[i].performClick();
            Intent started = shadow.getNextStartedActivity();
            assertEquals("entry " + i, targets[i].getName(), started.getComponent().getClassName());
            // Only the first three entries carry an option extra; the -1 default would show up if
            // one were missing.
            if (i < options.length) {
                assertEquals(options[i], started.getIntExtra("option", -1));
            }
            // The home entry must open the profile for the app user's own id.
            if (targets[i] == UserProfileActivity.class) {
                assertEquals(user.userID, started.getStringExtra(UserProfileActivity.INTENT_KEY_USER_ID));
            }
        }

        // coming back to the tab asks for the profile again
        PeopleSteps.call(PeopleSteps.myAuth(), "users/updateUname", "uname", "换了个名字");
        // Leaving for tab 0 and coming back to tab 5 is what triggers the new request; the rename
        // itself told the app nothing.
        PeopleSteps.openTab(activity, 0);
        PeopleSteps.openTab(activity, 5);
        final TextView name = (TextView) me.findViewById(R.id.tv_user_name);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the tab shows the name the server now holds.
                return "换了个名字".equals(name.getText().toString());
            }
        });
    }
}
