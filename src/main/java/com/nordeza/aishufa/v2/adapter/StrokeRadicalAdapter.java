/*
 * Shows a vertical list of titled rows, each holding a horizontal inner list of words drawn by
 * TextBookSingleWordAdapter. The titles decide how many rows there are, and one shared list of
 * section beans feeds the inner list of every row. Taps come out through OnItemClickListener in
 * two ways: the row's report view gives the row title, and a tapped word gives the row position
 * and the word's index. A null listener makes both kinds of tap do nothing.
 */
package com.nordeza.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.v2.bean.SyncCourseDetailBean;

import java.util.ArrayList;
import java.util.List;

public class StrokeRadicalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * One entry per row; its size is the item count.
     */
    private ArrayList<String> titles;
    /**
     * Shared by every row. Each bind copies it into a new inner adapter, so a later edit reaches a
     * row only when that row is bound again.
     */
    private ArrayList<SyncCourseDetailBean.LessonsBean.SectionBean> sectionBeans;
    private OnItemClickListener listener;

    public StrokeRadicalAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        titles = new ArrayList<>();
        sectionBeans = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as TextBookContentAdapter; the ViewHolder finds the report view
        // and the inner list in it.
        return new ViewHolder(inflater.inflate(R.layout.item_textbook_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        // Safe to index because getItemCount reads the same list, so position is always below
        // titles.size().
        h.text_chapter_name.setText(titles.get(position));

        // A new layout manager and a new inner adapter are set on each bind, replacing whatever
        // the recycled row held before.
        h.recycler_item_text.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        TextBookSingleWordAdapter textBookSingleWordAdapter = new TextBookSingleWordAdapter(context, sectionBeans);
        h.recycler_item_text.setAdapter(textBookSingleWordAdapter);

        textBookSingleWordAdapter.setListener(new TextBookSingleWordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String sectionId, int childPos) {
                if (listener != null) {
                    // Reports the outer row's position with the tapped word's index in the inner
                    // list. The inner sectionId is not passed on.
                    listener.onChildRvItemClick(position, childPos);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    /**
     * Replaces all titles and redraws every row; the sections are left as they were.
     */
    public void setData(List<String> data) {
        titles.clear();
        titles.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * As setData, and also gives every row's inner list the words to show.
     */
    public void setData(List<String> data, List<SyncCourseDetailBean.LessonsBean.SectionBean> sections) {
        // Sections are replaced first, so the single refresh fired by setData(data) shows both new
        // lists together.
        sectionBeans.clear();
        sectionBeans.addAll(sections);
        setData(data);
    }

    /**
     * 点击RecyclerView的监听
     */
    public interface OnItemClickListener {
        void onItemClick(String name);

        /**
         * pos is the outer row and childPos is the word's index within that row's inner list.
         */
        void onChildRvItemClick(int pos, int childPos);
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

            // Only the report view reacts to taps; the row itself has no click listener.
            text_chapter_report.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // While the list is being updated the row has no position yet.
            if (v.getId() == R.id.text_chapter_report && listener != null && position != RecyclerView.NO_POSITION) {
                // Reports the title shown in the tapped row.
                listener.onItemClick(titles.get(position));
            }

        }
    }

}
