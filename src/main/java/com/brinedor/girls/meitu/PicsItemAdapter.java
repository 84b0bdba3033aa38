package com.brinedor.girls.meitu;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.model.PicsManager;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for picture groups. The cover size is computed once from the first row that gets laid
 * out, then shared by every later row through coverWidth and coverHeight.
 */
public class PicsItemAdapter extends RecyclerView.Adapter<PicsItemAdapter.ViewHolder> {
    /**
     * Cover width divided by height. The ViewHolder sets the same value as imgCover's aspect
     * ratio, so keep the two equal.
     */
    private final static float IMAGE_SIZE_W_H_RATIO = 2.963f;
    private int coverWidth = 0;
    private int coverHeight = 0;

    private LayoutInflater inflater;
    private Context context;

    private List<PicsManager.PicGroupModel> data;

    public PicsItemAdapter(Context context, List<PicsManager.PicGroupModel> data) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PicsManager.PicGroupModel model = data.get(position);

        // The cover container is made visible only when a final image arrives. Failures and
        // intermediate images leave its visibility as it was.
        final ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo != null && holder.coverContainer != null) {
                    holder.coverContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {

            }
        };
        // Zero means no row has been measured yet, so this bind waits for layout before sizing the
        // cover.
        if (coverHeight == 0){
            // Measure the container once, then reuse the computed cover size for later items
            holder.coverContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener runs only once; the layout param changes below
                    // trigger another layout pass.
                    holder.coverContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    coverHeight = holder.coverContainer.getHeight();
                    int width = holder.coverContainer.getWidth() + DisplayUtil.dip2px(context,12);

                    // Example: a height of 100px gives a width of (int) 296.3 = 296. If the
                    // measured width plus 12dp is 400px, that wider value wins below.
                    coverWidth = (int) (coverHeight * IMAGE_SIZE_W_H_RATIO);
                    //1:比例
                    if (width > coverWidth){
                        // When the width wins, the height is recomputed from the ratio and rounded
                        // to the nearest pixel: 400 / 2.963 + 0.5 = 135.5, giving 135.
                        coverWidth = width;
                        coverHeight = (int) (coverWidth / IMAGE_SIZE_W_H_RATIO + 0.5);
                    }

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.coverContainer.getLayoutParams();
                    layoutParams.width = coverWidth;
                    holder.coverContainer.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) holder.imgCover.getLayoutParams();
                    imgLayoutParams.width = coverWidth;
                    imgLayoutParams.height = coverHeight;
                    holder.imgCover.setLayoutParams(imgLayoutParams);

                    // The image is requested only after sizing, so it loads into the final
                    // dimensions.
                    ImageUtils.displayImageForFrosco(context, holder.imgCover, model.coverThumbUrl, null, controllerListener);
                }
            });
        } else {
            // Later binds reuse the cached size without waiting for a layout pass.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.coverContainer.getLayoutParams();
            layoutParams.width = coverWidth;
            holder.coverContainer.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) holder.imgCover.getLayoutParams();
            imgLayoutParams.width = coverWidth;
            imgLayoutParams.height = coverHeight;
            holder.imgCover.setLayoutParams(imgLayoutParams);

            ImageUtils.displayImageForFrosco(context, holder.imgCover, model.coverThumbUrl, null, controllerListener);
        }

        holder.tvTitle.setText(model.title);
        holder.tvDetail.setText(model.detail);
        holder.tvCount.setText(String.format(Locale.getDefault(), "今日 %d", model.todayCount));
        ImageUtils.displayImageForFrosco(context, holder.img, model.thumbUrl);

        // The click opens the group captured for this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicListViewActivity.goActivity(context, model);
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.listitem_group_pics, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvDetail;
        private TextView tvCount;
        private RelativeLayout coverContainer;
        private SimpleDraweeView img;
        private SimpleDraweeView imgCover;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDetail = (TextView) itemView.findViewById(R.id.tv_detail);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            coverContainer = (RelativeLayout) itemView.findViewById(R.id.ly_content);
            img = (SimpleDraweeView) itemView.findViewById(R.id.img);
            // The thumbnail uses a fixed 355:180 ratio. The cover ratio must match
            // IMAGE_SIZE_W_H_RATIO.
            img.setAspectRatio(355/180f);
            imgCover = (SimpleDraweeView) itemView.findViewById(R.id.img_cover);
            imgCover.setAspectRatio(2.963f);
        }

    }
}
