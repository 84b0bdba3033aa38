/*
 * Robolectric tests of the topic list screen in its two modes. In browse mode a tapped row opens a
 * group's detail screen. In select mode the screen is started for a result from the new-post
 * screen, and a tapped row finishes it with the chosen group. Each test waits through the base
 * class's waitFor until asynchronous loading has settled, then forces a layout so the RecyclerView
 * has bound view holders to read and click.
 */
package com.brinedor.girls.topic;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.R;
import com.brinedor.girls.add.AddThreadActivity;
import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.group.GroupModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicListActivityTest extends AppTestBase {

    /**
     * Measures the list and lays it out in a fixed 480x4000 box; without a layout pass,
     * findViewHolderForAdapterPosition returns null for rows not yet bound, and the tall box lets
     * every row of these short lists get a holder.
     */
    private static RecyclerView laidOut(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void browseListsTopicGroupsAndOpensOne() throws Exception {
        final TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class,
                new Intent().setClassName("com.brinedor.girls", TopicListActivity.class.getName())).setup().get();
        // the list first shows the user's own groups, then every group of the stand-in (4 in the seed)
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // hasLoadMore becoming true is the signal taken here that both loads have
                // finished, so the row count is final.
                return activity.hasLoadMore;
            }
        });
        RecyclerView list = laidOut(activity);
        List<String> titles = new ArrayList<>();
        // Collects each row's title in adapter order, so the assertion below fixes both which
        // groups appear and their order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(Arrays.asList("萌图专辑", "萌宠乐园", "吃货联盟", "每日穿搭"), titles);
        // Position 1 is the second title; in browse mode the tap must start an activity rather
        // than set a result.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailListActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void selectModePicksAGroupForANewPost() throws Exception {
        final AddThreadActivity add = Robolectric.buildActivity(AddThreadActivity.class).setup().get();
        final TextView btnSelected = (TextView) add.findViewById(R.id.btn_selected);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // "选择>" is the layout's own text; the chooser works once the user's groups came and the first is picked
                return "选择>".contentEquals(btnSelected.getText()) && ((TextView) add.findViewById(R.id.tv_selected_group_name)).length() > 0;
            }
        });
        btnSelected.performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(add).getNextStartedActivityForResult();
        // The request code ties the result back to the add screen; the same intent is reused below
        // to build the select screen, which is why it opens in select mode (checked by its title).
        assertEquals(TopicListActivity.REQUEST_CODE, forResult.requestCode);

        TopicListActivity select = Robolectric.buildActivity(TopicListActivity.class, forResult.intent).setup().get();
        assertEquals("请选择话题", ((TextView) select.findViewById(R.id.txt_title)).getText().toString());
        RecyclerView list = laidOut(select);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // The last row is picked so the choice can differ from the default first group shown on
        // the add screen.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        GroupModel chosen = (GroupModel) result.getSerializableExtra(TopicListActivity.INTENT_KEY_GROUP);

        // Hands the select screen's result to the add screen as the framework would; the add
        // screen must then show the chosen group's title.
        shadowOf(add).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        assertEquals(chosen.title, ((TextView) add.findViewById(R.id.tv_selected_group_name)).getText().toString());
    }
}
