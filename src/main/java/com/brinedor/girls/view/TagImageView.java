/*
 * Shows a background image with draggable text tags on top. addTextTag builds a TagView for a Tag
 * model, places it from the model's fractional x/y scaled by the given size, and records the view
 * and the model in parallel lists. Dragging moves a tag within this layout's bounds and writes its
 * new position back into the model as a fraction of this view's size. A tap without movement opens
 * a one-item delete sheet, whose selection removes the tag from both lists and from the layout.
 * getImageTags returns the live model list, which is null until the first tag is added.
 */
package com.brinedor.girls.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinedor.girls.R;
import com.brinedor.girls.model.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagImageView extends RelativeLayout
{
	private static final String TAG = "TagImageView";

	private Context context;
	private ImageView bgImageView;

	/**
	 * Kept in step with tags: addTextTag appends to both lists and deleteTag removes from both.
	 */
	List<View> tagViewList;

	ArrayList<Tag> tags;

	public TagImageView( Context context )
	{
		super( context );
		this.context = context;
		intView();

	}

	public TagImageView( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		this.context = context;
		intView();
	}

	public TagImageView( Context context, AttributeSet attrs, int deafStyle )
	{
		super( context, attrs, deafStyle );

		this.context = context;
		intView();
	}

	private void intView()
	{
		LayoutInflater li = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		li.inflate( R.layout.view_tag_image, this, true );
		bgImageView = (ImageView) findViewById( R.id.img_tag_bg );
	}

	public void setBitmap( Bitmap bitmap )
	{
		bgImageView.setImageBitmap( bitmap );
	}
	public ArrayList<Tag> getImageTags()
	{
		return tags;
	}

	/**
	 * Non-null while a delete sheet exists; a tap on any tag during that time builds nothing new.
	 */
	ActionSheetView deletActionSheet = null;

	public void addTextTag( Tag imageTag, int screenWidth, int screenHeight )
	{
		if (tagViewList == null)
		{
			tagViewList = new ArrayList<View>();
		}

		if (tags == null)
		{
			tags = new ArrayList<Tag>();
		}

		TagView imageView = new TagView( context );
		imageView.settagModel( imageTag );
		imageView.setText( !TextUtils.isEmpty( imageTag.title ) ? imageTag.title : "" );

		imageView.setOnTouchListener( new View.OnTouchListener()
		{

			// startx/starty hold the previous raw pointer position, and lastx/lasty hold the
			// view's left/top at touch-down, used on release to tell a drag from a tap.
			int startx = 0;
			int starty = 0;

			int lastx = 0;
			int lasty = 0;

			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				boolean isClickEvent = false;
				if ( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					
					startx = (int)event.getRawX();
					starty = (int)event.getRawY();
					
					lastx = v.getLeft();
					lasty = v.getTop();

				}
				else if ( event.getAction() == MotionEvent.ACTION_MOVE )
				{
					int currentx = (int) event.getRawX();
					int currenty = (int) event.getRawY();

					// The offset is measured from the previous move event, not from touch-down, so
					// setPosition adds only the latest step to the view's current position.
					int xOffset = currentx - startx;
					int yOffset = currenty - starty;

					setPosition( v, xOffset, yOffset );

					startx = (int) event.getRawX();
					starty = (int) event.getRawY();

					// Returning true consumes each move event.
					isClickEvent = true;
				}
				else if ( event.getAction() == MotionEvent.ACTION_UP )
				{
					// A release after dragging is consumed so it does not trigger a click
					int isClickLimit = 3 ;
					// A drift under 3px on both axes, e.g. 2px, still returns false, so the view's
					// own handling goes on and the click listener fires.
					int isClickedMoveOffsetX = Math.abs(v.getLeft()-lastx);
					int isClickedMoveOffsetY = Math.abs(v.getTop()-lasty);
					if ( isClickedMoveOffsetX>=isClickLimit || isClickedMoveOffsetY>=isClickLimit)
					{
						isClickEvent = true;
					}
					

					
				}
				return isClickEvent;
			}
		} );
		
	      imageView.setOnClickListener(new OnClickListener()
	        {
		
				@Override
			public void onClick( View v )
			{
					if ( v instanceof TagView )
					{
						TagView tagV = (TagView) v;
						if ( tagV.gettagModel()!=null)
						{
							onTagViewClicked(tagV);
						}
					}

			}
        });
		 
		addView( imageView );
		// Uses the model's fraction times the passed size as an offset from the new view's current
		// position, e.g. x = 0.25 with screenWidth 800 gives 200. Clamping and the fraction
		// written back use this layout's own size, which may differ from the passed one.
		setPosition( imageView, (int) ( imageTag.x * screenWidth ), (int) ( imageTag.y * screenHeight ) );

		tagViewList.add( imageView );
		tags.add( imageTag );
	}

	private void setPosition( View v, int xOffset, int yOffset )
	{
		// Clamps the tag so it stays fully inside this layout: with a width of 800 and a tag 100
		// wide, a proposed left of 750 becomes 700.
		int iWidth = this.getWidth();
		int iHeight = this.getHeight();

		int viewLeft = v.getLeft() + xOffset;
		int viewTop = v.getTop() + yOffset;

		if ( viewLeft < 0 )
		{
			viewLeft = 0;
		}
		else if ( viewLeft + v.getWidth() >= iWidth )
		{
			viewLeft = iWidth - v.getWidth();
		}

		// 上下移动的时候，上下不能超过父视图
		if ( viewTop < 0 )
		{
			viewTop = 0;
		}
		else if ( viewTop + v.getHeight() >= iHeight )
		{
			viewTop = iHeight - v.getHeight();
		}
		int right = viewLeft + v.getWidth();
		int bottom = viewTop + v.getHeight();

		// layout() moves the view at once, and the margins set below keep it there on the next
		// layout pass.
		v.layout( viewLeft, viewTop, right, bottom );

		RelativeLayout.LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
		layoutParams.leftMargin = viewLeft;
		layoutParams.topMargin = viewTop;

		if (v instanceof TagView)
		{
			
			TagView tagView = (TagView) v;
			if ( tagView.gettagModel() != null && iWidth > 0 && iHeight > 0 )
			{
				// Stores the position as a fraction, e.g. left 200 in a width of 800 gives 0.25;
				// it is skipped while the size is zero, which avoids dividing by zero.
				tagView.gettagModel().x = (float) viewLeft / (float) iWidth;
				tagView.gettagModel().y = (float) viewTop / (float) iHeight;
			}
		}
		v.setLayoutParams( layoutParams );
	}

	/**
	 * The sheet listener captures tagView, so choosing the delete item removes exactly the tag
	 * that was tapped.
	 */
	private void onTagViewClicked( final TagView tagView )
	{
		Log.v( TAG, "TagImageView onTagViewClicked" + tagView.gettagModel().title );
		
		if ( deletActionSheet == null)
		{
			ArrayList<HashMap<String, Object>> strs = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> strDeleteObj = new HashMap<String, Object>();

			strDeleteObj.put( ActionSheetView.STR_NAME, "删除" );
			strDeleteObj.put( ActionSheetView.STR_TEXT_COLOR, Color.RED );
			strDeleteObj.put( ActionSheetView.STR_ITEM_TAG, 0 );

			strs.add( strDeleteObj );

			deletActionSheet = new ActionSheetView( context, strs,
			null );

			deletActionSheet
					.setListener( new com.brinedor.girls.view.ActionSheetView.ActionSheetLisntener()
					{

						@Override
						public void OnActionSheetSelected( int type )
						{

							// After the sheet is closed the field is null, so a late selection
							// deletes nothing.
							if ( deletActionSheet != null )
							{
								deletActionSheet.dismissDialog();
								deletActionSheet = null;
								deleteTag( tagView );
							}

						}

						@Override
						public void ClosePopView()
						{

							if ( deletActionSheet != null )
							{
								deletActionSheet.dismissDialog();
								deletActionSheet = null;
							}

						}
					} );
		}

	}

	public void deleteTag( TagView tagView )
	{
		if ( tagView != null )
		{
			
			// List.remove drops the first model equal to this tag's model, then the view leaves
			// both the list and the layout.
			tags.remove( tagView.gettagModel() );
			tagViewList.remove( tagView );
			removeView( tagView );
		}
	}
}
