/*
 * Shows a paged list of templates for the current user inside a pull-to-refresh layout. A refresh
 * fetches page 1 and replaces the list. Loading more fetches the next page and appends it.
 * onResponse uses the layout's current state (Refreshing or Loading) to choose between replacing
 * and appending. It then compares the item count with the server's total to decide whether more
 * pages remain.
 */
package com.oblarex.aishufa.word.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.adapter.TemplateAdapter;
import com.oblarex.aishufa.request.ReqTemplateList;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.word.App;
import com.oblarex.aishufa.word.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import org.greenrobot.eventbus.EventBus;

public class TemplateListActivity extends BaseActivity implements View.OnClickListener,  OnRefreshLoadMoreListener, BaseResponse<ReqTemplateList.Data> {
    private SmartRefreshLayout refresh;
    private TemplateAdapter adapter;
    /**
     * Rows requested per page; it is also the divisor used to work out the next page number in
     * onLoadMore.
     */
    private static final int page_size = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_list);

        EventBus.getDefault().register(this);

        refresh = findViewById(R.id.refresh);
        refresh.setOnRefreshLoadMoreListener(this);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_default));

        adapter = new TemplateAdapter(this);
        RecyclerView list = findViewById(R.id.list);
        list.addItemDecoration(itemDecoration);
        list.setAdapter(adapter);

        // Load-more stays off until the first refresh succeeds, so paging cannot start before page
        // 1 is in the list.
        refresh.setEnableLoadMore(false);
        // Starts an automatic refresh on open, which reaches onRefresh and loads page 1 without a
        // pull gesture.
        refresh.autoRefresh(500, 200, 1, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //*************************************************
    //  点击事件
    //*************************************************
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadData(1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Next page comes from the rows already shown, for example 40 rows gives 40 / 20 + 1 = 3.
        // With a partial last page, such as 45 rows, integer division also gives 3.
        loadData(adapter.getItemCount() / page_size + 1);
    }

    @Override
    public void onResponse(BaseRequest request, ReqTemplateList.Data data) {
        // A null body or a non-success code is routed to onResponseError so the refresh or load
        // indicator is still closed.
        if (data != null && "success".equals(data.return_code)) {
            // Any state other than Refreshing or Loading ignores the response.
            switch (refresh.getState()) {
                case Refreshing:
                    refresh.setEnableLoadMore(true);
                    adapter.refresh(data.form_info_list);
                    // page_info.count is compared with the total rows now shown. For example, with
                    // a count of 45 and 20 rows after a refresh, more pages remain. Once loads
                    // reach 45 rows the layout is told there is no more data.
                    if (adapter.getItemCount() < data.page_info.count) {
                        // Clears any earlier no-more-data flag so load-more works again after a
                        // refresh.
                        refresh.resetNoMoreData();
                        refresh.finishRefresh(true);
                    } else {
                        refresh.finishRefreshWithNoMoreData();
                    }
                    break;
                case Loading:
                    adapter.loadMore(data.form_info_list);
                    if (adapter.getItemCount() < data.page_info.count) {
                        refresh.resetNoMoreData();
                        refresh.finishLoadMore(true);
                    } else {
                        refresh.finishLoadMoreWithNoMoreData();
                    }
                    break;
            }
        } else {
            onResponseError(request);
        }
    }

    @Override
    public void onResponseError(BaseRequest request) {
        // Closes whichever indicator is active with a failed result, so the list keeps what it
        // had.
        switch (refresh.getState()) {
            case Refreshing:
                refresh.finishRefresh(false);
                break;
            case Loading:
                refresh.finishLoadMore(false);
                break;
        }
    }

    //*************************************************
    //  接口请求
    //*************************************************
    private void loadData(int page) {
        // Passes null where TeacherActivity passes a LoadingDialog; progress shows only through
        // the refresh layout. The last parameter is null.
        new ReqTemplateList(new ReqTemplateList.Params(App.getInstance().getUser_2().user_id, page, page_size, null), this, null).request();
    }
}
