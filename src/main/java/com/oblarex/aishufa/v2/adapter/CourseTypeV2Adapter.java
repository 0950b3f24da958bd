/*
 * Lists course type labels in a RecyclerView with one selected row. refresh replaces the list and
 * selects index 0. A row click moves the selection, redraws every row and passes the label and
 * position to the listener, while onBindViewHolder styles each row from nowSelect.
 */
package com.oblarex.aishufa.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;

import java.util.ArrayList;
import java.util.List;

public class CourseTypeV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private List<String> data = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * -1 before the first refresh; afterwards it is 0 even for an empty list, which then matches
     * no row until items are added.
     */
    private int nowSelect = -1;


    /**
     * 传递上下文对象进来，用来设置布局
     *
     * @param context context
     */
    public CourseTypeV2Adapter(Context context) {
        mContext = context;
        inflater=LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_type_course,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String itemDTO = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.tv_grade.setText(itemDTO);

            // The selected row gets the shape_bg_c9f1fe_16 background with green text; the others
            // get a transparent background with dark text.
            if (position == nowSelect) {
                viewHolder.tv_grade.setBackgroundResource(R.drawable.shape_bg_c9f1fe_16);
                viewHolder.tv_grade.setTextColor(Color.parseColor("#47D354"));

            } else {
                viewHolder.tv_grade.setBackgroundResource(R.color.float_transparent);
                viewHolder.tv_grade.setTextColor(Color.parseColor("#41454A"));

            }
    }

    @Override
    public int getItemCount() {
        return data.size();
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
            // Drops clicks while the holder has no valid adapter position, keeping data.get in
            // range.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            // A click on the selected row is ignored, so the listener fires only when the
            // selection changes.
            if (nowSelect==position){
                return;
            }
            nowSelect = position;
            // A full redraw restyles both the old and the new selected rows.
            notifyDataSetChanged();
            listener.onItemClick(data.get(position), position);
        }
    }

    //刷新
    public void refresh(List<String> data) {
        this.data.clear();
        this.data.addAll(data);
        this.nowSelect = 0;
        notifyDataSetChanged();
    }
    //加载更多
    public void loadMore(List<String> data) {
        // Keeps nowSelect, so the current selection survives appended items.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 定义Adapter中点击事件的接口
     */
    public interface OnItemClickListener {
        void onItemClick(String item, int position);
    }

    /**
     * 对外暴露点击事件的设置接口，方便外部引用
     *
     * @param listener 设置的点击事件监听接口
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
