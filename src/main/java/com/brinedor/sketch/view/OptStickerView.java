/*
 * Builds a title row, a scrolling row of category tabs and a five-column grid fed by
 * StickerAdapter. Built-in categories are added in the constructor and the first one is selected.
 * Online categories arrive after the first showWithAnim and are appended as tabs. Selecting a
 * category shows its cached stickers at once or starts a download, and the listener is handed on
 * to each grid cell.
 */
package com.brinedor.sketch.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.notepad.NotepadManager;
import com.brinedor.notepad.NotepadModelTea;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker library: a row of categories (the built-in ones, then those of the materials
 * server) over a grid of the chosen category's stickers. An online category's stickers are
 * fetched the first time it is chosen. A tap on a sticker hands it to the listener.
 */
public class OptStickerView extends OptPanelView {

    private TTieZhiViewCell.TTieZhiViewCellLisener itemClickLisener;
    private final LinearLayout tagItems;
    private final StickerAdapter adapter = new StickerAdapter();
    /**
     * Kept in the same order as the tabs in tagItems, so a tag's index here is its tab's child
     * index.
     */
    private final List<NotepadModelTea.NotepadDecorateTag> tags = new ArrayList<>();
    /**
     * Lets a late download reply tell whether its category is still the one on screen.
     */
    private NotepadModelTea.NotepadDecorateTag currentTag;
    /**
     * Set before the request so that repeated showings send no second request while one is
     * pending; it is reset only on failure.
     */
    private boolean onlineTagsRequested;

    public OptStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTitleRow("贴纸");
        tagItems = addScrollRow();
        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setVerticalSpacing(dp(4));
        grid.setAdapter(adapter);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, dp(200)));

        for (NotepadModelTea.NotepadDecorateTag tag : NotepadManager.instance().stickerTags) {
            addTag(tag);
        }
        if (!tags.isEmpty()) {
            selectTag(tags.get(0));
        }
    }

    public void setItemClickLisener(TTieZhiViewCell.TTieZhiViewCellLisener lisener) {
        this.itemClickLisener = lisener;
    }

    /**
     * The first showing also asks the server for its categories.
     */
    @Override
    public void showWithAnim() {
        super.showWithAnim();
        if (!onlineTagsRequested) {
            onlineTagsRequested = true;
            NotepadManager.instance().requestStickerTags(new AsyncHttpRequestCallBack.RequestObjectCallback<List<NotepadModelTea.NotepadDecorateTag>>() {
                @Override
                public void requestCompleted(List<NotepadModelTea.NotepadDecorateTag> onlineTags) {
                    if (onlineTags == null) {
                        // Asked again at the next showing.
                        onlineTagsRequested = false;
                        return;
                    }
                    for (NotepadModelTea.NotepadDecorateTag tag : onlineTags) {
                        // Only a tag that the manager returns as this very object for its name
                        // gets a tab; any other tag from the reply is left out.
                        if (NotepadManager.instance().getDecorateTagByName(tag.tagName) == tag) {
                            addTag(tag);
                        }
                    }
                }
            });
        }
    }

    @Override
    void onHide() {
        if (itemClickLisener != null) {
            itemClickLisener.dismissLibraryView();
        }
    }

    private void addTag(final NotepadModelTea.NotepadDecorateTag tag) {
        tags.add(tag);
        TextView tab = newTextButton(tag.tagName);
        tab.setTextColor(0xFF8052A4);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTag(tag);
            }
        });
        tagItems.addView(tab);
    }

    private void selectTag(final NotepadModelTea.NotepadDecorateTag tag) {
        currentTag = tag;
        // Relies on the parallel order of tags and tab views.
        markSelected(tagItems, tagItems.getChildAt(tags.indexOf(tag)));
        List<NotepadModelTea.NotepadSticker> stickers = NotepadManager.instance().getStickersByTagName(tag.tagName);
        if (stickers != null && !stickers.isEmpty()) {
            adapter.setStickers(stickers);
            return;
        }
        // Empties the grid while the download runs, so the previous category's stickers do not
        // stay visible.
        adapter.setStickers(null);
        if (itemClickLisener != null) {
            itemClickLisener.startDownload();
        }
        NotepadManager.instance().requestStickersByTag(tag, new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean success) {
                if (itemClickLisener != null) {
                    itemClickLisener.finishedDownload(success);
                }
                // A reply for a category the user has already left only ends the download notice;
                // it does not replace the grid. On failure the grid stays empty until the category
                // is chosen again, which starts a new request.
                if (success && currentTag == tag) {
                    adapter.setStickers(NotepadManager.instance().getStickersByTagName(tag.tagName));
                }
            }
        });
    }

    private class StickerAdapter extends BaseAdapter {
        private List<NotepadModelTea.NotepadSticker> stickers;

        void setStickers(List<NotepadModelTea.NotepadSticker> stickers) {
            this.stickers = stickers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null means an empty grid, both before loading and during a download.
            return stickers == null ? 0 : stickers.size();
        }

        @Override
        public Object getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid offers one; only new cells get the 56 dp
            // height, padding and clear background.
            TTieZhiViewCell cell = (TTieZhiViewCell) convertView;
            if (cell == null) {
                cell = new TTieZhiViewCell(parent.getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp(56)));
                cell.setPadding(dp(4), dp(4), dp(4), dp(4));
                cell.setBackgroundColor(Color.TRANSPARENT);
            }
            // The listener is handed to every cell so that a tap on a sticker reaches it.
            cell.setSticker(stickers.get(position), itemClickLisener);
            return cell;
        }
    }
}
