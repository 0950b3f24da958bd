/*
 * Shows course entries, each with a shortened name, a view count and a rounded cover image loaded
 * by Glide. refresh replaces the list, loadMore appends to it, and both redraw all rows. A row
 * click hands the whole JuheBean.ListBean to the listener, and the adapter keeps no selection
 * state.
 */
package com.oblarex.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.pojo.JuheBean;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.ui.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class CourseV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private List<JuheBean.ListBean> data = new ArrayList<>();
    private OnItemClickListener listener;


    /**
     * 传递上下文对象进来，用来设置布局,图片加载
     *
     * @param context context
     */
    public CourseV2Adapter(Context context) {
        mContext = context;
        inflater=LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_v2_course,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JuheBean.ListBean itemDTO = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Names longer than 10 characters become their first 8 plus "...", e.g. a 12-character
        // name shows as 11 characters, while a name of exactly 10 stays whole; getCourse() and
        // getName() must not return null here.
        String courseTitle = itemDTO.getCourse().getName();
        if (courseTitle.length() > 10){
            courseTitle = courseTitle.substring(0,8)+"...";
        }
        viewHolder.tv_course_name.setText(courseTitle);
        // The view count is followed by "人学过", e.g. 120 becomes "120人学过".
        viewHolder.tv_num.setText(itemDTO.getCourse().getViews() + "人学过");

        // The cover URL is Api.APP_DOMAIN plus "img/" plus the course's title_pic;
        // GlideRoundTransform receives 10, and the gankao image shows while the load runs.
        Glide.with(mContext).load(Api.APP_DOMAIN + "img/"+itemDTO.getCourse().getTitle_pic())
                .apply(new RequestOptions().transform(new GlideRoundTransform(10)))
                .placeholder(R.mipmap.gankao)
                .into(viewHolder.iv_course_logo);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_course_name;
        private TextView tv_num;
        private ImageView iv_course_logo;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tv_course_name = itemView.findViewById(R.id.tv_course_name);
            tv_num = itemView.findViewById(R.id.tv_num);
            iv_course_logo = itemView.findViewById(R.id.iv_course_logo);

        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            int position = getAdapterPosition();
            // Ignores clicks while the holder has no valid adapter position, so data.get cannot go
            // out of range.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            listener.onItemClick(data.get(position));
        }
    }

    //刷新
    public void refresh(List<JuheBean.ListBean> data) {
        this.data.clear();
        // Replaces the contents of the adapter's own list; the caller's elements are copied in,
        // and the caller's list object is not kept.
        this.data.addAll(data);
        notifyDataSetChanged();
    }
    //加载更多
    public void loadMore(List<JuheBean.ListBean> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 定义Adapter中点击事件的接口
     */
    public interface OnItemClickListener {
        void onItemClick(JuheBean.ListBean item);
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
