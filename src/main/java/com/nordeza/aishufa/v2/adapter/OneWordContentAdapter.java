/*
 * Shows a textbook's lessons as rows, each with the lesson name above a horizontal nested list of
 * its sections, built by TextBookSingleWordAdapter. setData replaces the lessons and redraws the
 * list. Taps in a nested list reach the listener through onChildRvItemClick, with the lesson
 * index, the section index and the section name. The per-lesson report label is hidden when the
 * holder is built, but it still has a click handler that reports the lesson id as a string through
 * onItemClick.
 */
package com.nordeza.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.v2.bean.SyncCourseDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 练字课本目录
 */
public class OneWordContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<SyncCourseDetailBean.LessonsBean> lessons;
    /**
     * Not what the rows show: each chapter's section adapter is built from its own sections.
     */
    private ArrayList<SyncCourseDetailBean.LessonsBean.SectionBean> sectionBeans;
    private LayoutInflater inflater;

    private OnItemClickListener listener;

    public OneWordContentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        lessons = new ArrayList<>();
        sectionBeans = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_textbook_content, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.text_chapter_name.setText(lessons.get(position).getName());
        // A fresh layout manager and a fresh section adapter are created on every bind, so a
        // recycled row never keeps the previous lesson's sections.
        viewHolder.recycler_item_text.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        TextBookSingleWordAdapter wordAdapter = new TextBookSingleWordAdapter(context, lessons.get(position).getSection());
        viewHolder.recycler_item_text.setAdapter(wordAdapter);
        // The child's id argument is ignored; the name is looked up again from the lesson's
        // section list at childIndex.
        wordAdapter.setListener(new TextBookSingleWordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id, int childIndex) {
                if (listener != null) {
                    // position is the value captured at bind time; every bind replaces this
                    // listener, so a row that is bound again reports its new position.
                    listener.onChildRvItemClick(position, childIndex, lessons.get(position).getSection().get(childIndex).getName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    public void setData(List<SyncCourseDetailBean.LessonsBean> list) {
        lessons.clear();
        lessons.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String id);

        /**
         * 子RecyclerView的点击事件
         *
         * @param parentIndex 父RecyclerView的index
         * @param childIndex  子Item的index
         */
        void onChildRvItemClick(int parentIndex, int childIndex, String name);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView text_chapter_name, text_chapter_report;
        private RecyclerView recycler_item_text;


        private ViewHolder(View itemView) {
            super(itemView);
            text_chapter_name = itemView.findViewById(R.id.text_chapter_name);
            text_chapter_report = itemView.findViewById(R.id.text_chapter_report);
            recycler_item_text = itemView.findViewById(R.id.recycler_item_text);
            // The report label starts hidden here, and nothing in this adapter shows it again.
            text_chapter_report.setVisibility(View.GONE);
            text_chapter_report.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // While the list is being updated the row has no position yet.
            if (v.getId() == R.id.text_chapter_report && getAdapterPosition() != RecyclerView.NO_POSITION) {
                if (listener != null) {
                    // The lesson id is turned into a String by concatenating it with "".
                    listener.onItemClick("" + lessons.get(getAdapterPosition()).getId());
                }
            }
        }
    }
}
