/*
 * Binds course entries to compact rows with a shortened name, a view count and a cover image, and
 * passes the tapped entry to a listener. refresh replaces the adapter's own list and loadMore
 * appends to it, and each is followed by a full redraw. A tap looks its entry up in that same list
 * by adapter position at the moment of the tap.
 */
package com.nordeza.aishufa.ui.adapter;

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

public class CourseSyncAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items are kept in call order: the list from refresh first, then each loadMore batch after
     * it.
     */
    private List<JuheBean.ListBean> data = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;


    public CourseSyncAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_course_sync, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JuheBean.ListBean bean = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        String name = bean.getCourse().getName();
        // A name longer than 15 characters becomes its first 13 characters plus "...". A
        // 20-character name is shown as 16 characters, while a name of exactly 15 characters is
        // left whole. A null name throws here.
        if (name.length()>15){
            name = name.substring(0, 13)+"...";
        }
        viewHolder.tv_course_name.setText(name);
        // Whatever getViews returns is turned into text by concatenation. For example, 7 gives
        // "7人学过".
        viewHolder.tv_num.setText(bean.getCourse().getViews()+"人学过");
        // The title picture path is appended to a fixed host prefix. The placeholder shows while
        // the image loads, and GlideRoundTransform(8) is applied to the result.
        Glide.with(mContext)
                .load("https://img.cdn.example/" + bean.getCourse().getTitle_pic())
                .apply(new RequestOptions().transform(new GlideRoundTransform(8)))
                .placeholder(com.nordeza.aishufa.R.mipmap.nordeza)
                .into(viewHolder.iv_course_logo);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Clears first, so an empty argument leaves the list with zero rows.
     */
    public void refresh(List<JuheBean.ListBean> beanList) {
        data.clear();
        data.addAll(beanList);
        notifyDataSetChanged();
    }

    /**
     * Appends with no duplicate check, so adding the same batch twice lists its entries twice.
     */
    public void loadMore(List<JuheBean.ListBean> beanList) {
        data.addAll(beanList);
        notifyDataSetChanged();
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(JuheBean.ListBean data);
    }


    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_course_name;
        private TextView tv_num;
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
            if (listener == null){
                return;
            }
            int p = getAdapterPosition();
            // Drops -1 (NO_POSITION) and any position past the end before indexing data, so a tap
            // on a row that has just been removed does not throw.
            if(p>=0 && p<getItemCount()){
                listener.onItemClick(data.get(p));
            }

        }
    }
}
