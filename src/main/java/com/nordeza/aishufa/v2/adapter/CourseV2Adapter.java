/*
 * Lists courses as cards, each showing a shortened name, a learner count and a cover image that
 * Glide loads with rounded corners. refresh replaces all rows and loadMore appends rows, and both
 * redraw the whole list. A row tap hands the full list entry to the listener, but only if a
 * listener is set and the row still has a valid position.
 */
package com.nordeza.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.pojo.JuheBean;
import com.nordeza.aishufa.ui.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class CourseV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;

    private List<JuheBean.ListBean> data;
    private OnItemClickListener listener;

    public CourseV2Adapter(Context c) {
        data = new ArrayList<>();
        mContext = c;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_v2_course, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JuheBean.ListBean item = data.get(position);
        ViewHolder viewholder = (ViewHolder) holder;

        String name = item.getCourse().getName();
        // Names longer than 10 characters are cut to their first 8 characters plus "...". A
        // 12-character name shows 8 characters and the dots, while a 10-character name shows
        // whole, so the shown text is never longer than 11 characters.
        viewholder.tv_course_name.setText(name.length() > 10 ? name.substring(0, 8) + "..." : name);
        // The course's view count is shown with the 人学过 suffix appended.
        viewholder.tv_num.setText(item.getCourse().getViews() + "人学过");
        // The course's cover path is appended to a fixed image host. The placeholder shows until
        // loading finishes, and Glide's into() replaces any earlier request on the same ImageView,
        // so a recycled row does not end up with the previous course's cover.
        Glide.with(mContext)
                .load("https://img.cdn.example/" + item.getCourse().getTitle_pic())
                .apply(new RequestOptions().transform(new GlideRoundTransform(10)))
                .placeholder(R.mipmap.nordeza)
                .into(viewholder.iv_course_logo);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void refresh(List<JuheBean.ListBean> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void loadMore(List<JuheBean.ListBean> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_course_name, tv_num;
        private ImageView iv_course_logo;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tv_course_name = itemView.findViewById(R.id.tv_course_name);
            tv_num = itemView.findViewById(R.id.tv_num);
            iv_course_logo = itemView.findViewById(R.id.iv_course_logo);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            int position = getAdapterPosition();
            // Rejects NO_POSITION (-1) as well as positions past the current data, which can occur
            // while an update is still pending.
            if (position >= 0 && position < getItemCount()) {
                listener.onItemClick(data.get(position));
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(JuheBean.ListBean course);
    }
}
