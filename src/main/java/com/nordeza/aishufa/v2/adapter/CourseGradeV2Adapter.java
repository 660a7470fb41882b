/*
 * Shows grade names as a single-choice list of labels, with one highlighted entry tracked by
 * nowSelect. refresh replaces the rows with the given names in reverse order and appends an
 * all-grades entry, which starts out selected. A row tap moves the selection, redraws every row
 * and then tells the listener. Taps on the row already selected, or taps while no listener is set,
 * change nothing. loadMore appends rows without touching the selection.
 */
package com.nordeza.aishufa.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CourseGradeV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Adapter position of the highlighted row; it is -1 until refresh runs, so no row is
     * highlighted before then.
     */
    private int nowSelect = -1;

    private List<String> data;
    private OnItemClickListener listener;

    public CourseGradeV2Adapter(Context c) {
        data = new ArrayList<>();
        mContext = c;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_course_grade, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String name = data.get(position);
        ViewHolder viewholder = (ViewHolder) holder;

        viewholder.tv_grade.setText(name);
        // The selected row gets the iv_course_top_nomal background with grey bold text, and every
        // other row gets iv_course_top_select with white regular text. Both branches set all three
        // attributes because a recycled view otherwise keeps the previous row's styling.
        if (position == nowSelect) {
            viewholder.tv_grade.setBackgroundResource(R.mipmap.iv_course_top_nomal);
            viewholder.tv_grade.setTextColor(Color.parseColor("#666666"));
            viewholder.tv_grade.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            viewholder.tv_grade.setBackgroundResource(R.mipmap.iv_course_top_select);
            viewholder.tv_grade.setTextColor(Color.parseColor("#FFFFFF"));
            viewholder.tv_grade.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void refresh(List<String> list) {
        data.clear();
        // Reverses the caller's list in place, so the caller sees the new order too; for input [A,
        // B, C] the rows become C, B, A, then the all-grades entry.
        Collections.reverse(list);
        data.addAll(list);
        //年级全选
        data.add("全部年级");

        // The appended all-grades entry is always last, so it becomes the selection; with three
        // names that is index 3.
        nowSelect = data.size() - 1;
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
            if (position >= 0 && position < getItemCount()) {
                //已经选择
                if (nowSelect == position) return;

                // The selection is updated and redrawn before the callback, so the new highlight
                // is already applied when the listener runs.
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
