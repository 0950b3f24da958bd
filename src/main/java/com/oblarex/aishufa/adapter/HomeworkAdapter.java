/*
 * RecyclerView adapter for homework entries, with each row inflated from item_homework and showing
 * the entry's form_name and unit_nick. refresh replaces the entries and loadMore appends a page;
 * both redraw every row. A tap is resolved to the entry at the holder's current adapter position
 * and passed to the listener given by setOnItemClickListener.
 */
package com.oblarex.aishufa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.request.ReqHomeworkList;

import java.util.ArrayList;
import java.util.List;

/**
 * Homework rows of one list type: the book name over the unit name; a tap hands the row on.
 */
public class HomeworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<ReqHomeworkList.HomeworkBean> data = new ArrayList<>();
    /**
     * Null until set; taps are ignored while it is null.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(ReqHomeworkList.HomeworkBean item);
    }

    public HomeworkAdapter(Context context, int type) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * list must not be null, because addAll throws NullPointerException on null and the old rows
     * would already be cleared.
     */
    public void refresh(List<ReqHomeworkList.HomeworkBean> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows; a page that repeats entries shows them twice, because
     * nothing checks for duplicates.
     */
    public void loadMore(List<ReqHomeworkList.HomeworkBean> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_homework, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ReqHomeworkList.HomeworkBean item = data.get(position);
        ((ViewHolder) holder).name.setText(item.form_name);
        ((ViewHolder) holder).unit.setText(item.unit_nick);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView name, unit;

        private ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            // The unit text is bound to the view with id item.
            unit = itemView.findViewById(R.id.item);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while a row is being removed or before layout has caught up with
            // changed data; reading data then could hit a wrong or missing index.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(data.get(position));
            }
        }
    }
}
