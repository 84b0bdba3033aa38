package com.brinedor.girls;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.brinedor.girls.group.GroupTabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheTabsAndSwitchesThem() throws Exception {
        assertTrue(GirlsApplication.getInstance().getContext() != null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.main_tabs);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, tabs.getChildCount());

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        Fragment groups = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        assertTrue(groups instanceof GroupTabFragment);
        assertTrue(groups.isAdded() && groups.getUserVisibleHint());
    }
}
