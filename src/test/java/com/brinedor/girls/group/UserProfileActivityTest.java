/*
 * Robolectric tests that drive the user profile screen end to end. The first test goes from a
 * post's author row to that author's profile and follows them. It then checks the Me tab's own
 * profile and following list, and that a profile for an unknown id survives a user-info broadcast.
 * The second test, as a moderator, blacklists a freshly created user and checks that the server
 * then refuses that user's comment. Each screen is built from the intent the previous screen
 * started, so the click that starts it must come first, and waitFor polls until asynchronous loads
 * have reached the views.
 */
package com.brinedor.girls.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.PeopleSteps;
import com.brinedor.girls.R;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.user.UserListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserProfileActivityTest extends AppTestBase {

    /** Opens the profile started by the given activity and waits for its head. */
    static UserProfileActivity openProfile(android.app.Activity from) throws Exception {
        final UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View head = profile.findViewById(R.id.ly_user);
                return head != null && head.getVisibility() == View.VISIBLE;
            }
        });
        return profile;
    }

    @Test
    public void followTheAuthorOfAPostAndFindThemAmongMyFollowing() throws Exception {
        MainActivity main = PeopleSteps.startApp();

        // a post by 吃货小胖, opened as the feeds open it; its author's head opens the profile
        PostFeed feed = new PostFeed();
        // The same id is looked for among the author's posts on the profile further down.
        feed.bigID = "21000002";
        PostDetailsActivity.startActivity(main, feed, true, false);
        final PostDetailsActivity post = Robolectric.buildActivity(PostDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the author name view has been inflated, since the post's list
                // content arrives asynchronously.
                return post.findViewById(R.id.tv_user_name) != null;
            }
        });
        View author = post.findViewById(R.id.tv_user_name);
        ListView postList = (ListView) post.findViewById(R.id.listview);
        // Climbs from the name view to the ancestor whose parent is the post's ListView, so the
        // click below is performed on that whole list child and not on the text view.
        for (ViewParent p = author.getParent(); p != postList; p = p.getParent()) {
            author = (View) p;
        }
        author.performClick();
        final UserProfileActivity profile = openProfile(post);
        assertEquals("吃货小胖", ((TextView) profile.findViewById(R.id.txt_title)).getText().toString());
        // The blacklist button is hidden for this ordinary viewer; the second test logs in as a
        // moderator and clicks it.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_blacklist).getVisibility());
        final ListView posts = (ListView) profile.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Headers and footers count as adapter items, so this waits for at least one real
                // row: with one header and one footer, the count must reach 3.
                return posts.getAdapter().getCount() > posts.getHeaderViewsCount() + posts.getFooterViewsCount();
            }
        });
        boolean listsThePost = false;
        for (int i = 0; i < posts.getAdapter().getCount(); i++) {
            Object row = posts.getAdapter().getItem(i);
            // Header and footer items are not PostFeed, so instanceof skips them; the flag becomes
            // true if any row carries the post's id.
            listsThePost |= row instanceof PostFeed && "21000002".equals(((PostFeed) row).bigID);
        }
        assertTrue(listsThePost);

        final TextView follow = (TextView) profile.findViewById(R.id.tv_follow);
        // The label changes from 关注 to 已关注 once the follow request has been answered, which the
        // wait below relies on.
        assertEquals("关注", follow.getText().toString());
        profile.findViewById(R.id.btn_follow).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已关注".equals(follow.getText().toString());
            }
        });

        // my own profile, from the Me tab, lists them among the users I follow
        final View me = PeopleSteps.openTab(main, 5).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return me.findViewById(R.id.ly_my_home) != null;
            }
        });
        me.findViewById(R.id.ly_my_home).performClick();
        UserProfileActivity mine = openProfile(main);
        // On one's own profile the follow button is hidden and the edit button shown instead.
        assertEquals(View.GONE, mine.findViewById(R.id.btn_follow).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_edit_personal_data).getVisibility());
        // One followed user: the follow made above, on top of a state with none.
        assertEquals("1", ((TextView) mine.findViewById(R.id.tv_followed_count)).getText().toString());
        mine.findViewById(R.id.btn_followers).performClick();
        Intent followers = shadowOf(mine).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), followers.getComponent().getClassName());
        // Only the intent of the followers button is checked; the default of 0 makes a missing
        // extra fail against the expected 2.
        assertEquals(2, followers.getIntExtra(UserListActivity.INTENT_KEY_MODEL, 0));
        mine.findViewById(R.id.btn_followed).performClick();
        UserListActivity following = Robolectric.buildActivity(UserListActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        final ListView users = (ListView) following.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the adapter to be set and to hold more than one item before the first
                // is read.
                return users.getAdapter() != null && users.getAdapter().getCount() > 1;
            }
        });
        assertEquals("关注", ((TextView) following.findViewById(R.id.tv_title)).getText().toString());
        // The followed author sits at position 0 with user id 10003.
        assertEquals("10003", ((UserModel) users.getAdapter().getItem(0)).userID);

        // a profile whose user can't be found stays open when my own details change meanwhile
        UserProfileActivity.startActivity(main, "no-such-user");
        UserProfileActivity unknown = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // A changed-user-info broadcast is sent and the main looper idled so the receivers run
        // before the finishing check.
        BroadCastUtils.sendChangeUserInfo(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void aModeratorBlacklistsAUserFromTheProfile() throws Exception {
        // Logging in before startApp makes the app start as the moderator account.
        loginAs("seed-admin");
        MainActivity main = PeopleSteps.startApp();
        // Logging in with a device id unique to this moment creates a fresh user on the server;
        // the data object carries its uid and auth token.
        JSONObject spammer = PeopleSteps.call(null, "logins/login", "deviceid", "people-spammer-" + System.nanoTime())
                .getJSONObject("data");
        String uid = spammer.getString("uid");
        UserProfileActivity.startActivity(main, uid);
        UserProfileActivity profile = openProfile(main);

        profile.findViewById(R.id.btn_blacklist).performClick();
        // The click opens a confirmation dialog; pressing its positive button sends the blacklist
        // request.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This toast appears once the blacklist request has been answered.
                return "已将用户加入黑名单".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // With the blacklisted user's own auth token, adding a comment is answered with code 403.
        assertEquals(403, PeopleSteps.call(spammer.getString("auth"), "comments/add", "bigid", "21000001", "body", "广告")
                .getInt("code"));
    }
}
