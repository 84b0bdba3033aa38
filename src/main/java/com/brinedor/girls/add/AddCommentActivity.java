/*
 * Screen for writing a comment that may carry text, one photo and one GIF emoticon. A caller opens
 * it through startActivity, passing the target id, an optional source comment id and an optional
 * hint as intent extras. onCreate wires the send button, the photo grid backed by mData and the
 * emoticon popup, whose onSelected callback stores the chosen emoticon. Sending builds an
 * AddCommentModel from this state and posts it through CommentManager; success closes the screen.
 */
package com.brinedor.girls.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bridevel.photo.selector.activity.BrideVelPhotoBrowserActivity;
import com.bridevel.photo.selector.activity.BrideVelSelectAlbumActivity;
import com.bridevel.photo.selector.activity.SelectorPhotoManager;
import com.bridevel.photo.selector.adapter.BrideVelPublishAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.girls.GirlsApplication;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ImageUtils;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.model.AddCommentModel;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.CommentManager;
import com.brinedor.girls.model.EmoticonModel;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.view.ProgressHUD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddCommentActivity extends BaseAddingActivity implements View.OnClickListener ,EmoticonsKeyBoardPopWindow.EventListener{

    private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final String TAG = "AddThreadActivity";
	private static final String INTENT_KEY_SOURCE_ID = "source_id";
	private static final String INTENT_KEY_TEXT_HINT = "text_hint";

	private ProgressHUD progressHUD = null;
	private View btnNext = null;
	private EditText editContentInput;
    private View rootView;
    private ImageView btnSelectEmotiIcon;
    /**
     * GIF emoticon picked in the popup, or null; its eGifUrl is sent with the comment.
     */
    private EmoticonModel selectedEmoticonModel;
    private View btnDeleteGif;
    private SimpleDraweeView imgGif;
    private GridView mGrvContent;
    private BrideVelPublishAdapter mAdapter;
    /**
     * Id of the comment being replied to, read from the intent; stays null when the caller passed
     * none.
     */
    private String  sourceID = null;
    EmoticonsKeyBoardPopWindow emoticonsWindow;

	/**
	 * Request code the calling activity receives back in its onActivityResult.
	 */
	public static final int REQUWEST_CODE = 1033;
    public static void startActivity(Context activity,  String bidID,String sourceID,String hintString) {
        Intent intent = new Intent(activity, AddCommentActivity.class);
        intent.putExtra(BaseAddingActivity.BIGID, bidID);
        intent.putExtra(INTENT_KEY_SOURCE_ID, sourceID);
        intent.putExtra(INTENT_KEY_TEXT_HINT, hintString);
        // startActivityForResult and overridePendingTransition need an Activity, so a plain
        // Context launches nothing.
        if (activity instanceof Activity) {
	        ((Activity)activity).startActivityForResult(intent, REQUWEST_CODE);
	        ((Activity)activity).overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Runs before setContentView, which inflates this layout's SimpleDraweeView; Fresco drawee
		// views need Fresco set up before inflation.
		GirlsApplication.getInstance().frescoInit();
        setContentView(R.layout.activity_add_commment);
        setSwipeBackEnable(false);

        // Null when the extra is missing, replacing the base class default.
        bigId = getIntent().getStringExtra(BIGID);
		sourceID = getIntent().getStringExtra(INTENT_KEY_SOURCE_ID);
		String textHint = getIntent().getStringExtra(INTENT_KEY_TEXT_HINT);
		editContentInput = (EditText) findViewById(R.id.edit_input_content);
		// The layout's own hint is kept unless a non-empty one was passed.
		if (!TextUtils.isEmpty(textHint)) {
			editContentInput.setHint(textHint);
		}
        Button btnBack = (Button)findViewById(R.id.btn_cancel);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        rootView = findViewById(R.id.ly_root);

		btnNext=findViewById(R.id.btn_send);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set before posting, so the caller gets it whenever this activity
                // finishes afterwards, including a later back press.
                Intent data=new Intent();
                setResult(RESULT_OK, data);
                addComment();
            }
        });


		// The adapter shares the mData list, so onActivityResult edits that list in place and
		// calls notifyDataSetChanged rather than replacing it; mData is already non-null here
		// because field initializers run before onCreate.
		mAdapter = new BrideVelPublishAdapter(this, mData);
		mGrvContent = (GridView) findViewById(R.id.grid_view);
		mGrvContent.setAdapter(mAdapter);

		mGrvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last cell, while fewer photos than the selector maximum are chosen, opens
				// the album picker limited to one photo and seeded with the current selection; any
				// other cell opens the browser at that photo.
				if (position == mAdapter.getMaxPosition() - 1 && mAdapter.photoCount() < SelectorPhotoManager.MAX_PHOTO_SELETOR) {
					Intent intent = new Intent(AddCommentActivity.this, BrideVelSelectAlbumActivity.class);
					intent.putExtra("INTENT_KEY_MAX_PHOTO_NUM",1);
					intent.putExtra("INTENT_KEY_SELECTED_PHOTO_LIST", (Serializable) mData);
					startActivityForResult(intent, OPEN_SELECT_ALBUM);
				}else {
					Intent intent = new Intent(AddCommentActivity.this, BrideVelPhotoBrowserActivity.class);
					intent.putExtra("BrideVelPhotoList", (Serializable) mData);
					intent.putExtra("BrideVelPhotoPosition", position);
					startActivityForResult(intent, OPEN_PHOTO_BROWSER);
				}
			}
		});
        
        btnSelectEmotiIcon = (ImageView) findViewById(R.id.btn_face);
        btnSelectEmotiIcon.setOnClickListener(this);
        btnDeleteGif = findViewById(R.id.btn_gif_delete);
        btnDeleteGif.setOnClickListener(this);
        imgGif = (SimpleDraweeView) findViewById(R.id.img_gif);
        
        
        // One popup is created per activity and reused; its selection arrives in onSelected.
        emoticonsWindow=new EmoticonsKeyBoardPopWindow(this);
        emoticonsWindow.setEventListener(this);
    }


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_face:
                emoticonsWindow.showPopupWindow();
				break;
            case R.id.btn_gif_delete:
                // Clearing the model stops addComment from sending an emoticon URL; the delete
                // button and preview are hidden and the image is reset.
                selectedEmoticonModel=null;
                btnDeleteGif.setVisibility(View.GONE);
                imgGif.setVisibility(View.GONE);
                ImageUtils.displayImageForFrosco(this, imgGif, " ");
                break;
			default:
				break;
		}
	}


    @Override
	public void onBackPressed() {
       // A back press while the emoticon popup is open only closes the popup; the screen closes on
       // the next one.
       if(emoticonsWindow!=null&&emoticonsWindow.isShowing()){
           emoticonsWindow.dismiss();
       }else {
           // If the default back handling throws, finish() still closes the activity.
           try {
               super.onBackPressed();
           } catch (Exception e) {
               finish();
           }
           try {
               // A failure while hiding the keyboard is ignored so the exit animation still runs.
               hideSoftKeyboard();
           } catch (Exception e) {
           }
           // Slides the screen out downwards, pairing with the push_up_in entrance set in
           // startActivity.
           overridePendingTransition(R.anim.hold, R.anim.push_up_outbottom);
       }

	}


	private void addComment() {
		// Rejects only a comment with no text, no GIF and no photos; any one of them is enough to
		// send.
		if(editContentInput.getText() != null && TextUtils.isEmpty(editContentInput.getText().toString()) && selectedEmoticonModel==null && (mData ==null || mData.isEmpty()) ){
			ToastUtils.showToast("评论不能为空哦");
			return;
		}
        
        // Sending stays disabled until the callback, blocking duplicate posts; it is re-enabled
        // only on failure.
        btnNext.setEnabled(false);
        progressHUD = ProgressHUD.show(this, "正在发布", true, true, null);
        
        AddCommentModel addCommentModel = new AddCommentModel();
        addCommentModel.content = editContentInput.getText() != null ? editContentInput.getText().toString() : null;
        addCommentModel.bigID =bigId ;
        // Only the first photo is sent, which matches the picker's one-photo limit.
        if (mData!=null && !mData.isEmpty()) {
        	addCommentModel.photo = mData.get(0);
        }
        
        if (selectedEmoticonModel != null) {
            addCommentModel.emoticonUrl = selectedEmoticonModel.eGifUrl;
        }
        // sourceCommentID is set only for replies.
        if (sourceID != null) {
        	addCommentModel.sourceCommentID = sourceID;
        }
        
        
        CommentManager.instance().addComment(addCommentModel, new AsyncHttpRequestCallBack.RequestBooleanAndObjectCallback<String>() {
            @Override
            public void requestCompleted(boolean isSucess, String msg) {
				// The progress dialog is dismissed on both outcomes.
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
                // On success the screen closes through onBackPressed, returning the RESULT_OK set
                // before posting; on failure the server message is shown and the user can send
                // again.
                if (isSucess) {
                    ToastUtils.showToast("评论成功", 1200L);
                    UserManager.LevelManager.instance().consumeAlert();
                    onBackPressed();
                } else {
                    btnNext.setEnabled(true);
                    ToastUtils.showToast(msg);
                }
            }
        });
    }


	/**
	 * Request codes for the two photo screens this activity starts, distinct from REQUWEST_CODE,
	 * which callers use.
	 */
	private final int OPEN_SELECT_ALBUM = 1;
	private final int OPEN_PHOTO_BROWSER= 2;
	/**
	 * Selected photo paths, shared with mAdapter and replaced wholesale by each picker or browser
	 * result.
	 */
	private List<String> mData = new ArrayList<String>();
 @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	// A cancelled picker or browser leaves the selection unchanged.
	if (resultCode != RESULT_OK) {
		return ;
	}
	if(requestCode == OPEN_SELECT_ALBUM && resultCode == RESULT_OK)
	{
		// The picker returns the full new selection under "result", so it replaces mData rather
		// than adding to it.
		Bundle bundle = data.getExtras();
		List<String> tmp = new ArrayList<String>();
		tmp.addAll(bundle.getStringArrayList("result"));
		mData.clear();
		mData.addAll(tmp);
		mAdapter.notifyDataSetChanged();
	}	
	if (requestCode == OPEN_PHOTO_BROWSER && resultCode == RESULT_OK) {
		Bundle bundle = data.getExtras();
		// The browser also returns the whole list, which replaces the current selection.
		List<String> tmp = bundle.getStringArrayList("result");

		mData.clear();
		mData.addAll(tmp);
		mAdapter.notifyDataSetChanged();

	}
}

	private void hideSoftKeyboard() {
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if(getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


    /**
     * Hover events from the popup need no handling here.
     */
    @Override
    public void onHoverEnter(View view, EmoticonModel emoticonModel) {

    }

    @Override
    public void onHoverExit(View view, EmoticonModel emoticonModel) {

    }

    @Override
    public void onSelected(View view, EmoticonModel emoticonModel) {
        // A new pick replaces any earlier one; the delete button and the GIF preview become
        // visible.
        selectedEmoticonModel =emoticonModel;
        btnDeleteGif.setVisibility(View.VISIBLE);
        imgGif.setVisibility(View.VISIBLE);
        ImageUtils.displayImageForFrosco(this, imgGif, emoticonModel.eGifUrl);
        
    }

    @Override
    public void onWindowDismissed() {

    }
}
