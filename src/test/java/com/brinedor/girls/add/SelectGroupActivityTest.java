/*
 * Drives a moderator move of a post from start to finish. It logs in as seed-user-2, posts a
 * thread to group 101 and loads the groups, then finds the post by its text and opens it. The
 * share sheet's 移组 entry leads to SelectGroupActivity, whose 每日穿搭 row is clicked. After the
 * selection is handed back to the post page, the test waits for the toast and checks that the
 * post's bigID now appears among group 103's posts.
 */
package com.brinedor.girls.add;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.R;
import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.model.AddThreadModel;
import com.brinedor.girls.model.ThreadManager;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.view.swipelayout.SwipeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static com.brinedor.girls.Screens.follow;
import static com.brinedor.girls.Screens.giveBack;
import static com.brinedor.girls.Screens.groupPosts;
import static com.brinedor.girls.Screens.openPost;
import static org.junit.Assert.assertTrue;

public class SelectGroupActivityTest extends AppTestBase {

    @Test
    public void theGroupFounderMovesAPostToAnotherGroupFromTheModeratorActions() throws Exception {
        // 10002 founded 萌宠乐园 and has a post there; the groups tab has loaded the groups.
        loginAs("seed-user-2");
        AddThreadModel thread = new AddThreadModel();
        thread.gid = "101";
        thread.content = "这件衣服放错组了，应该在穿搭组";
        thread.images = new ArrayList<>();
        // One flag per asynchronous request; an array lets the lambdas set them, and the wait
        // below needs both requests to have succeeded.
        final boolean[] done = {false, false};
        ThreadManager.getInstance().addThread(thread, (ok, message) -> done[0] = ok);
        GroupConfig.instance().requestGroups(ok -> done[1] = ok, false);
        waitFor(() -> done[0] && done[1]);
        String bigId = null;
        for (PostFeed p : groupPosts("101")) {
            // Keeps the bigID of the last post whose detail equals the posted text; posts that
            // don't match leave the value as it was.
            bigId = thread.content.equals(p.detail) ? p.bigID : bigId;
        }
        final PostDetailsActivity post = openPost(bigId);

        post.findViewById(R.id.btn_share).performClick();
        assertTrue(OnekeyShare.lastShown.getCustomerLabels().contains("移组"));
        OnekeyShare.lastShown.clickCustomerLogo("移组");
        SelectGroupActivity select = follow(post, SelectGroupActivity.class);
        RecyclerView groups = (RecyclerView) select.findViewById(R.id.recyclerview);
        for (int i = 0; i < groups.getChildCount(); i++) {
            TextView name = (TextView) groups.getChildAt(i).findViewById(R.id.tv_group_name);
            // The null check skips children that have no group-name view, such as section headers;
            // only rows already laid out are visited.
            if (name != null && "每日穿搭".equals(name.getText().toString())) {
                ((SwipeLayout) groups.getChildAt(i).findViewById(R.id.swipe_layout)).getSurfaceView().performClick();
            }
        }
        giveBack(post, select);
        waitFor(() -> "已移到 每日穿搭".equals(ShadowToast.getTextOfLatestToast()));
        boolean moved = false;
        for (PostFeed p : groupPosts("103")) {
            // Once a match sets moved to true, |= keeps it true for the remaining posts.
            moved |= bigId.equals(p.bigID);
        }
        assertTrue(moved);
    }
}
