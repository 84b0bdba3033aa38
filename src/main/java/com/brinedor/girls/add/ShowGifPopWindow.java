/*
 * Shows a small square popup that previews an emoticon's GIF above the touched cell. The
 * constructor sizes the popup, gives its root view a rounded, translucent white background with a
 * thin border, and makes the window itself transparent. showPopupWindow loads the url and moves
 * the popup only when the url changes or the popup is hidden. It places the popup above the given
 * screen location and keeps it inside the screen's side edges.
 */
package com.brinedor.girls.add;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.view.drawable.DrawableUtils;

public class ShowGifPopWindow extends PopupWindow {
    private Context context;
    private View contentView;
    private SimpleDraweeView img;
    /**
     * The url currently shown; compared on each call to skip a reload.
     */
    private String gifUrl;
    private int screenWidthPix;
    private int widthPix;
    /**
     * Smallest gap kept between the popup and either side of the screen.
     */
    private int edgeThrehold;

    public ShowGifPopWindow(Context context) {
        super(context);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.view_git_show, null, false);
        setContentView(contentView);

        img = (SimpleDraweeView) contentView.findViewById(R.id.img);

        screenWidthPix = context.getResources().getDisplayMetrics().widthPixels;
        widthPix = (int) DisplayUtil.dip2px(context, 100);
        edgeThrehold =  (int) DisplayUtil.dip2px(context, 16);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtil.dip2px(context, 5));
        drawable.setStroke(1, context.getResources().getColor(R.color.default_line_color));
        drawable.setColor(Color.argb(230, 255, 255, 255));
        DrawableUtils.setBackgroundDrawable(contentView.findViewById(R.id.view_root), drawable);

        setWidth(widthPix);
        setHeight(widthPix);
        update();
        // Makes the window background transparent so only the rounded drawable on view_root is
        // visible.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
    }


    /**
     * Example with screen 1080, width 300 and threshold 48: x=900 gives 1080-(300+900) = -120 <
     * 48, so x = 1080-300-48 = 732; x=10 gives x=48.
     */
    public void showPopupWindow(View anchor, int[] location, String gifUrl) {
        // Reloads and repositions unless the popup already shows this url.
        if(!isShowing() || this.gifUrl == null || !this.gifUrl.equals(gifUrl)){
            this.gifUrl = gifUrl;
            ImageUtils.displayImageForFrosco(context, img, gifUrl);

            int x = location[0];
            // Moves the popup above the cell by the dip2px value of 120.
            int y = (int) (location[1] - DisplayUtil.dip2px(context, 120));

            if(screenWidthPix - (widthPix + x) < edgeThrehold){
                x = screenWidthPix - widthPix - edgeThrehold;
            } else if( x < edgeThrehold){
                x = edgeThrehold;
            }
            // showAtLocation does nothing on a popup that is already showing, so it is dismissed
            // first to reach the new spot.
            if(isShowing()){
                dismiss();
            }
            showAtLocation(anchor ,Gravity.LEFT | Gravity.TOP, x, y);
        }
    }


}
