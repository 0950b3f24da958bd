/*
 * Lists templates with their name, the template text and a used/unused count, filling each row
 * from a TemplateBean. Callers replace the contents with refresh for a first page and append with
 * loadMore for later pages; both redraw the whole list.
 */
package com.oblarex.aishufa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.request.ReqTemplateList;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept to format the count string from resources while binding.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Created empty so binding and counting work before the first refresh.
     */
    private List<ReqTemplateList.TemplateBean> data = new ArrayList<>();

    public TemplateAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReqTemplateList.TemplateBean item = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.name.setText(item.form_name); // 当前模板名称
        viewHolder.item.setText(item.model_not_def); // 当前模板
        // The template_count format takes the non-null count first and the null count second, e.g.
        // counts 5 and 2 fill its two slots in that order.
        viewHolder.count.setText(context.getString(R.string.template_count, item.model_not_null_count, item.model_is_null_count)); // 使用 / 未使用
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void refresh(List<ReqTemplateList.TemplateBean> data) {
        // Clearing first keeps a new first page from mixing with rows from earlier pages.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void loadMore(List<ReqTemplateList.TemplateBean> data) {
        // Appends after the existing rows; the passed list must not be null.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView item;
        private TextView count;

        private ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            item = itemView.findViewById(R.id.item);
            count = itemView.findViewById(R.id.count);
        }
    }
}
