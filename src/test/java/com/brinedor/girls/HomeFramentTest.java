/*
 * Checks the home tab of MainActivity for a logged-in user. The tests check the featured post
 * list, the three-item carousel above it, the shortcut buttons, and the review button, which
 * depends on who is logged in. Each test logs in, builds the activity, waits for the adapters that
 * network answers fill, and lays the list out by hand so that view holders exist. It then clicks
 * and reads the intent that the click started from the shadow activity.
 */
package com.brinedor.girls;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.group.UserProfileActivity;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.superuser.ReviewListActivity;
import com.brinedor.girls.topic.TopicHotActivity;
import com.brinedor.girls.user.UserRankActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFramentTest extends AppTestBase {

    /**
     * Home is page 0 of the main pager; the view is read from the fragment that the adapter gives
     * for that page.
     */
    private static View homeView(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next started
     * activity, or null if there is none.
     */
    private static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsFeaturedPostsCarouselAndShortcuts() throws Exception {
        // A device id unique to this run, so the login makes a new ordinary user.
        loginAs("home-user-" + System.nanoTime());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = homeView(activity);
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than three rows means the header row plus at least three posts.
                return list.getAdapter().getItemCount() > 3;
            }
        });
        // For an ordinary user the review shortcut stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.btn_review).getVisibility());

        // The featured posts, newest first after the header row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Without a measure and layout pass, no rows are bound and
        // findViewHolderForAdapterPosition returns null; a 4000 px height leaves room for every
        // row.
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        // Starts at 1 because adapter position 0 is the header row.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("自制草莓蛋糕", "我家猫咪学会开门了", "本周壁纸合集")));
        // Adds 1 to turn a list index back into an adapter position: the first title, at index 0,
        // sits at position 1.
        int cake = titles.indexOf("自制草莓蛋糕") + 1;
        list.findViewHolderForAdapterPosition(cake).itemView.performClick();
        Intent intent = next(activity);
        assertEquals(PostDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("21000003", ((PostFeed) intent.getSerializableExtra(PostDetailsActivity.POST_FEED)).bigID);

        // The carousel's three items open a post, a group and a user.
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        final ViewPager carousel = (ViewPager) header.findViewById(R.id.viewpager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The carousel's adapter is set once its data arrives, so wait for it to exist and
                // hold three items.
                return carousel.getAdapter() != null && carousel.getAdapter().getCount() == 3;
            }
        });
        String[] targets = {PostDetailsActivity.class.getName(), GroupDetailListActivity.class.getName(),
                UserProfileActivity.class.getName()};
        for (int page = 0; page < 3; page++) {
            carousel.setCurrentItem(page, false);
            carousel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
            carousel.layout(0, 0, 1080, 500);
            // Clicks only the child whose left edge equals the pager's scroll offset, which is the
            // page now on screen. With a width of 1080, page 2 has scrollX 2160.
            for (int c = 0; c < carousel.getChildCount(); c++) {
                if (carousel.getChildAt(c).getLeft() == carousel.getScrollX()) {
                    carousel.getChildAt(c).performClick();
                }
            }
            intent = next(activity);
            assertEquals(targets[page], intent.getComponent().getClassName());
            // Each carousel item carries its own key: a post's bigID, a group id or a user id.
            if (page == 0) {
                assertEquals("21000003", ((PostFeed) intent.getSerializableExtra(PostDetailsActivity.POST_FEED)).bigID);
            } else if (page == 1) {
                assertEquals("101", intent.getStringExtra(GroupDetailListActivity.INTENT_KEY_GROUP_ID));
            } else {
                assertEquals("10002", intent.getStringExtra(UserProfileActivity.INTENT_KEY_USER_ID));
            }
        }

        // Shortcuts.
        home.findViewById(R.id.btn_notice).performClick();
        // The notice button sits in the home view, and the topic and rank buttons in the list's
        // header row.
        assertEquals(NoticeActivity.class.getName(), next(activity).getComponent().getClassName());
        header.findViewById(R.id.btn_topic).performClick();
        assertEquals(TopicHotActivity.class.getName(), next(activity).getComponent().getClassName());
        header.findViewById(R.id.btn_rank).performClick();
        assertEquals(UserRankActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void reviewShortcutOnlyForSuperUser() throws Exception {
        // This device id logs in as an administrator, for whom the review shortcut is shown.
        loginAs("seed-admin");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View review = homeView(activity).findViewById(R.id.btn_review);
        assertEquals(View.VISIBLE, review.getVisibility());
        review.performClick();
        assertEquals(ReviewListActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
