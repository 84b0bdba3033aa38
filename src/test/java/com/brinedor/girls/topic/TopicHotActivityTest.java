/*
 * Robolectric test of the hot-topics screen reached from the home list's topic button. It waits
 * for both the topic grid and the newest-posts list to load, checks that the post without a group
 * is absent, and counts the topic entries. It then taps the first topic and the trailing
 * more-topics row to check which activities they start. Last, it checks that the newest-posts
 * toggle becomes selected.
 */
package com.brinedor.girls.topic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.post.PostFeed;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicHotActivityTest extends AppTestBase {

    @Test
    public void homeOpensHotTopicsAndNewestPosts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView home = (RecyclerView) main.findViewById(R.id.recyclerview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // findViewHolderForAdapterPosition returns null until position 0 is bound and laid
                // out, so its view cannot be clicked before this holds.
                return home.findViewHolderForAdapterPosition(0) != null;
            }
        });
        home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_topic).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicHotActivity.class.getName(), opened.getComponent().getClassName());

        TopicHotActivity hot = Robolectric.buildActivity(TopicHotActivity.class, opened).setup().get();
        final RecyclerView topics = (RecyclerView) hot.findViewById(R.id.recyclerview);
        final ListView posts = (ListView) hot.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than one topic item means at least one group beyond the trailing row; the
                // posts list must also show a row beyond its headers and footers.
                return topics.getAdapter().getItemCount() > 1 && posts.getAdapter() != null
                        && posts.getAdapter().getCount() > posts.getHeaderViewsCount() + posts.getFooterViewsCount();
            }
        });
        // the rules post has no group: the newest posts leave it out
        for (int i = posts.getHeaderViewsCount(); i < posts.getCount() - posts.getFooterViewsCount(); i++) {
            // Every data row is checked, so the test fails if the excluded post appears at any
            // position.
            assertNotEquals("e51a07a14b82435e96d6ffca527eda61", ((PostFeed) posts.getItemAtPosition(i)).bigID);
        }
        // the stand-in's 4 groups, then the "more topics" row
        assertEquals(5, topics.getAdapter().getItemCount());
        // Robolectric does not lay out this RecyclerView by itself, so it is measured and laid out
        // by hand; a 4000-pixel height leaves room for all five rows to get view holders.
        topics.measure(0, 0);
        topics.layout(0, 0, 480, 4000);
        // Tapping the first topic entry should start that group's detail page.
        topics.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent group = shadowOf(hot).getNextStartedActivity();
        assertEquals(GroupDetailListActivity.class.getName(), group.getComponent().getClassName());
        // With 5 items, last is 4, the more-topics row; its ly_2 child is what starts the topic
        // list.
        int last = topics.getAdapter().getItemCount() - 1;
        topics.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.ly_2).performClick();
        assertEquals(TopicListActivity.class.getName(), shadowOf(hot).getNextStartedActivity().getComponent().getClassName());

        hot.findViewById(R.id.btn_new_post).performClick();
        // The selected state is set on the label view, not on the button that was tapped.
        assertTrue(hot.findViewById(R.id.tv_new_post).isSelected());
    }
}
