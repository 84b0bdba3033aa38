/*
 * Takes a device the backend has never seen through its first start and then a second one. On the
 * first start, the app shows the TourView, which needs five tags before it closes. After it
 * closes, the test checks that the registered user belongs to every group the tour picked. The
 * second start follows a cleared UserManager, as in a new process: the test expects no tour and a
 * fresh login that returns the same user id.
 */
package com.brinedor.girls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingTest extends AppTestBase {

    /**
     * Searches the view tree depth first and gives the first TourView found, or null.
     */
    private static TourView findTour(View v) {
        if (v instanceof TourView) {
            return (TourView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TourView t = findTour(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void firstStartRegistersThroughTheTourAndTheSecondStartGoesStraightIn() throws Exception {
        // A device the backend has never seen, in a fresh process.
        TelephonyManager tm = (TelephonyManager) GirlsApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // A new IMEI for each run makes the backend see an unknown device; destory drops any user
        // kept from before.
        shadowOf(tm).setDeviceId("imei-" + System.nanoTime());
        UserManager.destory();

        final MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> findTour(first.getWindow().getDecorView()) != null);
        final TourView tour = findTour(first.getWindow().getDecorView());
        final RecyclerView tags = (RecyclerView) tour.findViewById(R.id.recyclerview_tag);
        // Waits for all seven tags to be listed and for position 5 to be bound, so the clicks
        // below have view holders.
        waitFor(() -> tags.getAdapter().getItemCount() == 7 && tags.findViewHolderForAdapterPosition(5) != null);

        // Four tags are not enough; the fifth lets the tour go on.
        for (int position = 1; position <= 4; position++) {
            tags.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        tour.findViewById(R.id.btn_submit).performClick();
        assertTrue(tour.findViewById(R.id.btn_submit).isEnabled());
        tags.findViewHolderForAdapterPosition(5).itemView.performClick();
        tour.findViewById(R.id.btn_submit).performClick();
        // The tour is removed from its parent once registration completes.
        waitFor(() -> tour.getParent() == null);

        // Tags 1-5 lead to all four groups, and the new user is a member of each.
        final UserModel registered = UserManager.getInstance().getCurAuthUser();
        // The five tags chosen lead to four groups.
        assertEquals(4, tour.getGroupIDs().size());
        final List<GroupModel> joined = new ArrayList<>();
        // Asks the server, not the tour, which groups the new user is in.
        GroupConfig.instance().requestUserGroups(registered.userID, new AsyncHttpRequestCallBack.RequestObjectCallback<List<GroupModel>>() {
            @Override
            public void requestCompleted(List<GroupModel> groups) {
                joined.addAll(groups);
            }
        });
        waitFor(() -> !joined.isEmpty());
        List<Integer> ids = new ArrayList<>();
        for (GroupModel g : joined) {
            ids.add(g.groupID);
        }
        // Every group the tour picked must be among those the server lists.
        assertTrue(ids.containsAll(tour.getGroupIDs()));

        // Second start (new process): no tour, and the login keeps the registered user.
        UserManager.destory();
        final UserModel saved = UserManager.getInstance().getCurAuthUser();
        final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the start's login replaces the user object, then checks that it is a new
        // object with the same user id.
        waitFor(() -> UserManager.getInstance().getCurAuthUser() != saved);
        assertNotSame(saved, UserManager.getInstance().getCurAuthUser());
        assertEquals(registered.userID, UserManager.getInstance().getCurAuthUser().userID);
        // No tour on the second start, and the activity stays open.
        assertNull(findTour(second.getWindow().getDecorView()));
        assertFalse(second.isFinishing());
    }
}
