/*
 * Robolectric tests of the message inbox. The server is first loaded with comments, a follow or a
 * like through PeopleSteps.call. An XG text message of type 100 then starts the unread fetch that
 * fills the Me tab's badge. The inbox is opened from that tab, and its rows, item clicks, paging
 * and clearing of the unread count are checked against the server. The inbox activity is built
 * from the intent the Me tab started, so the ly_my_msg click must come first.
 */
package com.brinedor.girls.message;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.PeopleSteps;
import com.brinedor.girls.R;
import com.brinedor.girls.Screens;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.tencent.android.tpush.XGPushTextMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessageListActivityTest extends AppTestBase {

    @Test
    public void aCommentOnMyPostAndANewFollowerReachTheInbox() throws Exception {
        MainActivity main = PeopleSteps.startApp();
        String myUid = UserManager.getInstance().getCurAuthUser().userID;
        // posts/add answers with the new post's bigid, which rows and intents are compared with
        // below.
        final String bigid = PeopleSteps.call(PeopleSteps.myAuth(), "posts/add", "groupid", "101", "body", "我家的猫")
                .getJSONObject("data").getString("bigid");
        String other = PeopleSteps.authOf("seed-user-3");
        // Four numbered comments and then 好可爱 make five comments, and the follow below makes a
        // sixth unread message: 5 + 1 = 6.
        for (int i = 1; i <= 4; i++) {
            PeopleSteps.call(other, "comments/add", "bigid", bigid, "body", "第" + i + "条");
        }
        PeopleSteps.call(other, "comments/add", "bigid", bigid, "body", "好可爱");
        PeopleSteps.call(PeopleSteps.authOf("seed-user-2"), "users/follow", "starUids", myUid);
        // the service pushes the news of unread messages, as the backend would
        XGPushTextMessage unread = new XGPushTextMessage();
        unread.setCustomContent("{\"t\":100}");
        // The receiver is called directly with the activity as context, as the push service would
        // call it.
        new XGMessageReceiver().onTextMessage(main, unread);

        // the Me tab's badge shows the unread count once it has been fetched
        final View me = PeopleSteps.openTab(main, 5).getView();
        // The badge is polled until visible because the unread count is fetched after the push.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View badge = me.findViewById(R.id.tv_unread_msg_count);
                return badge != null && badge.getVisibility() == View.VISIBLE;
            }
        });
        final TextView badge = (TextView) me.findViewById(R.id.tv_unread_msg_count);
        assertEquals("6", badge.getText().toString());

        me.findViewById(R.id.ly_my_msg).performClick();
        final MessageListActivity inbox = Robolectric.buildActivity(MessageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The inbox title carries the same unread count as the badge.
        assertEquals("6条未读消息", ((TextView) inbox.findViewById(R.id.txt_title)).getText().toString());
        final ListView list = (ListView) inbox.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until at least two rows are laid out, since both rows are read as child
                // views.
                return list.getAdapter() != null && list.getChildCount() >= 2;
            }
        });
        // newest first: the follow, then the comment
        View followRow = list.getChildAt(0);
        View commentRow = list.getChildAt(1);
        // Usernames are shown with a trailing space, which the expected texts include.
        assertEquals("喵星人阿花 ", ((TextView) followRow.findViewById(R.id.txt_username)).getText().toString());
        assertEquals("吃货小胖 ", ((TextView) commentRow.findViewById(R.id.txt_username)).getText().toString());
        assertEquals("评论了你的帖子：好可爱", ((TextView) commentRow.findViewById(R.id.txt_content)).getText().toString());
        assertEquals("我家的猫", ((TextView) commentRow.findViewById(R.id.txt_attchment)).getText().toString());
        // The comment row is still marked unread before it is opened.
        assertEquals(View.VISIBLE, commentRow.findViewById(R.id.view_unread).getVisibility());

        // Opening the comment row starts the post it belongs to and lowers the title's count by
        // one, from 6 to 5.
        list.performItemClick(commentRow, 1, 1);
        Intent post = shadowOf(inbox).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(bigid, ((PostFeed) post.getSerializableExtra(PostDetailsActivity.POST_FEED)).bigID);
        assertEquals("5条未读消息", ((TextView) inbox.findViewById(R.id.txt_title)).getText().toString());

        list.performItemClick(followRow, 0, 0);
        Intent profile = shadowOf(inbox).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The follow row opens the profile of the follower, user 10002.
        assertEquals("10002", profile.getStringExtra(UserProfileActivity.INTENT_KEY_USER_ID));

        // at the bottom: the next page comes back empty, then paging stops
        list.setSelection(list.getCount() - 2); // the last message; the footer is not selectable
        PeopleSteps.idle();
        // The footer row is the last list position, so the last visible position equals count
        // minus one.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        // The list's scroll listener is read by reflection and called directly to stand for a
        // scroll that has stopped at the bottom.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        final View footer = list.getChildAt(list.getChildCount() - 1);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Stopping at the bottom asks for the next page, and the footer is shown while it loads.
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The footer turns invisible once the next page has come back empty.
                return footer.getVisibility() == View.INVISIBLE;
            }
        });
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A second stop at the bottom leaves the footer invisible, so paging has stopped after the
        // empty page.
        assertEquals("no further page is asked for", View.INVISIBLE, footer.getVisibility());
        // Without the footer the adapter holds the six messages.
        assertEquals(6, list.getAdapter().getCount() - 1);

        // leaving the inbox clears the unread count, here and on the server
        inbox.findViewById(R.id.btn_back).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PeopleSteps.call(PeopleSteps.myAuth(), "messages/unreadCount")
                        .getJSONObject("data").getInt("count") == 0;
            }
        });
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aLikeOnMyPostReachesTheInboxWithThePost() throws Exception {
        MainActivity main = PeopleSteps.startApp();
        String bigid = PeopleSteps.call(PeopleSteps.myAuth(), "posts/add", "groupid", "101", "body", "阳台上的猫薄荷")
                .getJSONObject("data").getString("bigid");
        // One like from another user makes a single unread message, as the badge's 1 below shows.
        PeopleSteps.call(PeopleSteps.authOf("seed-user-3"), "likes/add", "bigid", bigid);
        XGPushTextMessage unread = new XGPushTextMessage();
        unread.setCustomContent("{\"t\":100}");
        new XGMessageReceiver().onTextMessage(main, unread);
        final View me = PeopleSteps.openTab(main, 5).getView();
        waitFor(() -> me.findViewById(R.id.tv_unread_msg_count).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) me.findViewById(R.id.tv_unread_msg_count)).getText().toString());

        me.findViewById(R.id.ly_my_msg).performClick();
        MessageListActivity inbox = Screens.follow(main, MessageListActivity.class);
        final ListView list = (ListView) inbox.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() >= 1);
        View row = list.getChildAt(0);
        assertEquals("赞了你的帖子", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());
        assertEquals("阳台上的猫薄荷", ((TextView) row.findViewById(R.id.txt_attchment)).getText().toString());
        // The like row at position 0 opens the liked post, matched by its bigid.
        list.performItemClick(row, 0, 0);
        assertEquals(bigid, ((PostFeed) shadowOf(inbox).getNextStartedActivity()
                .getSerializableExtra(PostDetailsActivity.POST_FEED)).bigID);
    }
}
