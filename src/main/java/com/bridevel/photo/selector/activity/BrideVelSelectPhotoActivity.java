/*
 * Copies one album's photo list, looked up in SelectorPhotoManager by the index the album screen
 * passed, and sorts the copy with the date comparator. The grid shows it, and each cell reads its
 * photo's isSelected flag. A tap changes the manager's selection and the photo's flag together,
 * then redraws the grid and the submit label, which shows the manager's count against
 * MAX_PHOTO_SELETOR. Back sets no result, cancel sets RESULT_FIRST_USER and submit sets RESULT_OK.
 * In every case the selection stays in the manager for the album screen to read.
 */
package com.bridevel.photo.selector.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.album.R;
import com.bridevel.photo.selector.bean.BrideVelAlbum;
import com.bridevel.photo.selector.bean.BrideVelPhoto;
import com.bridevel.photo.selector.util.BrideVelPhotoSortHelper;
import com.bridevel.photo.selector.util.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Photo picker, second screen: the photos of one album, newest first. Tapping a photo adds it to
 * or removes it from SelectorPhotoManager's selection. Opened by BrideVelSelectAlbumActivity,
 * which it answers with RESULT_OK (submit) or RESULT_FIRST_USER (cancel the whole pick).
 */
public class BrideVelSelectPhotoActivity extends Activity {
    public static final String INTENT_KEY_ALBUM_POSITION = "BrideVelAlbumPosition";

    private List<BrideVelPhoto> mPhotos;
    private TextView mBtnSubmit;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bridevel_activity_select_photo);

        // With the extra missing, index 0 opens the first album in the manager's order.
        BrideVelAlbum album = SelectorPhotoManager.getInstance().getAlbumByPosition(getIntent().getIntExtra(INTENT_KEY_ALBUM_POSITION, 0));
        // Sorting a copy leaves the album's own list order alone. The BrideVelPhoto objects are
        // shared, so isSelected changes made here also show through the album.
        mPhotos = new ArrayList<>(album.mPhotoList);
        BrideVelPhotoSortHelper sortHelper = new BrideVelPhotoSortHelper();
        // getComparator follows the method set here, dateOrder.
        sortHelper.setSortMethog(BrideVelPhotoSortHelper.PhotoSortMethod.dateOrder);
        Collections.sort(mPhotos, sortHelper.getComparator());

        ((TextView) findViewById(R.id.bridevel_txt_title_select_photo)).setText(album.mName);
        findViewById(R.id.ccwnat_img_back_select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without a result returns RESULT_CANCELED, so the album screen stays
                // open. Selection changes already made remain in the manager.
                finish();
            }
        });
        findViewById(R.id.bridevel_txt_cancel_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
        mBtnSubmit = (TextView) findViewById(R.id.bridevel_btn_submit_select);
        findViewById(R.id.bridevel_lyt_submit_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        // Set before any tap, so the label already counts paths carried in from earlier picks.
        updateSubmit();

        GridView gridView = (GridView) findViewById(R.id.bridevel_grv_content_select);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public Object getItem(int position) {
                return mPhotos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.bridevel_item_select_photo, parent, false);
                }
                BrideVelPhoto photo = mPhotos.get(position);
                // Each bind sets both the photo and the check mark, so a recycled cell never keeps
                // the previous photo's state.
                ImageUtils.displayImageView((ImageView) convertView.findViewById(R.id.bridevel_img_photo_select), "file://" + photo.photoPath);
                ((ImageView) convertView.findViewById(R.id.bridevel_img_is_selected_select)).setImageResource(
                        photo.isSelected ? R.drawable.bridevel_item_select_selected : R.drawable.bridevel_item_select_default);
                return convertView;
            }
        };
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BrideVelPhoto photo = mPhotos.get(position);
                SelectorPhotoManager manager = SelectorPhotoManager.getInstance();
                // Deselecting removes the path from the manager and clears the flag, with no limit
                // check.
                if (photo.isSelected) {
                    manager.remove(photo.photoPath);
                    photo.isSelected = false;
                } else if (manager.add(photo.photoPath)) {
                    photo.isSelected = true;
                } else {
                    Toast.makeText(BrideVelSelectPhotoActivity.this,
                            "最多选择" + SelectorPhotoManager.MAX_PHOTO_SELETOR + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Redraws the check marks and refreshes the count after a change.
                mAdapter.notifyDataSetChanged();
                updateSubmit();
            }
        });
    }

    private void updateSubmit() {
        // With 3 selected and a limit of 9, the label reads "完成(3/9)".
        mBtnSubmit.setText("完成(" + SelectorPhotoManager.getInstance().getData().size() + "/" + SelectorPhotoManager.MAX_PHOTO_SELETOR + ")");
    }
}
