package com.brinedor.girls.view.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter with one TouchImageView page per photo; a tap on a page image is reported to the
 * AdapterOnClickListener.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public interface AdapterOnClickListener {
        void onPageImageViewClicked(TouchImageView imageView);
    }

    protected final Context mContext;
    protected final List<GRPhotoInfo> mItems;
    private AdapterOnClickListener imageOnClickListener;

    private final View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (imageOnClickListener != null) {
                imageOnClickListener.onPageImageViewClicked((TouchImageView) v);
            }
        }
    };

    public BasePagerAdapter(Context context, List<GRPhotoInfo> items) {
        mContext = context;
        mItems = items;
    }

    public void setImageOnClickListener(AdapterOnClickListener listener) {
        imageOnClickListener = listener;
    }

    /**
     * Creates a page image that reports taps to the click listener.
     */
    protected TouchImageView createImageView() {
        TouchImageView imageView = new TouchImageView(mContext);
        imageView.setOnClickListener(pageClickListener);
        return imageView;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
