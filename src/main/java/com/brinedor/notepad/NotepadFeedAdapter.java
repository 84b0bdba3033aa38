/*
 * Feeds a list of notepad entries into a RecyclerView, one card per NotepadModel. Each bind picks
 * a date label, a day number, an avatar and a thumbnail from the model, and makes a tap open
 * ShowNotepadViewActivity for that entry's nid. The adapter keeps the very list object it is
 * given, so anyone who changes that list must then call a notify method, as setData and addData do
 * for their own changes.
 */
package com.brinedor.notepad;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.notepad.utils.TypefaceCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotepadFeedAdapter extends RecyclerView.Adapter<NotepadFeedAdapter.FeedHolder> {

    private LayoutInflater layoutInflater;
    private List<NotepadModelTea.NotepadModel> datas;
    private Context context;

    public NotepadFeedAdapter(Context context,List<NotepadModelTea.NotepadModel> datas){
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.datas = datas;
    }

    public NotepadFeedAdapter(Context context){
        this(context,new ArrayList<NotepadModelTea.NotepadModel>());
    }

    public void setData(List<NotepadModelTea.NotepadModel> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list and reports only the new range, so existing rows keep their
     * views; for example, 5 held items plus 3 new ones gives notifyItemRangeInserted(5, 3).
     */
    public void addData(List<NotepadModelTea.NotepadModel> datas){
        int start = this.datas.size();
        int count = datas.size();
        this.datas.addAll(datas);
        notifyItemRangeInserted(start,count);
    }

    @Override
    public int getItemCount() {
        // A list set to null through setData shows as empty instead of failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(FeedHolder holder, int position) {
        // Both branches are needed because holders are recycled; a holder first bound at position
        // 0 would otherwise keep the two header images visible further down the list.
        if(position == 0){
            holder.imgGirl.setVisibility(View.VISIBLE);
            holder.imgT.setVisibility(View.VISIBLE);
        }else{
            holder.imgGirl.setVisibility(View.GONE);
            holder.imgT.setVisibility(View.GONE);
        }

        final NotepadModelTea.NotepadModel notepadModel = datas.get(position);
        Date date ;
        // createDate is in seconds, hence the * 1000 for Date's milliseconds; a missing or
        // non-positive value falls back to the current time.
        if(notepadModel.createDate <= 0){
            date = new Date(System.currentTimeMillis());
        }else{
            date = new Date(notepadModel.createDate * 1000l);
        }


        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        calendar.setTime(date);
        int lastMonth = calendar.get(Calendar.MONTH);

        int lastYear= calendar.get(Calendar.YEAR);
        String weekStr ;
        // An entry from the current month and year gets its short weekday name, and any other
        // entry gets its short month name, both in the Chinese locale; an entry from this same
        // month last year takes the month branch because the year differs.
        if(currentMonth == lastMonth && currentYear == lastYear){
            weekStr = calendar.getDisplayName(Calendar.DAY_OF_WEEK , Calendar.SHORT,  Locale.CHINA);
        }else{
            weekStr = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT,  Locale.CHINA);
        }
        holder.tvWeek.setText(weekStr);
        holder.tvWeek.setTypeface(TypefaceCache.getInstance(context).get("fonts/SentyMARUKOapp.ttf"));

        // calendar still holds the entry date here, so this is the entry's day of month, not
        // today's.
        int monthDayInt = calendar.get(Calendar.DAY_OF_MONTH);
        holder.tvDay.setText(String.valueOf(monthDayInt));
        holder.tvDay.setTypeface(TypefaceCache.getInstance(context).get("fonts/SentyMARUKOapp.ttf"));



        ImageUtils.displayImageForFrosco(null,holder.imgSmallHeader,notepadModel.smallHead);
        ImageUtils.displayImageForFrosco(null,holder.img,notepadModel.thumbPic);

        // The cast requires the adapter to be built with an Activity context; the listener
        // captures this position's model, so a recycled holder opens the right nid.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowNotepadViewActivity.goActivity((Activity)context, notepadModel.nid);
            }
        });
    }

    @Override
    public FeedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedHolder(layoutInflater.inflate(R.layout.listitem_notepad_feed,parent,false));
    }

    private final static float W_H_RATIO = 1.33f;

    protected class FeedHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView img;
        private SimpleDraweeView imgSmallHeader;

        private View imgT;
        private View imgGirl;

        private TextView tvWeek;
        private TextView tvDay;

        private View  lyContainer;

        public FeedHolder(View itemView) {
            super(itemView);
            img = (SimpleDraweeView) itemView.findViewById(R.id.img);
            imgGirl = itemView.findViewById(R.id.img_girl);
            imgT = itemView.findViewById(R.id.img_shouzhang);
            tvDay = (TextView) itemView.findViewById(R.id.tv_day);
            tvWeek = (TextView) itemView.findViewById(R.id.tv_week);
            lyContainer = itemView.findViewById(R.id.ly_container);
            imgSmallHeader = (SimpleDraweeView) itemView.findViewById(R.id.img_small_header);

            // Container height = (screen width − two 16dp margins) × 1.33; for example, 1080px
            // with 16dp = 48px gives 984 × 1.33 = 1308.72, truncated to 1308.
            int screeWdith = TCommUtil.screenWidth(context);
            int successLayoutWidth = screeWdith - TCommUtil.dip2px(context, 16)*2;
            ViewGroup.LayoutParams lp = lyContainer.getLayoutParams();
            lp.height =  (int) ( (float)successLayoutWidth*W_H_RATIO);
            lyContainer.setLayoutParams(lp);

            int corner = TCommUtil.dip2px(context, 6);
            // Only the two top corners get the 6dp radius; a focus point at the horizontal centre
            // and top edge keeps the top of the image in view when it is cropped.
            img.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadii(corner,corner,0,0));
            img.getHierarchy().setActualImageFocusPoint(new PointF(0.5f,0));

        }
    }
}
