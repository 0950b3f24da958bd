/*
 * Shows one item_retouch row per list entry. The strings are never bound, so only the count
 * matters.
 */
package com.oblarex.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;

import java.util.List;

/**
 * Decorative rows beside the video, one per entry of the list.
 */
public class RetouchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * The caller's list is held by reference, so its size when the list is laid out sets the row
     * count.
     */
    private final List<String> rows;

    public RetouchAdapter(Context context, List<String> rows) {
        inflater = LayoutInflater.from(context);
        this.rows = rows;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_retouch, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
