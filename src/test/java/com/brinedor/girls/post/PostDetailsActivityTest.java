/*
 * Runs end-to-end tests of PostDetailsActivity against the test backend and holds static helpers
 * other tests share. Setup helpers create posts and comments through the managers and block until
 * their callbacks report. open builds the activity, waits for its list, replays the WebView's page
 * load and settles until a footer appears. Lookup helpers read the ListView adapter directly for
 * header views, comments and rows built on demand, so no check depends on layout. The tests cover
 * a reader's like, favourite, nickname prompt, emoticon comment and picture viewer; comment
 * paging, filter tabs, likes, replies and deletes; following, sharing and reporting; and moderator
 * and owner actions.
 */
package com.brinedor.girls.post;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.TCommUtil;
import com.brinedor.girls.model.AddCommentModel;
import com.brinedor.girls.model.AddThreadModel;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.CommentManager;
import com.brinedor.girls.model.CommentModel;
import com.brinedor.girls.model.ThreadManager;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.news.NewsImageShowActivity;
import com.brinedor.girls.wxapi.InputUserNameFragment;

import org.junit.Test;

import cn.sharesdk.onekeyshare.OnekeyShare;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostDetailsActivityTest extends AppTestBase {

    /** Like waitFor, but lets time pass on the main looper (posted delays, dialogs, list layout). */
    public static void settle(final Callable<Boolean> condition) throws Exception {
        // Each poll first advances the main looper by 60 ms and only then calls condition, so work
        // posted with a delay moves on between checks.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
                return condition.call();
            }
        });
    }

    /** The current user posts in a group through ThreadManager; returns the new post's bigID. */
    public static String newPost(String groupId, final String title) throws Exception {
        // The body is the title plus a fixed suffix, and the images list is empty, so no upload
        // takes place.
        AddThreadModel model = new AddThreadModel();
        model.gid = groupId;
        model.title = title;
        model.content = title + " 的正文";
        model.images = new ArrayList<>();
        final boolean[] added = new boolean[1];
        ThreadManager.getInstance().addThread(model, new AsyncHttpRequestCallBack.RequestBooleanAndObjectCallback<String>() {
            @Override
            public void requestCompleted(boolean isSucess, String message) {
                added[0] = isSucess;
            }
        });
        // The thread must be reported added before the feed is read, or the new post may not be
        // listed yet.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return added[0];
            }
        });
        final String[] id = new String[1];
        // Reads 10 feed items and takes the bigID of a post whose title equals title; with several
        // matches the last one wins. Callers add nanoTime to titles so only their own post
        // matches, and if none does, id stays null and the wait below cannot succeed.
        PostManager.instance().requestGroupFeed(0, 10, 0, new PostManager.GroupFeedItemsCallback() {
            @Override
            public void requestPostItemsCompleted(boolean isSucess, int skip, long mixid, List<PostFeed> list) {
                for (PostFeed feed : list) {
                    if (title.equals(feed.title)) {
                        id[0] = feed.bigID;
                    }
                }
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return id[0] != null;
            }
        });
        return id[0];
    }

    public static void addComment(String bigID, String text, String photo) throws Exception {
        // Posts as whoever is logged in at the call. photo is null for a text comment or a local
        // file path for a picture.
        AddCommentModel model = new AddCommentModel();
        model.bigID = bigID;
        model.content = text;
        model.photo = photo;
        final boolean[] done = new boolean[1];
        CommentManager.instance().addComment(model, new AsyncHttpRequestCallBack.RequestBooleanAndObjectCallback<String>() {
            @Override
            public void requestCompleted(boolean isSucess, String message) {
                done[0] = isSucess;
            }
        });
        // done is set only on success, so a failed add never satisfies this wait.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Opens a post as the app does and tells the body's WebView that its page has loaded. */
    public static PostDetailsActivity open(Intent intent) throws Exception {
        // setup() runs the activity through create, start and resume before the list is read.
        final PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        final ListView list = (ListView) details.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // The WebView is found among the list's header views, and the base URL it was loaded with
        // is the one replayed to its client.
        WebView web = webView(list);
        String base = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl;
        // The host WebView has no engine: its client is told of the loaded page as the engine would.
        shadowOf(web).getWebViewClient().onPageStarted(web, base, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, base);
        // The helper waits for a footer to appear before it returns.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getFooterViewsCount() > 0;
            }
        });
        return details;
    }

    public static Intent intentFor(String bigID) {
        // Only bigID is set, so the post's title, body and author all have to come from the
        // server.
        PostFeed feed = new PostFeed();
        feed.bigID = bigID;
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostDetailsActivity.class)
                .putExtra(PostDetailsActivity.POST_FEED, feed).putExtra(PostDetailsActivity.NEED_GROUP, true);
    }

    static WebView webView(ListView list) {
        // Positions below getHeaderViewsCount belong to headers. The wrapping adapter returns the
        // header view itself for them, so the first WebView among them is returned, or null if
        // there is none.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View h = list.getAdapter().getView(i, null, list);
            if (h instanceof WebView) {
                return (WebView) h;
            }
        }
        return null;
    }

    static List<CommentModel> comments(ListView list) {
        List<CommentModel> l = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // Only CommentModel items are kept, in adapter order, so headers and footers are skipped.
        // A null adapter gives an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof CommentModel) {
                l.add((CommentModel) a.getItem(i));
            }
        }
        return l;
    }

    /** The row the list shows for a comment. */
    static View row(ListView list, CommentModel comment) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // This matches by identity, so comment must be the very object the adapter holds.
            // getView with a null convertView gives a row bound to that item, and null is returned
            // when the comment is not listed.
            if (a.getItem(i) == comment) {
                return a.getView(i, null, list);
            }
        }
        return null;
    }

    public static void tap(View v) {
        // Sends a DOWN and then an UP stamped 50 ms later at (1,1), for views that react to touch
        // events.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Presses the button with this text in the action sheet shown last. */
    public static void pressSheet(String label) {
        // Fails at once if the latest dialog is not showing. Otherwise it clicks the first button
        // whose text equals label, and it throws if none does.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        for (Button b : buttons(sheet.getWindow().getDecorView())) {
            if (label.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    static List<Button> buttons(View v) {
        // Collects depth-first in child order; a Button ends its branch.
        List<Button> l = new ArrayList<>();
        if (v instanceof Button) {
            l.add((Button) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                l.addAll(buttons(((ViewGroup) v).getChildAt(i)));
            }
        }
        return l;
    }

    static Callable<Boolean> toast(final String text) {
        // The condition becomes true once a toast with exactly this text has been shown, whenever
        // that happened.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        };
    }

    @Test
    public void newUserReadsLikesFavouritesAndCommentsAFeaturedPost() throws Exception {
        // A fresh reader ID per run means the like and favourite start unset and the nickname
        // prompt shows.
        loginAs("reader-" + System.nanoTime());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        // Page 0 of the main pager holds the feed. The test waits for more than 3 items there.
        final RecyclerView feed = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
                .findViewById(R.id.recyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getAdapter().getItemCount() > 3;
            }
        });
        // RecyclerView binds view holders only during layout, so it is measured and laid out at
        // 1080×4000 before holders are looked up by position.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 4000);
        for (int i = 1; i < feed.getAdapter().getItemCount(); i++) {
            View cell = feed.findViewHolderForAdapterPosition(i).itemView;
            if ("我家猫咪学会开门了".equals(((TextView) cell.findViewById(R.id.tv_title)).getText().toString())) {
                cell.performClick();
            }
        }
        // The click on the matching cell started the details activity, and open builds it from
        // that intent.
        final PostDetailsActivity details = open(shadowOf(main).getNextStartedActivity());
        final ListView list = (ListView) details.findViewById(R.id.listview);

        // The body and the comments, oldest first.
        WebView web = webView(list);
        String body = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("原来是它自己跳起来压门把手"));
        final int before = comments(list).size();
        assertTrue(before >= 2);
        // Index 0 is the earliest comment.
        assertEquals("太聪明了吧！", comments(list).get(0).content);

        // Like and favourite.
        final TextView likes = (TextView) details.findViewById(R.id.chat_bar).findViewById(R.id.tv_like_count);
        // The like counter's number is read before the like, so the wait below expects it plus
        // one.
        final int likeCount = Integer.parseInt(likes.getText().toString());
        details.findViewById(R.id.chat_bar).findViewById(R.id.btn_like).performClick();
        final TextView fav = (TextView) details.findViewById(R.id.tv_fav);
        assertEquals("收藏", fav.getText().toString());
        details.findViewById(R.id.btn_fav).performClick();
        // Both the like and the favourite are waited on together; the label must switch from 收藏 to
        // 取消收藏.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(likeCount + 1).equals(likes.getText().toString())
                        && "取消收藏".equals(fav.getText().toString());
            }
        });
        // Re-reads the post from the server to check that both flags were stored, not only shown.
        final PostModel[] reread = new PostModel[1];
        PostManager.instance().requestPostBody("21000001", true, new com.brinedor.girls.news.NewsFeedManager.NewsFeedManagerItemDetailCallback() {
            @Override
            public void requestItemDetailCompleted(PostModel item) {
                reread[0] = item;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reread[0] != null;
            }
        });
        assertTrue(reread[0].isLiked && reread[0].isFaved);

        // A first quick comment asks for a nickname, then opens the emoticon keyboard.
        details.findViewById(R.id.btn_emoji).performClick();
        // Runs pending main-looper work so the nickname dialog fragment is attached before the
        // fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle();
        InputUserNameFragment prompt = null;
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f instanceof InputUserNameFragment) {
                prompt = (InputUserNameFragment) f;
            }
        }
        assertNotNull(prompt);
        // The nanoTime suffix keeps nicknames apart across runs, and % 100000 limits it to at most
        // five digits.
        final String nickname = "读者" + (System.nanoTime() % 100000);
        ((EditText) prompt.getDialog().findViewById(R.id.edit_username)).setText(nickname);
        prompt.getDialog().findViewById(R.id.btn_ok).performClick();
        // Waits until the current auth user carries the new name.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nickname.equals(UserManager.getInstance().getCurAuthUser().userName);
            }
        });
        // After the name is saved, the latest popup is the emoticon keyboard.
        final PopupWindow keyboard = shadowOf(details.getApplication()).getLatestPopupWindow();
        assertTrue(keyboard.isShowing());
        final ViewPager pages = (ViewPager) keyboard.getContentView().findViewById(R.id.viewpager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter() != null && pages.getAdapter().getCount() > 0;
            }
        });
        GridView grid = (GridView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
        // Position 1 is the second emoticon on the first page; the later check expects its URL to
        // contain emoji/2_.
        View cell = grid.getAdapter().getView(1, null, grid);
        // A long press previews the GIF above the keyboard until the finger lifts; a tap sends it.
        cell.performLongClick();
        PopupWindow preview = shadowOf(details.getApplication()).getLatestPopupWindow();
        assertTrue(preview != keyboard && preview.isShowing());
        long t = SystemClock.uptimeMillis();
        // An UP after the long press hides the preview and leaves the keyboard open.
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(preview.isShowing());
        // A plain tap sends the emoticon and closes the keyboard.
        cell.performClick();
        assertFalse(keyboard.isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<CommentModel> l = comments(list);
                // The list must grow by exactly one, with the new comment from this nickname at
                // index 0.
                return l.size() == before + 1 && nickname.equals(l.get(0).user.userName);
            }
        });
        assertTrue(comments(list).get(0).emoticonUrl.contains("emoji/2_"));

        // A tapped picture of the body opens full screen at that picture; one is saved to the gallery.
        Matcher img = Pattern.compile("<img[^>]*src=\"([^\"]+)\"").matcher(body);
        List<String> pics = new ArrayList<>();
        while (img.find()) {
            pics.add(img.group(1));
        }
        assertEquals(2, pics.size());
        // The client is offered the second picture's URL with the #WeCanReadPhotos marker. The
        // activity answers by starting the viewer with all pictures and index 1.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pics.get(1) + "#WeCanReadPhotos");
        Intent show = shadowOf(details).getNextStartedActivity();
        assertEquals(NewsImageShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(pics, show.getStringArrayListExtra(NewsImageShowActivity.IMAGE_URLS));
        assertEquals(1, show.getIntExtra(NewsImageShowActivity.IMAGE_INIT_INDEX, -1));

        NewsImageShowActivity viewer = Robolectric.buildActivity(NewsImageShowActivity.class, show).setup().get();
        TextView number = (TextView) viewer.findViewById(R.id.page_number);
        // The page label counts from 1: index 1 of 2 shows 2/2, and after moving to index 0 it
        // shows 1/2.
        assertEquals("2/2", number.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.image_pager)).setCurrentItem(0);
        assertEquals("1/2", number.getText().toString());
        viewer.findViewById(R.id.btn_download).performClick();
        waitFor(toast("保存成功"));
        // The save directory must hold exactly one non-empty file, and that file's path must have
        // been passed to the media scanner.
        File[] saved = new File(TCommUtil.getSaveImageDir()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void commentsArePagedFilteredLikedRepliedAndDeleted() throws Exception {
        // nanoTime makes the user IDs and the post title unique per run, so data from earlier runs
        // does not mix in.
        long n = System.nanoTime();
        loginAs("author-" + n);
        final String bigID = newPost("102", "评论分页" + n);
        // 10 comments come from the author, 40 from a second user and 1 with a picture, 51 in all.
        for (int i = 0; i < 10; i++) {
            addComment(bigID, "楼主第" + i + "条", null);
        }
        loginAs("commenter-" + n);
        final boolean[] named = {false};
        // The commenter gets a name before commenting, and n % 10000 keeps its suffix to at most
        // four digits.
        UserManager.getInstance().updateUserName("路人" + (n % 10000), ok -> named[0] = ok);
        waitFor(() -> named[0]);
        for (int i = 0; i < 40; i++) {
            addComment(bigID, "路人第" + i + "条", null);
        }
        File photo = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "comment.png");
        // A blank 64×48 PNG in the cache directory serves as the picture for the comment.
        ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        addComment(bigID, "带图", photo.getAbsolutePath());
        loginAs("commenter-" + n);

        final PostDetailsActivity details = open(intentFor(bigID));
        final ListView list = (ListView) details.findViewById(R.id.listview);

        // Paged: 50 to a page, the next one when the list comes to rest at its end.
        assertEquals(50, comments(list).size());
        assertEquals("楼主第0条", comments(list).get(0).content);
        // Selecting the second-to-last position and settling until the last one is visible brings
        // the list to its end, so the idle event below counts as reaching the bottom.
        list.setSelection(list.getAdapter().getCount() - 2);
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getLastVisiblePosition() == list.getCount() - 1;
            }
        });
        // AbsListView keeps its scroll listener in a private field with no getter, so it is read
        // by reflection.
        Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
        scroll.setAccessible(true);
        ((AbsListView.OnScrollListener) scroll.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds only the 51st comment, the one with the picture.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments(list).size() == 51;
            }
        });
        assertEquals("带图", comments(list).get(50).content);

        // Filtered through the tabs above the comments.
        PostDetailsActivity.CommentHeader header = null;
        // The tab header is the header view that is a CommentHeader. Its tabs are the children of
        // the indicator's first child and are used by index: 0 lists the author's comments, 2 the
        // newest first, 3 the hot ones.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            if (list.getAdapter().getView(i, null, list) instanceof PostDetailsActivity.CommentHeader) {
                header = (PostDetailsActivity.CommentHeader) list.getAdapter().getView(i, null, list);
            }
        }
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) header.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(0).performClick();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Tab 0 keeps only the 10 thread-starter comments.
                return comments(list).size() == 10;
            }
        });
        for (CommentModel c : comments(list)) {
            assertTrue(c.isThreadStarter && c.content.startsWith("楼主"));
        }
        tabs.getChildAt(2).performClick();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Under tab 2 the newest come first in one page of 50, so the picture comment,
                // added last, leads.
                return comments(list).size() == 50 && "带图".equals(comments(list).get(0).content);
            }
        });

        // A comment's picture opens full screen.
        row(list, comments(list).get(0)).findViewById(R.id.img_big).performClick();
        Intent show = shadowOf(details).getNextStartedActivity();
        assertEquals(NewsImageShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(Arrays.asList(comments(list).get(0).pic), show.getStringArrayListExtra(NewsImageShowActivity.IMAGE_URLS));
        assertEquals(0, show.getIntExtra(NewsImageShowActivity.IMAGE_INIT_INDEX, -1));

        // Like a comment: the hot tab then puts it first.
        final CommentModel liked = comments(list).get(5);
        tap(row(list, liked).findViewById(R.id.btn_like));
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return liked.likeCount == 1 && liked.isLiked;
            }
        });
        // Tab 3 must put this comment first once it has the only like.
        tabs.getChildAt(3).performClick();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments(list).size() > 0 && liked.cid.equals(comments(list).get(0).cid);
            }
        });

        // Reply to the author's comment opens the comment input for that comment.
        tabs.getChildAt(0).performClick();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments(list).size() == 10;
            }
        });
        // Any comment under tab 0 belongs to the author, and its cid must arrive as the source_id
        // extra of the started input.
        CommentModel authors = comments(list).get(3);
        tap(row(list, authors).findViewById(R.id.btn_reply));
        Intent reply = shadowOf(details).getNextStartedActivity();
        assertEquals(CommentInputActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(authors.cid, reply.getStringExtra("source_id"));

        // Delete one's own comment through the action sheet; the author's comments offer no delete.
        assertEquals(View.GONE, row(list, authors).findViewById(R.id.btn_delete).getVisibility());
        tabs.getChildAt(2).performClick();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Under tab 2, index 1 is 路人第39条, a comment by the logged-in user.
                return comments(list).size() == 50 && "路人第39条".equals(comments(list).get(1).content);
            }
        });
        final CommentModel mine = comments(list).get(1);
        tap(row(list, mine).findViewById(R.id.btn_delete));
        pressSheet("删除");
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the deleted comment is no longer among the adapter's items.
                return !comments(list).contains(mine);
            }
        });

        // Liking the post near the next level: points, then how many are left (82 + 1 of 100).
        details.findViewById(R.id.chat_bar).findViewById(R.id.btn_like).performClick();
        // 17 is 100 − (82 + 1), the points still missing after this like.
        settle(toast("还有 17 萌点就升级到 2 级哦"));
        assertTrue(ShadowToast.showedToast("+1萌点 点赞"));
    }
    @Test
    public void readerFollowsTheAuthorSharesAndReports() throws Exception {
        long n = System.nanoTime();
        loginAs("followed-" + n);
        // The author's ID is kept for the profile check made after switching users.
        final String author = UserManager.getInstance().getCurAuthUser().userID;
        String bigID = newPost("103", "关注分享" + n);
        loginAs("follower-" + n);
        final PostDetailsActivity details = open(intentFor(bigID));
        ListView list = (ListView) details.findViewById(R.id.listview);

        // Follow the author from the header above the body, then unfollow.
        View authorHeader = null;
        // The author header is the header view holding ly_followers; with several, the last one
        // wins.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View h = list.getAdapter().getView(i, null, list);
            if (h.findViewById(R.id.ly_followers) != null) {
                authorHeader = h;
            }
        }
        final TextView follow = (TextView) authorHeader.findViewById(R.id.btn_followers);
        assertEquals("关注", follow.getText().toString());
        authorHeader.findViewById(R.id.ly_followers).performClick();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已关注".equals(follow.getText().toString());
            }
        });
        // The profile is fetched as the follower, so the server must report isFollowed for the
        // author.
        final com.brinedor.girls.model.UserModel[] profile = new com.brinedor.girls.model.UserModel[1];
        UserManager.getInstance().requestUserProfile(author, new AsyncHttpRequestCallBack.RequestObjectCallback<com.brinedor.girls.model.UserModel>() {
            @Override
            public void requestCompleted(com.brinedor.girls.model.UserModel model) {
                profile[0] = model;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile[0] != null;
            }
        });
        assertTrue(profile[0].isFollowed);
        authorHeader.findViewById(R.id.ly_followers).performClick();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "关注".equals(follow.getText().toString());
            }
        });

        // Share: a reader's panel has no moderator buttons; a finished share is reported and earns points.
        details.findViewById(R.id.btn_just_font).performClick();
        details.findViewById(R.id.btn_share).performClick();
        OnekeyShare panel = OnekeyShare.lastShown;
        // The share title is the post title, and the link is the share site's /cn/ path followed
        // by bigID.
        assertEquals("关注分享" + n, panel.getTitle());
        assertEquals("http://www.sharesite.example/cn/" + bigID, panel.getTitleUrl());
        assertTrue(panel.getCustomerLabels().isEmpty());
        // completeShare plays a finished share, which should bring the points toast.
        panel.completeShare();
        settle(toast("+2萌点 分享"));

        // A share closed without sharing leaves the post alone: no delete sheet comes up.
        details.findViewById(R.id.btn_share).performClick();
        // The latest dialog is noted before the cancel. Getting the same one back afterwards shows
        // that no delete sheet was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        OnekeyShare.lastShown.cancelShare();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog());

        // Report through its action sheet.
        details.findViewById(R.id.btn_report).performClick();
        pressSheet("举报");
        settle(toast("谢谢你的举报"));

        // With the network gone, following fails: the button still offers 关注 and takes a press again.
        System.setProperty("http.proxyPort", "1");
        final View followButton = authorHeader.findViewById(R.id.ly_followers);
        followButton.performClick();
        // The label must stay 关注 once the button is enabled again.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return followButton.isEnabled();
            }
        });
        assertEquals("关注", follow.getText().toString());
    }

    @Test
    public void moderatorsActOnPostsAndOwnersDeleteTheirs() throws Exception {
        long n = System.nanoTime();
        loginAs("moderated-" + n);
        // Two posts go into group 101 from one user: post is for the moderator actions and own for
        // the owner's delete.
        String post = newPost("101", "待管理" + n);
        final String own = newPost("101", "自己删" + n);

        // The group's founder gets the moderator buttons, but blacklisting is for super users only.
        loginAs("seed-user-2");
        open(intentFor(own)).findViewById(R.id.btn_share).performClick();
        // The labels a panel offers decide which moderator actions this user gets.
        List<String> labels = OnekeyShare.lastShown.getCustomerLabels();
        assertTrue(labels.toString(), labels.contains("置顶") && labels.contains("移组") && !labels.contains("黑名单"));

        // The owner deletes the post through the delete sheet; there is no favourite button on one's own post.
        loginAs("moderated-" + n);
        final PostDetailsActivity mine = open(intentFor(own));
        assertEquals(View.GONE, mine.findViewById(R.id.btn_fav).getVisibility());
        mine.findViewById(R.id.btn_del).performClick();
        pressSheet("删除");
        settle(toast("已删除"));
        assertTrue(mine.isFinishing());
        // gone starts non-null, so waiting for null succeeds only once the callback has delivered
        // null for the deleted post.
        final PostModel[] gone = {new PostModel(null)};
        PostManager.instance().requestPostBody(own, true, new com.brinedor.girls.news.NewsFeedManager.NewsFeedManagerItemDetailCallback() {
            @Override
            public void requestItemDetailCompleted(PostModel item) {
                gone[0] = item;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gone[0] == null;
            }
        });

        // The super user's panel: top, recommend, home page on and off, move, ad, blacklist, offline.
        loginAs("seed-admin");
        final PostDetailsActivity details = open(intentFor(post));
        details.findViewById(R.id.btn_share).performClick();
        OnekeyShare panel = OnekeyShare.lastShown;
        // The order of the super user's buttons is checked as well as which ones appear.
        assertEquals(Arrays.asList("下线", "放到首页", "设为精华", "置顶", "广告贴", "黑名单", "移组"), panel.getCustomerLabels());
        panel.clickCustomerLogo("置顶");
        settle(toast("已置顶"));
        panel.clickCustomerLogo("设为精华");
        settle(toast("已设置为精华"));
        panel.clickCustomerLogo("放到首页");
        settle(toast("已放到首页"));
        // featured sees only the first 50 essence posts, which is enough for a post just placed
        // there.
        assertTrue(featured().contains(post));
        details.findViewById(R.id.btn_share).performClick();
        // The panel is opened again; once the post is on the home page it offers 取消首页.
        assertTrue(OnekeyShare.lastShown.getCustomerLabels().contains("取消首页"));
        OnekeyShare.lastShown.clickCustomerLogo("取消首页");
        settle(toast("已取消放在首页"));
        assertFalse(featured().contains(post));

        // Move to another group through SelectGroupActivity.
        final boolean[] loaded = new boolean[1];
        // The test waits until GroupConfig reports the groups loaded before it opens the picker.
        com.brinedor.girls.group.GroupConfig.instance().requestGroups(new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean isSucess) {
                loaded[0] = isSucess;
            }
        }, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0];
            }
        });
        panel.clickCustomerLogo("移组");
        Intent select = shadowOf(details).getNextStartedActivity();
        assertEquals(com.brinedor.girls.add.SelectGroupActivity.class.getName(), select.getComponent().getClassName());
        com.brinedor.girls.add.SelectGroupActivity picker =
                Robolectric.buildActivity(com.brinedor.girls.add.SelectGroupActivity.class, select).setup().get();
        RecyclerView groups = (RecyclerView) picker.findViewById(R.id.recyclerview);
        // Laying the RecyclerView out at 1080×6000 creates its children so the group rows can be
        // searched.
        groups.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 1080, 6000);
        for (int i = 0; i < groups.getChildCount(); i++) {
            TextView name = (TextView) groups.getChildAt(i).findViewById(R.id.tv_group_name);
            // Clicking the surface view of 每日穿搭's swipe row picks that group, and the picker is
            // expected to finish.
            if (name != null && "每日穿搭".contentEquals(name.getText())) {
                ((com.brinedor.girls.view.swipelayout.SwipeLayout) groups.getChildAt(i).findViewById(R.id.swipe_layout))
                        .getSurfaceView().performClick();
            }
        }
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the details activity by hand; the
        // toast names the chosen group.
        shadowOf(details).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(toast("已移到 每日穿搭"));

        panel.clickCustomerLogo("广告贴");
        settle(toast("已举报为广告帖，并且下线"));
        panel.clickCustomerLogo("黑名单");
        settle(toast("已将楼主加入黑名单"));
        panel.clickCustomerLogo("下线");
        settle(toast("已下线"));
        // 下线 takes the post offline and should close the details screen.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.isFinishing();
            }
        });

        // What the server now holds: moved, on top, recommended, marked as an ad, off the home page.
        loginAs("moderated-" + n);
        final PostModel[] after = new PostModel[1];
        PostManager.instance().requestPostBody(post, true, new com.brinedor.girls.news.NewsFeedManager.NewsFeedManagerItemDetailCallback() {
            @Override
            public void requestItemDetailCompleted(PostModel item) {
                after[0] = item;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return after[0] != null;
            }
        });
        assertEquals(103, after[0].channelId);
        assertTrue(after[0].isTop && after[0].isRecommend && after[0].isAdvise && !after[0].isSelected);
    }

    static List<String> featured() throws Exception {
        final List<String> ids = new ArrayList<>();
        final boolean[] done = new boolean[1];
        // Asks for one page of up to 50 essence posts from offset 0 and returns their bigIDs in
        // feed order. done is set whether or not isSucess is true.
        PostManager.instance().requestEssencePosts(0, 50, 0, new PostManager.GroupFeedItemsCallback() {
            @Override
            public void requestPostItemsCompleted(boolean isSucess, int skip, long mixid, List<PostFeed> list) {
                for (PostFeed f : list) {
                    ids.add(f.bigID);
                }
                done[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return ids;
    }
}
