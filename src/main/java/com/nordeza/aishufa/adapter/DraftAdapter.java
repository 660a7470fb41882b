/*
 * Shows a list of drafts, each row giving the unit nickname and the first two space-separated
 * parts of the creation time. refresh replaces the data and loadMore appends to it, both followed
 * by a full notifyDataSetChanged. A tap on a row is forwarded to the registered
 * OnItemClickListener with the DraftBean at that row's current adapter position.
 */
package com.nordeza.aishufa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqDraftList;

import java.util.ArrayList;
import java.util.List;

public class DraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ReqDraftList.DraftBean> data;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public DraftAdapter(Context context) {
        data = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_draft, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReqDraftList.DraftBean bean = data.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.unit.setText(bean.unit_nick);
        // isShow of 0 hides the first part, and INVISIBLE keeps its space so rows stay aligned;
        // any other value shows it.
        if (bean.isShow == 0) {
            vh.time.setVisibility(View.INVISIBLE);
        } else {
            // create_time is split on single spaces; index 0 is the text before the first space
            // here, and index 1, the text after it, goes to time_1 on every bind.
            vh.time.setText(bean.create_time.split(" ")[0]);
            vh.time.setVisibility(View.VISIBLE);
        }
        vh.time_1.setText(bean.create_time.split(" ")[1]);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void refresh(List<ReqDraftList.DraftBean> beans) {
        data.clear();
        data.addAll(beans);
        notifyDataSetChanged();
    }

    public void loadMore(List<ReqDraftList.DraftBean> beans) {
        // Appends without clearing; the whole list is redrawn rather than only the new range.
        data.addAll(beans);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // each position gets its own view type, so holders are not shared between items
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(ReqDraftList.DraftBean bean);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView unit;
        private TextView time;
        private TextView time_1;

        private ViewHolder(View itemView) {
            super(itemView);
            // The holder listens for taps on the whole row view.
            itemView.setOnClickListener(this);
            unit = itemView.findViewById(R.id.unit);
            time = itemView.findViewById(R.id.time);
            time_1 = itemView.findViewById(R.id.time_1);
        }

        @Override
        public void onClick(View v) {
            if (listener == null)
                return;
            // getAdapterPosition returns -1 (NO_POSITION) while the item is being removed or is
            // not yet laid out, so such taps are dropped instead of indexing data out of range.
            int pos = getAdapterPosition();
            if (pos < 0 || pos >= getItemCount())
                return;
            listener.onItemClick(data.get(pos));
        }
    }
}
