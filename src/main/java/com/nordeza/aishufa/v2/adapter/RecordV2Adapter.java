/*
 * Shows a row of names as selectable tabs and highlights the one position held in nowSelect. The
 * selection changes through refresh (which resets it to the first item), through setNowSelect, or
 * through a row click. Each of these redraws every row with notifyDataSetChanged. A click on a
 * different row updates the selection first and then reports the name and position to the
 * listener.
 */
package com.nordeza.aishufa.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;

import java.util.ArrayList;
import java.util.List;

public class RecordV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted row. The value -1 matches no row, so nothing gets the selected
     * style until refresh or setNowSelect sets it.
     */
    private int nowSelect = -1;



    /**
     * There is no range check. A value outside the list leaves every row with the unselected
     * style.
     */
    public void setNowSelect(int nowSelect) {
        this.nowSelect = nowSelect;
        notifyDataSetChanged();
    }


    private List<String> data = new ArrayList<>();

    public RecordV2Adapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_record_name, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String name = data.get(position);
        ViewHolder itemVH = (ViewHolder) holder;
        itemVH.tv_grade.setText(name);

        // Both branches set background, colour and typeface, so a recycled holder never keeps the
        // previous row's styling.
        if (position == nowSelect) {
            itemVH.tv_grade.setBackgroundResource(R.mipmap.iv_record_top_nomal);
            itemVH.tv_grade.setTextColor(Color.parseColor("#666666"));
            itemVH.tv_grade.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            itemVH.tv_grade.setBackgroundResource(R.mipmap.iv_record_top_select);
            itemVH.tv_grade.setTextColor(Color.parseColor("#FFFFFF"));
            itemVH.tv_grade.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void refresh(List<String> list) {
        this.data.clear();
        this.data.addAll(list);
        // A new list always starts with index 0 selected. If the list is empty, no row matches.
        this.nowSelect = 0;
        notifyDataSetChanged();
    }

    /**
     * Appends without touching nowSelect, so the selection stays on the same index.
     */
    public void loadMore(List<String> list) {
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_grade;

        private ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            tv_grade = view.findViewById(R.id.tv_grade);
        }

        @Override
        public void onClick(View v) {
            // Without a listener the click is ignored entirely, including the change of selection.
            if (listener == null) {
                return;
            }

            int pos = getAdapterPosition();

            // getAdapterPosition returns NO_POSITION (-1) while a layout is pending. Such clicks,
            // and positions beyond the list, are dropped.
            if (pos < 0 || pos >= getItemCount()) {
                return;
            }

            // A click on the row that is already selected does nothing, so the listener only hears
            // about changes.
            if (nowSelect == pos) {
                return;
            }
            nowSelect = pos;
            notifyDataSetChanged();

            listener.onItemClick(data.get(pos), pos);
        }
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String name, int position);
    }
}
