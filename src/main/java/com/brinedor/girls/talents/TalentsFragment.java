/*
 * Shows talent groups in a vertical list loaded from UserManager when the host activity is
 * created, and again on each pull-to-refresh of the header view. Each completed request replaces
 * the adapter with a new TalentsAdapter built from the returned list. Only a refresh-triggered
 * request stops the header animation. For FragmentInterface, back presses are not consumed, a
 * reset scrolls to the top, and the tag check compares against the class's simple name.
 */
package com.brinedor.girls.talents;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.girls.FragmentInterface;
import com.brinedor.girls.R;
import com.brinedor.girls.model.AsyncHttpRequestCallBack;
import com.brinedor.girls.model.TalentGroupUsersModel;
import com.brinedor.girls.model.UserManager;
import com.brinedor.girls.view.pulllayout.layout.BaseHeaderView;
import com.brinedor.girls.view.pulllayout.layout.NormalHeaderView;

import java.util.List;

public class TalentsFragment extends Fragment implements BaseHeaderView.OnRefreshListener, FragmentInterface {
    /**
     * isTag compares against this value, so the host can find this fragment by its simple class
     * name.
     */
    public static final String TAG = TalentsFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private TalentsAdapter talentsAdapter;
    NormalHeaderView headerView;

    public TalentsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_talents, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = (NormalHeaderView) view.findViewById(R.id.header);
        headerView.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so recyclerView and headerView are already set when the
        // callback uses them.
        requestTalents();
    }

    private void requestTalents() {
        requestTalents(false);
    }

    private void requestTalents(final boolean isPullRefresh) {
        UserManager.getInstance().requestTalentUsers(new AsyncHttpRequestCallBack.RequestObjectCallback<List<TalentGroupUsersModel>>() {
            @Override
            public void requestCompleted(List<TalentGroupUsersModel> data) {
                // Drops the result once the fragment has left its activity, because the adapter
                // below is built with the activity as its context.
                if (TalentsFragment.this.isDetached() || TalentsFragment.this.getActivity() == null) {
                    return;
                }
                // A new adapter is built for each response instead of the old one being updated,
                // so the list shows only the latest data.
                talentsAdapter = new TalentsAdapter(getActivity(), data);
                recyclerView.setAdapter(talentsAdapter);

                if (headerView != null && isPullRefresh) {
                    headerView.stopRefresh();
                }
            }
        });
    }

    @Override
    public void onRefresh(BaseHeaderView baseHeaderView) {
        requestTalents(true);
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResetPressed() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public boolean isTag(String tag) {
        return TAG.equals(tag);
    }
}
