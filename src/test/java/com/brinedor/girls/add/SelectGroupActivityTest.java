package com.brinedor.girls.add;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.R;
import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import cn.sharesdk.onekeyshare.OnekeyShare;

import static com.brinedor.girls.Screens.follow;
import static com.brinedor.girls.Screens.giveBack;
import static com.brinedor.girls.Screens.groupPosts;
import static com.brinedor.girls.Screens.loginAs;
import static com.brinedor.girls.Screens.openPost;
import static org.junit.Assert.assertTrue;

public class SelectGroupActivityTest extends AppTestBase {

    @Test
    public void theGroupFounderMovesAPostToAnotherGroupFromTheModeratorActions() throws Exception {
        // 10002 founded 萌宠乐园, where post 21000002 is; the groups tab has loaded the groups.
        loginAs("seed-user-2");
        final boolean[] loaded = {false};
        GroupConfig.instance().requestGroups(new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean ok) {
                loaded[0] = ok;
            }
        }, false);
        waitFor(() -> loaded[0]);
        final PostDetailsActivity post = openPost("21000002");

        post.findViewById(R.id.btn_share).performClick();
        assertTrue(OnekeyShare.lastShown().getCustomerLabels().contains("移组"));
        OnekeyShare.lastShown().clickCustomerLogo("移组");
        SelectGroupActivity select = follow(post, SelectGroupActivity.class);
        RecyclerView groups = (RecyclerView) select.findViewById(R.id.recyclerview);
        View target = null;
        for (int i = 0; i < groups.getChildCount(); i++) {
            TextView name = (TextView) groups.getChildAt(i).findViewById(R.id.tv_group_name);
            if (name != null && "每日穿搭".equals(name.getText().toString())) {
                target = groups.getChildAt(i);
            }
        }
        ((com.brinedor.girls.view.swipelayout.SwipeLayout) target.findViewById(R.id.swipe_layout)).getSurfaceView().performClick();
        giveBack(post, select);
        waitFor(() -> "已移到 每日穿搭".equals(ShadowToast.getTextOfLatestToast()));
        boolean moved = false;
        for (PostFeed p : groupPosts("103")) {
            moved |= "21000002".equals(p.bigID);
        }
        assertTrue(moved);
    }
}
