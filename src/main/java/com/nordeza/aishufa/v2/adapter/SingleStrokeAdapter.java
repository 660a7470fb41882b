/*
 * Backs a horizontal strip of sections for one lesson, used inside StrokeContentAdapter. Every
 * cell shows the same launcher image. The sections decide only how many cells exist and which id a
 * click reports. A click passes the section's id as text, plus its position, to the listener given
 * to setListener.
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
import com.nordeza.aishufa.v2.bean.SyncCourseDetailBean;

import java.util.ArrayList;
import java.util.List;

public class SingleStrokeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<SyncCourseDetailBean.LessonsBean.SectionBean> sections;
    private LayoutInflater inflater;

    public SingleStrokeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        sections = new ArrayList<>();
    }

    public SingleStrokeAdapter(Context context, List<SyncCourseDetailBean.LessonsBean.SectionBean> sections) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.sections = new ArrayList<>();
        // Throws if sections is null, because ArrayList.addAll rejects null. StrokeContentAdapter
        // relies on this constructor for each lesson.
        this.sections.addAll(sections);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_single_stroke, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // Section data is not read while binding; every cell gets the same image.
        Glide.with(context).load(R.mipmap.ic_launcher).into(viewHolder.textbook_single_word);

    }

    @Override
    public int getItemCount() {
        return sections.size();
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
                // The id is turned into a string by concatenating it with an empty string, so an
                // id of 12 reaches the listener as "12".
                listener.onItemClick(sections.get(getAdapterPosition()).getId() + "", getAdapterPosition());
            }
        }
    }

    public void setData(List<SyncCourseDetailBean.LessonsBean.SectionBean> list) {
        sections.clear();
        // Unlike the record adapters, this does not accept a null list; addAll throws after the
        // old sections are cleared.
        this.sections.addAll(list);
        notifyDataSetChanged();
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String id, int position);
    }
}
