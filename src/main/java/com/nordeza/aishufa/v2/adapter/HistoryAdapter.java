/*
 * Shows a list of day labels, one per ReqExerciseDay entry, with the row at pos highlighted. The
 * constructor's type picks the highlight colors, and types 1, 2 and 3 each have their own
 * background and text color. The highlight moves only through setPos, which redraws every row; a
 * tap only reports the day text and its position to the listener. setData replaces the whole list,
 * and getDays hands out the live backing list rather than a copy.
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
import com.nordeza.aishufa.request.ReqExerciseDay;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ReqExerciseDay.Data.DataBean> days;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Index of the highlighted row. It defaults to 0, so the first day is highlighted as soon as
     * data arrives; it is not checked against the list size, and a value past the end highlights
     * nothing.
     */
    private int pos = 0;
    /**
     * Selects the highlight color scheme; it is fixed at construction.
     */
    private int type;

    public HistoryAdapter(Context c, int type) {
        context = c;
        inflater = LayoutInflater.from(context);
        days = new ArrayList<>();
        this.type = type;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_sync_textbook, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        String name = days.get(position).getDay();
        viewHolder.textbook_name.setText(name);

        // For a type other than 1, 2 or 3, the highlighted row keeps whatever background and text
        // color its view already had.
        if (position == pos) {
            if (type == 1) {
                viewHolder.textbook_name.setBackgroundResource(R.drawable.shape_bg_c9f1fe_16);
                viewHolder.textbook_name.setTextColor(Color.parseColor("#40ADFF"));
            } else if (type == 2) {
                viewHolder.textbook_name.setBackgroundResource(R.drawable.shape_bg_fd9181_16);
                viewHolder.textbook_name.setTextColor(Color.parseColor("#FD9181"));
            } else if (type == 3) {
                viewHolder.textbook_name.setBackgroundResource(R.drawable.shape_bg_d3d3ff_16);
                viewHolder.textbook_name.setTextColor(Color.parseColor("#95A4FF"));
            }
        } else {
            // Every other row is reset on each bind to a transparent background and dark grey
            // text, because views are recycled.
            viewHolder.textbook_name.setBackgroundResource(R.color.float_transparent);
            viewHolder.textbook_name.setTextColor(Color.parseColor("#41454A"));
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public ArrayList<ReqExerciseDay.Data.DataBean> getDays() {
        return days;
    }

    public void setData(List<ReqExerciseDay.Data.DataBean> list) {
        days.clear();
        days.addAll(list);
        // pos is left unchanged, so the highlight stays on the same index in the new list.
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String name, int position);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textbook_name;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textbook_name = itemView.findViewById(R.id.textbook_name);
        }

        @Override
        public void onClick(View v) {
            // While the list is being updated the row has no position yet.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The position is read again for the callback; the check above ensures it is valid
                // at this moment.
                listener.onItemClick(days.get(getAdapterPosition()).getDay(), getAdapterPosition());
            }
        }
    }
}
