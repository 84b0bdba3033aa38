package com.brinedor.girls;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.brinedor.girls.common.SharedPreferencesUitl;
import com.brinedor.girls.model.UserManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Steps shared by the tests of the Me tab, profiles, followers, talents and the inbox: a fresh app
 * user on a new device, the launcher with its tabs, and what other users do, sent to the backend
 * stand-in as their own requests.
 */
public final class PeopleSteps {

    private PeopleSteps() {
    }

    /** Starts the launcher on a device with a new id and waits until the app has signed in as a new user. */
    public static MainActivity startApp() throws Exception {
        SharedPreferencesUitl.setUserDefaultString("nnew_unicode", "people-" + UUID.randomUUID());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestBase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TextUtils.isEmpty(UserManager.getInstance().getCurAuthUser().auth);
            }
        });
        return activity;
    }

    /** Taps the tab at index and returns its fragment. */
    public static Fragment openTab(MainActivity activity, int index) {
        ((LinearLayout) activity.findViewById(R.id.main_tabs)).getChildAt(index).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** Runs what is queued on the main looper (dialog buttons post their clicks) and the next frame. */
    public static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** The app user's own token, as the app sends it. */
    public static String myAuth() {
        return UserManager.getInstance().getCurAuthUser().auth;
    }

    /** Signs in another (seed) user by device id and returns the token. */
    public static String authOf(String deviceid) throws Exception {
        return call(null, "logins/login", "deviceid", deviceid).getJSONObject("data").getString("auth");
    }

    /** A POST to the backend stand-in as the user of auth (null: no user). */
    public static JSONObject call(String auth, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (auth != null) {
            c.setRequestProperty("auth", auth);
        }
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        in.close();
        return new JSONObject(body.toString("UTF-8"));
    }
}
