/*
 * Shows course type names as a single-choice list in which the row at nowSelect is highlighted.
 * refresh replaces the rows and selects the first one, and loadMore appends rows without moving
 * the selection. Tapping a different row moves the selection, redraws all rows and then passes the
 * row's name and position to the listener. While no listener is set, taps do nothing at all, not
 * even move the highlight.
 */
package com.nordeza.aishufa.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;

import java.util.ArrayList;
import java.util.List;

public class CourseTypeV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * It is -1 until refresh runs, and refresh always resets it to 0; if the new list is empty, no
     * row matches.
     */
    private int nowSelect = -1;

    private List<String> data;
    private OnItemClickListener listener;

    public CourseTypeV2Adapter(Context c) {
        data = new ArrayList<>();
        mContext = c;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_type_course, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String name = data.get(position);
        ViewHolder viewholder = (ViewHolder) holder;

        viewholder.tv_grade.setText(name);
        // Both branches set the background and the text color, since a recycled view otherwise
        // keeps the previous row's look; unselected rows get a transparent background.
        if (position == nowSelect) {
            viewholder.tv_grade.setBackgroundResource(R.drawable.shape_bg_c9f1fe_16);
            viewholder.tv_grade.setTextColor(Color.parseColor("#47D354"));
        } else {
            viewholder.tv_grade.setBackgroundResource(R.color.float_transparent);
            viewholder.tv_grade.setTextColor(Color.parseColor("#41454A"));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void refresh(List<String> list) {
        data.clear();
        data.addAll(list);

        nowSelect = 0;
        notifyDataSetChanged();
    }

    public void loadMore(List<String> list) {
        data.addAll(list);
        notifyDataSetChanged();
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
            // getAdapterPosition returns NO_POSITION (-1) while the list is being updated, and the
            // lower bound rejects it.
            if (position >= 0 && position < getItemCount()) {
                //已经选择
                if (nowSelect == position) return;

                nowSelect = position;
                notifyDataSetChanged();
                listener.onItemClick(data.get(position), position);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String name, int pos);
    }
}
