/*
 * Sets up the app process, but only in the main process: it starts the image libraries, crash and
 * analytics reporting, two push services and screen metrics. The results are served to the rest of
 * the app through a static instance and static flags. The constructor publishes the instance, then
 * onCreate checks the process and runs the setup steps in a fixed order inside one try block, so
 * any failure skips every later step and is only logged. The XG push callback decides, message by
 * message, whether to show the default notification, broadcast unread messages or start an app
 * update. One temporary bitmap is also held here and recycled whenever it is replaced.
 */
package com.brinedor.girls;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.flurry.android.FlurryAgent;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.JSONUtils;
import com.brinedor.girls.Utils.TCommUtil;
import com.brinedor.girls.message.MessageManager;
import com.brinedor.girls.message.MessageNotifyHelper;
import com.brinedor.girls.message.SimpleMessageModel;
import com.brinedor.girls.message.XMMessageReceiver;
import com.brinedor.girls.update.UpdateModel;
import com.brinedor.global.ACache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GirlsApplication extends Application {

    public static class ScreenInfo
    {
        public static final double SCREEN_WIDTH_SIZE_XLARGE = 5.9d;
        public static final double SCREEN_WIDTH_SIZE_LARGE = 5.4d;
        public static final double SCREEN_WIDTH_SIZE_NORMAL = 4.9d;
        public static final double SCREEN_WIDTH_SIZE_SMALL = 4.4d;
        public double screenSize;
        public double screenDensity;
    }





    public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    public static final String TAG = "com.brinedor.girls";
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    public static final String ApplicationDidEnterBackgroundNoti = "ApplicationDidEnterBackgroundNoti";
    public static final String ApplicationWillEnterForegroundNoti = "ApplicationWillEnterForegroundNoti";
    public static final String START_APP_FROM_OFFLINE_DOWNLOAD_NOTIFY = "START_APP_FROM_OFFLINE_DOWNLOAD_NOTIFY";

    /**
     * Set to the application context in onCreate. It stays null in processes where shouldInit is
     * false, and initGlobalSetting reads it.
     */
    private Context context;

    /**
     * Memory flags derived in onCreate from the memory class. They keep these defaults outside the
     * main process.
     */
    public static boolean isLowMemoryDevice = false;
    public static boolean islargeMemoryDevice = false;
    public static boolean isExtra = false;
    public static int memoryVolume = 0;
    public static boolean isActive = false;
    public static boolean m_bKeyRight = true;
    /**
     * Created once by initXMPush and shared statically through getHandler. It is null until then.
     */
    private static XMMessageReceiver.XMMessageHandler handler = null;
    private ACache aCache;

    private boolean isOfflineMode = false;
    /**
     * Guards Fresco so that initialization and shutdown each run once per cycle. Calling
     * frescoShutDown and then frescoInit initializes Fresco again.
     */
    private boolean isFrescoInitailed = false;

    private static GirlsApplication instance;

    private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "imagepipeline_small";
    private static final long MAX_SMALL_DISK_CACHE_SIZE = 20L * 1024 * 1024;
    private static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 5 * 1024 * 1024;
    private static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 10 * 1024 * 1024;

    // Load the webp native library if available; ignore when missing
    static {
        try {
            SoLoaderShim.loadLibrary("webp");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public GirlsApplication()
    {
        super();

        // Publishing the instance here makes getInstance usable from onCreate onward, including
        // inside callbacks registered there.
        instance = this;

    }

    public static GirlsApplication getInstance()
    {
        return instance;
    }

    /**
     * Created only in onCreate of the main process. In other processes, or when an earlier setup
     * step throws, the screen getters have no object to read.
     */
    ScreenInfo screenInfo;

    @Override
    public void onCreate() {
        super.onCreate();

        // Other processes of the app also create this Application, and only the main process runs
        // the setup.
        if(shouldInit()) {
            try {
                // Runs before the context field is assigned.
                frescoInit();
                context = getApplicationContext();
                screenInfo = new ScreenInfo();
                Crashlytics.start(this);
                // A Flurry session continues if the app returns within 90 000 ms.
                FlurryAgent.setContinueSessionMillis(90 * 1000L);
                FlurryAgent.setReportLocation(false);

                ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                memoryVolume = activityManager.getMemoryClass();

                // The memory class is in megabytes. 32 or less counts as low and 64 or more as
                // large, so a 48 MB device is neither.
                isLowMemoryDevice = activityManager.getMemoryClass() <= 32;
                islargeMemoryDevice = activityManager.getMemoryClass() < 64 ? false : true;
                // Makes object sorts through Arrays.sort and Collections.sort use the legacy merge
                // sort instead of TimSort in this process.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                aCache = ACache.get(this);

                // Must follow the context assignment above, because initImageLoader receives
                // this.context.
                initGlobalSetting();
                initXMPush();

                initXGPush();

                screenInfo.screenSize = DisplayUtil.screentrueSize(context);
                // Density is dpi divided by 160, so a 320-dpi screen gives 2.0.
                screenInfo.screenDensity = context.getResources().getDisplayMetrics().density;
            } catch (Exception e){
                Log.e(TAG, "Application init failed", e);
            }
        }
    }

    private void initXGPush() {
        // Decides what to do with each received notification from the t field of its custom JSON.
        // The default notification is displayed by doNotify only for missing or empty custom
        // content, unparsable JSON, or a t other than 99 and 100; t defaults to 0 when absent.
        XGPushNotifactionCallback callback = new XGPushNotifactionCallback() {
            @Override
            public void handleNotify(XGNotifaction xGNotifaction) {
                Log.i("test","处理信鸽通知："+xGNotifaction);
                String custom = xGNotifaction.getCustomContent();
                if (custom != null && custom.length() != 0) {
                    JSONObject obj = null;
                    try {
                       obj = new JSONObject(custom);
                        if (obj == null) {
                            return;
                        }

                    } catch (JSONException e) {
                        xGNotifaction.doNotify();
                        return;

                    }
                    int t = JSONUtils.getInt(obj, "t", 0);
                    // For t 100 the default notification is not shown. Unread-message listeners
                    // are told by broadcast, and the app's own notification appears only while
                    // isActive is false.
                    if (t == 100) {

                        Intent intent = new Intent(
                                "REMOTE_NOTIFICATION_UNREAD_MESSAGES");
                        context.sendBroadcast(intent);

                        if (!isActive) {
                            MessageNotifyHelper.notifyMessage(context, new SimpleMessageModel(xGNotifaction));
                        }

                    } else if (t == 99) {
                        JSONObject data = JSONUtils.getJSONObject(obj, "data",null);
                        if (data != null) {
                            UpdateModel updateModel = new UpdateModel(data);
                            if (com.brinedor.girls.update.UpdateManager.shouldUpdateVersion(TCommUtil.getAppVersion(), updateModel.lastestVersionName)) {
                                com.brinedor.girls.update.UpdateManager.getInstance().downloadApp(updateModel.updateUrl);
                            }
                        }
                    } else {
                        xGNotifaction.doNotify();
                    }
                } else {
                    xGNotifaction.doNotify();
                }

            }
        };
        XGPushManager.setNotifactionCallback(callback);

        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // The token is read from XGPushConfig, and an empty or null token is not reported.
                final String token = XGPushConfig.getToken(GirlsApplication.getInstance());

                if(!TextUtils.isEmpty(token)){

                    //延时上报token
                    Handler handler = new Handler();
                    // The handler uses the Looper of the thread running onSuccess and runs 100 ms
                    // later. The first argument passed to sendPushRegId is null.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MessageManager.instance().sendPushRegId(null,token);
                        }
                    }, 100);

                }

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {

            }
        });


    }

    public ACache getACache() {
        return aCache;
    }

    public void frescoShutDown()
    {
        if(isFrescoInitailed) {
            Fresco.shutDown();
            isFrescoInitailed = false;
        }
    }

    public void frescoInit()
    {
        if(!isFrescoInitailed) {
            isFrescoInitailed = true;
            Fresco.initialize(this);
        }
    }

    public void checkNetWorkStatus() {

    }

    public Context getContext() {
        // Goes through the static instance rather than the context field, which is null outside
        // the main process.
        return GirlsApplication.instance.getApplicationContext();
    }

    public void setOfflineMode(boolean OnOrOff) {
        isOfflineMode = OnOrOff;
    }

    public double getScreenSizeInches() {
        return screenInfo.screenSize;
    }

    public double getScreenDensity() {
        return screenInfo.screenDensity;
    }

    /**
     * 初始化小米推送
     */
    private void initXMPush() {
        // shouldInit is checked again here, although onCreate calls this method only after
        // shouldInit has already returned true.
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
        //打开Log
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(GirlsApplication.TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(GirlsApplication.TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);
        // The handler is created only on the first call, so repeated calls keep the same one.
        if (handler == null) {
            handler = new XMMessageReceiver.XMMessageHandler(getApplicationContext());
        }
    }


    public void initGlobalSetting() {
        initImageLoader(this.context);

    }

    public static void initImageLoader(Context context) {

        // An ImageLoader that is already initialized is left as it is, so the configuration from
        // the first caller wins.
        if(ImageLoader.getInstance().isInited()){

        }else
        {
            // Threads run at priority 3 (normal 5 minus 2). The caches hold 10 MB in memory and 30
            // MB or 1000 files on disk, and disk files are named by the MD5 of the image URI. LIFO
            // order runs the most recently queued load first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .memoryCacheSize(10 * 1024 * 1024)
                    .diskCacheSize(30 * 1024 * 1024)
                    .diskCacheFileCount(1000)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            // Initialize ImageLoader with configuration.
            ImageLoader.getInstance().init(config);
        }

    }

    /**
     * Clears only the memory cache, and files on disk stay.
     */
    public static void clearImageLoaderCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    public static boolean isLowMemoryDevice() {
        return isLowMemoryDevice;
    }

    private boolean shouldInit() {
        // Returns true only when a running process has this pid and uses the package name as its
        // process name, which is the main process. A process named like package:push returns
        // false.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static XMMessageReceiver.XMMessageHandler getHandler() {
        return handler;
    }


    private Bitmap tempBitmap;
    public Bitmap getTempBitmap() {
        return tempBitmap;
    }
    /**
     * Takes ownership of the bitmap: the previously held one is recycled before the new one is
     * stored, so callers must not use a bitmap after replacing it.
     */
    public void setTempBitmap(Bitmap tempBitmap) {
        recycledTempBitmap();
        this.tempBitmap = tempBitmap;
    }
    
    public void recycledTempBitmap()
    {
        // A bitmap already recycled elsewhere is not recycled again and stays referenced in the
        // field.
        if(tempBitmap != null && !tempBitmap.isRecycled())
        {
            tempBitmap.recycle();
            tempBitmap = null;
        }
    }

    @Override
    public void onTerminate() {

        // Shuts Fresco down only if frescoInit ran, through the isFrescoInitailed guard.
        frescoShutDown();

        super.onTerminate();

    }


}
