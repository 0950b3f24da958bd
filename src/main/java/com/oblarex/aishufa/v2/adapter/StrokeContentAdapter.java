/*
 * Lists lessons as chapter rows, each holding a horizontal nested list of that lesson's sections
 * built with SingleStrokeAdapter. A tap on a section bubbles up through a per-row callback that
 * adds the lesson's row position and the section's id. The report view would send the lesson id,
 * but each holder hides that view when it is created. Data enters only through setData, which
 * replaces all lessons.
 */
package com.oblarex.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.v2.bean.SyncCourseDetailBean;

import java.util.ArrayList;
import java.util.List;

public class StrokeContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SyncCourseDetailBean.LessonsBean> lessons;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String title);

        void onChildRvItemClick(int groupPosition, int childPosition, String childTitle);
    }

    public StrokeContentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        lessons = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_textbook_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.text_chapter_name.setText(lessons.get(position).getName());
        // A new layout manager and child adapter are made on every bind, so a recycled row never
        // shows the previous lesson's sections.
        viewHolder.recycler_item_text.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        SingleStrokeAdapter singleStrokeAdapter = new SingleStrokeAdapter(context, lessons.get(position).getSection());
        viewHolder.recycler_item_text.setAdapter(singleStrokeAdapter);
        singleStrokeAdapter.setListener(new SingleStrokeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id, int pos) {
                if (listener != null) {
                    // position is the bind-time row index captured by the callback; the section id
                    // is re-read from lessons using the child's pos rather than taken from the
                    // child's id argument.
                    listener.onChildRvItemClick(position, pos, "" + lessons.get(position).getSection().get(pos).getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView text_chapter_name;
        private TextView text_chapter_report;
        private RecyclerView recycler_item_text;

        private ViewHolder(View itemView) {
            super(itemView);
            text_chapter_name = itemView.findViewById(R.id.text_chapter_name);
            text_chapter_report = itemView.findViewById(R.id.text_chapter_report);
            recycler_item_text = itemView.findViewById(R.id.recycler_item_text);
            // Hidden when the holder is created; onClick below still handles the view if it
            // becomes visible.
            text_chapter_report.setVisibility(View.GONE);
            text_chapter_report.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the report view is wired to this handler, and it acts only when a listener is
            // set.
            if (v.getId() == R.id.text_chapter_report && listener != null) {
                listener.onItemClick("" + lessons.get(getAdapterPosition()).getId());
            }
        }
    }

    /**
     * Copies the given lessons and rebinds all rows, which rebuilds every nested list.
     */
    public void setData(List<SyncCourseDetailBean.LessonsBean> lessons) {
        this.lessons.clear();
        this.lessons.addAll(lessons);
        notifyDataSetChanged();
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
