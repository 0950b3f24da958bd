/*
 * Shows one image cell per section and reports taps with the section's id and its row position.
 * Rows come either from the constructor list or from setData, and both copy the elements into the
 * adapter's own list. The listener is read at tap time, so setListener may be called before or
 * after rows are bound.
 */
package com.oblarex.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.v2.bean.SyncCourseDetailBean;

import java.util.ArrayList;
import java.util.List;

public class SingleStrokeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<SyncCourseDetailBean.LessonsBean.SectionBean> sections;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String id, int pos);
    }

    public SingleStrokeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        sections = new ArrayList<>();
    }

    public SingleStrokeAdapter(Context context, List<SyncCourseDetailBean.LessonsBean.SectionBean> childLeft) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        sections = new ArrayList<>();
        // Copies into a fresh list, so later structural changes to childLeft are not seen here.
        this.sections.addAll(childLeft);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_single_stroke, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The loaded image is the same for every position; sections only sets the row count and
        // supplies the ids for clicks.
        Glide.with(context).load(R.mipmap.ic_launcher).into(viewHolder.textbook_single_word);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView textbook_single_word;

        private ViewHolder(View itemView) {
            super(itemView);
            // The whole row is the tap target.
            itemView.setOnClickListener(this);
            textbook_single_word = itemView.findViewById(R.id.textbook_single_word);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The id is converted to its String form by concatenation before it is passed on.
                listener.onItemClick("" + sections.get(getAdapterPosition()).getId(), getAdapterPosition());
            }
        }
    }

    /**
     * Replaces all sections and rebinds every row.
     */
    public void setData(List<SyncCourseDetailBean.LessonsBean.SectionBean> section) {
        sections.clear();
        sections.addAll(section);
        notifyDataSetChanged();
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
