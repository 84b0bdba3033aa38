/*
 * Overlay that shows comments in batches of up to three stacked rows, each an inflated item with
 * an avatar and the text on a rounded dark background. Comments are copied from messages into
 * pendingItems, and dispatchNext removes a batch, adds its views and posts message 1 to a Handler
 * built on DanMuQueueHandler after about three seconds. With looper set, an emptied queue is
 * refilled from messages. Detaching cancels the pending message and clears child animations.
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
import com.brinedor.girls.Utils.DensityUtils;
import com.brinedor.girls.drawable.RoundedBackgroundDrawable;
import com.brinedor.girls.model.DanMuComment;

import java.util.ArrayList;
import java.util.List;

public class DanMuQeueuView extends RelativeLayout {
    private Context context;
    private List<DanMuComment> messages;
    /**
     * Package-private; 0 until the first onSizeChanged.
     */
    int width;
    private int height;

    /**
     * When true, dispatchNext refills pendingItems from messages once the queue is empty.
     */
    private boolean looper = false;

    /**
     * Package-private; cleared on detach from the window.
     */
    boolean running = false;
    /**
     * Comments waiting to be shown, consumed from the head; getConsumtionQueue and dispatchNext
     * both lock on this list.
     */
    private List<DanMuData> pendingItems;

    /**
     * Receives the delayed message 1 posted after each batch; that message is removed on detach.
     */
    private Handler handler = new Handler(new DanMuQueueHandler(this));


    public DanMuQeueuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Must run before any dispatch, because synchronizing on a null pendingItems would throw a
        // NullPointerException.
        initQueue();

    }

    public DanMuQeueuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanMuQeueuView(Context context) {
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
    private void addDanmuItem(DanMuData comment,int index) {
        DanMuItemView view = new DanMuItemView(context);
        view.setInfo(comment);

        Math.random();
        // 36 dp in pixels is the row height, so indexes 0, 1 and 2 get top margins of 0, 36 and 72
        // dp, for example 0, 72 and 144 px at density 2.
        int padding = DensityUtils.dpToPx(getContext(), 36.0F);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // each item of a batch goes on its own row
        params.setMargins(0, padding * index, 0, 0);
        view.setLayoutParams(params);
        // The layout listener is registered before addView so it is in place for the item's first
        // layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new DanMuItemLayoutListener(this, view));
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
     * skipping comments with null content; when messages is null the queue is left untouched.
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
         * Each item gets a fresh background: black at alpha 154 of 255, about 60% opaque, with the
         * given corner radius and inset; the avatar is then loaded from userHead.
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

    /**
     * When the view is not VISIBLE it returns without adding views or posting a new message.
     */
    final void dispatchNext() {
        if (getVisibility() != VISIBLE) {
            return;
        }

        synchronized (pendingItems) {
            if (pendingItems != null && !pendingItems.isEmpty()) {


                // show up to three items at once
                List<DanMuData> listItems =new ArrayList<>();
                // The head is removed before each further size check, so a queue of 5 yields
                // batches of 3 and then 2.
                listItems.add(pendingItems.remove(0));
                if(!pendingItems.isEmpty()){
                    listItems.add(pendingItems.remove(0));
                }
                if(!pendingItems.isEmpty()){
                    listItems.add(pendingItems.remove(0));
                }
                for(int i=0;i<listItems.size();i++){
                    DanMuData data = listItems.get(i);
                    addDanmuItem(data,i);
                }

                // 3000 ms plus 0 to 299 ms of jitter, since Math.random() is below 1 and the cast
                // truncates.
                int paddingTime = (int) (3000 + Math.random() * 300);
                handler.sendEmptyMessageDelayed(1, paddingTime);
            } else if (looper && messages != null && !messages.isEmpty()) {
                // The nested synchronized on pendingItems in the recursive call succeeds because
                // Java monitors are reentrant.
                getConsumtionQueue();
                dispatchNext();
            }
        }
    }



    @Override
    protected void onDetachedFromWindow() {
        // Removing message 1 keeps a queued dispatch from being delivered after the view leaves
        // the window.
        running = false;
        handler.removeMessages(1);
        clearAnimations();
        super.onDetachedFromWindow();
    }
}
