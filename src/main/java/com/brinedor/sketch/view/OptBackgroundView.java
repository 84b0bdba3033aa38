/*
 * Lists the catalogue backgrounds as 64 dp icons, built once in the constructor, so the row shows
 * NotepadManager.instance().backgrounds as it was at that moment. A tap highlights the icon and
 * passes its background to the listener, and hiding the panel reports onClose.
 */
package com.brinedor.sketch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinedor.notepad.NotepadManager;
import com.brinedor.notepad.NotepadModelTea;

/**
 * Panel listing the background papers; a tap on one hands it to the editor.
 */
public class OptBackgroundView extends OptPanelView {

    /**
     * Both callbacks are skipped while no listener is set; a tap before then only moves the
     * highlight.
     */
    public interface OnOPtListener {
        void onSelectedBackgroundItem(NotepadModelTea.NotepadBackground model);

        void onClose();
    }

    private OnOPtListener onOptListener;

    public OptBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTitleRow("背景");
        final LinearLayout items = addScrollRow();
        for (final NotepadModelTea.NotepadBackground background : NotepadManager.instance().backgrounds) {
            ImageView icon = newIconView(background.icon, 64);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    markSelected(items, v);
                    if (onOptListener != null) {
                        onOptListener.onSelectedBackgroundItem(background);
                    }
                }
            });
            items.addView(icon);
        }
    }

    public void setOnOptListener(OnOPtListener listener) {
        this.onOptListener = listener;
    }

    /**
     * Runs when hiding starts, before the slide-out ends.
     */
    @Override
    void onHide() {
        if (onOptListener != null) {
            onOptListener.onClose();
        }
    }
}
