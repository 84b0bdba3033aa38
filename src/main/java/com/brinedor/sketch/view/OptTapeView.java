/*
 * Builds a tape picker panel with a title row and a scrolling row holding one icon per tape from
 * the NotepadManager list. The constructor selects the first tape and stores it without notifying
 * the listener, so a listener set later hears only about taps. getCurrentTape reports the stored
 * choice, and onHide passes on to the listener's onClose.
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
 * Panel listing the tapes. The chosen tape (the first one until another is tapped) is what a drag
 * on the note lays; hiding the panel ends tape mode.
 */
public class OptTapeView extends OptPanelView {

    public interface OnSelectedTapeListener {
        void onSelectedTape(NotepadModelTea.NotepadTape model);

        void onClose();
    }

    private OnSelectedTapeListener onSelectedTapeListener;
    private NotepadModelTea.NotepadTape currentTape;

    public OptTapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTitleRow("胶带 (在纸上滑动)");
        final LinearLayout items = addScrollRow();
        for (final NotepadModelTea.NotepadTape tape : NotepadManager.instance().tapes) {
            ImageView icon = newIconView(tape.icon, 56);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    markSelected(items, v);
                    currentTape = tape;
                    if (onSelectedTapeListener != null) {
                        onSelectedTapeListener.onSelectedTape(tape);
                    }
                }
            });
            items.addView(icon);
            // currentTape is null only until the first icon is added, so the first tape becomes
            // the default; with an empty tape list it stays null.
            if (currentTape == null) {
                currentTape = tape;
                markSelected(items, icon);
            }
        }
    }

    public void setOnSelectedTapeListener(OnSelectedTapeListener listener) {
        this.onSelectedTapeListener = listener;
    }

    public NotepadModelTea.NotepadTape getCurrentTape() {
        return currentTape;
    }

    @Override
    void onHide() {
        if (onSelectedTapeListener != null) {
            onSelectedTapeListener.onClose();
        }
    }
}
