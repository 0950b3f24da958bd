/*
 * RecyclerView adapter base like BaseAdapter, but with several row layouts: onCreateViewHolder
 * uses the view type as an index into the array that getLayoutId returns. getItemViewType is not
 * overridden here, so every row gets view type 0 and the first layout unless a subclass overrides
 * it with indices inside that array.
 */
package com.oblarex.aishufa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with viewTypeCount item layouts: getItemViewType returns an index into
 * getLayoutId().
 */
public abstract class MroeBaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {
    protected Context mContext;
    private final List<T> dataList = new ArrayList<>();

    public MroeBaseAdapter(Context context, int viewTypeCount) {
        mContext = context;
    }

    public abstract int[] getLayoutId();

    public abstract void onBindItemHolder(BaseHolder holder, int position);

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A view type equal to or above the array length throws ArrayIndexOutOfBoundsException;
        // getLayoutId is called again for each new holder.
        return new BaseHolder(LayoutInflater.from(mContext).inflate(getLayoutId()[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public List<T> getDataList() {
        return dataList;
    }

    /** Replaces the rows; null clears them. */
    public void setDataList(List<T> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }
}
