/*
 * Overlay that shows comments one at a time at random heights, each as an avatar and text on a
 * rounded dark background. Comments are copied from messages into pendingItems, and dispatchNext
 * removes the head, adds its view and posts message 1 to a Handler built on DanMuHandler after 700
 * to 999 ms. Once the queue is empty, looper decides between refilling from messages and setting
 * running to false. Detaching cancels the pending message and clears child animations.
 */
package com.brinedor.girls.view.danmu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.AvatarLoader;
import com.brinedor.girls.drawable.RoundedBackgroundDrawable;
import com.brinedor.girls.model.DanMuComment;

import java.util.ArrayList;
import java.util.List;

public class DanMuView extends RelativeLayout {
    private Context context;
    private List<DanMuComment> messages;
    /**
     * Package-private; 0 until the first onSizeChanged.
     */
    int width;
    private int height;

    private boolean looper = false;

    /**
     * Set to false when a non-looping queue runs out and on detach.
     */
    boolean running = false;
    /**
     * Comments waiting to be shown, consumed from the head; getConsumtionQueue and dispatchNext
     * both lock on this list.
     */
    private List<DanMuData> pendingItems;

    private Handler handler = new Handler(new DanMuHandler(this));


    public DanMuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Must run before any dispatch, because synchronizing on a null pendingItems would throw a
        // NullPointerException.
        initQueue();

    }

    public DanMuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanMuView(Context context) {
        this(context, null);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }


    private void initQueue() {
        pendingItems = new ArrayList<DanMuData>();
    }


    @SuppressLint("NewApi")
    private void addDanmuItem(DanMuData comment) {
        DanMuItemView view = new DanMuItemView(context);
        view.setInfo(comment);

        // random vertical position inside the view
        int height = (int) (Math.random() * (this.height - 60));
        // In a view 500 px tall the top margin falls between 0 and 439 px, so the item's top edge
        // stays at least 60 px above the bottom.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, height, 0, 0);
        view.setLayoutParams(params);
        // The layout listener is registered before addView so it is in place for the item's first
        // layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new DanMuLayoutListener(this, view));
        addView(view);
    }

    /**
     * Holds one comment's text and avatar value; userHead stays null when the comment has no user.
     */
    private class DanMuData {
        String content;
        String userHead;

        public DanMuData(DanMuComment comment) {
            content = comment.content;
            if (comment.user != null) {
                this.userHead = comment.user.userHead;
            }
        }
    }

    /**
     * Rebuilds the queue from messages, clearing it first so a refill never duplicates entries and
     * skipping null content; when messages is null the queue is left untouched.
     */
    private void getConsumtionQueue(){
        synchronized (pendingItems) {
            if (messages != null) {
                pendingItems.clear();
                for (DanMuComment comment : messages) {
                    if (comment.content != null) {
                        pendingItems.add(new DanMuData(comment));
                    }
                }
            }
        }
    }

    /**
     * Stops any running animation on each child; called on detach.
     */
    private void clearAnimations() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).clearAnimation();
        }
    }


    /**
     * Row view inflated from view_danmuitem, holding an avatar image and the comment text.
     */
    public class DanMuItemView extends RelativeLayout {
        private SimpleDraweeView avatar;
        private TextView commentText;


        private Context context;

        public DanMuItemView(Context context, AttributeSet attrs, int defStyle) {

            super(context, attrs, defStyle);
            this.context = context;

            initView();
        }

        public DanMuItemView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public DanMuItemView(Context context) {
            this(context, null);
        }


        private void initView() {
            inflate(context, R.layout.view_danmuitem, this);

            avatar = (SimpleDraweeView)findViewById(R.id.img_avator);
            commentText = (TextView) findViewById(R.id.tv_comment);
        }

        /**
         * Black background at alpha 154 of 255, about 60% opaque, with the given corner radius and
         * inset; the avatar is then loaded from userHead.
         */
        public void setInfo(DanMuData comment) {
            commentText.setText(comment.content);

            RoundedBackgroundDrawable drawable = new RoundedBackgroundDrawable();
            drawable.setFillColor(Color.argb(154, 0, 0, 0));
            drawable.setCornerRadius(8.0F);
            drawable.setInset(20.0F);
            commentText.setBackgroundDrawable(drawable);

            AvatarLoader.loadAvatar(context,avatar,comment.userHead);

        }
    }


    public void setLooper(boolean looper) {
        this.looper = looper;
    }

    final void dispatchNext() {
        // When the view is not VISIBLE it returns without adding views, posting a message or
        // changing running.
        if (getVisibility() != VISIBLE) {
            return;
        }

        synchronized (pendingItems) {
            if (pendingItems != null && !pendingItems.isEmpty()) {

                // Taking the head keeps comments in the order of messages.
                DanMuData data = pendingItems.remove(0);
                addDanmuItem(data);

                // 700 ms plus 0 to 299 ms of jitter, since Math.random() is below 1 and the cast
                // truncates.
                int paddingTime = (int) (700 + Math.random() * 300);
                handler.sendEmptyMessageDelayed(1, paddingTime);
            } else if (looper) {
                // With looper set but messages null or empty, nothing is posted and running keeps
                // its value.
                if (messages != null && !messages.isEmpty()) {
                    getConsumtionQueue();
                    dispatchNext();
                }
            } else {
                // A non-looping queue ends here: it is empty and no further message is posted.
                running = false;
            }
        }
    }



    @Override
    protected void onDetachedFromWindow() {
        running = false;
        // Removing message 1 keeps a queued dispatch from being delivered after the view leaves
        // the window.
        handler.removeMessages(1);
        clearAnimations();
        super.onDetachedFromWindow();
    }
}
