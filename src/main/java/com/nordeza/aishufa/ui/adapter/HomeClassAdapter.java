/*
 * Binds HomeClassBean items to rows with a name, a summary, a resource count and an image, and
 * reports taps with the item and its position. Data arrives through refresh or loadMore into the
 * adapter's list. onBindViewHolder reads fields straight from each bean, and the click handler
 * looks the bean up again by adapter position when the tap happens.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nordeza.aishufa.R;
import com.nordeza.aishufa.pojo.HomeClassBean;
import com.nordeza.aishufa.ui.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class HomeClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the beans in display order. Row i always shows data.get(i).
     */
    private List<HomeClassBean> data = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;


    public HomeClassAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_home_class, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeClassBean bean = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.className.setText(bean.name);
        viewHolder.classSummary.setText(bean.tips);
        // The count is wrapped in fixed text. For example, sum 12 gives "共12个资源".
        viewHolder.classSum.setText("共"+bean.sum+"个资源");
        // The time text is the same fixed string on every row, and no bean field feeds it.
        viewHolder.classTime.setText("01:88");
        // DiskCacheStrategy.ALL keeps both the fetched source and the transformed image on disk,
        // so a row scrolled back into view can be drawn from the cache. bean.img is passed to load
        // unchanged.
        Glide.with(mContext)
                .load(bean.img)
                .diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().transform(new GlideRoundTransform(8))).placeholder(R.mipmap.nordeza)
                .into(viewHolder.ivClass);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Clears before copying, so the new list fully replaces the old one, and an empty list leaves
     * zero rows.
     */
    public void refresh(List<HomeClassBean> beanList) {
        data.clear();
        data.addAll(beanList);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current items without removing duplicates, then redraws all rows, not only
     * the new ones.
     */
    public void loadMore(List<HomeClassBean> beanList) {
        data.addAll(beanList);
        notifyDataSetChanged();
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(HomeClassBean data, int position);
    }


    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView className;
        private TextView classSummary;
        private TextView classTime;
        private ImageView ivClass;
        private TextView classSum;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            className = itemView.findViewById(R.id.tv_class_name);
            classSummary = itemView.findViewById(R.id.tv_summary);
            classSum = itemView.findViewById(R.id.tv_class_sum);
            classTime = itemView.findViewById(R.id.tv_class_time);
            ivClass = itemView.findViewById(R.id.iv_class_img);
        }

        @Override
        public void onClick(View v) {
            if (listener == null){
                return;
            }
            // The position is read when the tap happens rather than captured at bind time, so it
            // stays correct after items shift. A -1 or out-of-range value is dropped.
            int p = getAdapterPosition();
            if(p>=0 && p<getItemCount()){
                listener.onItemClick(data.get(p), p);
            }

        }
    }
}
