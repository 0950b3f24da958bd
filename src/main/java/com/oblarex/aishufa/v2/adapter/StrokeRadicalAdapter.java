/*
 * Shows one chapter row per string in titles, and inside each row a horizontal list built by
 * TextBookSingleWordAdapter from the shared sectionBeans list. setData replaces both lists
 * together and rebinds everything. A tap on a row's report view sends that row's title. A tap on a
 * child item sends the row position and the child position, and drops the id the child supplies.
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

public class StrokeRadicalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The row count comes from this list alone; its size does not depend on sectionBeans.
     */
    private ArrayList<String> titles;
    /**
     * Starts empty and setData fills it. Every row's child adapter is built from this same list.
     */
    private ArrayList<SyncCourseDetailBean.LessonsBean.SectionBean> sectionBeans;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String title);

        void onChildRvItemClick(int groupPosition,int childPosition);
    }

    public StrokeRadicalAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        titles = new ArrayList<>();
        sectionBeans = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_textbook_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.text_chapter_name.setText(titles.get(position));
        // A fresh layout manager and child adapter are created on every bind, so a recycled holder
        // is fully re-wired for its new position.
        viewHolder.recycler_item_text.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Because the list is shared, the childPosition reported below indexes sectionBeans, not
        // anything tied to the row's title.
        TextBookSingleWordAdapter textBookSingleWordAdapter = new TextBookSingleWordAdapter(context, sectionBeans);
        viewHolder.recycler_item_text.setAdapter(textBookSingleWordAdapter);
        textBookSingleWordAdapter.setListener(new TextBookSingleWordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id, int pos) {
                if (listener != null) {
                    // position is the row index captured at bind time; it is not read again at tap
                    // time.
                    listener.onChildRvItemClick(position, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.size();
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
            text_chapter_report.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The NO_POSITION check skips taps that land while the row is being removed or a
            // layout is pending.
            if (v.getId() == R.id.text_chapter_report && listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(titles.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Replaces titles and sectionBeans.
     */
    public void setData(List<String> titles, List<SyncCourseDetailBean.LessonsBean.SectionBean> sectionBeans) {
        this.titles.clear();
        this.titles.addAll(titles);
        this.sectionBeans.clear();
        this.sectionBeans.addAll(sectionBeans);
        // One full refresh covers both lists, so the rows and their nested lists are rebuilt
        // together.
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
