/*
 * Lists textbooks as selectable title rows and highlights the one at pos, using a colour scheme
 * chosen by type, which is fixed at construction. Clicks report the tapped book's id and position
 * but do not move the highlight. A caller moves it with setPos, which rebinds every row so that
 * the old and new selections both repaint.
 */
package com.oblarex.aishufa.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.v2.bean.SyncCourseBean;

import java.util.ArrayList;
import java.util.List;

public class SyncTextBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Each of 1, 2 and 3 picks a background drawable and a text colour for the selected row.
     */
    private int type;
    private ArrayList<SyncCourseBean.DataBean> books;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Index of the highlighted row; it defaults to the first row.
     */
    private int pos = 0;

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(String id, int position);
    }

    public SyncTextBookAdapter(Context context, int type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        books = new ArrayList<>();
        this.type = type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_sync_textbook, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // An alias of exactly "" falls back to the name; any other alias is shown as it is.
        String title = "".equals(books.get(position).getAlias()) ? books.get(position).getName() : books.get(position).getAlias();
        viewHolder.textbook_name.setText(title);
        if (position == pos) {
            // For a type other than 1, 2 or 3, the selected row's background and colour are not
            // set here, so it keeps whatever the recycled view last had.
            if (type == 1) {
                viewHolder.textbook_name.setBackgroundResource(R.drawable.shape_bg_c9f1fe_16);
                viewHolder.textbook_name.setTextColor(Color.parseColor("#40ADFF"));
            } else if (type == 2) {
                viewHolder.textbook_name.setBackgroundResource(R.drawable.shape_bg_fd9181_16);
                viewHolder.textbook_name.setTextColor(Color.parseColor("#FD9181"));
            } else if (type == 3) {
                viewHolder.textbook_name.setBackgroundResource(R.drawable.shape_bg_d3d3ff_16);
                viewHolder.textbook_name.setTextColor(Color.parseColor("#95A4FF"));
            }

        } else {
            // Both properties are reset for unselected rows because a recycled holder may have
            // been the highlighted one.
            viewHolder.textbook_name.setBackgroundResource(R.color.float_transparent);
            viewHolder.textbook_name.setTextColor(Color.parseColor("#41454A"));
        }

    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textbook_name;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textbook_name = itemView.findViewById(R.id.textbook_name);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(books.get(getAdapterPosition()).getId(), getAdapterPosition());
                }
            }
        }
    }

    /**
     * Returns the backing list, not a copy.
     */
    public ArrayList<SyncCourseBean.DataBean> getBooks() {
        return books;
    }

    /**
     * Copies the elements and rebinds but leaves pos unchanged, so pos may point past the new end,
     * in which case no row is highlighted.
     */
    public void setData(List<SyncCourseBean.DataBean> books) {
        this.books.clear();
        this.books.addAll(books);
        notifyDataSetChanged();
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
