package com.brinedor.girls.post;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.DevicePhotos;
import com.brinedor.girls.R;
import com.brinedor.girls.model.CommentModel;

import org.junit.Test;

import java.util.concurrent.Callable;

import static com.brinedor.girls.Screens.comments;
import static com.brinedor.girls.Screens.follow;
import static com.brinedor.girls.Screens.giveBack;
import static com.brinedor.girls.Screens.loginAs;
import static com.brinedor.girls.Screens.openPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentInputActivityTest extends AppTestBase {

    /** The list comes in time order after sending, so the new comment is the last. */
    static CommentModel newest(final PostDetailsActivity post, final int before) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comments(post).getData().size() > before;
            }
        });
        return comments(post).getData().get(comments(post).getData().size() - 1);
    }

    @Test
    public void fromAPostWriteACommentWithAPhotoAndOneWithAGif() throws Exception {
        loginAs("seed-user-3");
        DevicePhotos.add("DCIM/Camera/lunch.png", 0x88cc44);
        final PostDetailsActivity post = openPost("21000002");
        int count = comments(post).getData().size();

        // Text and a photo from the strip of recent camera photos.
        post.findViewById(R.id.chat_bar).performClick();
        final CommentInputActivity input = follow(post, CommentInputActivity.class);
        ((EditText) input.findViewById(R.id.edit_input)).setText("午饭也是它");
        input.findViewById(R.id.tab_image).performClick();
        final RecyclerView strip = (RecyclerView) input.findViewById(R.id.view_select_image).findViewById(R.id.recyclerview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return strip.getChildCount() == 1;
            }
        });
        strip.getChildAt(0).performClick();
        input.findViewById(R.id.btn_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return input.isFinishing();
            }
        });
        giveBack(post, input);
        CommentModel withPhoto = newest(post, count);
        assertEquals("午饭也是它", withPhoto.content);
        assertTrue(withPhoto.pic != null && withPhoto.pic.startsWith("http://cdn.example/uploads/"));

        // A GIF emoticon alone.
        post.findViewById(R.id.chat_bar).performClick();
        final CommentInputActivity gif = follow(post, CommentInputActivity.class);
        gif.findViewById(R.id.tab_emoji).performClick();
        final ViewGroup pager = (ViewGroup) gif.findViewById(R.id.view_select_emoji).findViewById(R.id.viewpager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getChildCount() > 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        GridView emoticons = (GridView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        emoticons.getChildAt(0).performClick();
        gif.findViewById(R.id.btn_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gif.isFinishing();
            }
        });
        giveBack(post, gif);
        CommentModel withGif = newest(post, count + 1);
        assertTrue(withGif.emoticonUrl.endsWith(".gif"));
    }
}
