/*
 * Checks the favourites list reached from the fifth tab of the main screen. One post is favourited
 * through a direct backend call, and the list opens from the intent that the tab's button started.
 * The list's own scroll listener is then fired by hand at the bottom. The first idle scroll shows
 * the footer and asks for the next page. That page comes back empty and hides the footer, and a
 * second idle scroll must neither show it again nor add rows.
 */
package com.brinedor.girls.post;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.PeopleSteps;
import com.brinedor.girls.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyPostActivityTest extends AppTestBase {

    @Test
    public void favouritesOpenFromTheMeTabAndStopPagingAtTheEnd() throws Exception {
        MainActivity main = PeopleSteps.startApp();
        // The favourite is added straight through the backend, so the list should hold exactly
        // this one post.
        PeopleSteps.call(PeopleSteps.myAuth(), "favs/add", "bigid", "21000003");
        final View me = PeopleSteps.openTab(main, 5).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return me.findViewById(R.id.ly_fav_post) != null;
            }
        });
        me.findViewById(R.id.ly_fav_post).performClick();
        MyPostActivity favs = Robolectric.buildActivity(MyPostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) favs.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        // The count includes the footer, so one favourite gives 2.
        assertEquals(2, list.getAdapter().getCount()); // the one favourite and the footer
        assertEquals("21000003", ((PostFeed) list.getAdapter().getItem(0)).bigID);

        // at the bottom: the next page comes back empty, then paging stops
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        final View footer = ((ListView) list).getChildAt(list.getChildCount() - 1);
        // Position 1 is the footer, so the list already shows its end before the idle event.
        assertEquals(1, list.getLastVisiblePosition());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return footer.getVisibility() == View.INVISIBLE;
            }
        });
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue("no further page is asked for", footer.getVisibility() == View.INVISIBLE);
        assertEquals(2, list.getAdapter().getCount());
    }
}
