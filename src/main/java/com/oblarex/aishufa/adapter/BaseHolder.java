/*
 * Caches looked-up child views in a SparseArray keyed by view id, so rebinding a recycled row
 * skips findViewById. The setters return the holder, which allows chained calls.
 */
package com.oblarex.aishufa.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that finds its child views by id once and keeps them.
 */
public class BaseHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        // On a miss the view is searched for and stored; if the id is not in the layout, null is
        // stored and the search repeats on the next call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public TextView getTextView(int id) {
        // Unchecked cast: an id whose view is not a TextView throws ClassCastException.
        return (TextView) getView(id);
    }

    public BaseHolder setText(int id, CharSequence text) {
        getTextView(id).setText(text);
        return this;
    }

    public BaseHolder setClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
