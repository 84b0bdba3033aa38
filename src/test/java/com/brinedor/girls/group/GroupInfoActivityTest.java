/*
 * Tests joining and leaving a group from its info screen, and the leave rules there. The first
 * test joins three groups other than 102 and opens the 吃货联盟 page through the groups tab. It
 * follows the page's head to GroupInfoActivity, then joins and leaves, checking the button text
 * and the tab's section counts after each step. The second test opens the info screen directly
 * from a fetched GroupModel. It shows that leaving is refused while GroupConfig holds three joined
 * groups but goes through once that stored list is empty.
 */
package com.brinedor.girls.group;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.brinedor.girls.group.GroupDetailListActivityTest.openGroupPage;
import static com.brinedor.girls.group.GroupTabFragmentTest.groupList;
import static com.brinedor.girls.group.GroupTabFragmentTest.openGroupsTab;
import static com.brinedor.girls.group.GroupTabFragmentTest.join;
import static com.brinedor.girls.group.GroupTabFragmentTest.row;
import static com.brinedor.girls.group.GroupTabFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GroupInfoActivityTest extends AppTestBase {

    @Test
    public void joinAndLeaveFromGroupInfoShowInTheGroupsTab() throws Exception {
        loginAs("group-info-" + System.nanoTime());
        // Groups 100, 101 and 103 are joined, which leaves 102, the group opened below, unjoined,
        // so its info shows 加入.
        join(100);
        join(101);
        join(103);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView recycler = groupList(openGroupsTab(main));
        final GroupSectionAdapter groups = (GroupSectionAdapter) recycler.getAdapter();
        // Section 0 is the joined groups, three after the joins above.
        assertEquals(3, groups.groups.get(0).size());
        final GroupDetailListActivity page = openGroupPage(main, recycler);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the head names the group once its info has come (参与 shows from the start)
                return "吃货联盟".equals(text(page.findViewById(R.id.ly_infos), R.id.tv_group_name));
            }
        });
        page.findViewById(R.id.ly_infos).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(GroupInfoActivity.class.getName(), intent.getComponent().getClassName());
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        assertEquals("吃货联盟", ((TextView) info.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("吃货小胖", ((TextView) info.findViewById(R.id.tv_group_master_name)).getText().toString());
        final TextView option = (TextView) info.findViewById(R.id.btn_option);
        assertEquals("加入", option.getText().toString());

        // Joining puts the group in the tab's joined section, so the header count rises from 3 to
        // 4 while the button turns to 退出.
        option.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "退出".equals(option.getText().toString())
                        && "我的萌组(4)".equals(text(row(recycler, 0), R.id.section_header_title));
            }
        });

        option.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "加入".equals(option.getText().toString())
                        && "我的萌组(3)".equals(text(row(recycler, 0), R.id.section_header_title));
            }
        });
        // With three joined groups at positions 1 to 3 under the header at 0, the recommended
        // header falls at 4 and its only group, 吃货联盟, at 5.
        assertEquals("推荐萌组(1)", text(row(recycler, 4), R.id.section_header_title));
        assertEquals("吃货联盟", text(row(recycler, 5), R.id.tv_group_name));
    }

    static GroupInfoActivity openInfo(int groupId) throws Exception {
        // A one-slot array lets the anonymous callback hand the model back to this method.
        final GroupModel[] model = {null};
        GroupConfig.instance().requestGroupInfo(groupId, new AsyncHttpRequestCallBack.RequestObjectCallback<GroupModel>() {
            @Override
            public void requestCompleted(GroupModel m) {
                model[0] = m;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return model[0] != null;
            }
        });
        // The fetched model goes in as the intent extra, so the screen starts from it without
        // going through the groups tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class);
        intent.putExtra(GroupInfoActivity.INTENT_KEY_GROUP_MODEL, model[0]);
        return Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
    }

    @Test
    public void leaveIsRefusedAtThreeStoredGroupsAndSentWhenNoneAreStored() throws Exception {
        loginAs("group-info-rules-" + System.nanoTime());
        join(100);
        join(101);
        join(102);
        final boolean[] loaded = {false};
        // The groups are loaded into GroupConfig first so that the leave check has the three
        // joined groups to count.
        GroupConfig.instance().requestGroups(new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean ok) {
                loaded[0] = ok;
            }
        }, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loaded[0];
            }
        });
        final TextView option = (TextView) openInfo(102).findViewById(R.id.btn_option);
        assertEquals("退出", option.getText().toString());
        option.performClick();
        // The refusal appears as a toast right after the click, and the button keeps 退出.
        assertEquals("至少要保留3个萌组", ShadowToast.getTextOfLatestToast());
        assertEquals("退出", option.getText().toString());

        // reached before the groups tab ever loaded (e.g. from a post): the request goes out
        GroupConfig.instance().getGroups().clear();
        final TextView option2 = (TextView) openInfo(101).findViewById(R.id.btn_option);
        option2.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The button returning to 加入 shows that the leave completed.
                return "加入".equals(option2.getText().toString());
            }
        });
    }
}
