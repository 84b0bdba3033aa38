/*
 * Shows a system notice dialog that cannot be cancelled, built from a NoticeModel that showDialog
 * passes as a Serializable argument. onCreate reads the model back, onViewCreated fills in the
 * title and description, and onActivityCreated fixes the width at 304 dp. The close button marks
 * the notice closed through MessageManager. OK opens either the linked post or the notice list.
 * Both buttons then dismiss the dialog.
 */
package com.brinedor.girls.wxapi;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinedor.girls.NoticeActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.TCommUtil;
import com.brinedor.girls.message.MessageManager;
import com.brinedor.girls.model.NoticeModel;
import com.brinedor.girls.post.PostDetailsActivity;
import com.brinedor.girls.post.PostFeed;

/**
 * 系统消息弹窗
 */

public class NoticeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * 显示消息弹框
     *
     * @param fragmentManager
     * @param model
     */
    public static NoticeDialogFragment showDialog(FragmentManager fragmentManager, NoticeModel model) {
        NoticeDialogFragment fragment = new NoticeDialogFragment();

        Bundle bundle = new Bundle();
        // Keeping the model in the arguments bundle lets onCreate recover it, including when the
        // fragment is rebuilt from saved state.
        bundle.putSerializable(INTENT_KEY_ARG_MODEL, model);
        fragment.setArguments(bundle);

        fragment.show(fragmentManager, null);
        return fragment;
    }


    private static final String INTENT_KEY_ARG_MODEL = "model";
    private NoticeModel model;

    public NoticeDialogFragment() {
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // With no arguments the model stays null, and with arguments but no model the dialog
        // dismisses itself at once.
        if (bundle != null) {
            model = (NoticeModel) bundle.getSerializable(INTENT_KEY_ARG_MODEL);
            if (model == null) {
                dismiss();
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_notice, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = TCommUtil.dip2px(getActivity(), 304);
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A null model skips all binding, including the super call, so no button is wired to
        // onClick.
        if (model == null) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        TextView tvMsg = (TextView) view.findViewById(R.id.tv_notice_msg);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

        tvMsg.setText(model.desc);
        tvTitle.setText(model.title);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                // Closing marks the notice id as closed and does not open any other screen.
                MessageManager.instance().closeNotice(model.id);
                break;
            case R.id.btn_ok:
                // A non-empty bigid means the notice points at a post, so a PostFeed holding only
                // that id is passed to PostDetailsActivity and the notice is then closed.
                // Otherwise the notice list opens and the notice is not marked closed.
                if (!TextUtils.isEmpty(model.bigid)) {
                    PostFeed postFeed = new PostFeed();
                    postFeed.bigID = model.bigid;
                    PostDetailsActivity.startActivity(getContext(), postFeed, true, false);
                    MessageManager.instance().closeNotice(model.id);
                } else {
                    NoticeActivity.goActivity(getContext());
                }
                break;
            default:
                break;

        }
        dismiss();
    }


}
