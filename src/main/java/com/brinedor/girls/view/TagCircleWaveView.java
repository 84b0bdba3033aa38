/*
 * Draws two filled gray circles that grow by 0.4px each frame from a shared center, fading as they
 * grow and restarting at radius zero, which gives a continuous ripple. onMeasure sets the geometry
 * from the measured width and resets both radii. onDraw advances the animation and schedules the
 * next redraw itself, so the ripple keeps running while the view is drawn.
 */
package com.brinedor.girls.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TagCircleWaveView extends View{

	private float viewWidth ;
	private float centerX ;
	private float centerY;
	private float maxRadius;
	
	private float changeRadius;
	private float changeRadius2;
	
	private Paint mSolidPaint;
	private Paint mSolidPaint2;
	
	public TagCircleWaveView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	public TagCircleWaveView(Context context) {
        super(context);
        init();
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		// Both coordinates come from the width, so the ripple is centered only when the view is as
		// tall as it is wide.
		centerX = viewWidth/2;
		centerY = viewWidth/2 ;
		
		maxRadius = viewWidth/4;
		changeRadius = 0;
		// The second ring starts half a max radius ahead: a width of 400 gives maxRadius 100 and
		// rings at 0 and 50, and they stay 50 apart as they cycle.
		changeRadius2 = maxRadius/2;
		
	}
	   private void init()
	    {
	    	mSolidPaint = new Paint();
	    	mSolidPaint.setStyle( Paint.Style.FILL_AND_STROKE );
	    	mSolidPaint.setStrokeWidth( (float)10 );
	    	mSolidPaint.setAntiAlias( true );
	    	int transC1 = Color.rgb( 64, 64, 64 );
	    	mSolidPaint.setColor( transC1 );
	    	
	    	
	    	mSolidPaint2 = new Paint();
	    	mSolidPaint2.setStyle( Paint.Style.FILL_AND_STROKE );
	    	mSolidPaint2.setStrokeWidth( (float)10 );
	    	mSolidPaint2.setAntiAlias( true );
	    	int transC2 = Color.rgb( 64, 64, 64 );
	    	mSolidPaint2.setColor( transC2 );
	    	
	    }
	    
	    
	   
	    @Override 
	    protected void onDraw( Canvas canvas )
	    {	
	    	super.onDraw( canvas );
	    	
	    	changeRadius = changeRadius+0.4f;
	    	changeRadius2 =changeRadius2 + 0.4f;
	    	
	    	// Alpha falls linearly with radius, so radius 50 of 100 gives (int)(255 * 0.5) = 127.
	    	// Past the max radius the value would go negative, so the reset below restarts that
	    	// ring at radius 0 with full alpha.
	    	int alpha = (int)(255*(1-changeRadius/maxRadius));
	    	int alpha2 = (int)(255*(1-changeRadius2/maxRadius));
	    	if (changeRadius > maxRadius) {
	    		changeRadius = 0;
	    		alpha = 255;
			}
	    	
	    	if (changeRadius2 > maxRadius) {
	    		changeRadius2 = 0;
	    		alpha2 = 255;
			}
	    	
	    	mSolidPaint.setAlpha(alpha);
	    	canvas.drawCircle(centerX, centerY, changeRadius, mSolidPaint) ;
	    	mSolidPaint2.setAlpha(alpha2);
	    	canvas.drawCircle(centerX, centerY, changeRadius2, mSolidPaint2) ;
	    	
	    	// Requests the next frame after 3 ms, so each draw triggers the one after it.
	    	postInvalidateDelayed(3);
	    }
}
