/*
 * A horizontal strip that shows up to ten device photos from camera folders and lets the user pick
 * at most one of them. Construction inflates the layout, attaches the adapter and starts a
 * MediaStore cursor loader on the host activity's loader manager; onLoadFinished then refills the
 * adapter from that cursor. A tap on a thumbnail toggles the single selection kept in the adapter
 * and reports the path, or null on deselection, to the listener. The album button launches a
 * separate one-photo picker, and detaching from the window destroys the loader so late results are
 * ignored.
 */
package com.brinedor.girls.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.photo.selector.activity.BrideVelSelectAlbumActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectImageView extends RelativeLayout implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int LOADER_ID = 1;
    /**
     * Caps the adapter size: the loop in onLoadFinished stops reading rows once ten images have
     * been added.
     */
    private static final int MAX_PIC_COUNTER = 10;
    private RecyclerView recyclerView;
    private TextView btnAblum;

    private ImageAdapter adapter;
    private FragmentActivity activity;
    /**
     * Set in onDetachedFromWindow so that a cursor delivered after detach does not repopulate the
     * list.
     */
    private boolean isDetachWindow = false;

    public SelectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SelectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectImageView(Context context) {
        this(context, null);
    }


    private void init(Context context) {
        // The context must be a FragmentActivity, or this cast throws; the loader manager and
        // startActivityForResult both depend on it.
        activity = (FragmentActivity) context;
        inflate(context, R.layout.view_select_image, this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 2dp gap to the right of every item, the last one included.
                outRect.set(0, 0, DisplayUtil.dip2px(getContext(), 2f), 0);
            }
        });
        adapter = new ImageAdapter();
        recyclerView.setAdapter(adapter);
        btnAblum = (TextView) findViewById(R.id.btn_ablum);


        // Loader ids are scoped to the whole activity, so initLoader reuses any existing loader
        // with id 1 rather than creating a second one. init is the only place that starts the
        // loader.
        activity.getSupportLoaderManager().initLoader(LOADER_ID, null, this);

        btnAblum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is limited to one photo with an empty preselection, and it is started
                // on the host activity with request code 1, so the result arrives in that
                // activity's onActivityResult, not in this view.
                Intent intent = new Intent(getContext(), BrideVelSelectAlbumActivity.class);
                intent.putExtra("INTENT_KEY_MAX_PHOTO_NUM", 1);
                intent.putExtra("INTENT_KEY_SELECTED_PHOTO_LIST", new ArrayList<String>());
                ((Activity) getContext()).startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Clears only the highlight; the listener is not told that the selection was dropped.
     */
    public void clearSelectImage() {
        if (adapter != null) {
            adapter.clearSelectImage();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isDetachWindow = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetachWindow = true;
        // Because the loader is started only in init, re-attaching this view does not begin a new
        // load.
        activity.getSupportLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query returns JPEG, PNG and GIF images from external storage with only the _ID and
        // DATA columns, highest _ID first.
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String PROJECTION[] = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA
        };
        // The three placeholders bind, in order, to the three MIME types in SELECTION_ARGS.
        final String SELECTION = MediaStore.Images.Media.MIME_TYPE + "=? OR "
                + MediaStore.Images.Media.MIME_TYPE + "=? OR "
                + MediaStore.Images.Media.MIME_TYPE + "=?";
        final String SELECTION_ARGS[] = {"image/jpeg", "image/png", "image/gif"};
        final String SORT_BY = MediaStore.Images.Media._ID + " DESC";
        CursorLoader cursorLoader = new CursorLoader(getContext(), contentUri, PROJECTION, SELECTION, SELECTION_ARGS, SORT_BY);
        return cursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (adapter == null || isDetachWindow) return;

        adapter.clearAll();
        // Rewinds the cursor because a loader can deliver the same cursor again after it has
        // already been iterated.
        data.moveToPosition(-1);
        String sdcardRoot = Environment.getExternalStorageDirectory().toString();
        // Only images from the camera folders are offered
        while (data.moveToNext() && adapter.getItemCount() < MAX_PIC_COUNTER) {
            int imagePathColumn = data.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String imagePath = data.getString(imagePathColumn);

            // Files outside these three prefixes are skipped and do not count toward the limit of
            // ten. For example, if there are 15 rows and the first 12 are under DCIM/Camera, the
            // first 10 of those are kept and the loop ends. The 100MEDIA and 100Andro prefixes
            // have no trailing slash, so they match any folder whose name starts that way.
            if (imagePath.startsWith(sdcardRoot + "/DCIM/100MEDIA")) {
                LocalImageModel model = new LocalImageModel(imagePath);
                adapter.add(model);
            } else if (imagePath.startsWith(sdcardRoot + "/DCIM/Camera/")) {
                LocalImageModel model = new LocalImageModel(imagePath);
                adapter.add(model);
            } else if (imagePath.startsWith(sdcardRoot + "/DCIM/100Andro")) {
                LocalImageModel model = new LocalImageModel(imagePath);
                adapter.add(model);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Empties the list and resets the selection.
        adapter.clearAll();
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

        private static final int NO_SELECT_POSITIOON = -1;
        private List<LocalImageModel> datas = new ArrayList<>();
        /**
         * Holds NO_SELECT_POSITIOON when nothing is chosen; otherwise it is an index into datas.
         */
        private int selectPosition = NO_SELECT_POSITIOON;

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        public void clearAll() {
            if (datas != null) {
                datas.clear();
                // The selection is reset because the old index no longer points at the same image.
                selectPosition = NO_SELECT_POSITIOON;
                notifyDataSetChanged();
            }
        }

        public void add(LocalImageModel model) {
            datas.add(model);
            // Rows are only ever appended, so positions already bound stay valid.
            notifyItemInserted(datas.size() - 1);
        }

        public void clearSelectImage() {
            selectPosition = NO_SELECT_POSITIOON;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            final LocalImageModel model = datas.get(position);
            ImageUtils.displayImageForFrosco(getContext(), holder.img, "file://" + model.path);

            // There are three display states: the chosen item shows the selected icon; with no
            // selection, every item shows the unselected icon; once another item is chosen, this
            // item hides its icon and shows the mask.
            if (position == selectPosition) {
                holder.viewMask.setVisibility(GONE);
                holder.imgSelect.setVisibility(VISIBLE);
                holder.imgSelect.setImageResource(R.drawable.text_icon_image_select);
            } else if (selectPosition == NO_SELECT_POSITIOON) {
                holder.viewMask.setVisibility(GONE);
                holder.imgSelect.setVisibility(VISIBLE);
                holder.imgSelect.setImageResource(R.drawable.text_icon_image_unselect);
            } else {
                holder.imgSelect.setVisibility(GONE);
                holder.viewMask.setVisibility(VISIBLE);
            }

            // The listener captures the bound position. Each click ends with notifyDataSetChanged,
            // which rebinds every row so all icons and masks reflect the new selection.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item that is already selected clears the selection and reports
                    // null.
                    if (position == selectPosition) {
                        selectPosition = NO_SELECT_POSITIOON;
                        if (listener != null) listener.onSelectedImage(null);
                    } else {
                        selectPosition = position;
                        if (listener != null) listener.onSelectedImage(model.path);
                    }
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.listitem_select_image, parent, false));
        }

        private class Holder extends RecyclerView.ViewHolder {

            private SimpleDraweeView img;
            private View viewMask;
            private ImageView imgSelect;

            public Holder(View itemView) {
                super(itemView);
                img = (SimpleDraweeView) itemView.findViewById(R.id.img);
                viewMask = itemView.findViewById(R.id.view_mask);
                imgSelect = (ImageView) itemView.findViewById(R.id.img_select);
            }
        }
    }

    /**
     * Holds the absolute file path read from the DATA column.
     */
    private class LocalImageModel {
        public String path;

        public LocalImageModel(String path) {
            this.path = path;
        }
    }

    /**
     * May be null; it is checked before each callback.
     */
    public OnSelectedImageListener listener;

    public void setOnSelectedImageListener(OnSelectedImageListener listener) {
        this.listener = listener;
    }

    /**
     * Receives null when the current selection is cleared by a tap.
     */
    public interface OnSelectedImageListener {
        public void onSelectedImage(String path);

    }

}
