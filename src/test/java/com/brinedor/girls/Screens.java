package com.brinedor.girls;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridevel.photo.selector.activity.BrideVelSelectAlbumActivity;
import com.bridevel.photo.selector.activity.BrideVelSelectPhotoActivity;

import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.model.CommentListAdapter;
import com.brinedor.girls.model.CommentModel;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.post.GroupPostAdapter;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;
import com.brinedor.girls.view.RTPullListView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Following the app from screen to screen in a test. */
public final class Screens {

    private Screens() {
    }

    /** Creates the activity the caller last started, which must be of the given type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The posts a group page lists once loaded (header and footer rows left out). */
    public static List<PostFeed> groupPosts(Intent groupPage) throws Exception {
        GroupDetailListActivity page = Robolectric.buildActivity(GroupDetailListActivity.class, groupPage).setup().get();
        final RTPullListView list = (RTPullListView) page.findViewById(R.id.listview);
        AppTestBase.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        GroupPostAdapter adapter = (GroupPostAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<PostFeed> posts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            posts.add(adapter.getItem(i));
        }
        return posts;
    }

    public static List<PostFeed> groupPosts(String groupId) throws Exception {
        return groupPosts(new Intent().putExtra(GroupDetailListActivity.INTENT_KEY_GROUP_ID, groupId));
    }

    /** A new user who has given a nickname, so sending goes on without the prompt (the prompt has its own test). */
    public static void newUser(String deviceId) throws Exception {
        AppTestBase.loginAs(deviceId);
        final boolean[] named = {false};
        UserManager.getInstance().updateUserName("新萌友", ok -> named[0] = ok);
        AppTestBase.waitFor(() -> named[0]);
        AppTestBase.loginAs(deviceId);
    }

    /**
     * A post's page, opened for its bigid, once its body is shown. Robolectric's WebView loads nothing, so the
     * page's own WebViewClient is told the body page finished, as a device's WebView would; the page then asks
     * for the comments, and they are waited for.
     */
    public static PostDetailsActivity openPost(String bigId) throws Exception {
        PostFeed feed = new PostFeed();
        feed.bigID = bigId;
        final PostDetailsActivity post = Robolectric.buildActivity(PostDetailsActivity.class,
                new Intent().putExtra(PostDetailsActivity.POST_FEED, feed)).setup().get();
        AppTestBase.waitFor(() -> comments(post) != null);
        Field field = PostDetailsActivity.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView body = (WebView) field.get(post);
        shadowOf(body).getWebViewClient().onPageFinished(body, shadowOf(body).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the first comments are in (their footer comes with them), so a later reload is not overwritten by this answer
        AppTestBase.waitFor(() -> ((ListView) post.findViewById(R.id.listview)).getFooterViewsCount() > 0);
        return post;
    }

    /** The comments a post's page lists. */
    public static CommentListAdapter comments(PostDetailsActivity post) {
        ListAdapter a = ((ListView) post.findViewById(R.id.listview)).getAdapter();
        a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        return a instanceof CommentListAdapter ? (CommentListAdapter) a : null;
    }

    /** Waits until the post's page lists a comment that matches, and returns it. */
    public static CommentModel listed(final PostDetailsActivity post, final Predicate<CommentModel> match) throws Exception {
        final CommentModel[] found = {null};
        AppTestBase.waitFor(() -> {
            for (CommentModel c : comments(post).getData()) {
                found[0] = match.test(c) ? c : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * In the photo picker the caller has just opened: the first album, tap these cells of its grid, submit; the
     * picked paths go back to the caller.
     */
    public static void pickPhotos(Activity caller, int... cells) {
        BrideVelSelectAlbumActivity albums = follow(caller, BrideVelSelectAlbumActivity.class);
        ((ListView) albums.findViewById(com.bridevel.album.R.id.bridevel_lst_content_album)).performItemClick(null, 0, 0);
        BrideVelSelectPhotoActivity grid = follow(albums, BrideVelSelectPhotoActivity.class);
        for (int i : cells) {
            ((GridView) grid.findViewById(com.bridevel.album.R.id.bridevel_grv_content_select)).performItemClick(null, i, i);
        }
        grid.findViewById(com.bridevel.album.R.id.bridevel_lyt_submit_select).performClick();
        giveBack(albums, grid);
        giveBack(caller, albums);
    }

    /** Hands a finished activity's result back to the activity that started it for a result. */
    public static void giveBack(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
