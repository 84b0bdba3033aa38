/*
 * Lazily created singleton that drives self-update. checkUpdate sends the running version to the
 * server, keeps the answer as an UpdateModel and calls back only when an update is flagged.
 * download hands the model's URL to the system DownloadManager and records the id in KEEPS;
 * downloadReceiver, once registered, reacts to those ids only and opens the installer when the
 * file matches this app's package and signatures. downloadApp is a separate Wi-Fi-only path that
 * fetches a given URL itself, shows progress in a notification and, after the same check, posts a
 * notification that installs on tap.
 */
package com.brinedor.girls.update;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.GirlsNetClient;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.Utils.NetworkUtil;
import com.brinedor.girls.Utils.TCommUtil;
import com.brinedor.girls.Utils.file.StorageUtils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.UserManager;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class UpdateManager {
    /**
     * Read once at construction from TCommUtil.getAppVersion and shown in the update dialog.
     */
    public String currentVersionName;
    private boolean isUpdate = false;


    /**
     * Shared by the progress and ready-to-install notifications, so the later one replaces the
     * earlier.
     */
    private final int NOTIFICATION_UPDATE_APP_ID = 1022;
    /**
     * Highest percent shown so far, reset at each downloadApp, so a notification is posted only
     * when the percent rises.
     */
    private int updateCurrentProgress = 0;


    /**
     * Null until the first non-null check response; getUpdateVersion and download depend on it.
     */
    private UpdateModel updateModel;
    private static UpdateManager instance = null;

    private UpdateManager() {
        currentVersionName = TCommUtil.getAppVersion();
    }


    /**
     * Double-checked lazy creation, so only the first caller builds the instance.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {

                    instance = new UpdateManager();
                }
            }

        }
        return instance;

    }


    public String getUpdateVersion() {

        return (updateModel != null) ? updateModel.lastestVersionName : "unknwon";
    }


    /**
     * The callback is called only with true, and only when the response flags an update; no
     * update, a null response or a failed request never call it. The model is replaced on every
     * non-null response, even one without an update.
     */
    public void checkUpdate(final AsyncHttpRequestCallBack.BooleanCallBack callback) {
        String requestURL = String.format("%s/publics/matchVersion", "http://api.example/");
        RequestParams params = new RequestParams();
        params.put("version", TCommUtil.getAppVersion());
        GirlsNetClient.getClient().post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (response != null) {
                    JSONObject dict = JSONUtils.getJSONObject(response, "data", null);
                    updateModel = new UpdateModel(dict);
                    if (updateModel.isUpdate && callback != null) {
                        callback.requestCompleted(true);
                    }

                }

            }
        });

    }


    /**
     * Static set of ids enqueued by download; the receiver ignores completions whose id is not
     * here.
     */
    static final Set<Long> KEEPS = new HashSet<>();

    /**
     * Removes every tracked download from DownloadManager, which also deletes its file, then
     * forgets all ids.
     */
    public void destroy(Context context) {
        DownloadManager downloadManager =

                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        for (long id : KEEPS) {
            downloadManager.remove(id);
        }
        KEEPS.clear();
    }

    /**
     * Returns early on an empty URL or when the network type is not Wi-Fi, so neither a request
     * nor a notification is made.
     */
    public void downloadApp(final String downloadUrl) {

        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        // only download automatically on WiFi (network type 4)
        if (NetworkUtil.getNetWorkType(GirlsApplication.getInstance()) != 4) {
            return;
        }

        // The content types are passed to BinaryHttpResponseHandler, which accepts only responses
        // of those types.
        final File downloadDir = StorageUtils.getIndividualCacheDirectory(GirlsApplication.getInstance(), "update", "apk");
        final String[] allowedContentTypes = new String[]{"application/vnd.android.package-archive", "application/apk"};


        final NotificationCompat.Builder builder = new NotificationCompat.Builder(GirlsApplication.getInstance());
        builder.setContentTitle("美萌女生社区");
        builder.setSmallIcon(R.drawable.ic_launcher);//设置图标

        final NotificationManagerCompat managerCompat = NotificationManagerCompat.from(GirlsApplication.getInstance());
        updateCurrentProgress = 0;
        GirlsNetClient.getClient().get(downloadUrl, new BinaryHttpResponseHandler(allowedContentTypes) {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                // Deletes earlier files in the update directory first, so only the newest package
                // is kept; errors here are ignored.
                try {

                    if (downloadDir.exists() && downloadDir.isDirectory()) {
                        File[] files = downloadDir.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            File file = files[i];
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                        }
                    }
                } catch (Exception e) {


                }

                File updateFile = new File(downloadDir, "meimeng.apk");
                try {


                    // The stream is closed in finally; if writing fails, the exists and signature
                    // checks below decide whether to notify.
                    FileOutputStream fos = new FileOutputStream(updateFile);
                    try {
                        fos.write(binaryData, 0, binaryData.length);
                    } finally {
                        fos.close();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The install notification is posted only for a file that exists and is signed
                // like this app.
                if (updateFile.exists() && isSignedLikeThisApp(GirlsApplication.getInstance(), updateFile.getAbsolutePath())) {

                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(GirlsApplication.getInstance(), 0, install, Intent.FLAG_ACTIVITY_NEW_TASK);
                    builder.setContentIntent(pendingIntent);
                    builder.setAutoCancel(true);
                    builder.setContentText("点击安装美萌最新版本");
                    managerCompat.notify(NOTIFICATION_UPDATE_APP_ID, builder.build());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onUserException(Throwable error) {

            }

            @Override
            public void onProgress(long a, long b) {
                // Bytes so far over total, as a percent: 512 of 2048 gives 25.
                int percent = (int) ((float) a / b * 100);
                if (percent > updateCurrentProgress) {
                    builder.setContentText(String.format(Locale.getDefault(), "WiFi状态下自动下载,下载进度: %d%%", percent));
                    builder.setProgress(100, percent, false);
                    managerCompat.notify(NOTIFICATION_UPDATE_APP_ID, builder.build());
                    updateCurrentProgress = percent;
                }
            }

        });


    }

    /**
     * Returns false when the archive cannot be read, names another package, or has no signatures,
     * and true only when its signature array equals the installed app's. Any exception also gives
     * false.
     */
    private static boolean isSignedLikeThisApp(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    // true if ver2 is a later version than ver1, otherwise false
    public static boolean shouldUpdateVersion(String ver1, String ver2) {
        // Compares dot-separated parts as integers from left to right: "1.2.3" against "1.10"
        // gives true at 2 < 10. On an equal prefix the longer one is later, so "1.2" against
        // "1.2.0" gives true and the reverse gives false. A non-numeric part makes Integer.valueOf
        // throw NumberFormatException.
        if (ver1 == null || ver2 == null || ver1.equals(ver2)) {
            return false;
        }
        String[] versionns1 = ver1.split("\\.");
        String[] versionns2 = ver2.split("\\.");
        int length = Math.min(versionns1.length, versionns2.length);
        for (int i = 0; i < length; i++) {
            int verInt1 = Integer.valueOf(versionns1[i]);
            int verInt2 = Integer.valueOf(versionns2[i]);
            if (verInt2 > verInt1) {
                return true;
            } else if (verInt2 < verInt1) {
                return false;
            }
        }

        if (versionns2.length > versionns1.length) {
            return true;
        }

        return false;

    }


    /**
     * Returns -1 without enqueuing when no check result is held; otherwise enqueues the model's
     * URL, titled with the app name and latest version, and tracks the returned id.
     */
    public long download(Context context) {

        long downloadId = -1;
        if (updateModel == null) {
            return downloadId;
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(updateModel.updateUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(context.getString(R.string.app_name) + " v" + updateModel.lastestVersionName);
        downloadId = downloadManager.enqueue(request);
        KEEPS.add(downloadId);
        return downloadId;
    }

    private boolean isRegisterBoardReceiver;

    /**
     * Uses the application context so the receiver outlives the calling screen; the flag lets
     * unregister skip when nothing was registered.
     */
    public void register(Context context) {
        isRegisterBoardReceiver = true;
        context.getApplicationContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void unregister(Context context) {
        if (isRegisterBoardReceiver) {
            try {
                context.getApplicationContext().unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isRegisterBoardReceiver = false;
        }

    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra yields -1, which is never a tracked id, so it is
            // ignored.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (!KEEPS.contains(downloadId)) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = downloadManager.query(query);
            try {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    String filename = c.getString(columnIndex);
                    // The installer is opened only for a local .apk that passes the same package
                    // and signature check.
                    if (filename != null && filename.endsWith(".apk") && isSignedLikeThisApp(context, filename)) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(install);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed even when reading it or starting the installer throws.
                c.close();
            }
        }
    };
}
