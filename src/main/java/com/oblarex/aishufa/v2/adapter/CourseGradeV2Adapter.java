/*
 * Lists grade labels in a RecyclerView with one selected row. refresh reverses the given list,
 * appends "全部年级" and selects that last row. A row click moves the selection, redraws every row and
 * then calls the listener with the label and its position. The selection lives in nowSelect and is
 * read by onBindViewHolder.
 */
package com.oblarex.aishufa.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CourseGradeV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private List<String> data = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Index of the selected row; -1 until refresh runs, so no row is drawn as selected.
     */
    private int nowSelect = -1;


    /**
     * 传递上下文对象进来，用来设置布局
     *
     * @param context
     */
    public CourseGradeV2Adapter(Context context) {
        mContext = context;
        inflater=LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_course_grade,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String itemDTO = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.tv_grade.setText(itemDTO);

            // The selected row gets the iv_course_top_nomal background with grey bold text; every
            // other row gets iv_course_top_select with white regular text.
            if (position == nowSelect) {
                viewHolder.tv_grade.setBackgroundResource(R.mipmap.iv_course_top_nomal);
                viewHolder.tv_grade.setTextColor(Color.parseColor("#666666"));
                viewHolder.tv_grade.setTypeface(Typeface.DEFAULT_BOLD);

            } else {
                viewHolder.tv_grade.setBackgroundResource(R.mipmap.iv_course_top_select);
                viewHolder.tv_grade.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.tv_grade.setTypeface(Typeface.DEFAULT);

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
            // getAdapterPosition() is negative while the holder is detached or its position is
            // pending, so such clicks are dropped.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            // A click on the row that is already selected does not call the listener again.
            if (nowSelect==position){
                return;
            }
            nowSelect = position;
            notifyDataSetChanged();
            listener.onItemClick(data.get(position), position);
        }
    }

    //刷新
    public void refresh(List<String> data) {
        this.data.clear();
        // Collections.reverse works in place, so the caller's list is reversed too; e.g.
        // ["一年级","二年级"] ends here as ["二年级","一年级","全部年级"] with nowSelect 2.
        Collections.reverse(data);
        this.data.addAll(data);
        this.data.add("全部年级");
        this.nowSelect = this.data.size()-1;
        notifyDataSetChanged();
    }
    //加载更多
    public void loadMore(List<String> data) {
        // Appends without touching nowSelect, so the selected row keeps its index and "全部年级" is no
        // longer last.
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
