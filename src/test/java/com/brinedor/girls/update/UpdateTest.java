/*
 * Tests of the app-update flow, with the installed version forced to 2.0.0 before each test.
 * Starting the main activity checks the backend and shows an update dialog fragment tagged
 * "update". Accepting it queues a DownloadManager request; declining it records a time in shared
 * preferences that holds the dialog back for a day. A push notification carrying update data
 * downloads the APK when on Wi-Fi. UpdateManager is a singleton whose cached state carries across
 * activity starts, so the decline test clears its updateModel field by reflection before the next
 * start.
 */
package com.brinedor.girls.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;

import com.brinedor.girls.AppTestBase;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.MainActivity;
import com.brinedor.girls.Utils.file.StorageUtils;
import com.brinedor.girls.common.SharedPreferencesUitl;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    /**
     * The download address the backend is expected to return for version 2.1.0; compared with the
     * URI of the queued download request.
     */
    private static final String APK_URL = "http://cdn.example/apk/meimeng-2.1.0.apk";

    private GirlsApplication app;

    @Before
    public void installAnOlderVersion() {
        app = GirlsApplication.getInstance();
        // Rewrites versionName in Robolectric's package info so each test starts from a version
        // older than the backend's 2.1.0; without this no dialog would be shown.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
    }

    @Test
    public void newerVersionOnTheBackendShowsTheDialogOnceAndItsButtonDownloads() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("update") != null);
        // Counts every UpdateDialogFragment, not only the tagged one, so a second dialog added
        // under another tag would also fail the once-only check.
        int dialogs = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            dialogs += f instanceof UpdateDialogFragment ? 1 : 0;
        }
        assertEquals(1, dialogs);
        UpdateDialogFragment fragment = (UpdateDialogFragment) main.getSupportFragmentManager().findFragmentByTag("update");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so the dialog is dismissed and the download is queued
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = null;
        // KEEPS holds download ids; the loop keeps the first id for which the shadow
        // DownloadManager recorded a request.
        for (long id : UpdateManager.KEEPS) {
            request = request != null ? request : shadowOf(dm).getRequest(id);
        }
        assertNotNull(request);
        assertEquals(APK_URL, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getTitle().toString().startsWith("美萌女生社区 v"));
    }

    @Test
    public void declinedUpdateIsNotAskedAgainForADay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("update") != null);
        UpdateDialogFragment fragment = (UpdateDialogFragment) main.getSupportFragmentManager().findFragmentByTag("update");
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the next start hears of the same version and asks nothing
        ReflectionHelpers.setField(UpdateManager.getInstance(), "updateModel", null);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting until the manager reports 2.1.0 proves the new check has come back, so the null
        // assertion below cannot pass merely because the check is still pending.
        waitFor(() -> "2.1.0".equals(UpdateManager.getInstance().getUpdateVersion()));
        assertNull(next.getSupportFragmentManager().findFragmentByTag("update"));

        // a day after the decline it asks again
        SharedPreferencesUitl.getSysSharedPreferences().edit()
                .putLong("lastest_check_update", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS).apply();
        // The stored check time is now a full day old, so this start treats the decline as expired
        // and shows the dialog again.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> later.getSupportFragmentManager().findFragmentByTag("update") != null);
    }

    @Test
    public void pushOfANewerVersionDownloadsTheApkOnWifi() throws Exception {
        // The version rule the push path rests on.
        assertTrue(UpdateManager.shouldUpdateVersion("1.2.10", "1.3"));
        // A version that is a prefix of another counts as older, and equal versions never ask for
        // an update.
        assertTrue(UpdateManager.shouldUpdateVersion("1.2", "1.2.1"));
        assertFalse(UpdateManager.shouldUpdateVersion("1.2.1", "1.2"));
        assertFalse(UpdateManager.shouldUpdateVersion("2.1.0", "2.1.0"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one, the condition under which the push path
        // downloads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final File apk = new File(StorageUtils.getIndividualCacheDirectory(app, "update", "apk"), "meimeng.apk");
        // The file must not exist beforehand, so a non-zero length later proves this push wrote
        // it.
        assertFalse(apk.exists());

        XGNotifaction notifaction = new XGNotifaction();
        // The payload shape the push handler reads: an update flag plus downInfo holding the
        // download URL, the version and a description.
        notifaction.setCustomContent("{\"t\":99,\"data\":{\"isUpdate\":true,\"downInfo\":{\"down_url\":\"" + APK_URL
                + "\",\"version\":\"2.1.0\",\"desc\":\"新版本\"}}}");
        // Calls the push library's registered notification callback directly, as a received push
        // would.
        XGPushManager.getNotifactionCallback().handleNotify(notifaction);
        waitFor(() -> apk.length() > 0);
    }
}
