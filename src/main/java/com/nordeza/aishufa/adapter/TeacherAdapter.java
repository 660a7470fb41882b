/*
 * Shows a list of user names, one per row, built up one entry at a time from user query results.
 * refresh takes a query result and, if it succeeded and carries a user, puts that user at the top
 * of the list and redraws. The click listener is given at construction and receives the UserInfo
 * of the tapped row.
 */
package com.nordeza.aishufa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqUserQuery;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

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
        return new ViewHolder(inflater.inflate(R.layout.item_teacher, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReqUserQuery.UserInfo bean = data.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.name.setText(bean.user_name);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void refresh(ReqUserQuery.Data bean) {
        // Only a return_code of exactly "success" with a non-null user_info adds a row; any other
        // result leaves the list unchanged and sends no notification.
        if (bean.user_info == null || !"success".equals(bean.return_code)) {
            return;
        }
        // The newest user goes to index 0, so the latest result shows first; repeated results for
        // the same user add a further row each time.
        if (data.size() == 0) {
            data.add(bean.user_info);
        } else {
            data.add(0, bean.user_info);
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(ReqUserQuery.UserInfo bean);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;

        private ViewHolder(View itemView) {
            super(itemView);
            // The root view of item_teacher is used as the TextView itself, so this cast needs a
            // TextView at that root.
            name = (TextView) itemView;
            name.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps during removal or before layout report position -1 and are ignored.
            int pos = getAdapterPosition();
            if (pos < 0 || pos >= getItemCount())
                return;
            if (listener != null) {
                listener.onItemClick(data.get(pos));
            }
        }
    }
}
