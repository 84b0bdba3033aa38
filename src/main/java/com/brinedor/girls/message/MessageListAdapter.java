/*
 * Feeds MessageModel rows to a ListView and reuses each MessageCell, keeping its holder in the
 * view's tag so that a recycled row is only rebound. setItemInfos swaps the list and redraws the
 * rows.
 */
package com.brinedor.girls.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinedor.girls.theme.AppTheme;

import java.util.List;

/**
 * Inbox rows, each a MessageCell bound through its Holder. A null list shows no rows.
 */
public class MessageListAdapter extends BaseAdapter {

    private Context context;
    private List<MessageModel> items;
    private AppTheme theme;

    public MessageListAdapter(Context context, List<MessageModel> items, AppTheme theme) {
        this.context = context;
        this.items = items;
        this.theme = theme;
    }

    public void setItemInfos(List<MessageModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A missing list or an out-of-range position yields null rather than throwing.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow a message when setItemInfos replaces
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageCell.Holder holder;
        if (convertView == null) {
            convertView = new MessageCell(context);
            // The selector is applied once, when the cell is created; a recycled cell keeps the
            // background it was given then.
            if (theme != null) {
                convertView.setBackgroundResource(theme.listviewSelectSelector);
            }
            holder = MessageCell.getHolderByView(convertView);
            convertView.setTag(holder);
        } else {
            // Every convertView was created in the branch above, so its tag is always a Holder.
            holder = (MessageCell.Holder) convertView.getTag();
        }
        MessageCell.setHoldViewByInfo(holder, (MessageModel) getItem(position), context);
        return convertView;
    }
}
