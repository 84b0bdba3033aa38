package com.brinedor.girls;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.girls.common.GlobalSetting;
import com.brinedor.girls.group.GroupFeedFragment;
import com.brinedor.girls.news.ReadCacheManager;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.PostFeedListFragment;
import com.brinedor.girls.post.PostManager;
import com.brinedor.girls.view.smarttab.SmartTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostFeedFragmenTest extends AppTestBase {

    /**
     * Gets the fragment at position from the pager's adapter, checks it is a post list, and waits
     * until its ListView has more items than footers, that is, until at least one post has loaded;
     * a list holding only its footer (count 1, one footer) keeps waiting.
     */
    static ListView postList(FragmentStatePagerAdapter adapter, ViewPager pager, int position) throws Exception {
        Fragment list = (Fragment) adapter.instantiateItem(pager, position);
        assertTrue(list instanceof PostFeedListFragment);
        final ListView listView = (ListView) list.getView().findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getAdapter().getCount() > listView.getFooterViewsCount();
            }
        });
        return listView;
    }

    /**
     * Row is an index among the child views on screen, so it matches the item position only while
     * the list is scrolled to the top and has no header.
     */
    static int titleColor(ListView listView, int row) {
        return ((TextView) listView.getChildAt(row).findViewById(R.id.tv_title)).getCurrentTextColor();
    }

    @Test
    public void feedTabShowsCategoriesMarksReadPostsAndOpensAPost() throws Exception {
        // Marks a post as read before the launcher starts, so the feed can load it already
        // flagged.
        ReadCacheManager.instance().addReaded("21000002");
        // setup() takes the activity through create, start and resume, so its tabs and pager exist
        // once it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager mainPager = (ViewPager) activity.findViewById(R.id.main_pager);
        ((LinearLayout) activity.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        Fragment feed = ((FragmentPagerAdapter) mainPager.getAdapter()).getItem(1);
        assertTrue(feed instanceof PostFeedFragmen);

        final ViewPager pager = (ViewPager) feed.getView().findViewById(R.id.pager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 4;
            }
        });
        // The SmartTabLayout's first child holds one tab view per category, so its child count
        // must match the pager's four pages.
        ViewGroup strip = (ViewGroup) ((SmartTabLayout) feed.getView().findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        assertEquals("萌图专辑", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("萌宠乐园", ((TextView) strip.getChildAt(1)).getText().toString());

        // opens on the second category, the posts of group 101; the post read before is marked
        assertEquals(1, pager.getCurrentItem());
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        ListView list101 = postList(adapter, pager, 1);
        // The count minus the footer rows gives the posts alone: two in group 101.
        assertEquals(2, list101.getAdapter().getCount() - list101.getFooterViewsCount());
        assertEquals("21000001", ((PostFeed) list101.getItemAtPosition(0)).bigID);
        // The two colours must differ, or the read and unread colour checks below would pass
        // without telling the rows apart.
        assertTrue(GlobalSetting.instance().modeTextColor() != GlobalSetting.instance().modeTextReadedColor());
        assertEquals(GlobalSetting.instance().modeTextColor(), titleColor(list101, 0));
        // The second row carries the read flag and the read colour, while the first keeps the
        // normal colour.
        assertTrue(((PostFeed) list101.getItemAtPosition(1)).isReaded);
        assertEquals(GlobalSetting.instance().modeTextReadedColor(), titleColor(list101, 1));
        // a post without a title shows its text
        assertEquals("周末带狗狗去公园，跑了一下午还不想回家",
                ((TextView) list101.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

        // group 100 is the joined-groups feed
        strip.getChildAt(0).performClick();
        // A tab click moves the pager through posted work, so the main looper is run before the
        // current item is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        // Page 0 holds a different fragment type from the post lists, so postList would fail its
        // instanceof check on it.
        assertTrue(adapter.instantiateItem(pager, 0) instanceof GroupFeedFragment);

        // another category, then a row opens its post and is marked read at once
        strip.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // Page 2 is made and loaded through the same adapter as page 1.
        ListView list102 = postList(adapter, pager, 2);
        PostFeed first = (PostFeed) list102.getItemAtPosition(0);
        // The click marks the row read at once: its title colour changes before any other screen
        // is shown.
        list102.getChildAt(0).performClick();
        assertEquals(GlobalSetting.instance().modeTextReadedColor(), titleColor(list102, 0));
        // The click also starts the details screen, carrying the clicked PostFeed as a
        // serializable extra whose bigID must match the first row's.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.bigID, ((PostFeed) next.getSerializableExtra(PostDetailsActivity.POST_FEED)).bigID);
    }

    @Test
    public void categoriesArrivingAfterTheFeedIsGoneBuildNoTabs() throws Exception {
        // The cached categories are cleared, so the new fragment must ask for them again and they
        // arrive only after it has been removed.
        PostManager.instance().newsCateGroups.clear();
        // A bare FragmentActivity hosts the feed fragment on its own, without the launcher's tabs.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PostFeedFragmen feed = new PostFeedFragmen();
        // commitNow adds the fragment synchronously, so its view and pager exist on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        ViewPager pager = (ViewPager) feed.getView().findViewById(R.id.pager);
        // The fragment is removed while its category request is still pending; the pager reference
        // is kept so it can be inspected afterwards.
        host.getSupportFragmentManager().beginTransaction().remove(feed).commitNow();
        // Waits until the category request has finished and filled the shared list.
        waitFor(() -> !PostManager.instance().newsCateGroups.isEmpty());
        // The late answer must not set an adapter on the pager of the removed fragment.
        assertEquals(null, pager.getAdapter());
    }
}
