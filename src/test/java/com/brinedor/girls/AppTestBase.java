package com.brinedor.girls;

import android.os.Looper;

import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.Utils.ReadFileUtils;
import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.message.MessageManager;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.news.ReadCacheManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, reached through http.proxyHost/http.proxyPort
 * as the README's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    /**
     * Each test starts the app afresh against a backend fresh from its seed: the app's preferences and files are
     * new, so what the app keeps in statics goes too.
     */
    @Before
    public void freshApp() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        forgetStatics();
    }

    /** The signed-in user, the inbox count, the user's groups, the read marks, the files dir and the
     * HTTP client (with requests of the last test still in its pool) kept in statics. */
    public static void forgetStatics() {
        UserManager.destory();
        ReflectionHelpers.setStaticField(UserManager.class, "isTest", false);
        ReflectionHelpers.setStaticField(MessageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GroupConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(ReadCacheManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ReadFileUtils.class, "fileCache", null);
        ReflectionHelpers.setStaticField(GirlsNetClient.class, "client", null);
    }

    /**
     * Logs in as the device with the given id (a new one makes a new user). The id goes through UserManager's own
     * test switch, so MainActivity's start logs in as the same device.
     */
    public static void loginAs(String deviceId) throws Exception {
        ReflectionHelpers.setStaticField(UserManager.class, "isTest", true);
        ReflectionHelpers.setStaticField(UserManager.class, "devid", deviceId);
        UserManager.destory();
        final boolean[] done = {false};
        UserManager.getInstance().login(new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean ok) {
                done[0] = ok;
            }
        }, deviceId);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", false);
    }
}
