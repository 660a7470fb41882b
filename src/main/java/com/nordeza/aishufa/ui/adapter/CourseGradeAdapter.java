/*
 * Shows grade labels as selectable rows and highlights one row at a time. refresh rebuilds the
 * list with a fixed "全部年级" entry at index 0 and selects that entry. A click moves the selection
 * index nowSelect and redraws every row so the highlight follows. It then reports the label and
 * its position to the listener.
 */
package com.nordeza.aishufa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;

import java.util.ArrayList;
import java.util.List;

public class CourseGradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> data = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Index into data of the highlighted row. The value -1 means no row is highlighted, and it
     * stays -1 until the first refresh. loadMore does not change it.
     */
    private int nowSelect = -1;//当前选中位置

    public CourseGradeAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_course_grade, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String bean = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_grade.setText(bean);
        //判断当前是否选中项
        if (position == nowSelect){
            viewHolder.tv_grade.setBackgroundResource(R.color.white);
        }else{
            viewHolder.tv_grade.setBackgroundResource(android.R.color.transparent);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public void refresh(List<String> beanList) {
        data.clear();
        data.add("全部年级");
        data.addAll(beanList);
        // The prepended entry is selected. For example, refresh(["A","B"]) makes data [全部年级, A, B]
        // and draws row 0 white.
        nowSelect = 0;
        notifyDataSetChanged();
    }

    public void loadMore(List<String> beanList) {
        data.addAll(beanList);
        notifyDataSetChanged();
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(String data, int position);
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
            // Without a listener the click does nothing, and the highlight does not move either.
            if (listener == null){
                return;
            }
            int p = getAdapterPosition();
            // getAdapterPosition can return -1 (NO_POSITION) when the row is not bound to an item,
            // so any value outside 0..size-1 is ignored.
            if(p>=0 && p<getItemCount()){
                if (nowSelect == p){
                    //点击了同一个，不予处理
                    return;
                }
                // The index is stored and all rows are redrawn before the callback runs, so the
                // listener already sees the new selection.
                nowSelect = p;
                notifyDataSetChanged();
                listener.onItemClick(data.get(p), p);
            }

        }
    }
}
