/*
 * Covers announcements: the list opened from home, the popup that a start shows, and whether the
 * server records a notice as closed. The seed holds two notices, newest first: the check-in
 * notice, id 2, with no post behind it, and the rules update, id 1, which points at the rules
 * post. Tests click through the app and read started intents from shadow activities. isClosed
 * checks a notice's closed state by asking the server for the caller's notice list and reading the
 * isClosed flag of the matching id. waitClosed repeats that check until it holds.
 */
package com.brinedor.girls;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.message.MessageManager;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.NoticeModel;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.wxapi.NoticeDialogFragment;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.Header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NoticeActivityTest extends AppTestBase {

    /**
     * The bigID of the post that the rules update points at, compared with the PostFeed an intent
     * carries.
     */
    private static final String RULES = "e51a07a14b82435e96d6ffca527eda61";

    private static RecyclerView laidOut(NoticeActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Measure specs of 0 are UNSPECIFIED. The list is laid out again on each call because rows
        // arrive after the first layout, and only a laid-out row has a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static String openedPost(android.app.Activity from) {
        // Pops the next started intent, checks that it opens a post, and gives that post's bigID.
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), opened.getComponent().getClassName());
        return ((PostFeed) opened.getSerializableExtra(PostDetailsActivity.POST_FEED)).bigID;
    }

    @Test
    public void homeOpensAnnouncementsAndTheirPosts() throws Exception {
        // No loginAs here; the activity's own start does the login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_notice).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the intent that the home button started, so it gets the same extras.
        final NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, opened).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return laidOut(notices).getAdapter().getItemCount() == 2;
            }
        });
        // newest first: the check-in notice (no post), then the rules update pointing at the rules post
        RecyclerView list = laidOut(notices);
        TextView title = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        assertEquals("签到送萌点", title.getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A notice with no post starts nothing.
        assertNull(shadowOf(notices).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(RULES, openedPost(notices));

        notices.findViewById(R.id.btn_guize).performClick();
        // Peeking leaves the intent in place, so openedPost can still pop and check it while
        // toRules is kept to build the post screen.
        Intent toRules = shadowOf(notices).peekNextStartedActivity();
        assertEquals(RULES, openedPost(notices));
        final PostDetailsActivity rules = Robolectric.buildActivity(PostDetailsActivity.class, toRules).setup().get();
        // The chat bar appears once the post has loaded; the hidden no-content tip shows that the
        // post was found.
        waitFor(() -> rules.findViewById(R.id.chat_bar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rules.findViewById(R.id.tv_no_content_tip).getVisibility());
    }

    @Test
    public void popupOpensThePostOrTheListAndClosesTheNotice() throws Exception {
        loginAs("topics-notice-user");
        final AtomicReference<List<NoticeModel>> page = new AtomicReference<>();
        // Fetches the first page, skip 0, straight from MessageManager to get the same models the
        // dialog is given; index 0 is the check-in notice, and index 1 is the rules update.
        MessageManager.instance().getNoticesList(0, NoticeActivity.LIMIT_COUNT,
                new AsyncHttpRequestCallBack.RequestObjectCallbackWithArg<List<NoticeModel>, Integer>() {
                    @Override
                    public void requestCompleted(List<NoticeModel> notices, Integer nextSkip) {
                        page.set(notices);
                    }
                });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.get() != null;
            }
        });
        NoticeModel checkIn = page.get().get(0), rules = page.get().get(1);
        NoticeActivity host = Robolectric.buildActivity(NoticeActivity.class).setup().get();

        // no post behind it: OK opens the announcement list and leaves the notice open
        NoticeDialogFragment dialog = show(host, checkIn);
        assertEquals("签到送萌点", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        // Without a post, OK opens the announcement list and does not close the notice on the
        // server.
        assertEquals(NoticeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(isClosed(checkIn.id));

        // a post behind it: OK opens the post and closes the notice
        show(host, rules).getView().findViewById(R.id.btn_ok).performClick();
        assertEquals(RULES, openedPost(host));
        waitClosed(rules.id);

        // The close button closes even a notice without a post, and the dialog is dismissed.
        dialog = show(host, checkIn);
        dialog.getView().findViewById(R.id.btn_close).performClick();
        waitClosed(checkIn.id);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void startPopsTheNewestNoticeNotClosedYet() throws Exception {
        loginAs("notice-start-user");
        NoticeDialogFragment dialog = popupAtStart(true);
        assertEquals("签到送萌点", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        dialog.getView().findViewById(R.id.btn_close).performClick();
        // Id 2 is the check-in notice, so the next start has to pick the older one.
        waitClosed(2);

        // the next start: the older one, whose 查看 opens its post and closes it
        dialog = popupAtStart(true);
        assertEquals("社区公约更新", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals(RULES, openedPost(dialog.getActivity()));
        waitClosed(1);
        // With both notices closed, a start shows no popup; this returns null after its two-second
        // wait.
        assertNull(popupAtStart(false));
    }

    /** Starts the app and gives the announcement it pops up (waiting for one, or two seconds for none). */
    private static NoticeDialogFragment popupAtStart(boolean expected) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AtomicReference<NoticeDialogFragment> shown = new AtomicReference<>();
        // A deadline used only when no popup is expected. Otherwise waitFor's own 15-second limit
        // applies.
        final long end = System.currentTimeMillis() + 2000;
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Keeps the last NoticeDialogFragment among the attached fragments; other
                // fragments leave the value as it was.
                shown.set(f instanceof NoticeDialogFragment ? (NoticeDialogFragment) f : shown.get());
            }
            // Ends when a popup is found, or, when none is expected, once two seconds have passed.
            return shown.get() != null || !expected && System.currentTimeMillis() > end;
        });
        return shown.get();
    }

    private static NoticeDialogFragment show(NoticeActivity host, NoticeModel model) {
        NoticeDialogFragment dialog = NoticeDialogFragment.showDialog(host.getSupportFragmentManager(), model);
        // Runs the dialog's fragment transaction so that its view exists before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The close request runs beside the next one, so ask until the server has it. */
    private static void waitClosed(final int id) throws Exception {
        // Each poll makes its own server request through isClosed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return isClosed(id);
            }
        });
    }

    /** The server's own record of the caller's closed notices. */
    private static boolean isClosed(final int id) throws Exception {
        final AtomicReference<Boolean> closed = new AtomicReference<>();
        // Posts with no parameters and reads the "data" array. If no entry has this id, closed
        // stays null and the wait below times out.
        GirlsNetClient.getClient().post("http://api.service.example//notices/lists", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    if (data.optJSONObject(i).optInt("id") == id) {
                        closed.set(data.optJSONObject(i).optBoolean("isClosed"));
                    }
                }
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return closed.get() != null;
            }
        });
        return closed.get();
    }
}
