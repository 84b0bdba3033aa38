package com.brinedor.sketch.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.notepad.NotepadModelTea;
import com.brinedor.sketch.info.TTieZhiInfo;

import java.util.List;

/**
 * A cell of the sticker library: the icon of one sticker; a tap hands the sticker to the library's
 * listener.
 */
public class TTieZhiViewCell extends ImageView {

    /**
     * What the sticker library asks of and tells its host.
     */
    public interface TTieZhiViewCellLisener {
        TTieZhiInfo getTZInfoByGroupId(int resId);

        /**
         * A sticker group is being downloaded.
         */
        void startDownload();

        void finishedDownload(boolean isSuccess);

        /**
         * The user picked this sticker.
         */
        void goUseWithInfo(NotepadModelTea.NotepadSticker info, boolean isNew);

        void goUseWithGroupInfos(List<NotepadModelTea.NotepadSticker> groupInfos);

        void goRefreshViewWithRequest(boolean needRequest);

        /**
         * The library is closing.
         */
        void dismissLibraryView();
    }

    private NotepadModelTea.NotepadSticker sticker;
    private TTieZhiViewCellLisener lisener;

    TTieZhiViewCell(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lisener != null && sticker != null) {
                    lisener.goUseWithInfo(sticker, false);
                }
            }
        });
    }

    void setSticker(NotepadModelTea.NotepadSticker sticker, TTieZhiViewCellLisener lisener) {
        this.sticker = sticker;
        this.lisener = lisener;
        SketchBitmapLoader.display(this, sticker.icon);
    }
}
