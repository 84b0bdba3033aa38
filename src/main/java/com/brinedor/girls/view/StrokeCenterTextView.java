/*
 * Draws its text twice, centered, to give it an outline: first a black stroked pass 4px wide, then
 * a white bold fill on top at the same offset. onDraw hands off entirely to renderInCanvas, so
 * TextView's own text drawing, text color and gravity are not used. Both layouts are rebuilt at
 * the view's current text size on every draw and kept for the two getters.
 */
package com.brinedor.girls.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrokeCenterTextView extends TextView{

	private static final String TAG = "StrokeTextView";
	
    /**
     * Text draw with stroke
     */
    private TextPaint mStrokePaint ;
    private TextPaint mWordsPaint;
    
    
    StaticLayout strokeLayout;
    StaticLayout wordsLayout;
 
    public StrokeCenterTextView(Context context) {
        this(context, null);
    }

    public StrokeCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }
 
    public StrokeCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        
        mStrokePaint = new TextPaint();
        mStrokePaint.setARGB(255, 0, 0, 0);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(4f);
        mStrokePaint.setAntiAlias(true );
        // Text scale is copied once here, so later setTextScaleX calls on the view do not reach
        // either paint.
        mStrokePaint.setTextScaleX(this.getTextScaleX() );
        
        
        
        mWordsPaint = new TextPaint();
        mWordsPaint.setARGB(255, 255, 255, 255);
        mWordsPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mWordsPaint.setAntiAlias(true );
        mWordsPaint.setTextScaleX(this.getTextScaleX() );

    }
    
    
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
    	renderInCanvas(canvas);
    }
    
    
    

    
    public StaticLayout getStorkeLayout(){
    	return strokeLayout;
    }
    
    public StaticLayout getwordsLayoutLayout(){
    	return wordsLayout;
    }
    
    public void renderInCanvas(Canvas canvas){
        mStrokePaint.setTextSize(this.getTextSize());
        mWordsPaint.setTextSize(this.getTextSize());
        
        // Both layouts are 12px wider than the canvas, so a line can run slightly past the canvas
        // width before it wraps.
        strokeLayout = new StaticLayout(getText(), mStrokePaint, canvas.getWidth()+12,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
         
        wordsLayout = new StaticLayout(getText(), mWordsPaint, canvas.getWidth()+12,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
         
        // Centers the wider layout: a 200px canvas gives (200 - 212) / 2 = -6, moving it 6px left,
        // and a 100px canvas height with a 60px layout gives dy = 20.
        int dx = (canvas.getWidth() - strokeLayout.getWidth()) / 2;
        int dy = (canvas.getHeight() - strokeLayout.getHeight()) / 2;
        
        
        // The stroke is drawn first so that the fill pass covers the inner half of the outline.
        if (strokeLayout != null) {
            canvas.save();
            canvas.translate(dx, dy);
            strokeLayout.draw(canvas);;
            canvas.restore();
        }
        
        
        
        if (wordsLayout != null) {
            canvas.save();
            canvas.translate(dx, dy);
            wordsLayout.draw(canvas);
            canvas.restore();
        }

    }
    
    
}
