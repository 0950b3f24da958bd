package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout); only 2.x is served, in
 * another package. Only the members the app calls, plus {@link #autoLoadMore()}.
 * <p>
 * It wraps one content child between the header (from the default header creator) and the footer.
 * A refresh starts by {@link #autoRefresh} or by pulling the content down from its top by 60 dp;
 * a load-more starts by {@link #autoLoadMore()} or (Android 6+) when the content is scrolled to its
 * end, unless load-more is disabled or there is no more data. Either one sets the state
 * (Refreshing, Loading), shows the header/footer and calls the listener; the finish calls end it
 * and hide them again. Animation durations and drag rates are ignored.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private final RefreshHeader header;
    private final RefreshFooter footer;
    private View content;
    private RefreshState state = RefreshState.None;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private float downY;
    private int[] primaryColors;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = headerCreator != null ? headerCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer = footerCreator != null ? footerCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyColors();
        setState(RefreshState.None);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    /** The header and footer go in as built; any other child becomes the content, between them. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (footer == null || child == footer.getView()) {
            super.addView(child, index, params);
            return;
        }
        content = child;
        super.addView(child, 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        if (Build.VERSION.SDK_INT >= 23) {
            // A scroll that brings the content to its end (from further up) loads more.
            child.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                if (v.canScrollVertically(-1) && !v.canScrollVertically(1)) autoLoadMore();
            });
        }
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorIds) {
        primaryColors = new int[primaryColorIds.length];
        for (int i = 0; i < primaryColors.length; i++) {
            primaryColors[i] = ContextCompat.getColor(getContext(), primaryColorIds[i]);
        }
        applyColors();
        return this;
    }

    /** The header creator sets the colours before the header and footer exist. */
    private void applyColors() {
        if (primaryColors == null || footer == null) return;
        header.setPrimaryColors(primaryColors);
        footer.setPrimaryColors(primaryColors);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public RefreshState getState() {
        return state;
    }

    /**
     * After {@code delayed} ms, when idle, starts a refresh; with {@code animationOnly} the
     * listener is not called. Returns false when not idle now.
     */
    public boolean autoRefresh(int delayed, int duration, float dragRate, boolean animationOnly) {
        if (state != RefreshState.None) return false;
        postDelayed(() -> {
            if (state != RefreshState.None) return;
            setState(RefreshState.Refreshing);
            if (!animationOnly && refreshListener != null) refreshListener.onRefresh(this);
        }, delayed);
        return true;
    }

    /** Starts a load-more now, when idle, enabled and not at "no more data". */
    public boolean autoLoadMore() {
        if (state != RefreshState.None || !enableLoadMore || noMoreData) return false;
        setState(RefreshState.Loading);
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
        return true;
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    public void finishRefresh(boolean success) {
        if (state != RefreshState.Refreshing) return;
        header.onFinish(this, success);
        setState(RefreshState.None);
    }

    public void finishRefreshWithNoMoreData() {
        finishRefresh(true);
        noMoreData = true;
    }

    public void finishLoadMore() {
        finishLoadMore(true);
    }

    public void finishLoadMore(boolean success) {
        if (state != RefreshState.Loading) return;
        footer.onFinish(this, success);
        setState(RefreshState.None);
    }

    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        noMoreData = true;
    }

    public void resetNoMoreData() {
        noMoreData = false;
    }

    private void setState(RefreshState state) {
        this.state = state;
        header.getView().setVisibility(state == RefreshState.Refreshing ? VISIBLE : GONE);
        footer.getView().setVisibility(state == RefreshState.Loading ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && state == RefreshState.None && content != null
                && e.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && !content.canScrollVertically(-1);
    }

    /** The pull: the content follows the finger at half its distance, and a release past 60 dp refreshes. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (content == null) return false;
        float pull = Math.max(0, (e.getY() - downY) / 2);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(pull);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                if (e.getActionMasked() == MotionEvent.ACTION_UP && pull > 60 * getResources().getDisplayMetrics().density) {
                    autoRefresh(0, 0, 1, false);
                }
                break;
        }
        return true;
    }
}
