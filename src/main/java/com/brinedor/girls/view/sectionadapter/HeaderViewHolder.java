package com.brinedor.girls.view.sectionadapter;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinedor.girls.R;

/**
 * <p>
 * A base {@link RecyclerView.ViewHolder} that renders the sections headers.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView titleText = null;

    public View line;
    public TextView tvMsg;


    public HeaderViewHolder(View itemView, @IdRes int titleID) {
        super(itemView);
        // The caller passes the title id, so layouts can name their title view differently. line
        // and tvMsg use fixed ids and stay null if the layout lacks them.
        titleText = (TextView) itemView.findViewById(titleID);
        line = itemView.findViewById(R.id.line);
        tvMsg = (TextView)itemView.findViewById(R.id.tv_msg);

    }

    /**
     * Called to render the header title into this view holder
     * @param title is the title of a section
     */
    public void render(String title) {
        // titleID must match a TextView in the item layout, otherwise titleText is null here.
        titleText.setText(title);
    }
}
