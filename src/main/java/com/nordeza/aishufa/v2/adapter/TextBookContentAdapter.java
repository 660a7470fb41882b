/*
 * Shows lessons as rows, each with the lesson name, a report view and a wrapping grid of the
 * lesson's sections drawn by TextBookSingleWordAdapter. The list comes from setData, which can
 * also set word_img_type; that value is passed into each row's inner adapter, where it decides how
 * word images are laid out. The type is 1 unless the two-argument constructor sets it, and any
 * other value hides the report view. A tap on the report gives the lesson's course id and id as
 * strings. A tap on a word gives the row, the word index, and that section's name and word image.
 */
package com.nordeza.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.v2.bean.SyncCourseDetailBean;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 教材详情（全篇）
 *
 */

public class TextBookContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SyncCourseDetailBean.LessonsBean> lessons;
    private OnItemClickListener listener;
    /**
     * Passed unchanged to each inner adapter; it stays null until setData(data, word_img_type) is
     * called.
     */
    private String word_img_type;
    /**
     * Only 1 keeps the report view visible.
     */
    private int type=1;

    public TextBookContentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        lessons = new ArrayList<>();

    }

    public TextBookContentAdapter(Context context, int type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        lessons = new ArrayList<>();
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_textbook_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        h.text_chapter_name.setText(lessons.get(position).getName());

        // Flexbox lays the sections out left to right and wraps them onto a new line when a line
        // is full.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        h.recycler_item_text.setLayoutManager(layoutManager);

        // Each bind builds a new inner adapter from this lesson's sections and the current
        // word_img_type, so a change to word_img_type shows only after rows are rebound.
        TextBookSingleWordAdapter textBookSingleWordAdapter = new TextBookSingleWordAdapter(context, lessons.get(position).getSection(), word_img_type);
        h.recycler_item_text.setAdapter(textBookSingleWordAdapter);
        // The type never changes after construction, so either every row hides the report or none
        // does, and a recycled row never needs it shown again.
        if (type != 1) {
            h.text_chapter_report.setVisibility(View.GONE);
        }
        textBookSingleWordAdapter.setListener(new TextBookSingleWordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String sectionId, int pos) {
                if (listener != null) {
                    // Name and image are read from lessons at tap time, using the row position
                    // captured at bind and the inner index.
                    listener.onChildRvItemClick(position, pos, lessons.get(position).getSection().get(pos).getName(), lessons.get(position).getSection().get(pos).getWord_img());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<SyncCourseDetailBean.LessonsBean> getData() {
        return lessons;
    }

    /**
     * Leaves word_img_type as it was.
     */
    public void setData(List<SyncCourseDetailBean.LessonsBean> data) {
        lessons.clear();
        lessons.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<SyncCourseDetailBean.LessonsBean> data, String word_img_type) {
        lessons.clear();
        lessons.addAll(data);
        this.word_img_type = word_img_type;
        notifyDataSetChanged();
    }

    /**
     * 点击RecyclerView的监听
     */
    public interface OnItemClickListener {
        /**
         * Both ids come from the lesson and are turned into text by concatenating them with an
         * empty string.
         */
        void onItemClick(String courseId, String id);
        void onChildRvItemClick(int pos, int childPos, String name, String img);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView text_chapter_name;

        private TextView text_chapter_report;
        private RecyclerView recycler_item_text;

        private ViewHolder(final View itemView) {
            super(itemView);
            text_chapter_name = itemView.findViewById(R.id.text_chapter_name);

            text_chapter_report = itemView.findViewById(R.id.text_chapter_report);
            recycler_item_text = itemView.findViewById(R.id.recycler_item_text);

            text_chapter_report.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // While the list is being updated the row has no position yet.
            if (v.getId() == R.id.text_chapter_report && listener != null && position != RecyclerView.NO_POSITION) {
                // Reports the lesson of the tapped row.
                listener.onItemClick(lessons.get(position).getCourse_id() + "", lessons.get(position).getId() + "");
            }

        }
    }

}
