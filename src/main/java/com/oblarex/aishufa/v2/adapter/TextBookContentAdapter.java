/*
 * Lists lessons as chapter rows, each with a wrapping flexbox grid of its sections built by
 * TextBookSingleWordAdapter. A section tap reaches onChildRvItemClick with the row position, the
 * section position, and that section's name and word_img. A tap on the row's report view reaches
 * onItemClick with the lesson's course id and id as Strings. type, fixed at construction, decides
 * whether the report view is hidden, and word_img_type, set only by the two-argument setData, is
 * handed to every child adapter.
 */
package com.oblarex.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.v2.bean.SyncCourseDetailBean;

import java.util.ArrayList;
import java.util.List;

public class TextBookContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SyncCourseDetailBean.LessonsBean> lessons;
    private OnItemClickListener listener;

    /**
     * Null until setData(lessons, word_img_type) runs; the one-argument setData leaves its
     * previous value in place.
     */
    private String word_img_type;
    /**
     * 不为 1 时隐藏章节报告入口
     */
    private int type = 1;

    public interface OnItemClickListener {
        void onItemClick(String courseId, String id);

        void onChildRvItemClick(int groupPosition, int childPosition, String name, String wordImg);
    }

    public TextBookContentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        lessons = new ArrayList<>();
    }

    public TextBookContentAdapter(Context context, int type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        lessons = new ArrayList<>();
        this.type = type;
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
        // Items flow left to right and wrap onto new lines, and canScrollVertically is overridden
        // to return true whatever the content.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        viewHolder.recycler_item_text.setLayoutManager(flexboxLayoutManager);
        // A new layout manager and child adapter are built on each bind, so a recycled holder
        // picks up the new lesson's sections and the current word_img_type.
        TextBookSingleWordAdapter textBookSingleWordAdapter = new TextBookSingleWordAdapter(context, lessons.get(position).getSection(), word_img_type);
        viewHolder.recycler_item_text.setAdapter(textBookSingleWordAdapter);
        // The report view is only ever hidden, never shown again; this stays consistent because
        // type cannot change after construction, so every row of one adapter gets the same
        // outcome.
        if (type != 1) {
            viewHolder.text_chapter_report.setVisibility(View.GONE);
        }
        textBookSingleWordAdapter.setListener(new TextBookSingleWordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id, int pos) {
                if (listener != null) {
                    // The name and word_img are read from lessons using the bind-time position and
                    // the child's pos, not from the id the child passes.
                    listener.onChildRvItemClick(position, pos,
                            lessons.get(position).getSection().get(pos).getName(),
                            lessons.get(position).getSection().get(pos).getWord_img());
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
            text_chapter_report.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.text_chapter_report && listener != null) {
                listener.onItemClick("" + lessons.get(getAdapterPosition()).getCourse_id(), "" + lessons.get(getAdapterPosition()).getId());
            }
        }
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public ArrayList<SyncCourseDetailBean.LessonsBean> getData() {
        return lessons;
    }

    public void setData(List<SyncCourseDetailBean.LessonsBean> lessons) {
        this.lessons.clear();
        this.lessons.addAll(lessons);
        notifyDataSetChanged();
    }

    /**
     * Does the same replacement as setData(lessons) and also stores the image type, which the
     * rebind hands to each row's child adapter.
     */
    public void setData(List<SyncCourseDetailBean.LessonsBean> lessons, String word_img_type) {
        this.lessons.clear();
        this.lessons.addAll(lessons);
        this.word_img_type = word_img_type;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
