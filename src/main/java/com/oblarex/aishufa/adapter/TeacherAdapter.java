/*
 * Shows a list of users as single text rows, each showing the user name, and reports taps back
 * through a listener. Users arrive one at a time from a user-query response via refresh, which
 * puts each accepted user at the top of the list. The view holder turns a tap into the matching
 * UserInfo by its adapter position.
 */
package com.oblarex.aishufa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblarex.aishufa.R;
import com.oblarex.aishufa.request.ReqUserQuery;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list shared by binding, counting and click lookup; the newest entry sits at index 0.
     */
    private List<ReqUserQuery.UserInfo> data;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public TeacherAdapter(Context context, OnItemClickListener listener) {
        inflater = LayoutInflater.from(context);
        data = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item_teacher root must itself be a TextView, because the holder casts the whole row
        // to one.
        return new ViewHolder(inflater.inflate(R.layout.item_teacher, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReqUserQuery.UserInfo item = data.get(position);
        ((ViewHolder) holder).name.setText(item.user_name);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void refresh(ReqUserQuery.Data data) {
        // Only a successful response that carries a user is kept; any other response leaves the
        // list and the screen unchanged.
        if (data.user_info != null && "success".equals(data.return_code)) {
            // Either branch ends with the user at index 0, so the newest result always shows
            // first.
            if (this.data.size() == 0)
                this.data.add(data.user_info);
            else
                this.data.add(0, data.user_info);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;

        private ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView;
            name.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION (-1) while the list is being redrawn, so the range
            // check drops such taps instead of throwing.
            int position = getAdapterPosition();
            if (position >= 0 && position < getItemCount() && listener != null)
                listener.onItemClick(data.get(position));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ReqUserQuery.UserInfo info);
    }
}
