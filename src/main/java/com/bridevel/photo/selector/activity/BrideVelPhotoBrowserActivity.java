/*
 * Copies the passed path list and shows it in a ViewPager, one full-size ImageView per path, with
 * a "current/total" label kept in step with the pager. The working list is the one piece of state
 * shared by the adapter, the delete button and the result. Deleting removes the current entry,
 * rebuilds every page and refreshes the label. Confirming hands that same list back to the caller.
 * Tapping any page shows or hides the button bar.
 */
package com.bridevel.photo.selector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevel.album.R;
import com.bridevel.photo.selector.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the chosen photos ("BrideVelPhotoList", starting at "BrideVelPhotoPosition") and
 * lets the user drop some. Confirming, or deleting the last photo, returns RESULT_OK with
 * "result", the remaining paths; exit returns without a result.
 */
public class BrideVelPhotoBrowserActivity extends Activity implements View.OnClickListener {

    private ArrayList<String> mPhotoList;
    private ViewPager mViewPager;
    private TextView mPhotoCount;
    private View mBar;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bridevel_activity_photo);

        List<String> list = (List<String>) getIntent().getSerializableExtra("BrideVelPhotoList");
        // Copying means later removals never change the caller's list. A missing extra gives an
        // empty pager.
        mPhotoList = list == null ? new ArrayList<String>() : new ArrayList<String>(list);

        mPhotoCount = (TextView) findViewById(R.id.photo_count);
        mBar = findViewById(R.id.photo_relativeLayout);
        findViewById(R.id.photo_bt_exit).setOnClickListener(this);
        findViewById(R.id.photo_bt_del).setOnClickListener(this);
        findViewById(R.id.photo_bt_enter).setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPhotoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageUtils.displayImageView(imageView, "file://" + mPhotoList.get(position));
                // Tapping the photo shows or hides the button bar.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBar.setVisibility(mBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                });
                // The page fills the container. The same view is returned as the page key, which
                // isViewFromObject compares by identity.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            /**
             * Every page is rebuilt after a delete, since pages shift.
             */
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateCount();
            }
        });
        // Opens on the requested page without animation. ViewPager clamps a position past the end
        // to the last page.
        mViewPager.setCurrentItem(getIntent().getIntExtra("BrideVelPhotoPosition", 0), false);
        // Fills the label for the starting page: position 2 of 5 photos reads "3/5".
        updateCount();
    }

    private void updateCount() {
        // Shows a one-based page number over the total, so current item 0 of 4 reads "1/4".
        mPhotoCount.setText((mViewPager.getCurrentItem() + 1) + "/" + mPhotoList.size());
    }

    private void returnResult() {
        Intent data = new Intent();
        // The extra is the working list with every deletion applied, in the original order.
        data.putStringArrayListExtra("result", mPhotoList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_bt_exit) {
            // No result is set, so the caller gets RESULT_CANCELED and no data.
            finish();
        } else if (id == R.id.photo_bt_del) {
            // notifyDataSetChanged rebuilds all pages because getItemPosition answers
            // POSITION_NONE. The pager keeps its index inside the shorter list: deleting index 2
            // of 3 moves to index 1, and the label reads "2/2".
            mPhotoList.remove(mViewPager.getCurrentItem());
            mViewPager.getAdapter().notifyDataSetChanged();
            // Deleting the final photo ends the browser with an empty "result" list rather than
            // leaving an empty pager.
            if (mPhotoList.isEmpty()) {
                returnResult();
            } else {
                updateCount();
            }
        } else if (id == R.id.photo_bt_enter) {
            returnResult();
        }
    }
}
