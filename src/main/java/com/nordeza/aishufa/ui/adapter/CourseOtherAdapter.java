/*
 * Binds course entries to rows that show a name, a view count and a cover image, and passes the
 * tapped entry to a listener. Callers replace the list with refresh or append to it with loadMore,
 * and both redraw every row through notifyDataSetChanged. Each row reads its fields through
 * bean.getCourse(), so an entry whose course is null fails during binding.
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

public class CourseOtherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter. refresh and loadMore copy the given elements into it, so later
     * structural changes to the caller's list do not appear here.
     */
    private List<JuheBean.ListBean> data = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;


    public CourseOtherAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_course_other, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JuheBean.ListBean bean = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_course_name.setText(bean.getCourse().getName());
        // Concatenation turns whatever getViews returns into text. For example, 120 gives
        // "120人学过".
        viewHolder.tv_num.setText(bean.getCourse().getViews()+"人学过");
        // The value from getTitle_pic is appended to a fixed host prefix. The placeholder shows
        // until the load finishes, and GlideRoundTransform(8) is applied to the loaded image.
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
     * Clearing first makes the new list fully replace the old one. Passing null throws from
     * ArrayList.addAll after the clear, so data is already empty when the exception leaves.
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
            // A -1 from getAdapterPosition, which means the row has no bound item, is skipped
            // along with any value past the end of data.
            if(p>=0 && p<getItemCount()){
                listener.onItemClick(data.get(p));
            }

        }
    }
}
