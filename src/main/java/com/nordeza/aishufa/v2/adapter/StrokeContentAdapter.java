/*
 * Shows lessons as rows, each with a title and a horizontal nested list of its sections drawn by
 * SingleStrokeAdapter. A click on a nested cell is turned into the lesson position, the section
 * position and the section id, and passed to this adapter's listener through onChildRvItemClick.
 * Each row also has a report label, hidden when the holder is created, whose click reports the
 * lesson id through onItemClick.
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

public class StrokeContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<SyncCourseDetailBean.LessonsBean> lessons;
    private LayoutInflater inflater;

    public StrokeContentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        lessons = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_textbook_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.text_chapter_name.setText(lessons.get(position).getName());
        // A new layout manager and a new inner adapter are built on every bind, so a recycled row
        // never keeps the previous lesson's sections.
        viewHolder.recycler_item_text.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The lesson's section list must be non-null, because the SingleStrokeAdapter constructor
        // copies it with addAll.
        SingleStrokeAdapter adapter = new SingleStrokeAdapter(context, lessons.get(position).getSection());

        viewHolder.recycler_item_text.setAdapter(adapter);
        adapter.setListener(new SingleStrokeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id, int childPos) {
                if (listener != null) {
                    // position is the value captured when this row was bound. The section is
                    // looked up again by childPos in the lesson's list. For example, the third
                    // cell of lesson 2 gives onChildRvItemClick(2, 2, id of that lesson's section
                    // at index 2).
                    SyncCourseDetailBean.LessonsBean itemData = lessons.get(position);
                    SyncCourseDetailBean.LessonsBean.SectionBean data = itemData.getSection().get(childPos);
                    listener.onChildRvItemClick(position, childPos, data.getId()+"");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView text_chapter_name;
        private TextView text_chapter_report;
        private RecyclerView recycler_item_text;

        private ViewHolder(View view) {
            super(view);
            text_chapter_name = view.findViewById(R.id.text_chapter_name);
            text_chapter_report = view.findViewById(R.id.text_chapter_report);
            recycler_item_text = view.findViewById(R.id.recycler_item_text);
            // Hidden once per holder. Binding never changes its visibility.
            text_chapter_report.setVisibility(View.GONE);
            text_chapter_report.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_chapter_report:
                    if (listener != null) {
                        // The lesson id is turned into a string by concatenating it with an empty
                        // string.
                        listener.onItemClick(lessons.get(getAdapterPosition()).getId()+"");
                    }
                    break;
            }
        }
    }

    public void setData(List<SyncCourseDetailBean.LessonsBean> list) {
        lessons.clear();
        // The list must be non-null, since ArrayList.addAll throws on null after the old lessons
        // are cleared.
        this.lessons.addAll(list);
        notifyDataSetChanged();
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String id);
        void onChildRvItemClick(int parentPos, int childPos, String id);
    }
}
