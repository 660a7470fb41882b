/*
 * Draws a lesson's sections as single cells and reports which cell was tapped. Each constructor
 * copies the given list into its own list, so the cells do not change when the caller's list
 * changes until setData is called. A cell with a word image uses one of two frames, chosen by
 * word_img_type. A cell without an image shows the name in the text frame, coloured by the
 * section's used flag. Taps pass the section id as text and the cell position to the listener.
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
import com.nordeza.aishufa.v2.bean.SyncCourseDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个字
 *
 */

public class TextBookSingleWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SyncCourseDetailBean.LessonsBean.SectionBean> sections;
    /**
     * Null when the one- or two-argument constructor is used.
     */
    private String word_img_type;

    private OnItemClickListener listener;

    public TextBookSingleWordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        sections = new ArrayList<>();

    }

    public TextBookSingleWordAdapter(Context context, List<SyncCourseDetailBean.LessonsBean.SectionBean> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        sections = new ArrayList<>();
        // Copies the entries so the cells keep their own list.
        sections.addAll(data);

    }

    public TextBookSingleWordAdapter(Context context, List<SyncCourseDetailBean.LessonsBean.SectionBean> data, String word_img_type) {
        this.context = context;
        this.word_img_type = word_img_type;
        inflater = LayoutInflater.from(context);
        sections = new ArrayList<>();
        sections.addAll(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_textbook_single_word, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        h.textbook_single_word.setText(sections.get(position).getName());
        // A null or empty word image counts as no image.
        if (sections.get(position).getWord_img() != null && !"".equals(sections.get(position).getWord_img())) {
            // An empty word_img_type puts the image in the text frame over a blanked name. Any
            // other value, null included, shows it in the separate image frame. Example:
            // StrokeRadicalAdapter builds this adapter without a type, so word_img_type is null
            // and images go to fl_img.
            if ("".equals(word_img_type)) {
                h.fl_text.setVisibility(View.VISIBLE);
                h.fl_img.setVisibility(View.GONE);
                Glide.with(context).load(sections.get(position).getWord_img()).into(h.img_word);
                // Clears the name set above, so only the image shows in this frame.
                h.textbook_single_word.setText("");
            } else {
                h.fl_text.setVisibility(View.GONE);
                // The text frame is hidden, so a recycled cell cannot show an old text-frame image
                // here.
                h.fl_img.setVisibility(View.VISIBLE);
                Glide.with(context).load(sections.get(position).getWord_img()).into(h.textbook_single_img);
            }
        } else {
            h.fl_text.setVisibility(View.VISIBLE);
            h.fl_img.setVisibility(View.GONE);
            // A recycled cell may still hold another word's image in the text frame.
            Glide.with(context).clear(h.img_word);
            // Only an isUsed of "1", after surrounding spaces are trimmed, gets the first colour;
            // any other value gets the second.
            if (sections.get(position).getIsUsed().trim().equals("1")) {
                h.textbook_single_word.setTextColor(Color.parseColor("#000000"));
            } else {
                h.textbook_single_word.setTextColor(Color.parseColor("#C8C8C8"));
            }
            h.textbook_single_word.setText(sections.get(position).getName());
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    /**
     * Replaces the copy and redraws all cells; word_img_type and the listener are kept.
     */
    public void setData(List<SyncCourseDetailBean.LessonsBean.SectionBean> data) {
        sections.clear();
        sections.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 点击RecyclerView的监听
     */
    public interface OnItemClickListener {
        /**
         * sectionId is the section's id turned into text, and pos is the cell's adapter position.
         */
        void onItemClick(String sectionId, int pos);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textbook_single_word;
        private ImageView textbook_single_img;
        private ImageView img_word;
        private FrameLayout fl_text;
        private FrameLayout fl_img;

        private ViewHolder(final View itemView) {
            super(itemView);
            // The whole cell is the tap target.
            itemView.setOnClickListener(this);
            textbook_single_word = itemView.findViewById(R.id.textbook_single_word);
            textbook_single_img = itemView.findViewById(R.id.textbook_single_img);
            img_word = itemView.findViewById(R.id.img_word);
            fl_text = itemView.findViewById(R.id.fl_text);
            fl_img = itemView.findViewById(R.id.fl_img);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // While the list is being updated the cell has no position yet.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                // The id is turned into text by concatenating it with an empty string.
                listener.onItemClick(sections.get(position).getId() + "", position);
            }


        }
    }

}
