/*
 * Tests of the nickname prompt shown before a user without a name first comments on or replies to
 * a post. Both tests log in a fresh nameless account and open post 21000003 through
 * PostDetailsActivityTest's helpers. prompt() finds the showing prompt fragment, and answer()
 * types a name and confirms it. The first test covers refused names and an accepted name that is
 * trimmed, saved locally and on the server, after which the comment input opens. The second shows
 * that cancelling sets the sent-message flag, so replies stop asking.
 */
package com.brinedor.girls.wxapi;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.R;
import com.brinedor.girls.common.SharedPreferencesUitl;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.CommentModel;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;
import com.brinedor.girls.post.CommentInputActivity;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostDetailsActivityTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InputUserNameFragmentTest extends AppTestBase {

    private static InputUserNameFragment prompt(PostDetailsActivity activity) {
        // Idles first so pending fragment transactions commit; returns only an added
        // InputUserNameFragment, so null means the prompt is gone.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof InputUserNameFragment && f.isAdded()) {
                return (InputUserNameFragment) f;
            }
        }
        return null;
    }

    private static void answer(InputUserNameFragment prompt, String name) {
        ((EditText) prompt.getDialog().findViewById(R.id.edit_username)).setText(name);
        // Types into and confirms within the dialog itself; any refusal shows up as a toast.
        prompt.getDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void nicknameIsAskedBeforeAFirstCommentAndSavedForTheUser() throws Exception {
        // A new device id logs in an account without a name, so the prompt is due.
        PostDetailsActivityTest.loginAs("nameless-" + System.nanoTime());
        PostDetailsActivity details = PostDetailsActivityTest.open(PostDetailsActivityTest.intentFor("21000003"));
        View chatBar = details.findViewById(R.id.chat_bar);

        // Empty (or blank) and over-long names are refused; the prompt stays.
        chatBar.performClick();
        InputUserNameFragment prompt = prompt(details);
        assertNotNull(prompt);
        // Spaces alone count as empty, so the name is trimmed before the check.
        answer(prompt, "   ");
        assertEquals("用户名不能为空哦", ShadowToast.getTextOfLatestToast());
        // Sixteen characters, one over the 15 allowed.
        answer(prompt, "一二三四五六七八九十一二三四五六");
        assertEquals("用户名不能超过15个字符哦", ShadowToast.getTextOfLatestToast());
        // After both refusals the same prompt instance is still attached and showing, no flag is
        // set and nothing was started.
        assertTrue(prompt(details) == prompt && prompt.getDialog().isShowing());
        assertFalse(SharedPreferencesUitl.isUserSentedMessage());
        assertNull(shadowOf(details).getNextStartedActivity());

        // An accepted name (trimmed) goes to the server and to the saved user; the comment input opens.
        final String name = "小明" + (System.nanoTime() % 1000);
        // Padded with spaces on both sides; the later checks compare against the bare name, so
        // trimming must happen before the save.
        answer(prompt, " " + name + " ");
        assertNull(prompt(details));
        Intent input = shadowOf(details).getNextStartedActivity();
        assertEquals(CommentInputActivity.class.getName(), input.getComponent().getClassName());
        PostDetailsActivityTest.settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(UserManager.getInstance().getCurAuthUser().userName);
            }
        });
        final UserModel[] me = new UserModel[1];
        // Fetches the profile from the server, to show the name reached it and not only the local
        // user; the array carries the callback's value out.
        UserManager.getInstance().requestUserProfile(null, new AsyncHttpRequestCallBack.RequestObjectCallback<UserModel>() {
            @Override
            public void requestCompleted(UserModel model) {
                me[0] = model;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return me[0] != null;
            }
        });
        assertEquals(name, me[0].userName);

        // With a name, the chat bar goes straight to the comment input.
        chatBar.performClick();
        // Now that a name exists, no prompt appears and the comment input starts at once.
        assertNull(prompt(details));
        assertEquals(CommentInputActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelledPromptIsNotRepeatedForReplies() throws Exception {
        PostDetailsActivityTest.loginAs("nameless-" + System.nanoTime());
        PostDetailsActivity details = PostDetailsActivityTest.open(PostDetailsActivityTest.intentFor("21000003"));
        ListView list = (ListView) details.findViewById(R.id.listview);
        // The first comment is the item just after the list's header views.
        CommentModel first = (CommentModel) list.getAdapter().getItem(list.getHeaderViewsCount());

        // rowOf builds a fresh row view bound to that comment, and tap acts on its reply button.
        PostDetailsActivityTest.tap(rowOf(list, first).findViewById(R.id.btn_reply));
        InputUserNameFragment prompt = prompt(details);
        assertNotNull(prompt);
        prompt.getDialog().findViewById(R.id.btn_cancel).performClick();
        assertNull(prompt(details));
        // Cancelling still sets the sent-message flag while the name stays empty; this flag is
        // what stops the next prompt.
        assertTrue(SharedPreferencesUitl.isUserSentedMessage());
        assertNull(shadowOf(details).getNextStartedActivity());
        assertTrue(UserManager.getInstance().getCurAuthUser().userName.isEmpty());

        PostDetailsActivityTest.tap(rowOf(list, first).findViewById(R.id.btn_reply));
        assertNull(prompt(details));
        Intent reply = shadowOf(details).getNextStartedActivity();
        assertEquals(CommentInputActivity.class.getName(), reply.getComponent().getClassName());
        // The reply intent carries the comment's cid under the source_id key.
        assertEquals(first.cid, reply.getStringExtra("source_id"));
    }

    private static View rowOf(ListView list, CommentModel comment) {
        // Searches from the first non-header position and matches by identity, not equals.
        int position = list.getHeaderViewsCount();
        while (list.getAdapter().getItem(position) != comment) {
            position++;
        }
        // A null convertView makes the adapter build a new row, separate from any row on screen.
        return list.getAdapter().getView(position, null, list);
    }
}
