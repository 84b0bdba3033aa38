package com.brinedor.girls;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.girls.group.GroupFeedFragment;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.PostFeedListFragment;
import com.brinedor.girls.view.smarttab.SmartTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostFeedFragmenTest extends AppTestBase {

    @Test
    public void feedTabShowsCategoriesAndOpensAPost() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager mainPager = (ViewPager) activity.findViewById(R.id.main_pager);
        ((LinearLayout) activity.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        Fragment feed = ((FragmentPagerAdapter) mainPager.getAdapter()).getItem(1);
        assertTrue(feed instanceof PostFeedFragmen);

        final SmartTabLayout tabs = (SmartTabLayout) feed.getView().findViewById(R.id.indicator);
        final ViewPager pager = (ViewPager) feed.getView().findViewById(R.id.pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 4;
            }
        });
        final ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(4, strip.getChildCount());
        assertEquals("萌图专辑", ((TextView) strip.getChildAt(0)).getText().toString());
        // opens on the second category, a post list of group 101
        assertEquals(1, pager.getCurrentItem());
        final FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        final Fragment list = (Fragment) adapter.instantiateItem(pager, 1);
        assertTrue(list instanceof PostFeedListFragment);
        final ListView listView = (ListView) list.getView().findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getAdapter().getCount() > 1;
            }
        });

        // switch to the first category: group 100 is the album feed
        strip.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(adapter.instantiateItem(pager, 0) instanceof GroupFeedFragment);

        strip.getChildAt(2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final Fragment list102 = (Fragment) adapter.instantiateItem(pager, 2);
        final ListView listView102 = (ListView) list102.getView().findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listView102.getAdapter().getCount() > 1;
            }
        });
        PostFeed first = (PostFeed) listView102.getAdapter().getItem(0);
        System.out.println("first " + first.bigID + " " + first.title + " children " + listView102.getChildCount());
        View row = listView102.getChildAt(0);
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), next.getComponent().getClassName());
    }
}
