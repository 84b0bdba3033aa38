/*
 * A single-text label inflated from view_tag_item that holds a Tag model; TagImageView reads it on
 * tap and writes the drag position back into it.
 */
package com.brinedor.girls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.girls.R;
import com.brinedor.girls.model.Tag;

public class TagView extends FrameLayout
{
	private Context context;
	private TextView txtContent;

	/**
	 * Holds the caller's own Tag object, so position updates made through gettagModel change that
	 * same object.
	 */
	private Tag tag;

	public TagView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		this.context = context;
		initView();
	}

	public TagView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		this.context = context;
		initView();
	}

	public TagView( Context context )
	{
		super( context );
		this.context = context;
		initView();
	}

	private void initView()
	{

		LayoutInflater li = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		li.inflate( R.layout.view_tag_item, this, true );
		txtContent = (TextView) findViewById( R.id.txt_title );
	}

	public void settagModel( Tag model )
	{
		tag = model;

		if ( tag != null )
		{
			txtContent.setText( tag.title );
		}

	}

	public Tag gettagModel()
	{
		return tag;
	}

	/**
	 * A null string leaves the current text; TagImageView calls this after settagModel with "" in
	 * place of an empty title.
	 */
	public void setText( String str )
	{
		if ( str != null )
		{
			txtContent.setText( str );
		}
	}

}
