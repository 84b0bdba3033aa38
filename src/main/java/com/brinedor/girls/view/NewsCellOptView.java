/*
 * Shows a row of three OptButtons (like, unlike and favourite) for one BaseModel item. setData
 * stores the item and applies the theme icons, and onClick routes each tap to fav, like or unlike.
 * Each of these asks CommentManager to change the state for model.bigID; its BooleanCallBack
 * updates the item's flag only on success, refreshes the button's selected icon and shows a Toast.
 * like and unlike return early while the item is liked or unliked, so this view never sets one
 * mark while the other is set.
 */
package com.brinedor.girls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brinedor.girls.R;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.BaseModel;
import com.brinedor.girls.model.CommentManager;
import com.brinedor.girls.theme.AppTheme;

public class NewsCellOptView extends FrameLayout implements View.OnClickListener {

	private BaseModel model;
	private OptButton btnLike, btnUnlike, btnFav;
	/**
	 * Holds the last applied theme type. It starts at -1, so the first setTheme applies icons
	 * unless the theme reports -1.
	 */
	private int themeType = -1;

	public NewsCellOptView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NewsCellOptView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewsCellOptView(Context context) {
		this(context, null);
	}

	private void init() {
		inflate(getContext(), R.layout.view_newscell_opt, this);

		btnLike = (OptButton) this.findViewById(R.id.btn_like);
		btnLike.setOnClickListener(this);
		// reLayout pins each button's icon to the left edge, centred vertically.
		btnLike.reLayout();

		btnUnlike = (OptButton) this.findViewById(R.id.btn_unlike);
		btnUnlike.setOnClickListener(this);
		btnUnlike.reLayout();

		btnFav = (OptButton) this.findViewById(R.id.btn_fav);
		btnFav.setOnClickListener(this);
		btnFav.reLayout();
	}

	public void setData(BaseModel model, AppTheme curTheme) {
		this.model = model;

		setTheme(curTheme);
		setBtnsStatu();
	}

	public void setTheme(AppTheme theme) {
		if (themeType != theme.type()) {
			themeType = theme.type();
			// Night mode swaps the pair, so the selected drawable serves as the normal icon and
			// the light one as the selected icon.
			if (theme.isNight()) {
				btnLike.setSource(R.drawable.btn_like_selected,
						R.drawable.btn_like_light);
				btnUnlike.setSource(R.drawable.btn_unlike_selected,
						R.drawable.btn_unlike_light);
				btnFav.setSource(R.drawable.btn_fav_selected,
						R.drawable.btn_fav_light);
			} else {
				btnLike.setSource(R.drawable.btn_like_light,
						R.drawable.btn_like_selected);
				btnUnlike.setSource(R.drawable.btn_unlike_light,
						R.drawable.btn_unlike_selected);
				btnFav.setSource(R.drawable.btn_fav_light,
						R.drawable.btn_fav_selected);
			}
		}
	}

	private void setBtnsStatu() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fav:
			fav();
			break;
		case R.id.btn_like:
			like();
			break;
		case R.id.btn_unlike:
			unlike();
			break;
		default:
			break;
		}
	}

	private void fav() {

		final BaseModel item = model;
		// The target state is the inverse of the current flag. item keeps the model captured at
		// click time, so the callback updates that same item.
		final boolean favOrUnfav = !model.isFaved;
		CommentManager.instance().fav(favOrUnfav, model.bigID,
				new AsyncHttpRequestCallBack.BooleanCallBack() {

					@Override
					public void requestCompleted(boolean isSucess) {

						if (isSucess) {
							item.isFaved = favOrUnfav;
						}

						// On failure the flag is unchanged, so the button and the Toast show the
						// state from before the click.
						btnFav.setSelected(model.isFaved);

						Toast.makeText(
								NewsCellOptView.this.getContext(),
								item.isFaved ? "\u5df2\u6536\u85cf"
										: "\u5df2\u53d6\u6d88\u6536\u85cf",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 只有未踩过（暂时只需要一条限制）才能点赞, 点赞按钮可高亮
	 */
	private void like() {

		if (model.isLiked) {
			Toast.makeText(getContext(), "\u4f60\u5df2\u9876\u8fc7",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (model.isUnliked) {
			Toast.makeText(getContext(), "\u4f60\u5df2\u8e29\u8fc7",
					Toast.LENGTH_SHORT).show();
			return;
		}

		final BaseModel item = model;
		// This is true here, because a liked item has already returned above. The button stays
		// disabled until the callback, so a second tap cannot send another request.
		final boolean likeOrUnlike = !model.isLiked;
		btnLike.setEnabled(false);

		CommentManager.instance().like(likeOrUnlike, model.bigID,
				new AsyncHttpRequestCallBack.BooleanCallBack() {
					@Override
					public void requestCompleted(boolean isSucess) {
						btnLike.setEnabled(true);
						if (isSucess) {
							item.isLiked = likeOrUnlike;
						}

						btnLike.setSelected(model.isLiked);

						if (item.isLiked) {

							// The count only rises when the request succeeded, because isLiked was
							// false before it. For example, a likeCount of 9 becomes 10, which
							// fails the < 10 test, so the Toast shows the formatted count instead
							// of the short message.
							item.likeCount++;

							if (item.likeCount < 10) {
								Toast.makeText(
										getContext(),
										"\u9876",
										Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(
										getContext(),
										String.format("\u5df2\u6709%d\u4eba\u9876\u8fc7",
												item.likeCount),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * 只有未点赞（暂时只需要一条限制）才能踩, 踩按钮可以高亮
	 */
	private void unlike() {

		if (model.isUnliked) {
			Toast.makeText(getContext(), "\u4f60\u5df2\u8e29\u8fc7",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (model.isLiked) {
			Toast.makeText(getContext(), "\u4f60\u5df2\u9876\u8fc7",Toast.LENGTH_SHORT).show();
			return;
		}

		// Same flow as like, mirrored on isUnliked and unlikeCount.
		btnUnlike.setEnabled(false);
		final BaseModel item = model;
		final boolean likeOrUnlike = !model.isUnliked;
		CommentManager.instance().unlike(likeOrUnlike, model.bigID,
				new AsyncHttpRequestCallBack.BooleanCallBack() {
					@Override
					public void requestCompleted(boolean isSucess) {

						btnUnlike.setEnabled(true);
						if (isSucess) {
							item.isUnliked = likeOrUnlike;
						}

						btnUnlike.setSelected(model.isUnliked);

						if (item.isUnliked) {

							item.unlikeCount++;

							if (item.unlikeCount < 10) {
								Toast.makeText(getContext(), "\u8e29\u4e0b", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getContext(),
										String.format("\u5df2\u6709%d\u4eba\u8e29\u8fc7",
												item.unlikeCount),
										Toast.LENGTH_SHORT).show();
							}
						}

					}
				});
	}

	private String transformationNum(int num) {

		String strNum;
		if (num < 1000) {
			strNum = String.valueOf(num);
		} else if (num < 10000) {
			strNum = String.valueOf((num / 1000)) + "k+";
		} else {
			strNum = String.valueOf((num / 10000)) + "w+";
		}
		return strNum;
	}
}
