/*
 * Builds the pen panel from top to bottom in its constructor: a title row with undo, redo and
 * eraser buttons, a scrolling row of pen icons, a row of colour swatches and a size bar. It keeps
 * the chosen pen, the brush size and the eraser state, and reports each change to a single
 * OnSelectPenListener. The editor drives the undo and redo buttons from outside through
 * enableBack. Choosing a pen or a colour always switches the eraser off.
 */
package com.brinedor.sketch.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinedor.notepad.NotepadManager;
import com.brinedor.notepad.NotepadModelTea;

/**
 * Pen panel: the pens, a colour palette, the brush size, the eraser, undo and redo. Hiding it ends
 * painting mode.
 */
public class OptPenView extends OptPanelView {

    /**
     * Every callback is skipped while no listener is set.
     */
    public interface OnSelectPenListener {
        void onSelectPen(NotepadModelTea.NotepadPen pen);

        void onSelectColor(int color);

        void onClosePen();

        void onSelectPenSize(int size);

        void onUseErase(boolean isUseErase);

        void onEditBack();

        void onEditForward();
    }

    /**
     * The size bar runs from 0 to 64 and maps onto 32 to 96 pixels; the default sits at progress
     * 8, which gives 40.
     */
    private static final int MIN_PEN_SIZE = 32;
    private static final int MAX_PEN_SIZE = 96;
    private static final int DEFAULT_PEN_SIZE = 40;
    /**
     * Thirteen opaque swatches, shown in this order.
     */
    private static final int[] COLORS = new int[]{
            0xFFFFFF00, 0xFFFF70AA, 0xFFE84E4E, 0xFFFF9800, 0xFF8BC34A, 0xFF4CAF50,
            0xFF03A9F4, 0xFF3F51B5, 0xFF8052A4, 0xFF795548, 0xFF9E9E9E, 0xFF000000, 0xFFFFFFFF};

    private OnSelectPenListener onSelectPenListener;
    /**
     * Null only when the catalogue has no pens.
     */
    private NotepadModelTea.NotepadPen curSelectedPen;
    private int curPenSize = DEFAULT_PEN_SIZE;
    private boolean isUseErase;

    private final LinearLayout penItems;
    private final TextView btnBack;
    private final TextView btnForward;
    private final TextView btnErase;

    public OptPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout titleRow = addTitleRow("画笔");
        btnBack = newTextButton("撤销");
        btnForward = newTextButton("重做");
        btnErase = newTextButton("橡皮");
        // Inserted after the title at positions 1 to 3, which pushes the done button that
        // addTitleRow added to the end of the row.
        titleRow.addView(btnBack, 1);
        titleRow.addView(btnForward, 2);
        titleRow.addView(btnErase, 3);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectPenListener != null) {
                    onSelectPenListener.onEditBack();
                }
            }
        });
        btnForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectPenListener != null) {
                    onSelectPenListener.onEditForward();
                }
            }
        });
        btnErase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first so that the listener receives the new value.
                setUseErase(!isUseErase);
                if (onSelectPenListener != null) {
                    onSelectPenListener.onUseErase(isUseErase);
                }
            }
        });
        // Undo and redo start dimmed until the editor reports its history through enableBack.
        setEditBackEnabled(false);
        setEditForwardEnabled(false);

        penItems = addScrollRow();
        for (final NotepadModelTea.NotepadPen pen : NotepadManager.instance().pens) {
            ImageView icon = newIconView(pen.icon, 44);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPen(pen, v);
                }
            });
            penItems.addView(icon);
            // The first pen is pre-selected and highlighted without a callback, since no listener
            // can be set during construction.
            if (curSelectedPen == null) {
                curSelectedPen = pen;
                markSelected(penItems, icon);
            }
        }

        LinearLayout colorItems = addScrollRow();
        for (final int color : COLORS) {
            View swatch = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            circle.setStroke(dp(1), Color.LTGRAY);
            swatch.setBackground(circle);
            LayoutParams params = new LayoutParams(dp(28), dp(28));
            params.setMargins(dp(4), 0, dp(4), 0);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(color);
                }
            });
            colorItems.addView(swatch, params);
        }

        SeekBar sizeBar = new SeekBar(context);
        sizeBar.setMax(MAX_PEN_SIZE - MIN_PEN_SIZE);
        // Setting the progress here, before the listener is attached, sends no size callback for
        // the default.
        sizeBar.setProgress(DEFAULT_PEN_SIZE - MIN_PEN_SIZE);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for programmatic changes, because fromUser is not checked; for
                // example, progress 20 gives 52.
                curPenSize = MIN_PEN_SIZE + progress;
                if (onSelectPenListener != null) {
                    onSelectPenListener.onSelectPenSize(curPenSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.setMargins(dp(8), dp(4), dp(8), dp(8));
        addView(sizeBar, barParams);
    }

    public void setOnSelectPenListener(OnSelectPenListener listener) {
        this.onSelectPenListener = listener;
    }

    /**
     * Brush size in pixels, 32 or more.
     */
    public int getCurPenSize() {
        return curPenSize;
    }

    public NotepadModelTea.NotepadPen getCurSelectedPen() {
        return curSelectedPen;
    }

    /**
     * Sets both buttons in one call.
     */
    public void enableBack(boolean canBack, boolean canForward) {
        setEditBackEnabled(canBack);
        setEditForwardEnabled(canForward);
    }

    public void setEditBackEnabled(boolean enabled) {
        btnBack.setEnabled(enabled);
        // Disabled buttons are dimmed to 30% opacity as well as refusing clicks.
        btnBack.setAlpha(enabled ? 1f : 0.3f);
    }

    public void setEditForwardEnabled(boolean enabled) {
        btnForward.setEnabled(enabled);
        btnForward.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * Choosing a pen also puts the eraser away.
     */
    private void selectPen(NotepadModelTea.NotepadPen pen, View icon) {
        curSelectedPen = pen;
        markSelected(penItems, icon);
        // The eraser is turned off here without an onUseErase call; the listener learns of it only
        // through onSelectPen.
        setUseErase(false);
        if (onSelectPenListener != null) {
            onSelectPenListener.onSelectPen(pen);
        }
    }

    /**
     * Colours paint with a colour pen: with a picture pen chosen, the first colour pen is chosen
     * first.
     */
    private void selectColor(int color) {
        if (curSelectedPen == null || curSelectedPen.penType != NotepadModelTea.PenType.PenTypeColor) {
            // index tracks each pen's icon, since the icons were added to penItems in catalogue
            // order. With pens [picture, colour], the loop stops at index 1 and selects that icon.
            // If no colour pen exists, the pen stays as it is but the colour is still reported.
            int index = 0;
            for (NotepadModelTea.NotepadPen pen : NotepadManager.instance().pens) {
                if (pen.penType == NotepadModelTea.PenType.PenTypeColor) {
                    selectPen(pen, penItems.getChildAt(index));
                    break;
                }
                index++;
            }
        }
        setUseErase(false);
        // When a pen switch happened above, the listener hears onSelectPen before onSelectColor.
        if (onSelectPenListener != null) {
            onSelectPenListener.onSelectColor(color);
        }
    }

    private void setUseErase(boolean useErase) {
        isUseErase = useErase;
        btnErase.setSelected(useErase);
        btnErase.setBackgroundColor(useErase ? 0x40FF70AA : Color.TRANSPARENT);
    }

    @Override
    void onHide() {
        if (onSelectPenListener != null) {
            // Reported as the slide-out starts, not when it ends.
            onSelectPenListener.onClosePen();
        }
    }
}
