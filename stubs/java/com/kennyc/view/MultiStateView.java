package com.kennyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oblarex.aishufa.R;

/**
 * Stand-in for MultiStateView 1.x (com.kennyc.view), which no registry here serves: a FrameLayout
 * showing either its content child or the view for the current state. The loading and error views
 * come from the layout attributes {@code app:msv_loadingView} and {@code app:msv_errorView}
 * (declared in res/values/attrs_stubs.xml); they are inflated with the layout, so their views can
 * be found at once. The state starts as content.
 */
public class MultiStateView extends FrameLayout {
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_LOADING = 3;

    private View content;
    private View loadingView;
    private View errorView;
    private int viewState = VIEW_STATE_CONTENT;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        loadingView = inflate(a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0));
        errorView = inflate(a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0));
        a.recycle();
        setViewState(viewState);
    }

    private View inflate(int layout) {
        if (layout == 0) return null;
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        super.addView(view, -1, view.getLayoutParams());
        return view;
    }

    /** A child other than the state views is the content. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child != loadingView && child != errorView) {
            content = child;
            setViewState(viewState);
        }
    }

    public void setViewState(int state) {
        viewState = state;
        show(content, VIEW_STATE_CONTENT);
        show(loadingView, VIEW_STATE_LOADING);
        show(errorView, VIEW_STATE_ERROR);
    }

    private void show(View view, int state) {
        if (view != null) view.setVisibility(viewState == state ? VISIBLE : GONE);
    }
}
