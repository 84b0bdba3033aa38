/*
 * Screen for composing and submitting a post to a group: text, up to a limit of photos or one
 * notepad image, an optional vote and one optional tag. The target group comes from the intent; if
 * none is given, the user's groups are fetched and the first one becomes the default. Photos live
 * in mData, which the horizontal PicAdapter reads directly, and the picker screens hand back
 * results through onActivityResult. Tags are paged ten at a time through TagPagerAdapter and
 * TagFragment, which all share the TagsManager singleton: an Observable holding the tag list and
 * one selected index. addThread validates the input, builds an AddThreadModel and doSend hands it
 * to ThreadManager, closing the screen on success.
 */
package com.brinedor.girls.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevel.photo.selector.activity.BrideVelPhotoBrowserActivity;
import com.bridevel.photo.selector.activity.BrideVelSelectAlbumActivity;
import com.bridevel.photo.selector.activity.SelectorPhotoManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.DisplayUtil;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.common.SharedPreferencesUitl;
import com.brinedor.girls.group.BroadCastUtils;
import com.brinedor.girls.group.GroupConfig;
import com.brinedor.girls.group.GroupDetailListActivity;
import com.brinedor.girls.group.GroupModel;
import com.brinedor.girls.model.AddThreadModel;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.ThreadManager;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.post.VoteActivity;
import com.brinedor.girls.topic.TopicListActivity;
import com.brinedor.girls.view.CircleIndicator;
import com.brinedor.girls.view.ProgressHUD;
import com.brinedor.girls.wxapi.InputUserNameFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang.StringUtils;

public class AddThreadActivity extends BaseAddingActivity {

    /**
     * Passed to the photo adapter and matched in onActivityResult by the literal 1 and 2, so the
     * values must stay in step with those checks.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    public static final int OPEN_SELECT_ALBUM = 1;
    public static final int OPEN_PHOTO_BROWSER = 2;
    private static final String TAG  = "AddThreadActivity";
    private EditText editContentInput;
    private View progressBar;
    private TextView btnVote;
    private TextView btnSelected;
    private TextView tvSelectedGroupName;
    /**
     * Vote options returned by the vote screen; null or empty means the post carries no vote.
     */
    private ArrayList<String> voteData;
    private RecyclerView picContent;
    CircleIndicator indicator;
    private ViewPager pager;
    private TagPagerAdapter tagAdapter;
    /**
     * Time in milliseconds of the last send tap that passed the debounce in addThread.
     */
    private long clickSendTime;
    private TextView tvPicCount;
    private SimpleDraweeView imgNotepad;
    private TagsManager tagsManager;
    /**
     * Image URI used in notepad mode; when set, the photo strip is hidden and this image is sent
     * instead of picked photos.
     */
    private String notepadUrl;

    public static final String INTENT_KEY_GROUP_MODEL = "group_model";
    public static final String INTENT_KEY_GROUP_TOPIC_MODEL = "group_topic_model";
    public static final String INTENT_KEY_NOTEPAD_URL = "is_video";
    private ProgressHUD progressHUD=null;
    private GroupModel groupModel;
    private GroupModel.GroupTopicModel topicModel;
    private PicAdapter mAdapter;
    private View lySelectedGroup;
    private View btnNext=null;
    /**
     * The same list instance is handed to PicAdapter, so it is only ever cleared and refilled,
     * never replaced.
     */
    private List<String> mData=new ArrayList<>();
    /**
     * Turned false only when a notepad URL arrives without a group; finishActivity uses it to
     * choose how to leave.
     */
    private boolean isFromGroupHome=true;

    /**
     * Puts the group, topic and notepad URL into the intent extras that handleIntent reads back;
     * any of them may be null.
     */
    public static void startActivity(Context context, GroupModel model,
                                     GroupModel.GroupTopicModel topicModel, String notePadUrl) {
        Intent intent = new Intent(context, AddThreadActivity.class);
        // The literal key equals INTENT_KEY_GROUP_MODEL.
        intent.putExtra("group_model", model);
        intent.putExtra(INTENT_KEY_NOTEPAD_URL, notePadUrl);
        intent.putExtra(AddThreadActivity.INTENT_KEY_GROUP_TOPIC_MODEL, topicModel);
        context.startActivity(intent);
        // The slide animation can only be overridden when the caller is an Activity; other
        // contexts start the screen with the default transition.
        if(context instanceof Activity){
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    public static void startActivity(Context context, GroupModel model, GroupModel.GroupTopicModel topicModel ) {
        startActivity(context, model, topicModel,null);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated; the layout contains the SimpleDraweeView used for
        // the notepad image.
        GirlsApplication.getInstance().frescoInit();
        setContentView(R.layout.activity_add_thread);
        setSwipeBackEnable(false);
        // Must run before the views are set up, because the topic, notepad and group checks below
        // read the fields it fills.
        handleIntent();
        editContentInput= (EditText) findViewById(R.id.edit_input_content);

        if(topicModel!=null){
            // Prefills the topic title followed by two spaces and puts the cursor at the end so
            // typing continues after it.
            editContentInput.setText(topicModel.title +"  ");
            editContentInput.setSelection(editContentInput.getText().length());
        }
        Button btnBack= (Button) findViewById(R.id.btn_cancel);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnNext= findViewById(R.id.btn_send);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUserVaildAndAddThread();
            }
        });

        mAdapter = new PicAdapter(this, mData);
        picContent = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picContent.setLayoutManager(mLinearLayoutManager);
        // Adds a 12 dp gap to the left of every photo cell except the first, so cells are spaced
        // without a leading margin.
        picContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            int space=DisplayUtil.dip2px(AddThreadActivity.this, 12);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos=parent.getChildAdapterPosition(view);
                if(pos!=0){
                    outRect.left=space;
                }
            }
        });
        picContent.setAdapter(mAdapter);

        tvPicCount= (TextView) findViewById(R.id.tv_pic_num);

        // Notepad mode: the photo strip is made INVISIBLE rather than GONE so it still holds its
        // space, and the image is shown square and cropped from the top centre.
        if(!TextUtils.isEmpty(notepadUrl)){
            if(groupModel==null){
                isFromGroupHome=false;
            }
            picContent.setVisibility(View.INVISIBLE);
            imgNotepad= (SimpleDraweeView) findViewById(R.id.img_notepad);
            imgNotepad.setAspectRatio(1.0f);
            imgNotepad.setVisibility(View.VISIBLE);
            imgNotepad.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));
            ImageUtils.displayImageForFrosco(this,imgNotepad,notepadUrl);
        }

        btnVote= (TextView) findViewById(R.id.btn_vote);
        btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoteActivity.startActivity(AddThreadActivity.this, voteData);
            }
        });
        // Takes the shared TagsManager that the pager adapter and tag fragments also use;
        // onDestroy releases it.
        this.tagsManager = TagsManager.instance();


        lySelectedGroup = findViewById(R.id.ly_select_group);
        progressBar = findViewById(R.id.progressbar);
        btnSelected = ((TextView) findViewById(R.id.btn_selected));
        tvSelectedGroupName = ((TextView) findViewById(R.id.tv_selected_group_name));

        indicator = (CircleIndicator) findViewById(R.id.indicator_custom);
        pager = (ViewPager) findViewById(R.id.viewpager);

        // With a group from the intent its tags are shown at once; otherwise the group picker row
        // appears and the user's groups are fetched.
        if(groupModel!=null){
            handleTags();
        }else {
            lySelectedGroup.setVisibility(View.VISIBLE);
            requestUserGroups();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Shows the spinner in place of the select button while the request runs. On a non-empty list
     * the first group becomes the default and the button opens topic selection; on a null or empty
     * list a toast is shown and the button turns into a retry that calls this method again.
     */
    private void requestUserGroups() {
        if(groupModel ==null) {
            progressBar.setVisibility(View.VISIBLE);
            btnSelected.setVisibility(View.GONE);
            GroupConfig.instance().requestUserGroups(UserManager.getInstance().getCurAuthUser().userID,1,
                    new AsyncHttpRequestCallBack.RequestObjectCallback<List<GroupModel>>() {
                @Override
                public void requestCompleted(List<GroupModel> t) {
                    // Skips all view work when isDistry() is true, since the reply can arrive
                    // after the screen has gone.
                    if(isDistry())
                        return;
                    progressBar.setVisibility(View.GONE);
                    btnSelected.setVisibility(View.VISIBLE);
                    if(t!=null && !t.isEmpty()){
                        btnSelected.setText("选择>");
                        btnSelected.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TopicListActivity.selectTopic(AddThreadActivity.this);
                            }
                        });
                        AddThreadActivity.this.groupModel =t.get(0);
                        handleSelectedGroupModel();
                    }else{
                        ToastUtils.showToast("萌组数据请求失败,请重试");
                        btnSelected.setText("重试");
                        btnSelected.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestUserGroups();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Hides the tag label, pager and indicator when there are no tags. Otherwise resetTag runs
     * before deleteObservers, so fragments still registered hear that the selection was cleared
     * before they are detached; then the new tag list is installed and a fresh pager adapter is
     * built.
     */
    private void handleTags() {
        if(groupModel ==null||groupModel.tags==null||groupModel.tags.isEmpty()) {
            findViewById(R.id.tv_tag).setVisibility(View.GONE);
            tagsManager.resetTag();
            pager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }else{
            pager.setVisibility(View.VISIBLE);
            tagsManager.resetTag();
            tagsManager.deleteObservers();
            tagsManager.tags = groupModel.tags;
            tagAdapter = new TagPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(tagAdapter);
            // The dots are only shown for more than ten tags, that is, more than one page of
            // EVERY_PAGE_SIZE.
            if (groupModel.tags != null && groupModel.tags.size() > 10) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
            indicator.setViewPager(pager);
        }
    }

    /**
     * Fills groupModel, topicModel and notepadUrl from the extras; each stays null when its extra
     * is absent.
     */
    private void handleIntent(){
        Intent intent=getIntent();
        if(intent!=null){
            groupModel = (GroupModel) intent.getSerializableExtra(AddThreadActivity.INTENT_KEY_GROUP_MODEL);
            topicModel= (GroupModel.GroupTopicModel) intent.getSerializableExtra(AddThreadActivity.INTENT_KEY_GROUP_TOPIC_MODEL);
            notepadUrl=intent.getStringExtra(INTENT_KEY_NOTEPAD_URL);
        }
    }

    @Override
    protected void onDestroy() {
        // destroy also clears the static singleton, so the next screen gets a fresh TagsManager
        // with no stale tags or selection.
        tagsManager.destroy();
        tagsManager = null;
        super.onDestroy();
    }

    /**
     * Returns true when there is trimmed text, a photo, a vote option or a notepad URL, and in
     * that case shows a confirm dialog; returns false and shows nothing when the form is empty.
     */
    private boolean taggleInputIsNull() {
        boolean isHaveInuputDataOrImg = (editContentInput.getText()!=null&&!TextUtils.isEmpty(editContentInput.getText().toString().trim()))
                || (mData!=null&&!mData.isEmpty())
                || (null != voteData && !voteData.isEmpty())
                || !TextUtils.isEmpty(notepadUrl);
        if(isHaveInuputDataOrImg) {
            new AlertDialog.Builder(this).setTitle("你确定放弃发帖吗?")
                    .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                hideSoftKeyboard();
                            } catch (Exception e) {}
                            finish();
                            overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
                        }
                    }).setPositiveButton("继续发帖", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        return  isHaveInuputDataOrImg;
    }

    @Override
    public void onBackPressed() {
        // The normal back handling only runs when taggleInputIsNull found nothing to lose;
        // otherwise the dialog decides.
        if(!taggleInputIsNull()){
            super.onBackPressed();
            try {
                hideSoftKeyboard();
            } catch (Exception e) {}
            overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
        }
    }

    /**
     * Three exits: without a group-home origin it just slides out; with a topic it slides out and
     * broadcasts a topic update; otherwise it opens the detail list of the posted group.
     */
    private void finishActivity(){
        finish();
        try {
            hideSoftKeyboard();
        } catch (Exception e) {}

        if(!isFromGroupHome){
            overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
        }else {
            if (topicModel != null) {
                overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
                BroadCastUtils.sendUpdataTopicBroadCast(this);
            } else {
                GroupDetailListActivity.startActivity(this, groupModel.groupIDStr);
            }
        }
    }

    /**
     * A user with an empty user name must enter one first; addThread runs only after the name
     * dialog reports input and isDistry() is false, and cancelling does nothing.
     */
    private void checkUserVaildAndAddThread() {
        if(TextUtils.isEmpty(UserManager.getInstance().getCurAuthUser().userName)){
            InputUserNameFragment.showDialog(getSupportFragmentManager(),
                    new InputUserNameFragment.DialogInputUsernameCallback() {
                        @Override
                        public void onInputUsername(String username) {
                            if(!AddThreadActivity.this.isDistry()) {
                                addThread();
                            }
                        }

                        @Override
                        public void onInputCancel() {

                        }
                    });
        }else{
            addThread();
        }
    }
    @SuppressWarnings("deprecation")
    private void addThread() {
        // Debounce: taps at 1000 ms and 1250 ms leave the second ignored (250 < 300) without
        // moving clickSendTime, so a tap at 1350 ms passes (350 ≥ 300).
        long priousTime=System.currentTimeMillis();
        if(priousTime-clickSendTime<300){
          return;
        }else{
            clickSendTime=priousTime;
        }

        // Checks run in this order: a group is chosen, the trimmed text is non-empty, a vote does
        // not have exactly one option, and a text-only post is at least 15 characters.
        if(groupModel ==null) {
            ToastUtils.showToast("请先选择一个目标萌组");
            return;

        }
        Editable inputData = editContentInput.getText();
        if(inputData!=null && TextUtils.isEmpty(inputData.toString().trim())) {
            ToastUtils.showToast("请输入内容");
            return;
        }

        if (null != voteData) {
            if(voteData.size()==1){
                ToastUtils.showToast("投票的选项必须大于2项");
                return;
            }
        }
        // The 15-character minimum applies only when there are no photos and no notepad image;
        // e.g. 10 characters plus one photo is accepted.
        if((mData==null||mData.isEmpty())&&TextUtils.isEmpty(notepadUrl)){
            String input = inputData.toString().trim();
            if (input.length() < 15) {
                ToastUtils.showToast("内容不得少于15字");
                return;
            }
        }
        // The button stays disabled until doSend reports a failure; on success the screen closes.
        btnNext.setEnabled(false);
        progressHUD=ProgressHUD.show(this, "正在发布", true, false, null);

        AddThreadModel addThreadModel = new AddThreadModel();
        addThreadModel.content = editContentInput.getText() != null? editContentInput.getText().toString(): null;
        addThreadModel.gid = groupModel.groupIDStr;
        // This is a copy of mData, so the notepad path added below does not end up in mData.
        addThreadModel.images =new ArrayList<>(mData);
        // Null when no tag is selected.
        addThreadModel.tag = tagsManager.getSelectedTag();
        addThreadModel.isNotepad=!TextUtils.isEmpty(notepadUrl);
        if(addThreadModel.isNotepad){
            // Only the path part of the notepad URI is sent, appended after any photo paths.
            addThreadModel.images.add(Uri.parse(notepadUrl).getPath());
        }
        // Two or more options make a vote post of type 5 with options joined by "||", e.g.
        // ["a","b"] becomes "a||b"; anything else is type 0 with empty options.
        if (null != voteData && voteData.size() >= 2) {
            addThreadModel.options = StringUtils.join(voteData, "||");
            addThreadModel.threadType = 5;
        }else{
            addThreadModel.threadType=0;
            addThreadModel.options="";
        }
        // Records the group as the last one posted to before the request is sent, so it is kept
        // even if the send fails.
        SharedPreferencesUitl.saveLastPostGroupID(groupModel.groupIDStr);
		doSend(addThreadModel);
    }

	/**
	 * On success shows a toast, refreshes, broadcasts the new post, calls consumeAlert and leaves
	 * through finishActivity. On failure it re-enables the send button and shows the returned
	 * message as the toast.
	 */
	private void doSend(AddThreadModel addThreadModel){
        ThreadManager.getInstance().addThread(addThreadModel,
                        new AsyncHttpRequestCallBack.RequestBooleanAndObjectCallback<String>() {
            @Override
            public void requestCompleted(boolean isSucess, String String) {
                if (isDistry())
                    return;

                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                if (isSucess) {
                    ToastUtils.showToast("发布成功", 1200);
                    refreshAfterAdding();
                    BroadCastUtils.sendAddPostBroadCast(AddThreadActivity.this);
                    UserManager.LevelManager.instance().consumeAlert();
                    finishActivity();
                } else {
                    btnNext.setEnabled(true);
                    ToastUtils.showToast(String);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves all state as it was.
        if( resultCode == RESULT_OK ) {
            ArrayList<String> pathList;
            // Both photo screens return the full selection under "result", which replaces mData in
            // place so the adapter sees it without being rebuilt.
            if (requestCode == 1) {
                Bundle bundle = data.getExtras();
                pathList = new ArrayList<>();
                pathList.addAll(bundle.getStringArrayList("result"));
                mData.clear();
                mData.addAll(pathList);
                mAdapter.notifyDataSetChanged();
                if(mData!=null&&!mData.isEmpty()){
                    // With 4 photos this scrolls to position 4, the add cell that follows them
                    // while below the limit.
                    picContent.scrollToPosition(mData.size());
                    tvPicCount.setVisibility(View.VISIBLE);
                    tvPicCount.setText(String.format(Locale.getDefault(), "照片 %d/9", mData.size()));
                }else{
                    tvPicCount.setVisibility(View.INVISIBLE);
                }
            } else if(requestCode == 2){
                Bundle bundle = data.getExtras();
                pathList = bundle.getStringArrayList("result");
                mData.clear();
                mData.addAll(pathList);
                mAdapter.notifyDataSetChanged();
                if(mData!=null&&!mData.isEmpty()){
                    picContent.scrollToPosition(mData.size());
                    tvPicCount.setVisibility(View.VISIBLE);
                    tvPicCount.setText(String.format(Locale.getDefault(), "照片 %d/9", mData.size()));
                }else{
                    tvPicCount.setVisibility(View.INVISIBLE);
                }
            }else if(requestCode==3014){
                groupModel = (GroupModel) data.getExtras().getSerializable("INTENT_KEY_GROUP");
                handleSelectedGroupModel();
            }
            else if (requestCode == 3012) {
                // The vote screen's result replaces voteData outright, so an empty list there
                // clears the vote.
                voteData = data.getExtras().getStringArrayList("INTENT_KEY_OPERATIONS");
                handleVoteOption();
            }
        }
    }

    /**
     * The button shows the option count, e.g. 3 options gives "3个选项", or the add label when there
     * are none.
     */
    private void handleVoteOption() {
        if(voteData==null||voteData.isEmpty()){
            btnVote.setText("添加投票");
        }else{
            btnVote.setText(String.format(Locale.getDefault(), "%d个选项", voteData.size()));
        }
    }

    /**
     * Colours and fills the group name and reloads that group's tags; does nothing when no group
     * is set.
     */
    private void handleSelectedGroupModel() {
        if(groupModel!=null){
            tvSelectedGroupName.setTextColor(getResources().getColor(R.color.primary_color));
            tvSelectedGroupName.setText(groupModel.title);
            handleTags();//处理标签
        }
    }


    /**
     * Lists photo paths followed, while below SelectorPhotoManager.MAX_PHOTO_SELETOR, by one extra
     * add cell that opens the album picker.
     */
    public static class PicAdapter extends RecyclerView.Adapter<PicAdapter.PicHolder>{
        List<String> mImageList;
        Context context;
        LayoutInflater inflater;
        private int mMaxPosition;

        public PicAdapter(Context context,List<String> imageList){
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.mImageList = imageList;
        }

        @Override
        public int getItemCount() {
            // Caches the count in mMaxPosition; e.g. 3 photos below the limit gives 4 items, with
            // the add cell at position 3.
            mMaxPosition = mImageList == null ? 0 : mImageList.size();
            if(mMaxPosition<SelectorPhotoManager.MAX_PHOTO_SELETOR){
                mMaxPosition++;
            }
            return  mMaxPosition;
        }

        public int photoCount(){
            return mImageList == null ? 0 : mImageList.size();
        }

        public int getMaxPosition() {
            return this.mMaxPosition;
        }

        @Override
        public long getItemId(int id){
            return id ;
        }

        /**
         * Relies on mMaxPosition from the latest getItemCount call to spot the last position as
         * the add cell.
         */
        @Override
        public void onBindViewHolder(PicHolder holder, final int position) {
            if(position == mMaxPosition-1
                    && photoCount() < SelectorPhotoManager.MAX_PHOTO_SELETOR) {
                // The add cell opens the album with the current list as its preselection and a
                // maximum of 9, reporting back under OPEN_SELECT_ALBUM.
                com.bridevel.photo.selector.util.ImageUtils.displayImageView(holder.img,"drawable://2130837615");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BrideVelSelectAlbumActivity.class);
                        intent.putExtra("INTENT_KEY_MAX_PHOTO_NUM", 9);
                        intent.putExtra("INTENT_KEY_SELECTED_PHOTO_LIST", (Serializable) mImageList);
                        ((Activity) context).startActivityForResult(intent, OPEN_SELECT_ALBUM);
                    }
                });
            } else {
                // A photo cell loads its local file and opens the browser at its own position,
                // reporting back under OPEN_PHOTO_BROWSER.
                String path = mImageList.get(position);
                com.bridevel.photo.selector.util.ImageUtils.displayImageView(holder.img,"file://" + path);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BrideVelPhotoBrowserActivity.class);
                        intent.putExtra("BrideVelPhotoList", (Serializable) mImageList);
                        intent.putExtra("BrideVelPhotoPosition", position);
                        ((Activity) context).startActivityForResult(intent,OPEN_PHOTO_BROWSER);
                    }
                });
            }

        }

        @Override
        public PicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PicHolder(inflater.inflate(R.layout.listitem_pic, parent, false));
        }

        public static class PicHolder extends RecyclerView.ViewHolder{
            ImageView img;
            public PicHolder(View itemView) {
                super(itemView);
                img= (ImageView) itemView.findViewById(R.id.img);
            }
        }
    }


    /**
     * Shows one page of tags in a grid. It reads its page number from the arguments and observes
     * TagsManager to redraw when the selection changes; TagPagerAdapter registers and removes it
     * as an observer.
     */
    public static class TagFragment extends Fragment implements AdapterView.OnItemClickListener ,Observer{

        public static final String KEY_PAGE_NO = "KEY_PAGE_NO";
        public GridView gridView;
        public TagAdapter adapter;
        public TagsManager tagsManager;
        public int tagPagerNo;

        public static TagFragment instance(int pageNo){
            TagFragment fragment= new TagFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_PAGE_NO, pageNo);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            tagsManager = TagsManager.instance();
            tagPagerNo = getArguments().getInt(KEY_PAGE_NO);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_tag, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            gridView = (GridView) view.findViewById(R.id.gridview);
            // May be null when the page number is past the last page; TagAdapter then reports zero
            // items.
            List<String> subList = tagsManager.getSubList(tagPagerNo);
            adapter = new TagAdapter(getActivity(), subList);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Tapping the selected tag clears the selection; tapping any other selects it. Both
            // notify every registered fragment, so only one tag is ever highlighted across all
            // pages.
            if(tagsManager.isSelected(tagPagerNo, pos)){
                tagsManager.resetTag();
            }else{
                tagsManager.selectedTag(tagPagerNo, pos);
            }
        }

        /**
         * Only redraws; the selection itself is read from TagsManager in getView.
         */
        @Override
        public void update(Observable observable, Object data) {
            adapter.notifyDataSetChanged();
        }

        public class TagAdapter extends BaseAdapter{
            public Context context;
            public List<String> tags;
            public Drawable drawable;
            public int primayColor;

            public TagAdapter(Context context, List<String> tags){
                this.context = context;
                this.tags = tags;
                primayColor= getResources().getColor(R.color.primary_color);
            }

            @Override
            public int getCount() {
                return tags == null? 0: tags.size();
            }

            @Override
            public String getItem(int pos) {
                return tags.get(pos);
            }

            @Override
            public long getItemId(int id) {
                return id;
            }

            /**
             * Reuses the TextView through its tag, which holds its Holder, and rebuilds every
             * style on each call. Selected tags get white text on the selected drawable; others
             * get the primary colour on the normal drawable.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if(convertView == null){
                    holder = new Holder();
                }else{
                    holder = (Holder) convertView.getTag();
                }

                int padding= DisplayUtil.dip2px(context, 4);
                holder.textView.setPadding(0, padding, 0, padding);
                String tag = getItem(position);
                holder.textView.setText(tag);
                holder.textView.setSingleLine();
                holder.textView.setGravity(Gravity.CENTER);
                holder.textView.setTextSize(11);

                // Positions are local to the page; isSelected turns them into a global index with
                // tagPagerNo.
                if(tagsManager.isSelected(tagPagerNo, position)){
                    holder.textView.setTextColor(Color.WHITE);
                    holder.textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_drawable_selected));
                }else{
                    holder.textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_drawable_normal));
                    holder.textView.setTextColor(primayColor);
                }

                return holder.textView;
            }

            public class Holder{
                TextView textView;
                public Holder(){
                    textView = new TextView(context);
                    textView.setTag(this);
                }
            }
        }
    }

    /**
     * Registers each page fragment with TagsManager when it is instantiated and removes it when
     * destroyed, so only live pages receive selection updates.
     */
    public static class TagPagerAdapter extends FragmentPagerAdapter{
        /**
         * Taken when the adapter is built, so it must be built after any TagsManager.destroy;
         * handleTags creates a new adapter each time.
         */
        TagsManager tagsManager = TagsManager.instance();

        public TagPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            TagFragment fragment = TagFragment.instance(pos);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TagFragment fragment = (TagFragment) super.instantiateItem(container, position);
            tagsManager.addObserver(fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if(object instanceof Observer){
                Observer observer = (Observer) object;
                tagsManager.deleteObserver(observer);
            }
        }

        @Override
        public int getCount() {
            return tagsManager.getPagerNum();
        }
    }

    /**
     * Process-wide holder of the current group's tags and a single selected index counted across
     * all pages.
     */
    public static class TagsManager extends Observable{
        private static TagsManager instance;

        public List<String> tags;
        public static final int EVERY_PAGE_SIZE = 10;
        /**
         * Global index into tags, or INVALID_POSITION (-1) when nothing is selected.
         */
        private int selectedPostion= AdapterView.INVALID_POSITION;

        public static TagsManager instance(){
            if(instance ==null){
                instance =new TagsManager();
            }
            return instance;
        }

        /**
         * Rounds up: 23 tags give 23/10 = 2 plus 1 for the remainder, so 3 pages; null or empty
         * gives 0.
         */
        public int getPagerNum(){
            int pageNo=0;
            if(tags!=null&&tags.size()!=0){
                pageNo= tags.size()/ EVERY_PAGE_SIZE + (tags.size()% EVERY_PAGE_SIZE>0?1:0);
            }
            return pageNo;
        }

        /**
         * With 23 tags, page 1 gets tags 10 to 19 and page 2, the last, gets 20 to 22. Pages at or
         * past the page count, or a null tag list, give null. The result is a view into tags, not
         * a copy.
         */
        public List<String> getSubList(int pageNo){
            List<String> subList=null;
            if(tags!=null){
                int pageNum=getPagerNum();
                if(pageNum>pageNo+1){
                    subList= tags.subList(pageNo* EVERY_PAGE_SIZE,(pageNo+1)* EVERY_PAGE_SIZE);
                }else if(pageNum==pageNo+1){//如果是最后一页
                    subList= tags.subList(pageNo* EVERY_PAGE_SIZE, tags.size());
                }
            }
            return subList;
        }

        /**
         * Page 1, position 3 maps to global index 13.
         */
        public boolean isSelected(int pageNo, int pos){
            return this.selectedPostion==(pageNo* EVERY_PAGE_SIZE +pos);
        }

        /**
         * Stores the global index and always notifies observers, even when it is unchanged.
         */
        public void selectedTag(int pageNo, int pos){
            selectedPostion=(pageNo* EVERY_PAGE_SIZE +pos);
            setChanged();
            notifyObservers();
        }

        public void resetTag(){
            // Page 0, position -1 gives -1, the INVALID_POSITION value, and still notifies
            // observers.
            selectedTag(0, -1);
        }

        /**
         * Returns null when there are no tags or nothing is selected.
         */
        public String getSelectedTag(){
            if(tags!=null&& tags.size()>0&&selectedPostion>=0){
                return tags.get(selectedPostion);
            }
            return null;
        }

        /**
         * Drops every observer and the static instance; the next instance() call creates a new,
         * empty manager.
         */
        public void destroy(){
            deleteObservers();
            instance = null;
        }
    }

    private void hideSoftKeyboard() {
        // Does nothing when no view has focus, since there is no window token to hide the keyboard
        // from.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
