/*
 * Feeds a RecyclerView with picture cards, each showing a thumbnail sized by its width-to-height
 * ratio, HTML-rendered text, a favourite count and a favourite toggle button. Binding reads from a
 * shared list of feed models that callers can grow with addData, replace with setData or patch
 * with favItemByBigID. Tapping the button sends a favourite request through CommentManager and
 * updates the model when it succeeds. Tapping a card opens PicDetailActivity with the list, the
 * position and the thumbnail's on-screen rectangle, and getImageLocationByPosition and
 * getPositionByBigID let other code find a card's position and rectangle again by id.
 */
package com.brinedor.girls.meitu;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.CommentManager;
import com.brinedor.girls.model.PicsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PicCellAdapter extends RecyclerView.Adapter<PicCellAdapter.Holder> {
    /**
     * Lowest width/height ratio a thumbnail may show at: a 100x1000 thumbnail (0.1) is drawn at
     * 0.15, so a cell is never more than about 6.7 times as tall as it is wide.
     */
    private static final float LIMIT_WH_RATIO = 0.15f;
    private List<PicsManager.PicFeedModel> data;
    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;

    /**
     * The list is kept by reference, so addData appends into the caller's own list.
     */
    public PicCellAdapter(Context context, RecyclerView recyclerView, List<PicsManager.PicFeedModel> data) {
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
    }

    public PicCellAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, new ArrayList<PicsManager.PicFeedModel>());
    }

    /**
     * A null list is ignored; otherwise only the new range is announced, e.g. 10 existing items
     * plus 5 new ones inserts positions 10 to 14.
     */
    public void addData(List<PicsManager.PicFeedModel> data) {
        if (data != null) {
            int positionStart = this.data.size();
            int itemCount = data.size();
            this.data.addAll(data);
            notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    /**
     * Replaces the list reference instead of copying it, and redraws everything; null leaves the
     * current data in place.
     */
    public void setData(List<PicsManager.PicFeedModel> data) {
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final PicsManager.PicFeedModel model = data.get(position);
        int[] location = new int[2];
        holder.img.getLocationOnScreen(location);

        // The clamp only affects display here; the rectangles built later still use the raw
        // thumbnail proportions.
        float ratio = model.thumbWidth / model.thumbHeight;
        if (ratio < LIMIT_WH_RATIO) {
            ratio = LIMIT_WH_RATIO;
        }
        holder.img.setAspectRatio(ratio);
        ImageUtils.displayImageForFrosco(context, holder.img, model.thumbUrl);
        if (!TextUtils.isEmpty(model.detail))
            holder.tvContent.setText(Html.fromHtml(model.detail));
        else
            holder.tvContent.setText("");
        holder.tvFav.setText(String.format(Locale.getDefault(), "%d人收藏", model.favCount));
        // The tag records which model a recycled button belongs to, and the button is re-enabled
        // only when the holder moves to a different model, so a request still pending for the same
        // model keeps it disabled.
        if (holder.btnFav.getTag() != model) {
            holder.btnFav.setTag(model);
            holder.btnFav.setEnabled(true);
        }
        if (model.isFaved)
            holder.btnFav.setImageResource(R.drawable.meitu_icon_click_collection);
        else
            holder.btnFav.setImageResource(R.drawable.meitu_icon_nor_collection);
        // Listeners are replaced on every bind so they capture this bind's model and holder rather
        // than those of an earlier item.
        holder.btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicCellAdapter.this.fav(model, holder);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPicDetail(position, holder);
            }
        });

    }

    /**
     * Only the first feed with a matching id changes, and its count moves one step in the
     * direction of result whatever its previous state was.
     */
    public void favItemByBigID(String bigID, boolean result) {
        if (data == null || bigID == null) {
            return;
        }
        for (PicsManager.PicFeedModel feed : data) {
            if (bigID.equals(feed.bigID)) {
                feed.isFaved = result;
                if (feed.isFaved)
                    feed.favCount++;
                else
                    feed.favCount--;
                notifyDataSetChanged();
                break;
            }
        }
    }

    private void gotoPicDetail(int position, Holder holder) {
        PicsManager.PicFeedModel model = data.get(position);
        int[] location = new int[2];
        holder.img.getLocationOnScreen(location);
        // The bottom edge follows the thumbnail's proportions: a cell 300 px wide with a 200x400
        // thumbnail gives a rectangle 600 px tall from the view's top.
        Rect rect = new Rect(location[0], location[1], location[0] + holder.img.getWidth(), (int) (location[1] + holder.img.getWidth() * model.thumbHeight / model.thumbWidth));
        PicDetailActivity.goActivity(context,
                new PicsManager.PicFeedListModel(data, position), rect);
    }

    /**
     * Returns the index of the first feed with this id, or -1 when none matches; bigID must not be
     * null.
     */
    public int getPositionByBigID(String bigID) {
        for (PicsManager.PicFeedModel feed : data) {
            if (bigID.equals(feed.bigID)) {
                return data.indexOf(feed);
            }
        }
        return -1;
    }

    public Rect getImageLocationByPosition(int position) {
        Rect rect = null;
        // The holder, and so the rectangle, is null when no laid-out view exists at that position,
        // such as a cell scrolled off screen.
        Holder holder = (Holder) recyclerView.findViewHolderForLayoutPosition(position);
        if (holder != null) {
            PicsManager.PicFeedModel model = data.get(position);
            int[] location = new int[2];
            holder.img.getLocationOnScreen(location);
            rect = new Rect(location[0], location[1], location[0] + holder.img.getWidth(), (int) (location[1] + holder.img.getWidth() * model.thumbHeight / model.thumbWidth));
        }
        return rect;
    }

    /**
     * Asks for the opposite of the current state and disables the button until the reply arrives,
     * so repeated taps cannot send overlapping requests; favCount is not touched here.
     */
    private void fav(final PicsManager.PicFeedModel model, final Holder holder) {
        final boolean favOrUnfav = !model.isFaved;
        holder.btnFav.setEnabled(false);
        CommentManager.instance().fav(favOrUnfav, model.bigID, new AsyncHttpRequestCallBack.BooleanCallBack() {
            @Override
            public void requestCompleted(boolean isSucess) {
                if (isSucess) {
                    model.isFaved = favOrUnfav;
                    ToastUtils.showToast(model.isFaved ? "已收藏" : "已取消收藏");
                }
                // By the time the reply arrives the holder may have been rebound to another item,
                // and then its button must not be redrawn for this model.
                if (holder.btnFav.getTag() != model)
                    return;
                if (model.isFaved)
                    holder.btnFav.setImageResource(R.drawable.meitu_icon_click_collection);
                else
                    holder.btnFav.setImageResource(R.drawable.meitu_icon_nor_collection);
                holder.btnFav.setEnabled(true);
            }
        });
    }

    @Override
    public PicCellAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicCellAdapter.Holder(inflater.inflate(R.layout.listitem_pic_cell, parent, false));
    }

    /**
     * Top corners are rounded by 3 dp and the focus point is set to the top-left, so cropping
     * keeps the top of the picture.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        private SimpleDraweeView img;
        private TextView tvContent;
        private TextView tvFav;
        private ImageView btnFav;

        public Holder(View itemView) {
            super(itemView);

            img = (SimpleDraweeView) itemView.findViewById(R.id.img);
            int radii = DisplayUtil.dip2px(itemView.getContext(), 3);
            RoundingParams roundingParams = RoundingParams.fromCornersRadii(radii, radii, 0, 0);
            img.getHierarchy().setRoundingParams(roundingParams);
            img.getHierarchy().setActualImageFocusPoint(new PointF(0, 0));


            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvFav = (TextView) itemView.findViewById(R.id.tv_fav);
            btnFav = (ImageView) itemView.findViewById(R.id.btn_fav);
        }
    }

}
