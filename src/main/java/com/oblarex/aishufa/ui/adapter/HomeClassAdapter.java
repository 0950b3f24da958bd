/*
 * Shows HomeClassBean entries in a RecyclerView, each row with a name, a tips line, a course
 * count, a fixed time string and an image loaded by Glide. The adapter owns the backing list,
 * which refresh replaces and loadMore extends, each followed by a full redraw. The inner
 * ViewHolder turns a click on a row into the bean and its adapter position for the registered
 * listener, and ignores clicks when no listener is set.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.pojo.HomeClassBean;
import com.oblarex.aishufa.ui.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class HomeClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private List<HomeClassBean> data;
    public HomeClassAdapter(Context context) {
        this.data = new ArrayList<>();
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_home_class, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Reads the bean's public fields directly: name, tips, sum and img.
        HomeClassBean itemData = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.className.setText(itemData.name);
        viewHolder.classSummary.setText(itemData.tips);
        // sum sits between a fixed prefix and suffix, so a sum of 12 shows as 共12个课程.
        viewHolder.classSum.setText("共"+itemData.sum+"个课程");
        // The same time text is bound to every row; nothing from the bean feeds it.
        viewHolder.classTime.setText("01:88");
        // img is passed to Glide as given, with no domain added. DiskCacheStrategy.ALL keeps both
        // the downloaded data and the transformed result on disk, so a row shown again can load
        // from the cache. The placeholder shows until loading ends, and GlideRoundTransform is
        // applied with 8 as its argument.
        Glide.with(mContext)
                .load(itemData.img)
                .diskCacheStrategy( DiskCacheStrategy.ALL )
                .apply(new RequestOptions().transform(new GlideRoundTransform(8)))
                .placeholder(R.mipmap.gankao)
                .into(viewHolder.ivClass);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Empties the list first; an empty argument leaves no rows.
     */
    public void refresh(List<HomeClassBean> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void loadMore(List<HomeClassBean> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {

        void onItemClick(HomeClassBean data, int position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView className,classSummary,classSum,classTime;
        private ImageView ivClass;
        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            className = itemView.findViewById(R.id.tv_class_name);
            classSummary = itemView.findViewById(R.id.tv_summary);
            classSum = itemView.findViewById(R.id.tv_class_sum);
            classTime = itemView.findViewById(R.id.tv_class_time);
            ivClass = itemView.findViewById(R.id.iv_class_img);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            int position = getAdapterPosition();
            // Ignores clicks that arrive while the row has no valid adapter position, which keeps
            // data.get in range.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            // The position passed along is the adapter position at click time, which matches the
            // index in data.
            listener.onItemClick(data.get(position), position);
        }
    }
}
