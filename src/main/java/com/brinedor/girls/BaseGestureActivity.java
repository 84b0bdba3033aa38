/*
 * Base activity that turns on swipe-back and the status-bar overlay, then registers itself with
 * the shared ThemeManager in onCreate. It removes itself again in onDestroy, so the manager does
 * not keep finished activities. Theme change notifications reach update, which does nothing here,
 * and subclasses read the current theme through getCurrentTheme.
 */
package com.brinedor.girls;

import android.os.Bundle;

import com.brinedor.girls.common.FullscreenActivity;
import com.brinedor.girls.theme.AppTheme;
import com.brinedor.girls.theme.ThemeChangedObserver;
import com.brinedor.girls.theme.ThemeManager;

import java.util.Observable;

public class BaseGestureActivity extends FullscreenActivity implements ThemeChangedObserver {

    protected ThemeManager themeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(true);
        themeManager = ThemeManager.intance(getApplicationContext());

        themeManager.addObserver(this);
        setStatusBarOverlay(true);
    }

    public void setNeedBackGesture(boolean mNeedBackGesture) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void update(Observable observable, Object o) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        themeManager.deleteObserver(this);
    }

    public AppTheme getCurrentTheme() {
        return themeManager.getCurrentTheme();
    }
}
