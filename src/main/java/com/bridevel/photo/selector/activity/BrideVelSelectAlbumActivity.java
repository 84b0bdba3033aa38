/*
 * Loads the shared SelectorPhotoManager with the limit and the paths already chosen. It then reads
 * the albums through BrideVelAlbumHelper, sorts them and registers the sorted list with the
 * manager before listing them with a cover, name and count. Picking an album starts the grid
 * screen for a result and passes only the album's index. The grid looks that index up in the
 * manager, so the order handed to initAlbumList must match the order shown here. The final
 * selection is read from the manager, not from the grid's Intent.
 */
package com.bridevel.photo.selector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevel.album.R;
import com.bridevel.photo.selector.bean.BrideVelAlbum;
import com.bridevel.photo.selector.util.BrideVelAlbumHelper;
import com.bridevel.photo.selector.util.BrideVelAlbumSortHelper;
import com.bridevel.photo.selector.util.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Photo picker, first screen: the albums of MediaStore. An album opens its photo grid
 * (BrideVelSelectPhotoActivity); when the grid is submitted the picker returns RESULT_OK with
 * "result", an ArrayList of the selected absolute paths (already selected ones included).
 * Extras: INTENT_KEY_MAX_PHOTO_NUM (int) and INTENT_KEY_SELECTED_PHOTO_LIST (List of paths).
 */
public class BrideVelSelectAlbumActivity extends Activity {
    /**
     * Lets onActivityResult tell the grid's answer apart from any other result.
     */
    private static final int REQUEST_SELECT_PHOTO = 1;

    private List<BrideVelAlbum> mAlbums;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bridevel_activity_select_album);

        Intent intent = getIntent();
        // The callers compare their photo count with this limit, so it stays set after the picker.
        SelectorPhotoManager.MAX_PHOTO_SELETOR = intent.getIntExtra(SelectorPhotoManager.INTENT_KEY_MAX_PHOTO_NUM,
                SelectorPhotoManager.MAX_PHOTO_SELETOR);
        List<String> selected = (List<String>) intent.getSerializableExtra(SelectorPhotoManager.INTENT_KEY_SELECTED_PHOTO_LIST);
        SelectorPhotoManager manager = SelectorPhotoManager.getInstance();
        // The manager gets a fresh list, so adds and removes during the pick leave the caller's
        // list untouched. With no extra, the selection starts empty.
        manager.setPhotoList(selected == null ? new ArrayList<String>() : new ArrayList<String>(selected));

        BrideVelAlbumHelper helper = new BrideVelAlbumHelper();
        // The helper is set up with this activity and the manager before any album is read from
        // it.
        helper.init(this, manager);
        mAlbums = helper.getAlbum();
        // Sorting in place before initAlbumList hands the manager the same order the list view
        // shows. List positions are later sent to the grid as album indexes.
        Collections.sort(mAlbums, new BrideVelAlbumSortHelper().getComparator());
        manager.initAlbumList(mAlbums);

        findViewById(R.id.ccwnat_img_back_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.bridevel_lst_content_album);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mAlbums.size();
            }

            @Override
            public Object getItem(int position) {
                return mAlbums.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.bridevel_item_select_album, parent, false);
                }
                BrideVelAlbum album = mAlbums.get(position);
                ImageView thumbnail = (ImageView) convertView.findViewById(R.id.bridevel_img_thumbnail_album_item_bridevel);
                // The cover is the album's first photo in its stored order. An album without
                // photos sets no image.
                if (!album.mPhotoList.isEmpty()) {
                    ImageUtils.displayImageView(thumbnail, "file://" + album.mPhotoList.get(0).photoPath);
                }
                ((TextView) convertView.findViewById(R.id.bridevel_txt_name_album_item_bridevel)).setText(album.mName);
                ((TextView) convertView.findViewById(R.id.bridevel_txt_count_album_item_bridevel)).setText("(" + album.mCount + ")");
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent photoIntent = new Intent(BrideVelSelectAlbumActivity.this, BrideVelSelectPhotoActivity.class);
                // Only the row position travels. The grid resolves it with getAlbumByPosition on
                // the manager.
                photoIntent.putExtra(BrideVelSelectPhotoActivity.INTENT_KEY_ALBUM_POSITION, position);
                startActivityForResult(photoIntent, REQUEST_SELECT_PHOTO);
            }
        });
    }

    /**
     * The grid answers RESULT_OK when submitted and RESULT_FIRST_USER when the whole pick is
     * cancelled; plain back returns to the album list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SELECT_PHOTO) {
            return;
        }
        if (resultCode == RESULT_OK) {
            Intent result = new Intent();
            // The grid sends no data back. The selection is copied from the manager into a new
            // ArrayList, the type putStringArrayListExtra takes.
            result.putStringArrayListExtra("result", new ArrayList<String>(SelectorPhotoManager.getInstance().getData()));
            setResult(RESULT_OK, result);
            finish();
        } else if (resultCode == RESULT_FIRST_USER) {
            // No result is set, so this picker's caller receives RESULT_CANCELED.
            finish();
        }
    }
}
