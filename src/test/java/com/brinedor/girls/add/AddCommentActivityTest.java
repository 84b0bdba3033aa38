/*
 * Checks the comment composer on post 21000005 as a seeded user. The composer is opened through
 * its own startActivity, and its photo grid takes one photo at most. The photo browser can remove
 * the chosen photo, and a comment sent with text and a photo appears on the post with an uploaded
 * picture URL. Two photos are put on the device first, so the selector has two cells to offer.
 */
package com.brinedor.girls.add;

import android.widget.EditText;
import android.widget.GridView;

import com.bridevel.photo.selector.activity.BrideVelPhotoBrowserActivity;
import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.DevicePhotos;
import com.brinedor.girls.R;
import com.brinedor.girls.model.CommentModel;
import com.brinedor.girls.post.PostDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.brinedor.girls.Screens.follow;
import static com.brinedor.girls.Screens.giveBack;
import static com.brinedor.girls.Screens.listed;
import static com.brinedor.girls.Screens.openPost;
import static com.brinedor.girls.Screens.pickPhotos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddCommentActivityTest extends AppTestBase {

    @Test
    public void startedThroughItsOwnStartActivityItSendsACommentWithOnePhotoFromTheSelector() throws Exception {
        loginAs("seed-user-4");
        DevicePhotos.add("DCIM/Camera/tea.png", 0x33aa77);
        DevicePhotos.add("DCIM/Camera/cup.png", 0x7733aa);
        // The post page is opened first, so the composer has an activity to start from and to hand
        // its result back to.
        PostDetailsActivity post = openPost("21000005");

        AddCommentActivity.startActivity(post, "21000005", null, null);
        final AddCommentActivity add = follow(post, AddCommentActivity.class);
        GridView photos = (GridView) add.findViewById(R.id.grid_view);

        // One photo at most: a second tap in the grid is refused, and the add tile goes once one is chosen.
        photos.performItemClick(null, 0, 0);
        // Two cells are tapped while the limit is one: the second tap is refused with a toast, and
        // one path is left in the grid.
        pickPhotos(add, 0, 1);
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(1, photos.getAdapter().getCount());
        // A String item is a picked path; once the browser drops it, item 0 reads null.
        assertTrue(photos.getAdapter().getItem(0) instanceof String);

        // The browser drops it; the add tile is back, and another pick replaces it.
        photos.performItemClick(null, 0, 0);
        BrideVelPhotoBrowserActivity browser = follow(add, BrideVelPhotoBrowserActivity.class);
        browser.findViewById(R.id.photo_bt_del).performClick();
        giveBack(add, browser);
        assertEquals(null, photos.getAdapter().getItem(0));
        photos.performItemClick(null, 0, 0);
        pickPhotos(add, 1);

        ((EditText) add.findViewById(R.id.edit_input_content)).setText("同款杯子");
        add.findViewById(R.id.btn_send).performClick();
        waitFor(() -> add.isFinishing());
        // A fresh page of the post fetches the comments from the server, and the sent comment is
        // found by its text; its pic is the uploaded URL, not the local path.
        CommentModel sent = listed(openPost("21000005"), c -> "同款杯子".equals(c.content));
        assertTrue(sent.pic.startsWith("http://cdn.example/uploads/"));
    }
}
