/*
 * Drives CommentInputActivity from a post's detail screen. Each test logs in as a seeded user,
 * opens a post and taps the chat bar, then follows the started input activity and fills it. It
 * hands the result back to the post with giveBack before looking the comment up with listed. The
 * cases are a text comment with a camera photo, a GIF emoticon with no text, a draft with an album
 * photo that survives leaving and reopening, and a reply whose hint names the answered comment and
 * whose typed text is dropped on leaving.
 */
package com.brinedor.girls.post;

import android.os.Looper;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.DevicePhotos;
import com.brinedor.girls.R;
import com.brinedor.girls.model.CommentModel;

import org.junit.Test;

import java.time.Duration;

import static com.brinedor.girls.Screens.comments;
import static com.brinedor.girls.Screens.follow;
import static com.brinedor.girls.Screens.giveBack;
import static com.brinedor.girls.Screens.listed;
import static com.brinedor.girls.Screens.openPost;
import static com.brinedor.girls.Screens.pickPhotos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentInputActivityTest extends AppTestBase {

    @Test
    public void fromAPostWriteACommentWithAPhotoAndOneWithAGif() throws Exception {
        loginAs("seed-user-3");
        // The photo sits under DCIM/Camera so the recent-photos strip can offer it, and the strip
        // is expected to show exactly this one item.
        DevicePhotos.add("DCIM/Camera/lunch.png", 0x88cc44);
        final PostDetailsActivity post = openPost("21000002");

        // Text and a photo from the strip of recent camera photos.
        post.findViewById(R.id.chat_bar).performClick();
        final CommentInputActivity input = follow(post, CommentInputActivity.class);
        ((EditText) input.findViewById(R.id.edit_input)).setText("午饭也是它");
        input.findViewById(R.id.tab_image).performClick();
        final RecyclerView strip = (RecyclerView) input.findViewById(R.id.view_select_image).findViewById(R.id.recyclerview);
        waitFor(() -> strip.getChildCount() == 1);
        strip.getChildAt(0).performClick();
        input.findViewById(R.id.btn_send).performClick();
        // The input must be finishing before its result is given back to the post, or the post
        // would not yet list the comment.
        waitFor(() -> input.isFinishing());
        giveBack(post, input);
        CommentModel withPhoto = listed(post, c -> "午饭也是它".equals(c.content));
        // An uploaded picture is expected under the test CDN's uploads path, not the local file
        // path.
        assertTrue(withPhoto.pic != null && withPhoto.pic.startsWith("http://cdn.example/uploads/"));

        // A GIF emoticon alone.
        post.findViewById(R.id.chat_bar).performClick();
        final CommentInputActivity gif = follow(post, CommentInputActivity.class);
        gif.findViewById(R.id.tab_emoji).performClick();
        final ViewGroup pager = (ViewGroup) gif.findViewById(R.id.view_select_emoji).findViewById(R.id.viewpager);
        waitFor(() -> pager.getChildCount() > 0);
        // Runs pending main-looper work so the first emoticon page has built its grid before its
        // first cell is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView emoticons = (GridView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        emoticons.getChildAt(0).performClick();
        gif.findViewById(R.id.btn_send).performClick();
        waitFor(() -> gif.isFinishing());
        giveBack(post, gif);
        CommentModel withGif = listed(post, c -> c.emoticonUrl != null);
        // A GIF-only comment carries empty content, not null, and its emoticonUrl ends in .gif.
        assertTrue(withGif.content.isEmpty() && withGif.emoticonUrl.endsWith(".gif"));
    }

    @Test
    public void leavingKeepsTheDraftWithAPhotoFromTheAlbumPicker() throws Exception {
        loginAs("seed-user-3");
        // Not a camera photo, so only the album picker offers it.
        DevicePhotos.add("Pictures/Saved/sticker.png", 0x4466ee);
        final PostDetailsActivity post = openPost("21000001");

        post.findViewById(R.id.chat_bar).performClick();
        CommentInputActivity input = follow(post, CommentInputActivity.class);
        ((EditText) input.findViewById(R.id.edit_input)).setText("先存个草稿");
        input.findViewById(R.id.tab_image).performClick();
        input.findViewById(R.id.view_select_image).findViewById(R.id.btn_ablum).performClick();
        // Picks the first entry the album picker offers, which here is the sticker added above.
        pickPhotos(input, 0);
        assertEquals(View.VISIBLE, input.findViewById(R.id.ly_image).getVisibility());

        // Back from the picture tab slides the panel away, then the draft goes back to the post.
        input.onBackPressed();
        // Advances the main looper by 300 ms so the delayed close after the slide has run before
        // giveBack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        giveBack(post, input);
        // The draft text is shown in the post's own input field after leaving.
        assertEquals("先存个草稿", ((TextView) post.findViewById(R.id.edit_input)).getText().toString());

        post.findViewById(R.id.chat_bar).performClick();
        final CommentInputActivity again = follow(post, CommentInputActivity.class);
        assertEquals("先存个草稿", ((EditText) again.findViewById(R.id.edit_input)).getText().toString());
        // Reopening restores both the text and the picked photo, and sending then uploads that
        // photo.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ly_image).getVisibility());
        again.findViewById(R.id.btn_send).performClick();
        waitFor(() -> again.isFinishing());
        giveBack(post, again);
        CommentModel sent = listed(post, c -> "先存个草稿".equals(c.content));
        assertTrue(sent.pic.startsWith("http://cdn.example/uploads/"));
    }

    @Test
    public void aReplyNamesTheCommentItAnswersAndLeavingGivesItUp() throws Exception {
        loginAs("seed-user-4");
        final PostDetailsActivity post = openPost("21000001");
        // Only a comment with text is chosen, so the hint check below has content to match.
        CommentModel first = listed(post, c -> !c.content.isEmpty());
        ListView list = (ListView) post.findViewById(R.id.listview);
        // The row is built straight from the adapter at the comment's index, so it does not depend
        // on layout. The reply button is sent only an ACTION_UP.
        View row = comments(post).getView(comments(post).getData().indexOf(first), null, list);
        row.findViewById(R.id.btn_reply).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        CommentInputActivity reply = follow(post, CommentInputActivity.class);
        EditText edit = (EditText) reply.findViewById(R.id.edit_input);
        // The hint reads 回复, the author's name, a colon and the answered text.
        assertEquals("回复 " + first.user.userName + ":" + first.content, edit.getHint().toString());
        edit.setText("同意");
        reply.onBackPressed();
        giveBack(post, reply);
        // Leaving a reply keeps no draft: the post's field shows 我也要说一句... instead of the typed
        // 同意.
        assertEquals("我也要说一句...", ((TextView) post.findViewById(R.id.edit_input)).getText().toString());

        row.findViewById(R.id.btn_reply).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        final CommentInputActivity again = follow(post, CommentInputActivity.class);
        // Reopening the same reply starts with an empty field.
        assertEquals("", ((EditText) again.findViewById(R.id.edit_input)).getText().toString());
        ((EditText) again.findViewById(R.id.edit_input)).setText("同意楼上");
        again.findViewById(R.id.btn_send).performClick();
        waitFor(() -> again.isFinishing());
        giveBack(post, again);
        // The sent reply's sourceContent carries the text of the comment it answers.
        assertEquals(first.content, listed(post, c -> "同意楼上".equals(c.content)).sourceContent);
    }
}
