/*
 * Test that the home screen's first row opens the user ranking screen, which has two pages of
 * users. The popular page must be sorted by fan count, highest first, and its rows open profiles.
 * The nrank button must switch the pager to the second page. rankList forces a layout so rows have
 * view holders to read.
 */
package com.brinedor.girls.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.group.UserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserRankActivityTest extends AppTestBase {

    private static RecyclerView rankList(Fragment page) {
        // Lays out the list in a 480x4000 box so every row has a holder; it is also called on each
        // poll inside waitFor.
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void homeOpensPopularAndNewUsers() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView home = (RecyclerView) main.findViewById(R.id.recyclerview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewHolderForAdapterPosition(0) != null;
            }
        });
        // The ranking button sits inside the first home row, so that row must be bound before it
        // can be clicked.
        home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_rank).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UserRankActivity.class.getName(), opened.getComponent().getClassName());

        UserRankActivity rank = Robolectric.buildActivity(UserRankActivity.class, opened).setup().get();
        final List<Fragment> pages = rank.getSupportFragmentManager().getFragments();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until both pages exist and each has rows.
                return pages.size() == 2 && rankList(pages.get(0)).getAdapter().getItemCount() > 0
                        && rankList(pages.get(1)).getAdapter().getItemCount() > 0;
            }
        });
        // popular: most fans first
        RecyclerView popular = rankList(pages.get(0));
        // Starting at MAX_VALUE lets the first row pass; each later count may not exceed the one
        // before, so 120, 120, 45 passes while 45, 120 fails.
        int before = Integer.MAX_VALUE;
        for (int i = 0; i < popular.getAdapter().getItemCount(); i++) {
            String fans = ((TextView) popular.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_count)).getText().toString();
            // Strips the text after the number, so a row reading "120 粉丝" parses as 120.
            int n = Integer.parseInt(fans.replace(" 粉丝", ""));
            assertTrue(n <= before);
            before = n;
        }
        popular.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(rank).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent must carry a non-empty user id.
        assertTrue(profile.getStringExtra(UserProfileActivity.INTENT_KEY_USER_ID).length() > 0);

        rank.findViewById(R.id.btn_nrank).performClick();
        // btn_nrank selects page index 1, the second page.
        assertEquals(1, ((ViewPager) rank.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
