/*
 * Lists textbooks as selectable labels and highlights one of them by index. Each label shows the
 * alias, or the name when the alias is the empty string. The highlighted index is kept in pos,
 * which starts at 0, so the first row is highlighted. A tap only reports the textbook id and
 * position to the listener, which must call setPos to move the highlight. The type fixed at
 * construction picks the highlight background and text colour, and only 1, 2 and 3 have a style.
 */
package com.nordeza.aishufa.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.v2.bean.SyncCourseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步课堂课本
 *
 */

public class SyncTextBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SyncCourseBean.DataBean> textbooks;
    private OnItemClickListener listener;
    /**
     * Index of the highlighted row. It is not checked against the list size, so an index past the
     * end highlights nothing.
     */
    private int pos = 0;
    /**
     * Chooses the highlight style. For any value other than 1, 2 or 3 no branch styles the
     * selected row, so it keeps whatever background and colour its view last had.
     */
    private int type;

    public SyncTextBookAdapter(Context context, int type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        textbooks = new ArrayList<>();
        this.type = type;
    }

    public int getPos() {
        return pos;
    }

    /**
     * Redraws every row so that both the old and the new highlighted rows are rebound.
     */
    public void setPos(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_sync_textbook, parent, false));
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder h = (ViewHolder) holder;
        String name = "";
        // The alias wins unless it equals the empty string, in which case the name is shown
        // instead.
        if ("".equals(textbooks.get(position).getAlias())) {
            name = textbooks.get(position).getName();
        } else {
            name = textbooks.get(position).getAlias();
        }
        h.textbook_name.setText(name);
        if (position == pos) {
            if (type == 1) {
                h.textbook_name.setBackgroundResource(R.drawable.shape_bg_c9f1fe_16);
                h.textbook_name.setTextColor(Color.parseColor("#40ADFF"));
            } else if (type == 2) {
                h.textbook_name.setBackgroundResource(R.drawable.shape_bg_fd9181_16);
                h.textbook_name.setTextColor(Color.parseColor("#FD9181"));
            } else if (type == 3) {
                h.textbook_name.setBackgroundResource(R.drawable.shape_bg_d3d3ff_16);
                h.textbook_name.setTextColor(Color.parseColor("#95A4FF"));
            }
        } else {
            // Rows that are not selected are reset on every bind, which also clears a highlight
            // that a recycled view may still carry.
            h.textbook_name.setBackgroundResource(R.color.float_transparent);
            h.textbook_name.setTextColor(Color.parseColor("#41454A"));
        }
    }

    @Override
    public int getItemCount() {
        return textbooks.size();
    }

    /**
     * Returns the adapter's own list, not a copy, so edits made through it need a notify call
     * before they show.
     */
    public ArrayList<SyncCourseBean.DataBean> getTextbooks() {
        return textbooks;
    }

    /**
     * Replaces all textbooks but keeps pos, so the same index stays highlighted in the new list.
     */
    public void setData(List<SyncCourseBean.DataBean> data) {
        textbooks.clear();
        textbooks.addAll(data);
        notifyDataSetChanged();
    }


    /**
     * 点击RecyclerView的监听
     */
    public interface OnItemClickListener {
        void onItemClick(String courseId, int pos);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView textbook_name;

        private ViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            textbook_name = itemView.findViewById(R.id.textbook_name);

        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // NO_POSITION appears while the list is being updated, and the tap is dropped then.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(textbooks.get(position).getId(), position);

            }

        }
    }
}
