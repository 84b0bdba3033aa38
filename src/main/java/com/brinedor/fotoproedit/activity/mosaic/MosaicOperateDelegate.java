package com.brinedor.fotoproedit.activity.mosaic;

import android.graphics.Bitmap;

/**
 * What the painting layer reports to its editor.
 */
public interface MosaicOperateDelegate {

    /**
     * Whether an undo and a redo step are available now.
     */
    void updatePreNextStatus(boolean canPre, boolean canNext);

    /**
     * The rendered painting (base image and strokes), a mutable bitmap owned by the receiver.
     * Called on the UI thread.
     */
    void saveImage(Bitmap bmp);
}
