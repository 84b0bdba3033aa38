/*
 * Adapts a list of photo paths to grid cells. While the list is below
 * SelectorPhotoManager.MAX_PHOTO_SELETOR, one extra cell is counted for the add tile. getCount
 * stores the cell count in mMaxPosition and getView uses it to find the add tile, so getView
 * depends on getCount having run first. The list is held by reference: callers change it, then
 * call notifyDataSetChanged.
 */
package com.bridevel.photo.selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bridevel.album.R;
import com.bridevel.photo.selector.activity.SelectorPhotoManager;
import com.bridevel.photo.selector.util.ImageUtils;

import java.util.List;

/**
 * Grid of the photos chosen for a post. While fewer than MAX_PHOTO_SELETOR photos are chosen, one
 * more cell is added at the end as the add tile.
 */
public class BrideVelPublishAdapter extends BaseAdapter {
    private List<String> mImageList;
    private LayoutInflater mInflater;
    private int mMaxPosition;

    public BrideVelPublishAdapter(Context context, List<String> imageList) {
        this.mInflater = LayoutInflater.from(context);
        this.mImageList = imageList;
    }

    /**
     * Also sets mMaxPosition, which getView and the callers read.
     */
    @Override
    public int getCount() {
        // With a limit of 9, 3 photos give 4 cells and 9 photos give 9, with no add tile.
        mMaxPosition = photoCount();
        if (mMaxPosition < SelectorPhotoManager.MAX_PHOTO_SELETOR) {
            mMaxPosition++;
        }
        return mMaxPosition;
    }

    public int photoCount() {
        return mImageList == null ? 0 : mImageList.size();
    }

    public int getMaxPosition() {
        return mMaxPosition;
    }

    @Override
    public Object getItem(int position) {
        // The add tile has no path, so it answers null.
        return position < photoCount() ? mImageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bridevel_item_publish, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        if (position == mMaxPosition - 1 && photoCount() < SelectorPhotoManager.MAX_PHOTO_SELETOR) {
            ImageUtils.displayImageView(img, "drawable://" + R.drawable.btn_add_photo);
        } else {
            ImageUtils.displayImageView(img, "file://" + mImageList.get(position));
        }
        return convertView;
    }
}
