/*
 * Binds JuheBean.ListBean course entries to rows showing a shortened course name, the view count
 * with a fixed suffix and a Glide-loaded cover image. The adapter keeps its own list: refresh
 * swaps in new contents, loadMore appends, and each call redraws every row. Clicks go through the
 * inner ViewHolder, which looks up the item by its current adapter position and hands it to the
 * listener, if one is set.
 */
package com.oblarex.aishufa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.pojo.JuheBean;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.ui.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class CourseSyncAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private List<JuheBean.ListBean> data;
    public CourseSyncAdapter(Context context) {
        this.data = new ArrayList<>();
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_course_sync, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JuheBean.ListBean itemData = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        String name = itemData.getCourse().getName();
        // Names longer than 15 characters are cut to their first 13 plus three dots, so a
        // 20-character name shows as 16 characters; names of 14 or 15 characters are shown whole.
        if (name.length()>15){
            viewHolder.tv_course_name.setText(name.substring(0, 13)+"...");
        }else {
            viewHolder.tv_course_name.setText(name);
        }

        // The numeric view count is turned into text by string concatenation and followed by a
        // fixed suffix.
        viewHolder.tv_num.setText(itemData.getCourse().getViews()+"人学过");

        // The picture URL is APP_DOMAIN + img/ + title_pic; the placeholder shows until Glide
        // finishes, and GlideRoundTransform is applied with 8 as its argument.
        Glide.with(mContext)
                .load(Api.APP_DOMAIN + "img/"+itemData.getCourse().getTitle_pic())
                .apply(new RequestOptions().transform(new GlideRoundTransform(8)))
                .placeholder(R.mipmap.gankao)
                .into(viewHolder.iv_course_logo);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Changes the list in place rather than replacing the reference, so the ViewHolder click
     * handler always reads the current contents.
     */
    public void refresh(List<JuheBean.ListBean> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing; passing the same page twice shows its items twice.
     */
    public void loadMore(List<JuheBean.ListBean> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {

        void onItemClick(JuheBean.ListBean data);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_course_name,tv_num;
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
            // A position of -1, or one at or past the list size, means the row is not settled, so
            // the click is ignored.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            listener.onItemClick(data.get(position));
        }
    }
}
