/*
 * Builds a topic-picking onboarding view: the user must tick at least five tags, and the view then
 * fetches matching groups and hands control back to its owner. init inflates the layout, fills a
 * three-column tag grid from GroupConfig.requestGroupTags, and switches the ViewAnimator through
 * preStep. Tapping a tag flips its isChecked flag and keeps checkedTags in step with it. The
 * submit button runs nextStep, which checks the count, then requestGroups, which joins the tag
 * IDs, stores every returned group ID in checkedGroupIds and calls the TourCallback. The owner
 * then reads getGroupIDs. The isDetach flag makes network callbacks that arrive after the view
 * leaves the window return without touching it.
 */
package com.brinedor.girls;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.view.LoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class TourView extends RelativeLayout implements View.OnClickListener {


    private ViewAnimator viewAnimator;

    /**
     * Group-list adapter field. It is not assigned anywhere in this class.
     */
    SelectGroupAdapte adapter;
    private SelectTagAdapter tagAdapter;

    private View btnSubmit;

    private TextView tvTitle;
    private View btnBack;

    private TextView tvSubmit;
    private RecyclerView recyclerViewTag;
    private RecyclerView recyclerView;


    /**
     * Set to 1 by preStep. The tag callback and the submit click both ignore their work while it
     * equals 2.
     */
    private int step = 0;

    /**
     * Shared between the tag adapter's click handlers and nextStep/getTagsIDs. It holds the tag
     * objects whose isChecked flag is true.
     */
    private List<GroupConfig.GroupTagModel> checkedTags = new ArrayList<>();


    private LoadingView loadingView1;
    private LoadingView loadingView2;

    /**
     * Set in onDetachedFromWindow and checked at the top of both request callbacks, so late
     * responses don't touch views that are no longer shown.
     */
    private boolean isDetach = false;;

    /**
     * Stays null until a group request succeeds; getGroupIDs hides that null from callers.
     */
    private List<Integer> checkedGroupIds ;


    public interface  TourCallback
    {
        void onTourCompleted();
    }
    public TourView(Context context) {
        this(context,null);
    }

    public TourView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TourView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated into this RelativeLayout itself, so the findViewById calls below
        // search its children.
        inflate(context, R.layout.view_tour, this);

        setupStatusBar();

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        loadingView1 = (LoadingView) findViewById(R.id.loading_view1);
        loadingView2 = (LoadingView) findViewById(R.id.loading_view2);
        tvTitle = (TextView) findViewById(R.id.txt_title);
        recyclerViewTag = (RecyclerView) findViewById(R.id.recyclerview_tag);
        tagAdapter = new SelectTagAdapter(context);
        final GridLayoutManager manager = new GridLayoutManager(context, 3);
        // Position 0 is the header and takes all 3 spans. Each tag takes 1 span, so tags sit three
        // to a row beneath the header.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? manager.getSpanCount() : 1;
            }
        });
        recyclerViewTag.setLayoutManager(manager);
        recyclerViewTag.setAdapter(tagAdapter);

        recyclerViewTag.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each cell gets 8dp on the right. The header gets 12dp below and tag cells 20dp.
                getItemOffsets(outRect, parent.getChildAdapterPosition(view), parent);
            }

            // Position-based overload. The View-based override above resolves the adapter position
            // and forwards here, and this one fills in the offsets.
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

                if(itemPosition == 0){
                    outRect.set(0,0,DisplayUtil.dip2px(getContext(),8),DisplayUtil.dip2px(getContext(),12));
                }else{
                    outRect.set(0,0, DisplayUtil.dip2px(getContext(),8),DisplayUtil.dip2px(getContext(),20));

                }

            }
        });

        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        viewAnimator = (ViewAnimator) findViewById(R.id.view_animator);

        // The tag request starts before preStep switches the animator, so the grid fills in
        // whenever the response arrives.
        requestGroupTags();
        preStep();
    }
    private void setupStatusBar() {
        View statusBar = findViewById(R.id.view_status_bar);
        // The status-bar spacer is made visible only on API 21 and above. On older versions it
        // keeps whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setVisibility(VISIBLE);
        }
    }

    private void nextStep() {

        // Example: with 4 tags ticked, the toast shows and nothing is requested. With 5 or more,
        // the flow moves on to the group request.
        if(checkedTags.size()<5)
        {
            ToastUtils.showToast("至少选择5个话题");
            return ;
        }

        // Submit stays disabled until the group callback re-enables it, so repeated taps can't
        // start overlapping requests.
        btnSubmit.setEnabled(false);
        loadingView2.startAnimation();

        requestGroups();

    }

    /**
     * Resets to the first step and hides the back button. ViewAnimator.showPrevious wraps from the
     * first child to the last, so the child shown depends on the current index.
     */
    private void preStep()
    {
        step = 1;
        btnBack.setVisibility(GONE);
        viewAnimator.showPrevious();
    }

    /**
     * Collects the tag IDs in the order the tags were ticked.
     */
    private List<Integer> getTagsIDs() {
        List<Integer> data = new ArrayList<>();
        for(GroupConfig.GroupTagModel tag : checkedTags){
            data.add(tag.tagID);
        }
        return data;
    }

    /**
     * Takes every group's ID, whether or not its isChecked flag is set.
     */
    public List<Integer> getCheckedGroupModelIDs(List<GroupModel> data) {
        List<Integer> models = new ArrayList<>();
        for(GroupModel groupModel : data){
            models.add(groupModel.groupID);
        }
        return models;
    }


    private void requestGroupTags(){
        GroupConfig.instance().requestGroupTags(new AsyncHttpRequestCallBack.RequestObjectCallback<List<GroupConfig.GroupTagModel>>() {

            @Override
            public void requestCompleted(List<GroupConfig.GroupTagModel> tags) {
                // Drops the response if the view is detached or the tour has reached step 2.
                if(isDetach || step == 2){
                    return;
                }
                loadingView2.stopAnimation();
                if(tags == null)
                {
                    ToastUtils.showToast("请求数据失败");
                    return ;
                }
                // Any exception thrown while handing the tags to the adapter is swallowed, so the
                // grid simply stays as it was.
                try {
                    tagAdapter.setData(tags);
                }catch (Exception e) {
                }
            }
        });
    }


    private void requestGroups() {
        // Example: ticked tags with IDs 3, 7 and 12 give "3,7,12" for the request.
        String tagIDs = StringUtils.join(getTagsIDs(),",");
        loadingView2.startAnimation();
        GroupConfig.instance().requestTagGroups(tagIDs, new AsyncHttpRequestCallBack.RequestObjectCallback<List<GroupModel>>() {

            @Override
            public void requestCompleted(List<GroupModel> groups) {
                if(isDetach){
                    return;
                }
                // Submit is re-enabled on both success and failure, so a failed request can be
                // retried.
                btnSubmit.setEnabled(true);
                if(groups == null)
                {
                    loadingView2.stopAnimation();
                    ToastUtils.showToast("请求数据失败");
                }else {
                    loadingView2.stopAnimation();
                    // The stored list is the full response, and submit then notifies the owner.
                    checkedGroupIds = getCheckedGroupModelIDs(groups);
                    submit();
                }

            }
        });
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetach = true;
    }


    public List<Integer> getGroupIDs(){
        // Returns an empty list before any group request has succeeded. Otherwise it returns the
        // stored list itself.
        return checkedGroupIds == null ? new ArrayList<Integer>() : checkedGroupIds;
    }

    private void submit()
    {
        // Without a registered callback, completing the tour has no effect.
        if(tourCallback != null){
            tourCallback.onTourCompleted();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_back:
                preStep();
                break;
            case R.id.btn_submit:

                // While step is 2, submit taps are ignored.
                if (step != 2)
                    nextStep();
                break;
        }
    }

    TourCallback tourCallback;

    public void setTourCallback(TourCallback tourCallback) {
        this.tourCallback = tourCallback;
    }

    /**
     * Tag grid adapter: adapter position 0 is the header, and position n (n ≥ 1) shows data.get(n
     * - 1).
     */
    private class SelectTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        LayoutInflater inflater;

        List<GroupConfig.GroupTagModel> data;

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_CELL = 1;

        private Context context;
        public SelectTagAdapter (Context context) {
            inflater = LayoutInflater.from(context);
            data = new ArrayList<>();
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {

            return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CELL;
        }
        /**
         * A null list leaves the current data in place and triggers no refresh.
         */
        public void setData(List<GroupConfig.GroupTagModel> data) {
            if (data != null) {
                this.data = data;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            int count = data == null ? 0 : data.size();
            // The extra item is the header. Example: 6 tags give 7 items, with positions 1 to 6
            // mapping to tags 0 to 5.
            return count+1;
        }

        /**
         * The measured icon width, shared by all holders. It is 0 until the first tag cell has
         * been laid out.
         */
        private int viewSize = 0;

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            if(getItemViewType(position)!=VIEW_TYPE_HEADER ){
                final  Holder holder = (Holder)viewHolder;
                final GroupConfig.GroupTagModel tagModel = data.get(position-1);

                holder.viewChecked.setVisibility(tagModel.isChecked ? View.VISIBLE : View.GONE);
                ImageUtils.displayImageForFrosco(context,holder.img,tagModel.icon);

                holder.tvTitle.setText(tagModel.tagName);


                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model flag is the source of truth. The contains checks keep
                        // checkedTags free of duplicates and avoid removing a tag that was never
                        // added.
                        tagModel.isChecked = !tagModel.isChecked;
                        if (tagModel.isChecked) {
                            if (!checkedTags.contains(tagModel)) {
                                checkedTags.add(tagModel);
                            }
                        } else {
                            if (checkedTags.contains(tagModel)) {
                                checkedTags.remove(tagModel);
                            }
                        }


                        // Only this cell's tick view is updated here, with no adapter refresh.
                        holder.viewChecked.setVisibility(tagModel.isChecked ? View.VISIBLE : View.GONE);
                    }
                });

                // Before any size is known, each bound cell waits for its first layout. The
                // listener removes itself, so it runs once per registration, then records the icon
                // width and makes the tick overlay a square of that size.
                if(viewSize<=0){

                    holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            holder.itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            viewSize = holder.img.getWidth();
                            RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams)holder.viewChecked.getLayoutParams();
                            if(params.width<=0){
                                params.width = viewSize;
                                params.height = viewSize;


                                holder.viewChecked.setLayoutParams(params);
                            }

                        }


                    });
                }

                // Once a width is known, later binds size the tick overlay directly, unless its
                // layout params already have a positive width.
                if(viewSize>0){
                    RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams)holder.viewChecked.getLayoutParams();
                    if(params.width<=0){
                        params.width = viewSize;
                        params.height = viewSize;


                        holder.viewChecked.setLayoutParams(params);
                    }

                }


            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            // The view type is passed in where a position is expected. Type 0 maps to position 0
            // and yields the header, while type 1 maps to position 1 and yields a tag cell.
            if(getItemViewType(viewType)==VIEW_TYPE_HEADER){
                return new RecyclerView.ViewHolder(new HeaderView(context)) {
                };
            }else{
                View view = inflater.inflate(R.layout.listitem_tag, parent, false);
                return new Holder(view);
            }

        }



        /**
         * Tag cell holder: the square icon gets 3dp rounded corners, plus a title and a tick
         * overlay.
         */
        public class Holder extends RecyclerView.ViewHolder {

            private SimpleDraweeView img;
            private TextView tvTitle;
            private View viewChecked;

            public Holder(View itemView) {
                super(itemView);

                img = (SimpleDraweeView) itemView.findViewById(R.id.img_avator);
                // An aspect ratio of 1 makes the icon square, so its width can serve as the side
                // length of the tick overlay.
                img.setAspectRatio(1f);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_tag);
                viewChecked = itemView.findViewById(R.id.img_checked);

                RoundingParams itemRoundingParams = RoundingParams.fromCornersRadius(DisplayUtil.dip2px(context, 3));
                img.getHierarchy().setRoundingParams(itemRoundingParams);
            }

        }




        /**
         * A full-width grid header whose content comes entirely from the header layout.
         */
        private class HeaderView extends RelativeLayout {

            public HeaderView(Context context) {
                this(context, null);
            }

            public HeaderView(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
            }

            public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
                init(context);
            }

            private void init(Context context) {
                inflate(context, R.layout.header_tour_view, this);
            }

        }
    }



    /**
     * Checkable group list adapter: each row's checkbox writes straight into its GroupModel's
     * isChecked flag.
     */
    private class SelectGroupAdapte extends RecyclerView.Adapter<SelectGroupAdapte.Holder> {

        LayoutInflater inflater;

        List<GroupModel> data;

        private Context context;
        public SelectGroupAdapte (Context context) {
            inflater = LayoutInflater.from(context);
            data = new ArrayList<>();
            this.context = context;
        }

        /**
         * As in the tag adapter, a null list is ignored.
         */
        public void setData(List<GroupModel> data) {
            if (data != null) {
                this.data = data;
                notifyDataSetChanged();
            }
        }

        /**
         * Empties the current list in place and refreshes the view.
         */
        public void clear() {
            data.clear();
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }


        /**
         * Unlike the outer method of the same name, this one keeps only the groups whose isChecked
         * flag is set.
         */
        public List<Integer> getCheckedGroupModelIDs() {
            List<Integer> models = new ArrayList<>();
            for(GroupModel groupModel : data){
                if(groupModel.isChecked){
                    models.add(groupModel.groupID);
                }
            }
            return models;
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position) {

            final GroupModel groupModel = data.get(position);
            holder.checkBox.setChecked(groupModel.isChecked);
            ImageUtils.displayImageForFrosco(context,holder.img,groupModel.icon);

            holder.tvTitle.setText(groupModel.title);

            holder.tvCount.setText(String.format(Locale.getDefault(), "%s个萌友  %s个萌贴",
                    com.brinedor.girls.Utils.StringUtils.numToString(groupModel.membersCount),
                    com.brinedor.girls.Utils.StringUtils.numToString(groupModel.threadsCount)));

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row flips the checkbox, and its listener then updates
                    // the model.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    groupModel.isChecked = isChecked;
                }
            });

        }

        @Override
        public void onViewDetachedFromWindow(Holder holder) {
            super.onViewDetachedFromWindow(holder);
            // The listener is cleared when the row detaches, so a later setChecked during
            // rebinding doesn't write into the GroupModel of the row shown before.
            holder.checkBox.setOnCheckedChangeListener(null);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.listitem_simple_group_cell, parent, false);
            return new Holder(view);
        }

        public class Holder extends RecyclerView.ViewHolder {

            private CheckBox checkBox;
            private SimpleDraweeView img;
            private TextView tvTitle;
            private TextView tvCount;

            public Holder(View itemView) {
                super(itemView);

                checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
                img = (SimpleDraweeView) itemView.findViewById(R.id.img_avator);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvCount = (TextView) itemView.findViewById(R.id.tv_count);
                // Group icons get 7dp rounded corners, larger than the 3dp used for the tag icons.
                RoundingParams itemRoundingParams = RoundingParams.fromCornersRadius(DisplayUtil.dip2px(context, 7));
                img.getHierarchy().setRoundingParams(itemRoundingParams);
            }

        }

    }

}
