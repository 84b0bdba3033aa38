/*
 * Robolectric test that follows a user from a group page into a topic page and then into composing
 * a post under that topic. It checks the topic header, the participant count and the listed posts,
 * switches the list to newest-first, and opens the composer from the topic. After sending, it
 * waits for the new post to head the topic's list. Each Intent recorded by a click is fed back
 * into Robolectric.buildActivity, so every screen is built from exactly what the previous screen
 * started, and each waitFor holds a condition on loaded views before the steps that read them.
 */
package com.brinedor.girls.post;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.R;
import com.brinedor.girls.Screens;
import com.brinedor.girls.add.AddThreadActivity;
import com.brinedor.girls.group.GroupDetailListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicActivityTest extends AppTestBase {

    @Test
    public void groupTopicOpensTopicPageWithHeadAndPosts() throws Exception {
        Screens.newUser("topic-writer");
        // The group page is started directly by component name, with group ID 101 passed as its
        // extra, rather than through app navigation.
        Intent toGroup = new Intent().setClassName("com.brinedor.girls", GroupDetailListActivity.class.getName())
                .putExtra(GroupDetailListActivity.INTENT_KEY_GROUP_ID, "101");
        final GroupDetailListActivity group = Robolectric.buildActivity(GroupDetailListActivity.class, toGroup).setup().get();
        // The first pager child is clicked next, so the pager must have an adapter and at least
        // one child view or getChildAt(0) returns null.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager pager = (ViewPager) group.findViewById(R.id.viewpager);
                return pager != null && pager.getAdapter() != null && pager.getChildCount() > 0;
            }
        });
        ((ViewPager) group.findViewById(R.id.viewpager)).getChildAt(0).performClick();
        // Robolectric records the started Intent instead of launching it; this Intent must name
        // TopicActivity before it is reused to build that screen.
        Intent opened = shadowOf(group).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), opened.getComponent().getClassName());

        final TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, opened).setup().get();
        final ListView list = (ListView) topic.findViewById(R.id.listview);
        final TextView desc = (TextView) topic.findViewById(R.id.tv_desc);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A post has loaded only when the count exceeds header plus footer rows; with one
                // header and one footer the count must reach 3.
                return desc.getText().length() > 0 && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        assertEquals("喵星人的日常", desc.getText().toString());
        // The pattern rejects zero and leading zeros: a count of 12 matches, while 0 or 012 do
        // not.
        assertTrue(((TextView) topic.findViewById(R.id.tv_topic_count)).getText().toString().matches("已有[1-9]\\d*人参与"));
        // the seed's cat post is tagged with the topic
        boolean seedPost = false;
        // Only data rows are scanned, from the first index past the headers to just before the
        // footers, and |= keeps the flag true once any row matches.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            seedPost |= "21000001".equals(((PostFeed) list.getItemAtPosition(i)).bigID);
        }
        assertTrue(seedPost);

        topic.findViewById(R.id.btn_new).performClick();
        // Tapping the newest button must mark it selected before the list is checked again for
        // data rows.
        assertTrue(topic.findViewById(R.id.btn_new).isSelected());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });

        topic.findViewById(R.id.ly_compose).performClick();
        // The compose button opens a popup rather than an activity, so the latest popup window is
        // fetched from the application shadow and its normal-post item is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_normal_post).performClick();
        Intent compose = shadowOf(topic).getNextStartedActivity();
        assertEquals(AddThreadActivity.class.getName(), compose.getComponent().getClassName());
        AddThreadActivity add = Robolectric.buildActivity(AddThreadActivity.class, compose).setup().get();
        // The composer is pre-filled with the topic name followed by two spaces, and the appended
        // text lands after that prefix.
        assertEquals("猫咪  ", ((EditText) add.findViewById(R.id.edit_input_content)).getText().toString());

        // the post sent from here is listed under the topic's newest, once the chooser has picked the user's first group
        final TextView selected = (TextView) add.findViewById(R.id.tv_selected_group_name);
        waitFor(() -> selected.getText().length() > 0);
        ((EditText) add.findViewById(R.id.edit_input_content)).append("今天又把纸巾盒拆了，满地都是纸屑");
        add.findViewById(R.id.btn_send).performClick();
        // Sending closes the composer, which is the signal that the post was submitted.
        waitFor(() -> add.isFinishing());
        // The row at the header count is the first data row; the instanceof check keeps the cast
        // from failing while that position still holds something else.
        waitFor(() -> list.getItemAtPosition(list.getHeaderViewsCount()) instanceof PostFeed
                && ((PostFeed) list.getItemAtPosition(list.getHeaderViewsCount())).detail.endsWith("满地都是纸屑"));
    }
}
