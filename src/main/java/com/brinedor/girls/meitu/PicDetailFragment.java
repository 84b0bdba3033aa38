/*
 * Shows one picture with its description and animates the image between a rectangle on screen and
 * its laid-out full-size position. getInstance packs the model and an animation flag into the
 * arguments, which onCreate reads back along with screen sizes. onViewCreated binds the image and
 * text. onActivityCreated then either plays the open animation or attaches a click that closes the
 * activity. The host passes the source rectangle through onUpdateAnimLocation and later calls
 * onAnimationClose to shrink the image back into that rectangle. The open animation only runs if
 * the rectangle arrives before onActivityCreated.
 */
package com.brinedor.girls.meitu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.model.PicsManager.PicFeedModel;

public class PicDetailFragment extends Fragment implements PicDetailActivity.AnimationInterface {
    private static final String ARGS_KEY_MODEL = "pic_feed_model";
    private static final String ARGS_KEY_HAS_ANIMATION = "isOpenAnimation";
    /**
     * 显示的Model
     */
    private PicFeedModel model;

    private SimpleDraweeView imgHolder;
    private TextView tvContent;
    private int screenWidth;
    private int containerMiniHeight;

    private float tranX;
    private float tranY;

    private float scrollValue;

    private Rect rect;
    private View rootView;

    AnimatorSet openAnimator;
    AnimatorSet closeAnimator;

    private boolean hasAnimation = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PicDetailFragment() {
    }

    /**
     * The flag is boxed by putSerializable and read back in onCreate with getBoolean.
     */
    public static PicDetailFragment getInstance(PicFeedModel model, boolean isTheFirst) {
        PicDetailFragment instance = new PicDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_KEY_MODEL, model);
        bundle.putSerializable(ARGS_KEY_HAS_ANIMATION, isTheFirst);

        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen width feeds the scale ratio, and screen height feeds the container's minimum
        // height.
        initParams();

        Bundle bundle = getArguments();
        model = (PicFeedModel) bundle.get(ARGS_KEY_MODEL);
        hasAnimation = bundle.getBoolean(ARGS_KEY_HAS_ANIMATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pic_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        imgHolder = (SimpleDraweeView) view.findViewById(R.id.img_holder);
        // Sizes the view from the thumbnail dimensions, so its height is set before the detail
        // image loads.
        imgHolder.setAspectRatio(model.thumbWidth / model.thumbHeight);
        // A top-left pivot keeps the view's corner fixed while scaling, so translating that corner
        // onto rect.left/top lines the scaled image up with the rectangle.
        imgHolder.setPivotX(0);
        imgHolder.setPivotY(0);
        ImageUtils.displayImageForFrosco(getContext(), imgHolder, model.detailImgUrl, model.thumbUrl);

        tvContent = (TextView) view.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(model.desc)) {
            tvContent.setText(Html.fromHtml(model.desc));
        }

        // Keeps the content at least the screen height minus 46dp tall.
        view.findViewById(R.id.view_container).setMinimumHeight(containerMiniHeight);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The open animation needs both the flag and a rectangle from onUpdateAnimLocation;
        // without them, a tap on the image closes at once.
        if (hasAnimation && this.rect != null) {
            openAnimation();
        } else {
            imgHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
        }
    }

    private void closeActivity() {
        PicDetailActivity act = (PicDetailActivity) getActivity();
        act.closeActivity();
    }

    private void setupOpenAnimtion() {
        int radius = DisplayUtil.dip2px(getContext(), 3);
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(radius, radius, 0, 0);
        // Ratio of screen width to rectangle width, e.g. 1080 / 360 = 3, so the start scale is
        // 1/3; an image that spans the screen width then shrinks to the 360px rectangle.
        scrollValue = (float) screenWidth / (float) rect.width();
        // Offsets that move the pivot corner from its laid-out position onto the rectangle's
        // top-left.
        tranX = rect.left - imgHolder.getX();
        tranY = rect.top - imgHolder.getY();

        //side
        imgHolder.getHierarchy().setRoundingParams(roundingParams);

        // setup initiate position
        imgHolder.setTranslationX(tranX);
        imgHolder.setTranslationY(tranY);
        imgHolder.setScaleX(1 / scrollValue);
        imgHolder.setScaleY(1 / scrollValue);
    }

    private void initParams() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        containerMiniHeight = getResources().getDisplayMetrics().heightPixels - DisplayUtil.dip2px(getContext(), 46);
    }


    /**
     * 打开Pic明细动画
     */
    private void openAnimation() {
        setupOpenAnimtion();

        // 图片扩大动画
        tvContent.setVisibility(View.GONE);
        // Animates translation back to 0 and scale back to 1, i.e. to the laid-out position.
        ObjectAnimator animatorTX = ObjectAnimator.ofFloat(imgHolder, "translationX", 0);
        ObjectAnimator animatorTY = ObjectAnimator.ofFloat(imgHolder, "translationY", 0);
        ObjectAnimator animatorScaleW = ObjectAnimator.ofFloat(imgHolder, "ScaleX", 1);
        ObjectAnimator animatorScaleH = ObjectAnimator.ofFloat(imgHolder, "ScaleY", 1);

        openAnimator = new AnimatorSet();
        openAnimator.playTogether(animatorTX, animatorTY, animatorScaleW, animatorScaleH);
        openAnimator.setDuration(300);
        openAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback can fire after the fragment has left its activity, and then the
                // views must not be touched.
                if (PicDetailFragment.this.getActivity() == null || PicDetailFragment.this.isDetached()) {
                    return;
                }
                animation.removeListener(this);
                tvContent.setVisibility(View.VISIBLE);
                // Corners become square once the image is full size; the rounded top corners are
                // only kept while it is small.
                RoundingParams roundingParams = RoundingParams.fromCornersRadii(0, 0, 0, 0);
                ((GenericDraweeHierarchy) (imgHolder.getHierarchy())).setRoundingParams(roundingParams);

                imgHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PicDetailActivity act = (PicDetailActivity) getActivity();
                        act.closeActivity();
                    }
                });
            }
        });
        openAnimator.start();
    }

    private void closeAnimation() {
        // Without a rectangle there is no target to shrink into, so the page is simply hidden.
        if (rect == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        // Recomputed here because the image's laid-out position may differ from when the open
        // animation was set up.
        scrollValue = (float) screenWidth / (float) rect.width();
        tranX = rect.left - imgHolder.getX();
        tranY = rect.top - imgHolder.getY();
        // Clearing the click stops a tap during the close from calling closeActivity.
        imgHolder.setOnClickListener(null);
        tvContent.setVisibility(View.GONE);
        // A second close request while one is running is ignored; the listener and text have
        // already been cleared above.
        if (closeAnimator != null && closeAnimator.isRunning()) {
            return;
        }
        final ScrollView scroollView = (ScrollView) rootView.findViewById(R.id.scroller);
        float scroolY = scroollView.getScrollY();

        // Clamps the scroll offset to 0 through (image height − scroller height). For example, an
        // image 2000 tall in a 1600 scroller with scrollY 900 gives 400; if the image is shorter
        // than the scroller, the offset is 0.
        int temp = imgHolder.getHeight() - scroollView.getHeight();
        if (!(scroolY <= temp)) {
            scroolY = (temp >= 0) ? temp : 0;
        }

        int exTran = (int) scroolY;


        // 图片缩小动画
        ObjectAnimator animatorTX = ObjectAnimator.ofFloat(imgHolder, "translationX", tranX);
        // The image sits scrollY higher on screen than getY says, so adding the offset makes it
        // land on rect.top.
        ObjectAnimator animatorTY = ObjectAnimator.ofFloat(imgHolder, "translationY", tranY + exTran);
        ObjectAnimator animatorScaleW = ObjectAnimator.ofFloat(imgHolder, "ScaleX", 1 / scrollValue);
        ObjectAnimator animatorScaleH = ObjectAnimator.ofFloat(imgHolder, "ScaleY", 1 / scrollValue);


        closeAnimator = new AnimatorSet();
        closeAnimator.playTogether(animatorTX, animatorTY, animatorScaleW, animatorScaleH);
        closeAnimator.setDuration(300);

        // side
        int radius = DisplayUtil.dip2px(getContext(), 3);
        // Restores the rounded top corners used while the image is small.
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(radius, radius, 0, 0);
        imgHolder.getHierarchy().setRoundingParams(roundingParams);

        closeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                float curY = scroollView.getScrollY();

                animation.removeListener(this);
            }
        });
        closeAnimator.start();
    }

    @Override
    public void onUpdateAnimLocation(Rect rect) {
        // Stored for onActivityCreated and closeAnimation, which both read it.
        this.rect = rect;
    }

    @Override
    public void onAnimationClose() {
        closeAnimation();
    }
}
