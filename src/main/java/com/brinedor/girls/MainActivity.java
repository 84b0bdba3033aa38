/*
 * One fragments array, filled once in onCreate, is the state everything shares. The pager adapter
 * serves its entries, each tab's index points into it, and back presses and activity results look
 * up entries in it. Tab colors follow the pager only through onPageSelected, so swipes and tab
 * taps repaint them the same way. The login and update requests start together in onCreate, and
 * their callbacks act independently of each other.
 */
package com.brinedor.girls;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.girls.common.FullscreenActivity;
import com.brinedor.girls.common.SharedPreferencesUitl;
import com.brinedor.girls.group.GroupTabFragment;
import com.brinedor.girls.message.MessageManager;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.NoticeModel;
import com.brinedor.girls.model.USER_SEX;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.news.ReadCacheManager;
import com.brinedor.girls.talents.TalentsFragment;
import com.brinedor.girls.update.UpdateDialogFragment;
import com.brinedor.girls.update.UpdateManager;
import com.brinedor.girls.wxapi.NoticeDialogFragment;
import com.brinedor.notepad.NotepadHomeFragment;

import java.util.List;

/**
 * The launcher: a pager of the app's tabs with a tab bar below. A second tap on the current tab
 * resets it; back presses and activity results go to the tab fragments first. At start it logs the
 * device in (an unregistered device gets the tour over the tabs, a logged-in one the newest announcement
 * it hasn't closed) and checks for an update once.
 */
public class MainActivity extends FullscreenActivity implements LoadCompletedInterface {

    /**
     * Titles pair with fragments by index, so this array and the fragments array must keep the
     * same length and order: tab i is page i.
     */
    private static final String[] TAB_TITLES = {"首页", "帖子", "小组", "达人", "手帐", "我"};

    private ViewPager pager;
    private LinearLayout tabBar;
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragments = new Fragment[]{new HomeFrament(), new PostFeedFragmen(), new GroupTabFragment(),
                new TalentsFragment(), new NotepadHomeFragment(), new UserFragment()};
        pager = (ViewPager) findViewById(R.id.main_pager);
        // A limit equal to the page count keeps all six pages created at once, so switching tabs
        // doesn't destroy and rebuild a fragment's view.
        pager.setOffscreenPageLimit(fragments.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Hands out the instance built in onCreate, the same object the tab, back-press
                // and result code look up by index.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        tabBar = (LinearLayout) findViewById(R.id.main_tabs);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(TAB_TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a fragment implementing FragmentInterface hears a tap on the tab
                    // already shown; for other fragments that tap does nothing.
                    if (pager.getCurrentItem() == index) {
                        if (fragments[index] instanceof FragmentInterface) {
                            ((FragmentInterface) fragments[index]).onResetPressed();
                        }
                    } else {
                        // false jumps without the scroll animation; the pager then fires
                        // onPageSelected, which repaints the tabs.
                        pager.setCurrentItem(index, false);
                    }
                }
            });
            // Width 0 with weight 1 makes the six tabs share the bar's width equally.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // onPageSelected is not fired for the initial page, so the first tab is colored by hand,
        // after the loop has added the tabs that selectTab walks.
        selectTab(0);

        UserManager.getInstance().loginAndRegisterIfNeed(new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean isSucess) {
                // Failure brings the tour only while isDistry() is false, and success looks for a
                // notice; a failure with isDistry() true does nothing.
                if (!isSucess && !isDistry()) {
                    showTour();
                } else if (isSucess) {
                    showNotice();
                }
            }
        });
        // Only the gap since getLastestCheckUpdate() decides: a last check 20 hours ago shows
        // nothing, while one 25 hours ago adds the dialog.
        UpdateManager.getInstance().checkUpdate(new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean isSucess) {
                // after 暂不更新 the dialog waits a day
                if (!isDistry() && System.currentTimeMillis() - SharedPreferencesUitl.getLastestCheckUpdate() >= DateUtils.DAY_IN_MILLIS) {
                    // The answer may come after the activity saved its state.
                    getSupportFragmentManager().beginTransaction().add(new UpdateDialogFragment(), "update").commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * First run: the tags and groups picked in the tour register the device, then the tour goes.
     * The tour does not ask for a gender, so it is registered as secret.
     */
    private void showTour() {
        final TourView tourView = new TourView(this);
        // Being clickable, the overlay takes touches itself, so the pager and tabs beneath it
        // don't react while the tour is up.
        tourView.setClickable(true);
        tourView.setTourCallback(new TourView.TourCallback() {
            @Override
            public void onTourCompleted() {
                UserManager.getInstance().registerUser(USER_SEX.USER_SECRET, tourView.getGroupIDs(), new AsyncHttpRequestCallBack.BooleanCallBack() {
                    @Override
                    public void requestCompleted(boolean isSucess) {
                        if (isSucess) {
                            ((ViewGroup) tourView.getParent()).removeView(tourView);
                        }
                    }
                });
            }
        });
        // addContentView stacks the tour over the existing layout at full size instead of
        // replacing it, so removing it later reveals the tabs again.
        addContentView(tourView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Pops up the newest announcement that this user hasn't closed, if any.
     */
    private void showNotice() {
        MessageManager.instance().getNoticesList(0, NoticeActivity.LIMIT_COUNT, new AsyncHttpRequestCallBack.RequestObjectCallbackWithArg<List<NoticeModel>, Integer>() {
            @Override
            public void requestCompleted(List<NoticeModel> notices, Integer nextSkip) {
                // The loop stops on a null list, at the list's end, or once isDistry() is true;
                // the first notice with isClosed false is shown and the method returns, so at most
                // one dialog appears.
                for (int i = 0; notices != null && i < notices.size() && !isDistry(); i++) {
                    if (!notices.get(i).isClosed) {
                        NoticeDialogFragment.showDialog(getSupportFragmentManager(), notices.get(i));
                        return;
                    }
                }
            }
        });
    }

    private void selectTab(int position) {
        // Every child of tabBar is cast to TextView, so the bar must hold only the tabs added in
        // onCreate; position gets #ff5a8c and every other tab #666666.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#ff5a8c") : Color.parseColor("#666666"));
        }
    }

    @Override
    public void onLoadCompleted() {
    }

    @Override
    public void onBackPressed() {
        // FragmentInterface is asked first, then BackPressAble, and the default back handling runs
        // only if neither returns true.
        Fragment current = fragments[pager.getCurrentItem()];
        if (current instanceof FragmentInterface && ((FragmentInterface) current).onBackPressed()) {
            return;
        }
        if (current instanceof BackPressAble && ((BackPressAble) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment implementing OnActivityResultListener gets every result, not just the
        // visible page, so each must filter by requestCode itself.
        for (Fragment fragment : fragments) {
            if (fragment instanceof OnActivityResultListener) {
                ((OnActivityResultListener) fragment).onActivityResultInfo(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // the read marks of the feed live in memory until the app closes
        ReadCacheManager.instance().saveCache();
        super.onDestroy();
    }
}
