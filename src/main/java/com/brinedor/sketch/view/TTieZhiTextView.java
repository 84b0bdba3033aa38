/*
 * Shows a text item: the text is measured in its font, wrapped no wider than maxTextWidth, and
 * drawn inside a padding of a third of the text size. setInfo rebuilds the paint and the
 * StaticLayout, and it may move the item, so content size and drawing always follow the last info
 * given. The content size reported to AbTieZhiView is the layout's size plus the padding on both
 * sides.
 */
package com.brinedor.sketch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.brinedor.notepad.NotepadModelTea;
import com.brinedor.notepad.utils.TypefaceCache;

/**
 * A text item: the text in its font and colour, wrapped at the width the compose view allows.
 */
public class TTieZhiTextView extends AbTieZhiView {

    private static final float TEXT_SIZE_SP = 24f;

    /**
     * Anti-aliased; its typeface and colour are reset on every setInfo, while its size stays as
     * the constructor set it.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int maxTextWidth;
    private final float padding;
    private NotepadModelTea.NotepadText info;
    private StaticLayout textLayout;

    TTieZhiTextView(Context context, NotepadModelTea.NotepadText info, int maxTextWidth) {
        super(context);
        // Kept at least 1 so the StaticLayout always gets a positive width.
        this.maxTextWidth = Math.max(1, maxTextWidth);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        // At 24sp with a scaled density of 2, the text size is 48px and the padding is 16px.
        padding = textPaint.getTextSize() / 3f;
        setInfo(info, false);
    }

    public NotepadModelTea.NotepadText getInfo() {
        return info;
    }

    /**
     * Shows the text of info. With keepLayout the item stays where it is and as it is turned and
     * scaled; otherwise it takes info's layout (if it has a position).
     */
    public void setInfo(NotepadModelTea.NotepadText info, boolean keepLayout) {
        this.info = info;
        Typeface typeface = TextUtils.isEmpty(info.fontName) ? Typeface.DEFAULT
                : TypefaceCache.getInstance(getContext()).get(info.fontName);
        textPaint.setTypeface(typeface);
        textPaint.setColor(info.textColor);
        String text = info.text == null ? "" : info.text;
        // Width of the text's widest line with no wrapping, rounded up: 300.4 becomes 301.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        // The layout fits short text tightly and wraps longer lines: a desired 301 with a
        // maxTextWidth of 250 wraps at 250. Empty text measures 0 and is raised to 1.
        width = Math.max(1, Math.min(width, maxTextWidth));
        textLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // When info has no centre position, the item keeps its current place even without
        // keepLayout.
        if (!keepLayout && info.layout.centerPosition != null) {
            setLayoutState(info.layout.centerPosition.x, info.layout.centerPosition.y, info.layout.scale, info.layout.rotation);
        }
        invalidate();
    }

    @Override
    float getContentWidth() {
        return textLayout.getWidth() + 2 * padding;
    }

    @Override
    float getContentHeight() {
        return textLayout.getHeight() + 2 * padding;
    }

    @Override
    void drawContent(Canvas canvas, Paint paint) {
        canvas.save();
        // Puts the text inside the padding that getContentWidth and getContentHeight add; save and
        // restore keep the shift out of later drawing on the caller's canvas.
        canvas.translate(padding, padding);
        textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    NotepadModelTea.NotepadDecorate getDecorateInfo() {
        return info;
    }
}
