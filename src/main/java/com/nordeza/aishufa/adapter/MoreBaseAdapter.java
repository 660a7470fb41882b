/*
 * Generic RecyclerView adapter base like BaseAdapter, but choosing among two or three item layouts
 * and tracking one selected row. mCount, given at construction, says how many layouts getLayoutId
 * returns, and onCreateViewHolder uses the view type as an index into that array. Each accepted
 * click updates nowClick and lastClick before the listener runs, and a click on the row held in
 * nowClick never reaches the listener. The list-changing methods change mDataList and then send
 * the matching change notification.
 */
package com.nordeza.aishufa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 支持多个layout
 */
public abstract class MoreBaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {

    private LayoutInflater mInflater;
    protected List<T> mDataList = new ArrayList<>();
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    protected Context mContext;
    /**
     * Number of layouts in getLayoutId(); onCreateViewHolder handles only the values 2 and 3.
     */
    private int mCount;
    /**
     * The last inflated row view and its holder are kept in fields and overwritten on each
     * onCreateViewHolder call.
     */
    private View itemView;
    private BaseHolder holder;

    public MoreBaseAdapter(Context context, int number) {
        this.mContext = context;
        this.mCount = number;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType indexes getLayoutId(): with mCount 3, a type 2 row inflates getLayoutId()[2].
        // RecyclerView's default getItemViewType returns 0 for every row, so the other layouts
        // appear only when getItemViewType is overridden.
        if (mCount == 2) {

            switch (viewType) {
                case 0:
                    itemView = mInflater.inflate(getLayoutId()[0], parent,
                            false);
                    break;
                case 1:
                    itemView = mInflater.inflate(getLayoutId()[1], parent,
                            false);
                    break;
            }
        } else if (mCount == 3) {
            switch (viewType) {
                case 0:
                    itemView = mInflater.inflate(getLayoutId()[0], parent,
                            false);
                    break;
                case 1:
                    itemView = mInflater.inflate(getLayoutId()[1], parent,
                            false);
                    break;
                case 2:
                    itemView = mInflater.inflate(getLayoutId()[2], parent,
                            false);
                    break;
            }
        }

        holder = new BaseHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, final int position) {
        /* 子类重写，绑定数据 */
        onBindItemHolder(holder, position);
        /* 设置 OnItemClickListener */
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // a click on the already selected item is ignored
                    if (position == nowClick) {
                        return;
                    }
                    // Example: with nowClick at -1, tapping row 2 sets lastClick to -1 and
                    // nowClick to 2 and notifies; tapping row 2 again is ignored; tapping row 0
                    // then sets lastClick to 2 and nowClick to 0.
                    lastClick = nowClick;
                    nowClick = position;
                    mClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
        /* 设置 OnItemLongClickListener */
        if (mLongClickListener != null) {

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mLongClickListener.onItemLongClick(holder.itemView, position);
                    return true;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, final int position, List<Object> payloads) {

        // With no payloads RecyclerView wants a full rebind; otherwise only the partial hook runs,
        // and it does nothing unless overridden.
        if (payloads.isEmpty()) {

            onBindViewHolder(holder, position);
        } else {

            onBindItemHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public abstract int[] getLayoutId();

    public abstract void onBindItemHolder(BaseHolder holder, int position);

    public void onBindItemHolder(BaseHolder holder, int position, List<Object> payloads) {

    }

    public void setDataList(Collection<T> datas) {
        if (mDataList == null)
            return;
        // Resetting the selection before loading new data lets the first tap on any row, including
        // the previously selected position, reach the listener.
        nowClick = -1;
        this.mDataList.clear();
        this.mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 增加一组数据.
     */
    public void addAll(Collection<T> datas) {
        if (mDataList == null)
            return;
        int startIndex = mDataList.size();
        // An empty collection makes addAll return false, so nothing is announced; adding 2 items
        // to 3 announces an insert at 3 with count 2.
        if (this.mDataList.addAll(datas)) {
            notifyItemRangeInserted(startIndex, datas.size());
        }
    }

    public void remove(int position) {
        if (mDataList == null)
            return;
        mDataList.remove(position);
        notifyItemRemoved(position);// notifyItemRemoved方法后，被移除Item后面的Item会缺少了一个，因此要进行更新

        /* 如果移除的是最后一个，忽略 */
        if (position != getDataList().size()) {
            // Example: with 5 items, removing position 1 leaves 4, so positions 1 to 3 are
            // rebound; removing the last position skips this call.
            notifyItemRangeChanged(position, mDataList.size() - position);
        }
    }

    /**
     * 清空数据.
     */
    public void clear() {
        if (mDataList == null)
            return;
        nowClick = -1;
        mDataList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    /**
     * -1 means no row is selected. setDataList and clear reset the selection; remove keeps it.
     */
    private int lastClick = -1;
    private int nowClick = -1;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
