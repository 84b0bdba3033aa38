/*
 * Lists a group's moderators with avatar, name, time and message, where messages longer than 80
 * characters can be expanded and collapsed by tapping the row. goActivity passes uid and groupid
 * as intent extras, and initView sends them to GroupConfig.requestModeratorList while showing a
 * refresh indicator. When the list arrives, the indicator is hidden, pull-to-refresh is turned off
 * and, if the list is non-empty, a ModeratorAdapter is installed. Leaving uses a slide-out
 * animation paired with the slide-in used on entry.
 */
package com.brinedor.girls.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DateUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;

import java.util.List;

public class ModeratorSayActivity extends BaseGestureActivity {
    private static final String INTENT_KEY_UID = "uid";
    private static final String INTENT_KEY_GROUPID = "groupid";

    public static void goActivity(Context ctx,String uid,int groupid){
        Intent intent = new Intent(ctx, ModeratorSayActivity.class);
        intent.putExtra(INTENT_KEY_UID, uid);
        intent.putExtra(INTENT_KEY_GROUPID,groupid);
        ctx.startActivity(intent);
        // overridePendingTransition exists only on Activity, so the slide-in animation is applied
        // only when the caller is an Activity.
        if(ctx instanceof Activity){
            Activity activity = (Activity)ctx;
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moderator_say);
        // Order matters: handleIntent fills uid and groupid before initView starts the request
        // that uses them.
        handleIntent();
        initView();
    }

    private void handleIntent(){
        Intent intent = this.getIntent();
        if(intent != null){
            uid = intent.getStringExtra(INTENT_KEY_UID);
            // A missing extra leaves groupid at 0 and, through getStringExtra, uid at null.
            groupid = intent.getIntExtra(INTENT_KEY_GROUPID,0);
        }
    }

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private void initView(){
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        trySetupSwipeRefresh();
        // show the refresh indicator only after a short delay
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDistry()) {
                    setRequestDataRefresh(true);
                }
            }
        }, 358);
        this.requestData();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * true shows the indicator at once; false hides it one second later, and the field is checked
     * again when that delayed hide runs.
     */
    public void setRequestDataRefresh(boolean requestDataRefresh){
        if(swipeRefreshLayout != null){
            if(!requestDataRefresh) {
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }else{
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    void trySetupSwipeRefresh() {
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setColorSchemeResources( R.color.primary_color, R.color.primary_color_light, R.color.deep_blue);
        }
    }
    public int groupid;
    public String uid;

    private void requestData(){
        GroupConfig.instance().requestModeratorList(uid, groupid, new AsyncHttpRequestCallBack.RequestObjectCallback<List<GroupModel.ModeratorModel>>() {

            @Override
            public void requestCompleted(List<GroupModel.ModeratorModel> t) {

                // The callback does nothing once isDistry() is true, so no views are touched after
                // that point.
                if(!isDistry()){
                    setRequestDataRefresh(false);
                    swipeRefreshLayout.setEnabled(false); //不需要下拉刷新
                    // A null or empty result leaves the list without an adapter, so nothing is
                    // shown.
                    if(t != null && !t.isEmpty()){
                        ModeratorAdapter moderatorAdapter = new ModeratorAdapter(t);
                        recyclerView.setAdapter(moderatorAdapter);
                    }
                }
            }
        });
    }


    private class ModeratorAdapter extends RecyclerView.Adapter<ModeratorAdapter.Holder>{

        public List<GroupModel.ModeratorModel> datas = null;

        public ModeratorAdapter(List<GroupModel.ModeratorModel> datas){
            this.datas = datas;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return datas == null?0:datas.size();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            GroupModel.ModeratorModel m = datas.get(position);
            // Avatar and name are cleared when user is null, since a recycled holder may still
            // show a previous row's user.
            if(m.user != null){
                ImageUtils.displayImageForFrosco((Activity)null,holder.img,m.user.userHead);
                holder.tvUserName.setText(m.user.userName);
            }else{
                holder.img.setImageURI((android.net.Uri) null);
                holder.tvUserName.setText("");
            }
            holder.tvTime.setText(DateUtil.timeAgoFromNowBySince1970Seconds(m.createdAt));
            holder.tvNormal.setText(m.body);
            // Fold views and the row click listener are reset first, so a recycled holder carries
            // no state from the row it showed before.
            holder.tvFold.setVisibility(View.GONE);
            holder.btnFold.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            if(m.body != null){
                holder.tvNormal.setVisibility(View.VISIBLE);
                // Bodies of 80 characters or fewer show in full with no toggle; at 81 or more the
                // full text is also placed in tvFold and the toggle button appears.
                if(m.body.length() <= 80){
                    holder.tvFold.setVisibility(View.GONE);
                    holder.btnFold.setVisibility(View.GONE);
                }else{
                    holder.tvFold.setText(m.body);
                    holder.btnFold.setVisibility(View.VISIBLE);
                    // isFold lives on the model, not the holder, so the expanded or collapsed
                    // state survives scrolling and rebinding.
                    if(m.isFold){
                        holder.tvNormal.setVisibility(View.GONE);
                        holder.tvFold.setVisibility(View.VISIBLE);
                        holder.tvMore.setText("更多");
                        holder.imgArrow.setImageResource(R.drawable.moderator_say_down);
                    }else{
                        holder.tvNormal.setVisibility(View.VISIBLE);
                        holder.tvFold.setVisibility(View.GONE);
                        holder.tvMore.setText("收起");
                        holder.imgArrow.setImageResource(R.drawable.moderator_say_up);
                    }
                    // The click applies the opposite of the current m.isFold and then flips the
                    // flag, so views and model stay in step; tvFold pairs with the down arrow and
                    // tvNormal with the up arrow.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(m.isFold){
                                holder.tvNormal.setVisibility(View.VISIBLE);
                                holder.tvFold.setVisibility(View.GONE);
                                holder.tvMore.setText("收起");
                                holder.imgArrow.setImageResource(R.drawable.moderator_say_up);
                            }else{
                                holder.tvNormal.setVisibility(View.GONE);
                                holder.tvFold.setVisibility(View.VISIBLE);
                                holder.tvMore.setText("更多");
                                holder.imgArrow.setImageResource(R.drawable.moderator_say_down);
                            }

                            m.isFold = !m.isFold;
                        }
                    });
                }
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(ModeratorSayActivity.this).inflate(R.layout.listitem_moderator,parent,false));
        }

        /**
         * Caches the row's child views, found once per inflated row, for onBindViewHolder to fill.
         */
        private class Holder extends RecyclerView.ViewHolder{

            public SimpleDraweeView img;
            public TextView tvUserName;
            public TextView tvTime;
            public TextView tvFold;
            public TextView tvNormal;
            public View btnFold;
            public ImageView imgArrow;
            public TextView tvMore;

            public Holder(View itemView) {
                super(itemView);
                img = (SimpleDraweeView)itemView.findViewById(R.id.img);
                tvUserName = (TextView)itemView.findViewById(R.id.tv_user_name);
                tvTime = (TextView)itemView.findViewById(R.id.tv_time);
                tvFold = (TextView)itemView.findViewById(R.id.tv_fold);
                tvNormal = (TextView)itemView.findViewById(R.id.tv_normal);
                btnFold = itemView.findViewById(R.id.btn_fold);
                imgArrow = (ImageView)itemView.findViewById(R.id.img_arrow);
                tvMore = (TextView)itemView.findViewById(R.id.tv_more);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, finish() is tried instead and any further exception
        // is ignored; the exit animation is applied in every case.
        try {
            super.onBackPressed();
        }catch (Exception e){
            try {
                this.finish();
            }catch (Exception e1){
            }

        }
        this.overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

}
