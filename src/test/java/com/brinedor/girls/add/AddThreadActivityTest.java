/*
 * Follows two ways into the thread composer and checks what it sends. In the first test a new,
 * named user on a group page is refused an empty send, then adds two photos, a group tag and a
 * three-option vote. The post is then found first among the unpinned posts of group 101. In the
 * second test the composer is reached from the launcher's groups tab, a text that is too short is
 * refused, and the target group is picked from a group list before the post is found in group 102.
 * Both tests wait out the 300 ms window after the refused send before sending again.
 */
package com.brinedor.girls.add;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.DevicePhotos;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.post.VoteActivity;
import com.brinedor.girls.topic.TopicListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.brinedor.girls.Screens.follow;
import static com.brinedor.girls.Screens.giveBack;
import static com.brinedor.girls.Screens.groupPosts;
import static com.brinedor.girls.Screens.newUser;
import static com.brinedor.girls.Screens.pickPhotos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddThreadActivityTest extends AppTestBase {

    @Test
    public void newUserPostsAThreadWithTwoPhotosATagAndAVoteFromTheGroupPage() throws Exception {
        // newUser gives the device a nickname, so sending goes on without the naming prompt.
        newUser("writing-new-phone");
        DevicePhotos.add("DCIM/Camera/cat.png", 0xffcc00);
        DevicePhotos.add("DCIM/Camera/nap.png", 0xff66aa);

        final GroupDetailListActivity group = Robolectric.buildActivity(GroupDetailListActivity.class,
                new Intent().putExtra(GroupDetailListActivity.INTENT_KEY_GROUP_ID, "101")).setup().get();
        // the head names the group once its info has come (参与 shows from the start)
        waitFor(() -> "萌宠乐园".equals(((TextView) group.findViewById(R.id.tv_group_name)).getText().toString()));
        // The participate button shows a dialog with a list of choices, and item 0 starts the
        // composer.
        group.findViewById(R.id.btn_participation).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 0, 0);
        final AddThreadActivity add = follow(group, AddThreadActivity.class);

        // An empty thread is refused.
        add.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The time of the refused tap is kept, so the real send can wait out the 300 ms window
        // below.
        final long refused = System.currentTimeMillis();

        ((EditText) add.findViewById(R.id.edit_input_content)).setText("我家猫咪的早餐和午睡");

        // Two photos through the selector: album list, then the album's grid.
        RecyclerView pics = (RecyclerView) add.findViewById(R.id.recyclerview);
        // The first cell of the photo strip opens the selector.
        pics.getChildAt(0).performClick();
        pickPhotos(add, 0, 1);
        // The counter shows the two picks against a limit of nine.
        assertEquals("照片 2/9", ((TextView) add.findViewById(R.id.tv_pic_num)).getText().toString());

        // A tag of the group.
        ViewGroup tagPager = (ViewGroup) add.findViewById(R.id.viewpager);
        GridView tags = (GridView) tagPager.findViewById(R.id.gridview);
        // The first tag in the group's tag grid becomes the selected one, which TagsManager's
        // single instance holds.
        tags.performItemClick(null, 0, 0);
        assertEquals("猫咪", AddThreadActivity.TagsManager.instance().getSelectedTag());

        // A three-option vote.
        add.findViewById(R.id.btn_vote).performClick();
        VoteActivity vote = follow(add, VoteActivity.class);
        RecyclerView options = (RecyclerView) vote.findViewById(R.id.recyclerview);
        // Adding a row gives a third option field, and idling lets the RecyclerView lay it out so
        // that getChildAt(2) exists.
        vote.findViewById(R.id.btn_add_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] answers = {"猫粮", "罐头", "小鱼干"};
        for (int i = 0; i < 3; i++) {
            ((EditText) options.getChildAt(i).findViewById(R.id.edit)).setText(answers[i]);
        }
        vote.findViewById(R.id.btn_submit).performClick();
        // The vote screen's result goes back to the composer, which then shows the number of
        // options.
        giveBack(add, vote);
        assertEquals("3个选项", ((TextView) add.findViewById(R.id.btn_vote)).getText().toString());

        // Taps less than 300 ms apart count as one; a person takes longer than that.
        waitFor(() -> System.currentTimeMillis() - refused > 300);
        add.findViewById(R.id.btn_send).performClick();
        // On success the composer finishes and starts the group page.
        waitFor(() -> add.isFinishing());
        Intent page = shadowOf(add).getNextStartedActivity();
        assertEquals(GroupDetailListActivity.class.getName(), page.getComponent().getClassName());
        // First in the list, after any pinned post.
        PostFeed first = null;
        for (PostFeed p : groupPosts(page)) {
            // first is set only while it is still null and p is not pinned, so it keeps the first
            // unpinned post.
            first = first == null && !p.isTop ? p : first;
        }
        assertEquals("我家猫咪的早餐和午睡", first.detail);
        assertEquals(2, first.pics.size());
        assertEquals(5, first.typeID);
    }

    @Test
    public void fromTheGroupsFeedTheTargetGroupIsPickedAndShortTextAloneIsRefused() throws Exception {
        loginAs("seed-user-2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        main.findViewById(R.id.radio_group_timeline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ly_compose).performClick();
        final AddThreadActivity add = follow(main, AddThreadActivity.class);
        final TextView chooser = (TextView) add.findViewById(R.id.btn_selected);
        final TextView selected = (TextView) add.findViewById(R.id.tv_selected_group_name);
        // The composer fills in a preselected group's name asynchronously, so the test waits for
        // it before going on.
        waitFor(() -> selected.getText().length() > 0);

        ((EditText) add.findViewById(R.id.edit_input_content)).setText("周末的早午餐");
        add.findViewById(R.id.btn_send).performClick();
        // Text alone shorter than 15 characters is refused.
        assertEquals("内容不得少于15字", ShadowToast.getTextOfLatestToast());
        final long refused = System.currentTimeMillis();

        chooser.performClick();
        TopicListActivity groups = follow(add, TopicListActivity.class);
        RecyclerView rows = (RecyclerView) groups.findViewById(R.id.recyclerview);
        // Only rows already laid out on screen are searched, and the one titled 吃货联盟 is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("吃货联盟".equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        // The picked group comes back to the composer as the group list's result.
        giveBack(add, groups);
        assertEquals("吃货联盟", ((TextView) add.findViewById(R.id.tv_selected_group_name)).getText().toString());

        ((EditText) add.findViewById(R.id.edit_input_content)).setText("周末的早午餐，松饼配枫糖浆，咖啡也很好喝");
        // Taps less than 300 ms apart count as one; a person takes longer than that.
        waitFor(() -> System.currentTimeMillis() - refused > 300);
        add.findViewById(R.id.btn_send).performClick();
        waitFor(() -> add.isFinishing());
        Intent page = shadowOf(add).getNextStartedActivity();
        // The group page started after sending is for the picked group, 102, and its posts are
        // then loaded from there.
        assertEquals("102", page.getStringExtra(GroupDetailListActivity.INTENT_KEY_GROUP_ID));
        boolean listed = false;
        for (PostFeed p : groupPosts(page)) {
            listed |= "周末的早午餐，松饼配枫糖浆，咖啡也很好喝".equals(p.detail);
        }
        assertTrue(listed);
    }
}
