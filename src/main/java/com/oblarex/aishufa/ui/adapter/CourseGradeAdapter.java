/*
 * Shows a single-choice list of grade labels in a RecyclerView, with a fixed first entry placed
 * ahead of whatever list refresh receives. The adapter owns the backing list and the selected
 * index nowSelect. onBindViewHolder paints the selected row white and every other row transparent.
 * The inner ViewHolder's click handler moves the selection, rebinds all rows and then reports the
 * label and index to the listener. No row is highlighted until refresh runs, because nowSelect
 * starts at -1 and only refresh or a click changes it.
 */
package com.oblarex.aishufa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;

import java.util.ArrayList;
import java.util.List;

public class CourseGradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private OnItemClickListener listener;


    /**
     * Index of the highlighted row; -1 matches no position, so every row binds transparent until
     * refresh or a click sets it.
     */
    private int nowSelect=-1;
    private List<String> data;
    public CourseGradeAdapter(Context context) {
        this.data = new ArrayList<>();
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_course_grade, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String itemData = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_grade.setText(itemData);
        if (position==nowSelect){
            viewHolder.tv_grade.setBackgroundResource(R.color.white);
        }else {
            viewHolder.tv_grade.setBackgroundResource(android.R.color.transparent);
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public void refresh(List<String> data) {
        this.data.clear();
        // leading "all grades" entry, selected by default
        this.data.add("全部年级");
        this.data.addAll(data);
        // Selects the leading entry at index 0; the caller's items start at index 1, so a click on
        // the caller's first item reports position 1.
        nowSelect=0;
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows without touching nowSelect, so the highlight stays on the
     * same index.
     */
    public void loadMore(List<String> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {

        void onItemClick(String data, int position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_grade;
        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tv_grade = itemView.findViewById(R.id.tv_grade);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            int position = getAdapterPosition();
            // getAdapterPosition gives -1 while the row has no settled position; such clicks are
            // dropped instead of reading data out of range.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            // Clicking the row that is already selected does nothing, so the listener fires only
            // when the selection changes.
            if (nowSelect==position){
                return;
            }
            nowSelect=position;
            // Rebinds every row so the old highlight is cleared and the new one drawn before the
            // listener runs.
            notifyDataSetChanged();
            listener.onItemClick(data.get(position), position);
        }
    }
}
