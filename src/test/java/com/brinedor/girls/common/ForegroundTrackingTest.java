/*
 * Checks that the app reports the logged-in device to the backend when it comes back to the
 * foreground, and that it broadcasts enter-foreground and enter-background notices. Before each
 * test, reflection swaps the static client of GirlsNetClient for a subclass that records the
 * params of every logins/lastActive post and the code of each answer. After each test the field is
 * cleared. The test sets Robolectric's process importance and drives MainActivity through pause,
 * stop, restart and resume, counting broadcasts from the application shadow.
 */
package com.brinedor.girls.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.model.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cz.msebera.android.httpclient.Header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForegroundTrackingTest extends AppTestBase {

    /** The lastActive reports the app sends (their params) and the backend's answer codes. */
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Both lists are synchronized because posts and their answers can be recorded off the test
     * thread. Answers catch up with reports only after each response arrives.
     */
    private final List<Integer> answers = Collections.synchronizedList(new ArrayList<Integer>());
    private Field clientField;

    @Before
    public void watchTheReports() throws Exception {
        clientField = GirlsNetClient.class.getDeclaredField("client");
        clientField.setAccessible(true);
        // the app's own client, so requests running at once keep their own contexts
        clientField.set(null, new GirlsNetClient.Client() {
            @Override
            public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
                if (url.endsWith("logins/lastActive")) {
                    reports.add(String.valueOf(params));
                    // For these requests the app's own handler is replaced, so only the answer
                    // code is recorded and the app gets no callback for them.
                    handler = new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            answers.add(response.optInt("code"));
                        }
                    };
                }
                // Every request, whether recorded or not, still goes out through the normal
                // client.
                return super.post(url, params, handler);
            }
        });
    }

    @After
    public void stopWatching() throws Exception {
        // Clears the static override so the recording client does not stay in place for later
        // tests.
        clientField.set(null, null);
    }

    private int broadcasts(String action) {
        int n = 0;
        // The shadow keeps every broadcast the application has sent, so the count is cumulative
        // across the test. That is why the foreground count goes from 1 to 2 instead of resetting.
        for (Intent i : shadowOf(GirlsApplication.getInstance()).getBroadcastIntents()) {
            n += action.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    private static void processImportance(int importance) {
        ActivityManager am = (ActivityManager) GirlsApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                GirlsApplication.getInstance().getPackageName(), android.os.Process.myPid(), null);
        info.importance = importance;
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        list.add(info);
        // The shadow's process list holds only this app's pid, so any lookup of running processes
        // sees the app at the given importance.
        shadowOf(am).setProcesses(list);
    }

    @Test
    public void returnToTheFrontReportsTheLoggedInDeviceOnceAndBroadcasts() throws Exception {
        // A fresh process whose user logs in on this device.
        GirlsApplication.isActive = false;
        UserManager.destory();
        UserManager.getInstance().getCurAuthUser();
        waitFor(() -> UserManager.getInstance().getCurAuthUser().deviceAdID != null);
        // Matches the text form of a RequestParams holding that single param, which is what each
        // report records.
        String device = "deviceid=" + UserManager.getInstance().getCurAuthUser().deviceAdID;

        final Object loggedIn = UserManager.getInstance().getCurAuthUser();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The start logs in again with the saved auth (and reports after it).
        waitFor(() -> UserManager.getInstance().getCurAuthUser() != loggedIn);
        assertTrue(GirlsApplication.isActive);
        assertEquals(1, broadcasts(Constants.ApplicationWillEnterForegroundNoti));
        // Resuming while the app is in front is no return.
        main.pause().resume();
        assertEquals(1, broadcasts(Constants.ApplicationWillEnterForegroundNoti));

        // The system puts the app in the background, then brings it back.
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        main.pause().stop();
        assertFalse(GirlsApplication.isActive);
        assertEquals(1, broadcasts(Constants.ApplicationDidEnterBackgroundNoti));
        // Reports counted before the return, so the assertion below requires exactly one new
        // report for it.
        int before = reports.size();
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        main.restart().resume();
        assertTrue(GirlsApplication.isActive);
        assertEquals(2, broadcasts(Constants.ApplicationWillEnterForegroundNoti));
        assertEquals(before + 1, reports.size());

        // Every report names the device the user is logged in on, and the backend knows it.
        waitFor(() -> answers.size() == reports.size());
        for (String report : reports) {
            assertEquals(device, report);
        }
        assertFalse(answers.contains(404));
    }
}
