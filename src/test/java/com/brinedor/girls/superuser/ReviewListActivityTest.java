/*
 * Robolectric test of the superuser review entry: MainActivity hides the review button for an
 * ordinary user and shows it for the admin account. The button's Intent is used to build
 * ReviewListActivity, whose loaded rows must include four seeded post IDs and exclude two others.
 * The test ends by logging back in as the ordinary user.
 */
package com.brinedor.girls.superuser;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.post.PostFeed;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReviewListActivityTest extends AppTestBase {

    @Test
    public void onlyTheSuperUserReachesTheReviewQueue() throws Exception {
        loginAs("topics-new-user");
        // MainActivity is built again after each login so the button state shown belongs to the
        // account just logged in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.btn_review).getVisibility());

        loginAs("seed-admin");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View btnReview = main.findViewById(R.id.btn_review);
        assertEquals(View.VISIBLE, btnReview.getVisibility());
        btnReview.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ReviewListActivity.class.getName(), opened.getComponent().getClassName());

        ReviewListActivity review = Robolectric.buildActivity(ReviewListActivity.class, opened).setup().get();
        final ListView list = (ListView) review.findViewById(R.id.listview);
        // Until at least one data row beyond headers and footers exists, the ID collection below
        // would be empty and the assertions meaningless.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // posts of ordinary users that are not on the home page yet, newest first
        List<String> ids = new ArrayList<>();
        // Only rows between the header and footer views are read and cast to PostFeed.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((PostFeed) list.getItemAtPosition(i)).bigID);
        }
        assertTrue(ids.containsAll(Arrays.asList("21000002", "21000004", "21000005", "21000007")));
        // The check passes only if neither excluded ID appears anywhere in the collected list.
        assertTrue(!ids.contains("21000001") && !ids.contains("21000006"));
        // Once rows are shown the loading indicator must be gone.
        assertEquals(View.GONE, review.findViewById(R.id.progressbar).getVisibility());

        // Logging back in as the ordinary user keeps the admin session from carrying past this
        // test.
        loginAs("topics-new-user");
    }
}
