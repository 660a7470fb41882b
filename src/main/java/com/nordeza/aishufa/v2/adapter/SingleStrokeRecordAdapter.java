/*
 * Shows exercise records as identical image cells. The records set the cell count and supply the
 * object reported on click. The adapter keeps its own copy of the records, which setData replaces.
 * A click is forwarded to the listener given to setListener, with the record at the clicked
 * adapter position and that position.
 */
package com.nordeza.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqExerciseRecord;

import java.util.ArrayList;
import java.util.List;

public class SingleStrokeRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ReqExerciseRecord.Data.ListBean> records;
    private LayoutInflater inflater;

    public SingleStrokeRecordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        records = new ArrayList<>();
    }

    public SingleStrokeRecordAdapter(Context context, List<ReqExerciseRecord.Data.ListBean> records) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.records = new ArrayList<>();
        // The list must be non-null, since ArrayList.addAll throws on null. setData, by contrast,
        // accepts null.
        this.records.addAll(records);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_single_stroke, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // Each cell loads the same launcher image, whatever record is at this position.
        Glide.with(context).load(R.mipmap.ic_launcher).into(viewHolder.textbook_single_word);

    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView textbook_single_word;

        private ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            textbook_single_word = view.findViewById(R.id.textbook_single_word);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The record is read from the current list by adapter position, so it matches what
                // setData last supplied.
                listener.onItemClick(records.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    public void setData(List<ReqExerciseRecord.Data.ListBean> list) {
        records.clear();
        // null is treated as an empty list; the old records are still cleared.
        if (list != null) {
            this.records.addAll(list);
        }

        notifyDataSetChanged();
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ReqExerciseRecord.Data.ListBean bean, int position);
    }
}
