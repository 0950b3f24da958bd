/*
 * Shows one paged homework list inside a pull-to-refresh layout, reloading page 1 on every resume
 * and appending further pages on load-more. Requests go out through ReqHomeworkList with this
 * fragment as the BaseResponse. onResponse decides whether to replace or append by reading the
 * layout's current state, Refreshing or Loading, rather than by remembering which page was
 * requested. The adapter's item count, compared with page_info.count, drives the next page number
 * and decides when no more data remains.
 */
package com.oblarex.aishufa.word.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.adapter.HomeworkAdapter;
import com.oblarex.aishufa.request.ReqHomeworkList;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseFragment;
import com.oblarex.aishufa.word.activities.HomeworkInfoActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class HomeworkListFragment extends BaseFragment implements OnRefreshLoadMoreListener, BaseResponse<ReqHomeworkList.Data>, HomeworkAdapter.OnItemClickListener {
    /**
     * Serves both as the request's page size and as the divisor that turns the adapter's item
     * count into the next page number, so both uses stay in step only through this one constant.
     */
    private static final int page_size=20;

    private int type;
    private SmartRefreshLayout refresh;
    private HomeworkAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Falls back to type 1 when there are no arguments or no "type" key.
        type=arguments==null?1:arguments.getInt("type",1);

        refresh = (SmartRefreshLayout) inflater.inflate(R.layout.fragment_homework_list, container, false);
        refresh.setOnRefreshLoadMoreListener(this);

        DividerItemDecoration mDivider=new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(getResources().getDrawable(R.drawable.divider_default));

        adapter = new HomeworkAdapter(getContext(), type);
        adapter.setOnItemClickListener(this);

        RecyclerView list = refresh.findViewById(R.id.list);
        list.addItemDecoration(mDivider);
        list.setAdapter(adapter);

        // Load-more stays off until a successful refresh enables it in onResponse, so no later
        // page can be requested before page 1 has arrived.
        refresh.setEnableLoadMore(false);

        return refresh;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With the last argument false this runs a real refresh rather than only the animation, so
        // onRefresh fires and page 1 reloads after a 500 ms delay on each resume.
        refresh.autoRefresh(500, 200, 1, false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadData(1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // With 40 items loaded, 40/20+1 requests page 3.
        loadData(adapter.getItemCount()/page_size+1);
    }

    @Override
    public void onResponse(BaseRequest request, ReqHomeworkList.Data response) {
        if (response==null || !"success".equals(response.return_code)) {
            onResponseError(request);
        } else {
            // In any state other than Refreshing or Loading, neither case matches and a successful
            // response is dropped.
            switch (refresh.getState()) {
                case Refreshing:
                    refresh.setEnableLoadMore(true);
                    adapter.refresh(response.form_comment_list);
                    // For example, 20 items shown against a count of 45 keeps load-more open,
                    // while 45 or more switches to no-more-data.
                    if (adapter.getItemCount()<response.page_info.count) {
                        refresh.resetNoMoreData();
                        refresh.finishRefresh(true);
                    } else {
                        refresh.finishRefreshWithNoMoreData();
                    }
                    break;
                case Loading:
                    adapter.loadMore(response.form_comment_list);
                    if (adapter.getItemCount()<response.page_info.count) {
                        refresh.resetNoMoreData();
                        refresh.finishLoadMore(true);
                    } else {
                        refresh.finishLoadMoreWithNoMoreData();
                    }
                    break;
            }
        }
    }

    @Override
    public void onResponseError(BaseRequest request) {
        switch (refresh.getState()) {
            case Refreshing:
                refresh.finishRefresh(false);
                break;
            case Loading:
                refresh.finishLoadMore(false);
                break;
        }
    }

    @Override
    public void onItemClick(ReqHomeworkList.HomeworkBean item) {
        Intent intent = new Intent(getContext(), HomeworkInfoActivity.class);
        intent.putExtra("item", item);
        startActivity(intent);
    }

    private void loadData(int page) {
        new ReqHomeworkList(new ReqHomeworkList.Params(App.getInstance().getUser_2().user_id, type,null, page, page_size), this, null).request();
    }

}
