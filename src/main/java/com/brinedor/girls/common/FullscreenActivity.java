/*
 * Base activity built on SwipeBackActivity that tracks whether the app is in the foreground, opens
 * and closes analytics sessions, and colors the status bar. onResume sets the shared
 * GirlsApplication.isActive flag and sends the foreground broadcast the first time any subclass
 * resumes while the flag is false. onStop checks running processes and, if this package is no
 * longer foreground, clears the flag and sends the background broadcast. Status bar tinting is set
 * up in onPostCreate, but only if a subclass turns overlay back on after onCreate, and only on API
 * 19 and 20. Subclasses that override these lifecycle methods need to call super so these steps
 * still run.
 */
package com.brinedor.girls.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.SystemBarTintManager;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.view.swipeactivity.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class FullscreenActivity extends SwipeBackActivity {

    private static final String TAG = "FullscreenActivity";
    /**
     * Created only by initStatusBar on API 19 or 20 and null otherwise; when null, the setters
     * below fall back to the window status bar API.
     */
    protected SystemBarTintManager tintManager;

    /**
     * Manual destroyed flag, set in onDestroy, which isDistry returns when isDestroyed() is
     * unavailable or throws.
     */
    protected boolean isDestroy = false;

    private boolean isStatusBarOverlay = true;

    /**
     * -1 means no custom color, so initStatusBar falls back to the primary color resource. Opaque
     * white has the int value -1, so passing it is handled the same as passing no color.
     */
    private int statusColor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overlay is turned off here. A subclass that wants tinting has to call
        // setStatusBarOverlay(true) after super.onCreate and before onPostCreate runs.
        setStatusBarOverlay(false);
        // Swipe-back starts disabled for every subclass; a subclass can turn it back on after
        // super.onCreate.
        setSwipeBackEnable(false);

        isDestroy = false;
    }

    protected void fullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    protected void noFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * Only stores the color; it takes effect when initStatusBar runs, so it has to be called
     * before onPostCreate.
     */
    protected void setStatusColor(int color) {
        statusColor = color;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is shared by all activities. Only the first resume after the app went inactive
        // counts an active use and sends the foreground broadcast; later resumes skip this.
        if (!GirlsApplication.isActive) {

            GirlsApplication.isActive = true;

            UserManager.getInstance().statisticsActiveIndex();

            Log.v(TAG, "FullscreenActivity Helpr App 进入前台");

            Intent intent = new Intent(Constants.ApplicationWillEnterForegroundNoti);

            sendBroadcast(intent);

        }

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {

        FlurryAgent.onEndSession(this);

        // Runs before super.onStop. If another process entry for this package is still foreground,
        // the flag stays set and no broadcast is sent.
        if (!isAppOnForeground()) {
            GirlsApplication.isActive = false;
            Log.v(TAG, "FullscreenActivity App 进入后台");

            Intent intent = new Intent(Constants.ApplicationDidEnterBackgroundNoti);
            sendBroadcast(intent);

        }

        super.onStop();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isStatusBarOverlay) {
            initStatusBar();
        }
    }

    protected void initStatusBar() {
        // SystemBarTintManager is used only on API 19 and 20; on any other level tintManager stays
        // null.
        if (Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 20) {
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(false);
            if (statusColor != -1) {
                tintManager.setStatusBarTintColor(statusColor);
            }else {
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.primary_color));
            }
        }
    }

    @SuppressLint("NewApi")
    public void setStatuBarDrawable(Drawable drawable) {
        // With a tint manager, the drawable itself is applied. Without one, on API 21 and above,
        // the drawable is ignored and the fixed color rgb(255, 112, 170) is set instead. Below API
        // 19 nothing changes.
        if (Build.VERSION.SDK_INT >= 19) {
            if (null != tintManager) {
                tintManager.setStatusBarTintDrawabel(drawable);
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.rgb(255, 112, 170));
                }

            }
        }
    }

    @SuppressLint("NewApi")
    public void setStatuBarColor(int color) {

        // Uses the same routing as setStatuBarDrawable: the tint manager when present, otherwise
        // the window status bar color on API 21 and above, and nothing below API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            if (null != tintManager) {
                tintManager.setStatusBarTintColor(color);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(color);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Constants.FLURRY_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    @SuppressLint("NewApi")
    public boolean isDistry() {
        // isDestroyed() exists from API 17. If it throws, or on older levels, the manual flag is
        // returned instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean destroyed = false;
            try {
                destroyed = isDestroyed();
            } catch (Exception e) {
                destroyed = isDestroy;
            }

            return destroyed;
        } else {
            return isDestroy;
        }


    }

    /**
     * Scans running app processes for one whose name equals this package and whose importance is
     * IMPORTANCE_FOREGROUND. A null list counts as not in the foreground.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read only in onPostCreate, so changing it after that point has no effect on the status bar.
     */
    public void setStatusBarOverlay(boolean stateBarOverlay) {
        this.isStatusBarOverlay = stateBarOverlay;
    }
}
