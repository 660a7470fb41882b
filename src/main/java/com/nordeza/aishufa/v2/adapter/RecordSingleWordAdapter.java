/*
 * Shows exercise records as a list of cells, each showing either a word's text or its image. The
 * adapter keeps its own copy of the records. setData replaces that copy, and both onBindViewHolder
 * and the row click handler read from it by position. A click is passed to the listener given to
 * setListener, together with the record and its adapter position. With no listener set, clicks do
 * nothing.
 */
package com.nordeza.aishufa.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqExerciseRecord;

import java.util.ArrayList;
import java.util.List;

public class RecordSingleWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Private copy filled by the constructor or by setData. Later changes to a caller's list do
     * not reach the view until setData is called again.
     */
    private ArrayList<ReqExerciseRecord.Data.ListBean> records;
    private LayoutInflater inflater;

    public RecordSingleWordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        records = new ArrayList<>();
    }

    public RecordSingleWordAdapter(Context context, List<ReqExerciseRecord.Data.ListBean> records) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.records = new ArrayList<>();
        // The given list must be non-null, since ArrayList.addAll throws on null. setData, by
        // contrast, treats null as empty.
        this.records.addAll(records);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_textbook_single_word, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // Three cases decide the cell. With no word, the image is shown if there is one and the
        // frame is hidden otherwise. A word without an image shows the text. A word with an image
        // shows only the image; for example, a record with both set falls to the last branch, so
        // the text is cleared and the image loaded.
        if (records.get(position).getWord() == null) {
            // Text is cleared on purpose because holders are recycled and could still show a
            // previous record's word.
            viewHolder.textbook_single_word.setText("");
            if (records.get(position).getWord_img() != null) {
                viewHolder.fl_img.setVisibility(View.VISIBLE);
                Glide.with(context).load(records.get(position).getWord_img()).into(viewHolder.textbook_single_img);
            } else {
                viewHolder.fl_img.setVisibility(View.GONE);
            }

        } else if (records.get(position).getWord_img() == null) {
            viewHolder.fl_img.setVisibility(View.GONE);
            viewHolder.textbook_single_word.setText(records.get(position).getWord());
        } else {
            viewHolder.textbook_single_word.setText("");
            viewHolder.fl_img.setVisibility(View.VISIBLE);
            Glide.with(context).load(records.get(position).getWord_img()).into(viewHolder.textbook_single_img);
        }
        // The colour is reset on every bind, so a recycled holder always shows black text.
        viewHolder.textbook_single_word.setTextColor(Color.parseColor("#000000"));

    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textbook_single_word;
        private FrameLayout fl_img;
        private ImageView textbook_single_img;

        private ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            textbook_single_word = view.findViewById(R.id.textbook_single_word);
            fl_img = view.findViewById(R.id.fl_img);
            textbook_single_img = view.findViewById(R.id.textbook_single_img);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The record is looked up by the current adapter position, so it comes from the
                // list as last replaced by setData.
                listener.onItemClick(records.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    public void setData(List<ReqExerciseRecord.Data.ListBean> list) {
        records.clear();
        // A null list leaves the adapter empty instead of failing, and the old records are still
        // cleared.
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
