/*
 * Shows one row per element of its string list, but every row shows the same fixed title, summary
 * and time text. The strings only set how many rows appear and which value a tap passes to the
 * listener. refresh replaces the list and loadMore appends to it, and each redraws all rows.
 */
package com.nordeza.aishufa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;

import java.util.ArrayList;
import java.util.List;

public class HomeTipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the size of this list and its elements' use as click payloads matter; no element is
     * ever displayed.
     */
    private List<String> data = new ArrayList<>();
    private LayoutInflater inflater;


    public HomeTipsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_home_tips, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position and the data element are not read, so the rows differ only in the value
        // their tap reports.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.className.setText("新手指南");
        viewHolder.classSummary.setText("赶考状元书法操作视频解读");
        viewHolder.classTime.setText("01:88");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * An empty list leaves no rows at all. A list of three strings gives three identical rows.
     */
    public void refresh(List<String> beanList) {
        data.clear();
        data.addAll(beanList);
        notifyDataSetChanged();
    }

    /**
     * Three items from refresh plus two from loadMore give five rows that look the same.
     */
    public void loadMore(List<String> beanList) {
        data.addAll(beanList);
        notifyDataSetChanged();
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(String data);
    }


    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView className;
        private TextView classSummary;
        private TextView classTime;
        private ImageView ivClass;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            className = itemView.findViewById(R.id.tv_class_name);
            classSummary = itemView.findViewById(R.id.tv_summary);
            classTime = itemView.findViewById(R.id.tv_class_time);
            ivClass = itemView.findViewById(R.id.iv_class_img);
        }

        @Override
        public void onClick(View v) {
            if (listener == null){
                return;
            }
            int p = getAdapterPosition();
            // Reports data.get(p), which is the only place the contents of the list are used.
            if(p>=0 && p<getItemCount()){
                listener.onItemClick(data.get(p));
            }

        }
    }
}
