/*
 * Builds a scrollable category picker. For each NewsCateGroupModel it shows a bold group title
 * followed by a three-column GridLayout of category labels. setDataItems rebuilds all rows from
 * the stored groups, a tap on a label reports its cateID through the delegate, and
 * selectCateViewByCateId recolors the labels to mark the current one. The background image comes
 * from a bitmap or a drawable id and is released by detroyView.
 */
package com.brinedor.girls.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinedor.girls.R;
import com.brinedor.girls.Utils.TBitmapUtility;
import com.brinedor.girls.Utils.TCommUtil;
import com.brinedor.girls.common.GlobalSetting;
import com.brinedor.girls.news.NewsCateGroupModel;
import com.brinedor.girls.news.NewsCateModel;

import java.util.ArrayList;

public class NewsGroupListView extends FrameLayout {

	private static final String TAG = "NewsGroupListView";
	private ImageView bgImageView;

	private LinearLayout contentLayout;

	private ArrayList<NewsCateGroupModel> groups;

	private NewsCateListViewDelegate delegate;

	private ScrollView scrollView;

	public static interface NewsCateListViewDelegate {
		public void selectedCate(int cateId);

	}

	public NewsGroupListView(Context context) {
		super(context);

		initView();
	}

	public NewsGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public NewsGroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	private void initView() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.view_newscate_poplist, this, true);

		bgImageView = (ImageView) findViewById(R.id.icon);

		contentLayout = (LinearLayout) findViewById(R.id.ly_content);

		scrollView = (ScrollView) findViewById(R.id.scrollView1);

		groups = new ArrayList<NewsCateGroupModel>();

	}

	public void setDeletegate(NewsCateListViewDelegate deleGate) {
		this.delegate = deleGate;
	}

	/**
	 * Returns the internal list itself, so a caller's edits show up the next time
	 * setDataItems(null) redraws.
	 */
	public ArrayList<NewsCateGroupModel> getCateGroups() {
		return this.groups;
	}

	public void setBackgroudBitmapDrawable(int drawableId) {
		backgroudBitmap = TBitmapUtility.readBitMap(this.getContext(),
				drawableId);
		bgImageView.setImageBitmap(backgroudBitmap);
	}

	private Bitmap backgroudBitmap = null;

	public void setBackgroudBitmap(Bitmap bgBitmap) {
		backgroudBitmap = bgBitmap;
		bgImageView.setImageBitmap(backgroudBitmap);
	}

	/**
	 * Clearing the ImageView before recycling keeps it from drawing a recycled bitmap. The null
	 * check and the isRecycled test make repeat calls do nothing.
	 */
	public void detroyView() {
		if (backgroudBitmap != null && backgroudBitmap.isRecycled() == false) {
			bgImageView.setImageBitmap(null);
			backgroudBitmap.recycle();
			backgroudBitmap = null;
		}
	}

	public void setDataItems(ArrayList<NewsCateGroupModel> groups) {

		// A null argument keeps the previously stored groups; either way every row below is
		// rebuilt from this.groups.
		if (groups != null) {
			this.groups.clear();
			for (int i = 0; i < groups.size(); i++) {
				NewsCateGroupModel model = groups.get(i);
				this.groups.add(model);
			}
		}

		// Old titles and grids are removed first, so repeated calls do not append duplicates.
		contentLayout.removeAllViews();

		for (int i = 0; i < this.groups.size(); i++) {
			final NewsCateGroupModel groupModel = this.groups.get(i);

			// Each group gets its own copy of its cates, so the adapter below reads a fixed list
			// even if the model's list changes later. A null cates list yields an empty grid.
			final ArrayList<NewsCateModel> items = new ArrayList<NewsCateModel>();
			if (groupModel.cates != null) {
				items.addAll(groupModel.cates);
			}

			TextView groupTextView = new TextView(this.getContext());
			groupTextView.setGravity(Gravity.CENTER);

			int textWidth;
			int textHeight;

			textWidth = FrameLayout.LayoutParams.MATCH_PARENT;
			textHeight = TCommUtil.dip2px(getContext(), 35);
			groupTextView.setBackgroundColor(Color.TRANSPARENT);
			groupTextView.setGravity(Gravity.CENTER);
			groupTextView.setTextColor(Color.rgb(100, 100, 100));
			groupTextView.setText(groupModel.groupName);
			groupTextView.setTextSize(14);
			groupTextView.getPaint().setFakeBoldText(true);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					textWidth, textHeight);
			groupTextView.setLayoutParams(layoutParams);

			contentLayout.addView(groupTextView);

			int columCount = 3;

			int margin = TCommUtil.dip2px(getContext(), 5);// 列之间的间距
			// Each cell is 45% of a quarter of the screen width; for example, a 1080 px wide
			// screen gives 1080 / 4 * 0.45 = 121 px.
			int itemHeight = (int) (TCommUtil.screenWidth(getContext()) / 4 * 0.45);

			// Rounds up so a partial last row still counts: 7 categories over 3 columns give 3
			// rows.
			int rowCount = (int) Math.ceil((float) (items.size()) / columCount);

			Log.v(TAG, "NewsGroupListView rowCount :" + rowCount);

			final GridLayout gridView = new GridLayout(this.getContext(),
					columCount, margin);

			gridView.setGridAdapter(new GridLayout.GridAdatper() {

				@Override
				public View getView(int position) {
					final NewsCateModel cateModel = items.get(position);

					TextView itemView = new TextView(NewsGroupListView.this
							.getContext());

					itemView.setGravity(Gravity.CENTER);
					itemView.setTextColor(GlobalSetting.defaultDarkGrayColor());
					itemView.setText(cateModel.cateName);
					itemView.setTextSize(15);
					itemView.setBackgroundColor(Color.argb(20, 0, 0, 0));

					// The plain tag carries the category id that the click handler and
					// selectCateViewByCateId read back. The tag_type key marks the view as a
					// category label, so only these labels are recolored.
					itemView.setTag(cateModel.cateID);
					itemView.setTag(R.id.tag_type, "category");

					itemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							int cateIdParam = 0;
							// A missing or non-Integer tag falls back to id 0.
							if (v.getTag() != null
									&& v.getTag() instanceof Integer) {
								cateIdParam = (Integer) v.getTag();
							}

							if (delegate != null) {
								delegate.selectedCate(cateIdParam);
							}

						}

					});

					return itemView;
				}

				@Override
				public int getCount() {
					return items.size();
				}
			});

			int gridWidth;
			int gridHeight;

			gridWidth = FrameLayout.LayoutParams.MATCH_PARENT;
			// Height covers the rows plus one margin above, between and below them. With 121 px
			// cells, 3 rows and a 10 px margin, this gives 363 + 40 = 403 px.
			gridHeight = itemHeight * rowCount + (rowCount + 1) * margin;

			LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(
					gridWidth, gridHeight);

			gridView.setLayoutParams(gridLayoutParams);

			contentLayout.addView(gridView);

		}

	}

	/**
	 * Walks every GridLayout child of contentLayout and each of that grid's direct children.
	 * Labels whose id matches curCateId get the skin color, and all other category labels get dark
	 * gray.
	 */
	public void selectCateViewByCateId(int curCateId) {

		if (contentLayout != null) {
			int labelCont = contentLayout.getChildCount();

			for (int j = 0; j < labelCont; j++) {
				View view = contentLayout.getChildAt(j);
				if (view instanceof GridLayout) {
					GridLayout groupCate = (GridLayout) view;
					int tagCount = groupCate.getChildCount();
					for (int z = 0; z < tagCount; z++) {
						View subView = groupCate.getChildAt(z);

						if (subView instanceof TextView
								&& subView.getTag(R.id.tag_type) != null) {

							TextView subCateView = (TextView) subView;

							if (subCateView.getTag() != null
									&& subCateView.getTag() instanceof Integer) {
								int cateId = (Integer) subCateView.getTag();

								if (cateId == curCateId) {
									// 选中cate 设置成高亮颜色
									subCateView.setTextColor(GlobalSetting
											.defaultSkinColor());
								} else {
									// 其他颜色统一设为暗灰色
									subCateView
											.setTextColor(GlobalSetting
													.defaultDarkGrayColor());
								}
							}
						}
					}
				}
			}

		}

	}

	public void scrollToTop() {
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

}
