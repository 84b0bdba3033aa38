/*
 * Robolectric test of the talents tab: it opens tab index 3 of MainActivity and waits for the
 * group list to show rows. The expected values come from calling the recommend-lists endpoint
 * directly through PeopleSteps, so the test compares the first row with whatever that endpoint
 * returns instead of fixed text. It then taps the first user in that row and checks that a profile
 * screen is started for that user's uid.
 */
package com.brinedor.girls.talents;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.PeopleSteps;
import com.brinedor.girls.R;
import com.brinedor.girls.group.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TalentsFragmentTest extends AppTestBase {

    @Test
    public void talentsTabShowsEachGroupsUsersAndOpensAProfile() throws Exception {
        MainActivity main = PeopleSteps.startApp();
        View tab = PeopleSteps.openTab(main, 3).getView();
        final RecyclerView groups = (RecyclerView) tab.findViewById(R.id.recyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row views read below exist only after the adapter is attached and at least
                // one child is laid out.
                return groups.getAdapter() != null && groups.getChildCount() > 0;
            }
        });
        // Element 0 of data is the group shown in the first row, and element 0 of its userLists is
        // the first user drawn in that row.
        JSONObject first = PeopleSteps.call(null, "darens/recommendLists").getJSONArray("data").getJSONObject(0);
        JSONObject talent = first.getJSONArray("userLists").getJSONObject(0);

        View row = groups.getChildAt(0);
        assertEquals(first.getString("title"), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        LinearLayout users = (LinearLayout) row.findViewById(R.id.ly_users);
        // The row must hold exactly one child view per entry in userLists, so a list of 4 users
        // gives 4 children.
        assertEquals(first.getJSONArray("userLists").length(), users.getChildCount());
        View user = users.getChildAt(0);
        assertEquals(talent.getString("uname"), ((TextView) user.findViewById(R.id.tv_username)).getText().toString());

        user.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
        // The profile screen receives the user's uid as a string extra under its own key.
        assertEquals(talent.getString("uid"), opened.getStringExtra(UserProfileActivity.INTENT_KEY_USER_ID));
    }
}
