/*
 * Lets the user edit a list of vote options and hands the nonblank ones back to the calling
 * activity as a string-list result. startActivity sends the current options under
 * INTENT_KEY_OPERATIONS and starts the screen for a result with REQUEST_CODE_VOTE_OPTION.
 * initViews passes those options to VoteAdapter, which keeps one string per row and copies each
 * field's edits back through a TextWatcher attached to its holder. The addVoteItem flag is shared
 * by the add button and onBindViewHolder so that a row just added takes focus. Submit needs at
 * least two nonblank options, sets RESULT_OK, and closes through onBackPressed, which also hides
 * the keyboard.
 */
package com.brinedor.girls.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ToastUtils;
import com.brinedor.girls.view.materialedit.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

public class VoteActivity extends BaseGestureActivity {
	public static final int REQUEST_CODE_VOTE_OPTION = 3012;
	private RecyclerView recyclerView;
	private VoteAdapter adapter;
	/**
	 * Set by the add button and cleared in onBindViewHolder once a row has requested focus, so
	 * only the newly added row is focused.
	 */
	private boolean addVoteItem = false;
	public static final String INTENT_KEY_OPERATIONS = "INTENT_KEY_OPERATIONS";
	
	
	
	/**
	 * Only an Activity context starts the screen; any other Context makes this a no-op, since
	 * startActivityForResult is an Activity method.
	 */
	public static void startActivity(Context context, ArrayList<String>datas){
		Intent intent = new Intent(context, VoteActivity.class);
		intent.putStringArrayListExtra(INTENT_KEY_OPERATIONS, datas);
		if(context instanceof Activity){
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, REQUEST_CODE_VOTE_OPTION);
			activity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		setStatusColor(Color.rgb(0x99, 0x66, 0x33));
		setSwipeBackEnable(false);
		initViews();
	}

	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		Intent intent = getIntent();
		// Stays null without an intent; the adapter turns null or an empty list into two blank
		// rows.
		ArrayList<String> datas = null;
		if(intent != null){
			datas = intent.getStringArrayListExtra(INTENT_KEY_OPERATIONS);
		}
		adapter = new VoteAdapter(this, datas);
		recyclerView.setAdapter(adapter);
		btnAddItem = findViewById(R.id.btn_add_item);
		btnAddItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addVoteItem = true;
				adapter.addItem();
				recyclerView.smoothScrollToPosition(adapter.getItemCount());
				
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts only nonblank options, e.g. rows "A", " " and "" give one valid option,
				// so the toast shows and the screen stays open.
				if(adapter.getValidData().size()<2){   // 限制不能小于两个,而当前数据不足两个
					ToastUtils.showToast("投票的选项必须大于2项");
				}else{
					if(adapter!=null){
						Intent i = new Intent();
						// The result holds each nonblank row's untrimmed text, in row order.
						i.putStringArrayListExtra(INTENT_KEY_OPERATIONS, adapter.getValidData());
						setResult(RESULT_OK,i);
					}
					// Closes through onBackPressed so the keyboard is hidden and the slide-down
					// animation runs; the result is already set at this point.
					VoteActivity.this.onBackPressed();
				}
			}
		});
	}
	private View btnAddItem;

	public class VoteAdapter extends RecyclerView.Adapter<VoteAdapter.Holder>{
		private LayoutInflater inflater;
		public List<String> datas = new ArrayList<String>();
		/**
		 * One label per row position, read by row index, matching the 12-row cap in addItem.
		 */
		private String[] hints = new String[]{
				"选项一","选项二","选项三","选项四","选项五","选项六","选项七","选项八","选项九","选项十","选项十一","选项十二",
		};
		/**
		 * Null or empty input gives two blank rows. A single option is copied and a blank row
		 * appended. Two or more options are used as the list itself, so edits write into that same
		 * list object.
		 */
		public VoteAdapter(Context context, List<String> datas){
			inflater = LayoutInflater.from(context);
			if(null==datas||datas.isEmpty()){
				this.datas = new ArrayList<String>();
				this.datas.add("");
				this.datas.add("");
			}else{
				if(datas.size()==1){
					this.datas.addAll(datas);
					this.datas.add("");
				}else{
					this.datas = datas;
				}
			}
		}

		/**
		 * The blank row goes at the end and its index is reported, e.g. size 3 becomes 4 and index
		 * 3 is inserted.
		 */
		public void addItem() {
			if(datas.size()>=12){
				ToastUtils.showToast("最多添加12个选项");
			}else{
				datas.add("");
				notifyItemInserted(datas.size()-1);
			}
			
		}
		@Override
		public int getItemCount() {
			return datas.size();
		}
		/**
		 * Turns true once a blank row first takes focus; after that a blank row takes focus only
		 * while addVoteItem is set.
		 */
		private boolean isForcePoint = false;
		@Override
		public void onBindViewHolder(final Holder holder, int index) {
			final int position = index;
			String hint = hints[index];
			holder.edit.setHint(hint);
			holder.edit.setFloatingLabelText(hint);
			String item = datas.get(index);
			// Holders are recycled, so the text is always reset, either to the stored option or to
			// empty, and never keeps another row's text.
			if(!TextUtils.isEmpty(item)){
				holder.edit.setText(item);
			}else{
				holder.edit.setText("");
				if(isForcePoint&&false==addVoteItem){          //第一次主动获取焦点
					//not request focus;
				}else{
					holder.edit.requestFocus();
					isForcePoint = true;
					addVoteItem = false;
				}
			}
			// Focuses the last row after an add, then clears the flag so later binds leave focus
			// alone.
			if(addVoteItem&&index==datas.size()-1){
				holder.edit.requestFocus();
				addVoteItem = false;
			}
			bindEvents(holder, position);
		}
		/**
		 * The watcher stores the field's text at position, or "" when the text is blank after
		 * trimming, e.g. "  " is stored as "" while " A" is kept as is. It is kept on the holder
		 * so that detaching can remove it.
		 */
		private void bindEvents(final Holder holder, final int position) {
			holder.textWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(s!=null &&!TextUtils.isEmpty(s.toString().trim())){
						datas.set(position, s.toString());
					}else{
						datas.set(position, "");
					}
				}
			};
			holder.edit.addTextChangedListener(holder.textWatcher);
		}
		
		@Override
		public void onViewAttachedToWindow(Holder holder) {
			super.onViewAttachedToWindow(holder);
			// A holder reattached without a new bind gets its watcher back here.
			int position = holder.getAdapterPosition();
			// Skipped when a watcher is already set, as after a fresh bind, or when the holder has
			// no adapter position.
			if(holder.textWatcher==null&&position!=RecyclerView.NO_POSITION){
				bindEvents(holder, position);
			}
		}

		@Override
		public void onViewDetachedFromWindow(Holder holder) {
			super.onViewDetachedFromWindow(holder);
			// Removing and clearing the watcher stops a field that is off screen or rebound from
			// writing into its old row's slot.
			holder.edit.removeTextChangedListener(holder.textWatcher);
			holder.textWatcher = null;
		}
		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new Holder(inflater.inflate(R.layout.listitem_vote, parent, false));
		}
		
		public class Holder extends RecyclerView.ViewHolder{
			private MaterialEditText edit;
			private TextWatcher textWatcher;
			public Holder(View itemView) {
				super(itemView);
				edit = (MaterialEditText) itemView.findViewById(R.id.edit);
			}
			
		}

		/**
		 * Builds a new list on each call, skipping null and whitespace-only entries.
		 */
		public ArrayList<String> getValidData() {
			if(datas!=null){
				ArrayList<String>list = new ArrayList<String>();
				for(String operation:datas){
					if(operation!=null&&!TextUtils.isEmpty(operation.trim())){
						list.add(operation);
					}
				}
				return list;
			}
			return null;
		}
	}
	
	/**
	 * Hides the keyboard for whichever view has focus; any exception is swallowed so that closing
	 * still goes ahead.
	 */
	private void hideSoftKeyboard() {
		try {
			if (this.getCurrentFocus() != null) {
	            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
	                    InputMethodManager.HIDE_NOT_ALWAYS);
	        }
		} catch (Exception e) {
		}
		
	}
	@Override
	public void onBackPressed() {
		// Runs before super.onBackPressed finishes the activity, while the focused view still has
		// a window token.
		hideSoftKeyboard();
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.push_up_outbottom);
	}
}
