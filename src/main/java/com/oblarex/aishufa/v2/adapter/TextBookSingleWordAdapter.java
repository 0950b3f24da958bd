/*
 * The constructor copies the sections into the adapter's own list. Binding shows either a remote
 * image or the section name. The view holder handles a tap by reading the adapter position at that
 * moment and looking up the section in the same list.
 */
package com.oblarex.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.v2.bean.SyncCourseDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell per section of a lesson: the character itself, or its word_img picture when the course
 * gives a word_img_type and the section has an image address. A tap reports the section id and
 * position.
 */
public class TextBookSingleWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * This is a private copy, so later changes to the caller's list do not reach the cells, and
     * null input leaves it empty.
     */
    private ArrayList<SyncCourseDetailBean.LessonsBean.SectionBean> sections = new ArrayList<>();
    /**
     * Null or empty means every cell shows text. The two-argument constructor passes null.
     */
    private String wordImgType;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String id, int pos);
    }

    public TextBookSingleWordAdapter(Context context, List<SyncCourseDetailBean.LessonsBean.SectionBean> sections) {
        this(context, sections, null);
    }

    public TextBookSingleWordAdapter(Context context, List<SyncCourseDetailBean.LessonsBean.SectionBean> sections, String wordImgType) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (sections != null) {
            this.sections.addAll(sections);
        }
        this.wordImgType = wordImgType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_textbook_single_word, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        SyncCourseDetailBean.LessonsBean.SectionBean section = sections.get(position);
        String img = section.getWord_img();
        // Both conditions are needed. Type "1" with img "" gives text, and type "1" with a full
        // address gives the image. An address of five characters or fewer counts as no image.
        if (wordImgType != null && !wordImgType.isEmpty() && img != null && img.length() > 5) {
            // The text is cleared because a recycled cell may still hold an earlier name.
            viewHolder.text_word.setText("");
            viewHolder.image_word.setVisibility(View.VISIBLE);
            Glide.with(context).load(img).into(viewHolder.image_word);
        } else {
            // A recycled cell may have shown an image, so the image is hidden explicitly.
            viewHolder.image_word.setVisibility(View.GONE);
            viewHolder.text_word.setText(section.getName());
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView text_word;
        private ImageView image_word;

        private ViewHolder(View itemView) {
            super(itemView);
            text_word = itemView.findViewById(R.id.text_word);
            image_word = itemView.findViewById(R.id.image_word);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than captured at bind time, so it stays
            // right after items move. NO_POSITION occurs while the layout updates or after the
            // item is removed.
            int pos = getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                // The int id is sent as a string.
                listener.onItemClick("" + sections.get(pos).getId(), pos);
            }
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
