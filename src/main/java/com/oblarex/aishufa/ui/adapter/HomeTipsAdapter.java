/*
 * Feeds a RecyclerView of guide rows. The number of rows follows the size of a list of strings,
 * while every row shows the same fixed title, summary and time text. refresh and loadMore replace
 * or extend that list and redraw every row. The inner ViewHolder hands the string at the clicked
 * row's adapter position to the listener, when one is set.
 */
package com.oblarex.aishufa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;

import java.util.ArrayList;
import java.util.List;

public class HomeTipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private OnItemClickListener listener;

    private List<String> data;
    public HomeTipsAdapter(Context context) {
        this.data = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_home_tips, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String itemData = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // All three texts are constants, so rows look alike and differ only in the string the
        // click listener receives.
        viewHolder.className.setText("新手指南");
        viewHolder.classSummary.setText("书法AI陪练操作视频解读");
        viewHolder.classTime.setText("01:88");
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * A list of N strings produces N identical rows; an empty list clears the view.
     */
    public void refresh(List<String> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Adds rows after the existing ones and redraws the whole list.
     */
    public void loadMore(List<String> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {

        void onItemClick(String data);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView className,classSummary,classTime;
        private ImageView ivClass;
        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            className = itemView.findViewById(R.id.tv_class_name);
            classSummary = itemView.findViewById(R.id.tv_summary);
            classTime = itemView.findViewById(R.id.tv_class_time);
            ivClass = itemView.findViewById(R.id.iv_class_img);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            int position = getAdapterPosition();
            // Skips clicks whose adapter position is -1 or outside the list, so data.get is never
            // called out of range.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            // The listener receives the string only, not its position.
            listener.onItemClick(data.get(position));
        }
    }
}
