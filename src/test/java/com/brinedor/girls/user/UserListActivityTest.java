/*
 * Tests of the user list screen that shows a user's following list, and of its links to profiles.
 * The first test has a newly created account follow user 10001, opens that account's following
 * list from its profile, and follows 10001 from the row under one's own account. The second test
 * shows that one's own following list reloads, after a stop and restart, to include a follow made
 * on a profile opened elsewhere. openProfile and waitForRows wrap the waits, and myFollowing reads
 * the server's view.
 */
package com.brinedor.girls.user;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.PeopleSteps;
import com.brinedor.girls.R;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.model.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserListActivityTest extends AppTestBase {

    /**
     * Builds the profile from the caller's latest recorded start, so a profile must have just been
     * started; ly_user becoming visible is taken as the sign its data has loaded.
     */
    private static UserProfileActivity openProfile(android.app.Activity from) throws Exception {
        final UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.findViewById(R.id.ly_user).getVisibility() == View.VISIBLE;
            }
        });
        return profile;
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Adapter count minus footers gives the data rows; needing more children than rows
                // also ensures those rows are laid out, since tests read getChildAt(0). For
                // example, 1 row with 1 footer means a count of 2 and at least 2 children.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows
                        && list.getChildCount() > rows;
            }
        });
    }

    private static JSONArray myFollowing() throws Exception {
        // One's own following list as the server returns it, under the data key.
        return PeopleSteps.call(PeopleSteps.myAuth(), "users/stars").getJSONArray("data");
    }

    @Test
    public void followFromARowOfAnotherUsersFollowing() throws Exception {
        MainActivity main = PeopleSteps.startApp();
        // A fresh device id logs in a new account on each run; its auth and uid drive the rest of
        // the test.
        JSONObject other = PeopleSteps.call(null, "logins/login", "deviceid", "people-other-" + System.nanoTime())
                .getJSONObject("data");
        // The new account follows only 10001, so its following list has exactly one row.
        PeopleSteps.call(other.getString("auth"), "users/follow", "starUids", "10001");

        UserProfileActivity.startActivity(main, other.getString("uid"));
        UserProfileActivity profile = openProfile(main);
        profile.findViewById(R.id.btn_followed).performClick();
        UserListActivity following = Robolectric.buildActivity(UserListActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView list = (ListView) following.findViewById(R.id.listview);
        waitForRows(list, 1);
        View row = list.getChildAt(0);
        assertEquals("萌小管", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());

        final TextView button = (TextView) row.findViewById(R.id.btn_followers);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Before the tap the row's button shows the follow label; after a successful follow it
        // switches to the followed label, awaited below.
        assertEquals("关注", button.getText().toString());
        button.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已关注".equals(button.getText().toString());
            }
        });
        // The follow must be recorded for one's own account, so one's own following list now
        // starts with 10001.
        assertEquals("10001", myFollowing().getJSONObject(0).getJSONObject("userinfo").getJSONObject("data").getString("uid"));

        row.performClick();
        Intent opened = shadowOf(following).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
        // Tapping the row passes the listed user's id to the profile screen.
        assertEquals("10001", opened.getStringExtra(UserProfileActivity.INTENT_KEY_USER_ID));
    }

    @Test
    public void myFollowingReloadsAfterIFollowSomeoneElsewhere() throws Exception {
        MainActivity main = PeopleSteps.startApp();
        // Following 10003 first means one's own list opens with exactly one row.
        PeopleSteps.call(PeopleSteps.myAuth(), "users/follow", "starUids", "10003");
        UserListActivity.goActivity(main, 1, null);
        ActivityController<UserListActivity> controller = Robolectric.buildActivity(UserListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listview);
        waitForRows(list, 1);
        // Stops the list as leaving the screen would, so returning to it can trigger a reload.
        controller.pause().stop();

        // a profile opened from elsewhere: follow
        UserProfileActivity.startActivity(main, "10001");
        UserProfileActivity profile = openProfile(main);
        final TextView follow = (TextView) profile.findViewById(R.id.tv_follow);
        profile.findViewById(R.id.btn_follow).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已关注".equals(follow.getText().toString());
            }
        });

        // After the restart the list must show both follows, with the newer one (10001) ahead of
        // 10003.
        controller.restart().start().resume();
        waitForRows(list, 2);
        assertEquals("10001", ((UserModel) list.getAdapter().getItem(0)).userID);
        assertEquals("10003", ((UserModel) list.getAdapter().getItem(1)).userID);
    }
}
