package com.brinedor.girls.view.swipeactivity;

/**
 * You must implement this interface to use SwipeBackActivity.
 */
public interface SwipeBackActivityBase {

    /**
     * @return 返回layout中的SwipeBackLayout对象
     */
    SwipeBackLayout getSwipeBackLayout();

    /**
     * 滑动并结束当前Activity
     */
    void scrollToFinishActivity();

    /**
     * Lets the activity turn swipe-to-finish on or off.
     */
    void setSwipeBackEnable(boolean enable);

}
