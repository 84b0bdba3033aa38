/*
 * Robolectric tests of the picture albums: a push click opens an album with tag pages, and a cell
 * favourites and opens the detail. In the detail, fav, download and share stay bound to the
 * picture they were started on even after a swipe. A moderator takes a picture offline, and the Me
 * tab lists favourite pictures. Callback results are caught in one-element arrays, since lambdas
 * and anonymous classes can only write through final references, and waitFor polls until those
 * arrays or the views have been filled.
 */
package com.brinedor.girls.meitu;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.PeopleSteps;
import com.brinedor.girls.R;
import com.brinedor.girls.model.PicsManager;
import com.brinedor.girls.view.smarttab.SmartTabLayout;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PicturesTest extends AppTestBase {

    /**
     * Finds the recyclerview in a given root; used for a fragment's view and for an activity's
     * content view.
     */
    static RecyclerView list(ViewGroup root) {
        return (RecyclerView) root.findViewById(R.id.recyclerview);
    }

    @Test
    public void pushOpensGroupAlbumsByTagAndACellOpensTheDetail() throws Exception {
        // Builds the intent an XG notification click would deliver: custom content of type 3 with
        // baikeid 1, attached by putClickedResult.
        XGPushClickedResult click = new XGPushClickedResult();
        click.setCustomContent("{\"t\":3,\"baikeid\":1}");
        Intent intent = XGPushManager.putClickedResult(new Intent(RuntimeEnvironment.getApplication(), PicListViewActivity.class), click);
        final PicListViewActivity activity = Robolectric.buildActivity(PicListViewActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage);
        // Waits until the tag pages have loaded, three of them for this album.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("萌萌壁纸", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("动漫", pager.getAdapter().getPageTitle(1));

        SmartTabLayout tabs = (SmartTabLayout) activity.findViewById(R.id.indicator);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        final RecyclerView[] rv = new RecyclerView[1];
        waitFor(() -> {
            // Fragments are scanned because the page for tag 11 is only reachable through the
            // fragment manager; null entries are skipped, and a fragment counts only once its view
            // exists.
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f != null && f.getArguments().getInt(PicListViewFragment.ARG_KEY_TAG_ID) == 11 && f.getView() != null) {
                    rv[0] = list((ViewGroup) f.getView());
                }
            }
            // Waits for two items and for the first row to be laid out, so its view holder can be
            // read.
            return rv[0] != null && rv[0].getAdapter().getItemCount() == 2 && rv[0].findViewHolderForAdapterPosition(0) != null;
        });
        View cell = rv[0].findViewHolderForAdapterPosition(0).itemView;
        assertEquals("樱花街道", ((TextView) cell.findViewById(R.id.tv_content)).getText().toString());
        cell.findViewById(R.id.btn_fav).performClick();
        // The fav button is disabled while the request runs; waiting for it to be enabled again
        // waits for the answer that shows the toast.
        waitFor(() -> cell.findViewById(R.id.btn_fav).isEnabled());
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        cell.performClick();
        // Clicking the cell only starts the detail; its intent is checked without building the
        // activity.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicDetailActivity.class.getName(), detail.getComponent().getClassName());

        // PicsItemAdapter's way in: a group model from requestGroups.
        final java.util.List<PicsManager.PicGroupModel>[] groups = new java.util.List[1];
        // The cache callback is ignored so that only the completed server answer fills the holder.
        PicsManager.getInstance().requestGroups(new com.brinedor.girls.model.AsyncHttpRequestCallBack.RequestObjectWithCacheCallback<java.util.List<PicsManager.PicGroupModel>>() {
            public void requestedCache(java.util.List<PicsManager.PicGroupModel> l) {
            }

            public void requestCompleted(java.util.List<PicsManager.PicGroupModel> l) {
                groups[0] = l;
            }
        });
        waitFor(() -> groups[0] != null);
        // Group 1 of the requested groups goes through goActivity, the way the album list opens a
        // group; its album has three tag pages, the third titled 头像.
        PicListViewActivity.goActivity(activity, groups[0].get(1));
        PicListViewActivity second = Robolectric.buildActivity(PicListViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager secondPager = (ViewPager) second.findViewById(R.id.viewpage);
        assertEquals(3, secondPager.getAdapter().getCount());
        assertEquals("头像", secondPager.getAdapter().getPageTitle(2));
    }

    @Test
    public void detailSwipesFavouritesSavesAndShares() throws Exception {
        // an empty list closes the detail
        PicDetailActivity.goActivity(RuntimeEnvironment.getApplication(), new PicsManager.PicFeedListModel(new java.util.ArrayList<>(), 0), new android.graphics.Rect());
        // An empty list at position 0 makes the detail finish during setup.
        assertTrue(Robolectric.buildActivity(PicDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().isFinishing());

        final java.util.List<PicsManager.PicFeedModel>[] page = new java.util.List[1];
        PicsManager.getInstance().requestGroupPics(1, 0, 0, 50, 0, (l, skip, mix) -> page[0] = l);
        waitFor(() -> page[0] != null);
        // the first picture comes without its share details
        page[0].get(0).shareInfo = null;
        // The detail opens at picture 1 of the page; the rect is the start bounds passed to
        // goActivity.
        PicDetailActivity.goActivity(RuntimeEnvironment.getApplication(), new PicsManager.PicFeedListModel(page[0], 1), new android.graphics.Rect(0, 0, 100, 100));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final PicDetailActivity activity = Robolectric.buildActivity(PicDetailActivity.class, intent).setup().get();
        final TextView favCount = (TextView) activity.findViewById(R.id.tv_fav_count);
        assertEquals("0收藏", favCount.getText().toString());
        activity.findViewById(R.id.ly_fav).performClick();
        // Picture 1's count goes from 0 to 1 once the fav request is answered.
        waitFor(() -> "1收藏".equals(favCount.getText().toString()));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage);
        pager.setCurrentItem(2);
        // Idling the main looper lets the page change reach the views, so the count now shows
        // picture 2.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0收藏", favCount.getText().toString());
        // a fav answered after a swipe counts for the picture it was made on
        activity.findViewById(R.id.ly_fav).performClick();
        pager.setCurrentItem(1);
        waitFor(() -> activity.findViewById(R.id.ly_fav).isEnabled());
        assertEquals("1收藏", favCount.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("1收藏", favCount.getText().toString());

        // The download is saved in this directory; a file appearing there shows it has ended.
        java.io.File dir = new java.io.File(com.brinedor.girls.Utils.TCommUtil.getSaveImageDir());
        // a download that ends after a swipe counts for the picture it began on
        activity.findViewById(R.id.ly_download).performClick();
        pager.setCurrentItem(1);
        // The download began on picture 2 and the pager was moved to 1; the wait needs both a
        // saved file and the button enabled again.
        waitFor(() -> dir.list().length > 0 && activity.findViewById(R.id.ly_download).isEnabled());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        final int[] calls = {0}; // each call here counts one download too
        // Each poll also counts a download, so it compares against the polls made so far. If the
        // app's download counted, the first poll returns 2 against ++calls of 1 and passes; if
        // not, it returns 1 against 1, and every later poll stays equal.
        waitFor(() -> PeopleSteps.call(null, "baikes/downloadImg", "bigid", page[0].get(2).bigID).getJSONObject("data").getInt("downloads") > ++calls[0]);

        // a share answered after a swipe shares the picture it was asked for
        pager.setCurrentItem(0);
        // Share is asked on picture 0, whose shareInfo was cleared, and the pager moves to 2
        // before the share screen starts.
        activity.findViewById(R.id.ly_share).performClick();
        pager.setCurrentItem(2);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.brinedor.girls.ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries picture 0's id, not that of picture 2, which is showing.
        assertEquals(page[0].get(0).bigID, ((com.brinedor.girls.model.BaseModel) share.getSerializableExtra("share_info")).bigID);
        // Built from the share intent, ShareActivity is already finishing after setup.
        assertTrue(Robolectric.buildActivity(com.brinedor.girls.ShareActivity.class, share).setup().get().isFinishing());

        // 举报此贴 on the panel: the picture leaves the album of the user who reported it
        String reported = ((com.brinedor.girls.model.BaseModel) share.getSerializableExtra("share_info")).bigID;
        String me = com.brinedor.girls.common.SharedPreferencesUitl.getUserDefaultString("auth", "");
        // lastShown is the share panel last shown, and clickCustomerLogo presses its custom entry
        // by label.
        cn.sharesdk.onekeyshare.OnekeyShare.lastShown.clickCustomerLogo("举报此贴");
        waitFor(() -> "谢谢你的举报".equals(ShadowToast.getTextOfLatestToast()));
        String album = PeopleSteps.call(me, "baikes/lists", "groupid", "1").getJSONArray("data").toString();
        // The album as this user sees it still holds picture 41000002 but no longer the reported
        // one.
        assertTrue(album.contains("41000002") && !album.contains(reported));

        // pictures the list loads later reach the detail
        com.brinedor.girls.group.BroadCastUtils.sendPicBrowserAddData(activity, new PicsManager.PicFeedListModel(page[0], 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(6, pager.getAdapter().getCount());
    }

    @Test
    public void superUserTakesAPictureOffline() throws Exception {
        // The moderator login comes first, so the share panel offers the 下线 entry.
        loginAs("seed-admin");
        final java.util.List<PicsManager.PicFeedModel>[] page = new java.util.List[1];
        PicsManager.getInstance().requestGroupPics(1, 0, 0, 50, 0, (l, skip, mix) -> page[0] = l);
        waitFor(() -> page[0] != null);
        String bigid = page[0].get(0).bigID;
        PicDetailActivity.goActivity(RuntimeEnvironment.getApplication(), new PicsManager.PicFeedListModel(page[0], 0), new android.graphics.Rect());
        PicDetailActivity activity = Robolectric.buildActivity(PicDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.ly_share).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The share activity has to be built for its panel to be shown; the built activity itself
        // is not needed.
        Robolectric.buildActivity(com.brinedor.girls.ShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        cn.sharesdk.onekeyshare.OnekeyShare.lastShown.clickCustomerLogo("下线");
        waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the holder makes the wait below take the fresh answer rather than the earlier
        // list.
        page[0] = null;
        PicsManager.getInstance().requestGroupPics(1, 0, 0, 50, 0, (l, skip, mix) -> page[0] = l);
        waitFor(() -> page[0] != null);
        // Two pictures remain on the page, and none of them is the one taken offline.
        assertEquals(2, page[0].size());
        assertTrue(page[0].stream().noneMatch(p -> bigid.equals(p.bigID)));
    }

    @Test
    public void favouritePicturesFromTheMeTabOpenTheDetail() throws Exception {
        com.brinedor.girls.MainActivity main = Robolectric.buildActivity(com.brinedor.girls.MainActivity.class).setup().get();
        // Waits until the current auth user has an id, which the fav request below is made with.
        waitFor(() -> com.brinedor.girls.model.UserManager.getInstance().getCurAuthUser().userID != null);
        final boolean[] done = new boolean[1];
        // The picture is favourited through CommentManager directly, so the favourites list has an
        // entry to show.
        com.brinedor.girls.model.CommentManager.instance().fav(true, "41000005", ok -> done[0] = ok);
        waitFor(() -> done[0]);

        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(5).performClick();
        main.findViewById(R.id.ly_fav_meitu).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PicsFavActivity.class.getName(), intent.getComponent().getClassName());
        PicsFavActivity fav = Robolectric.buildActivity(PicsFavActivity.class, intent).setup().get();
        // The list is looked up from the activity's content root, since list() searches a given
        // view group.
        final RecyclerView rv = list((ViewGroup) fav.findViewById(android.R.id.content));
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        View cell = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("柴犬头像", ((TextView) cell.findViewById(R.id.tv_content)).getText().toString());
        cell.performClick();
        Intent detail = shadowOf(fav).getNextStartedActivity();
        assertEquals(PicDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
