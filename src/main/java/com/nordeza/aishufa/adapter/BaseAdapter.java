/*
 * Generic RecyclerView adapter base that owns a list of items and one item layout. Subclasses
 * supply getLayoutId and onBindItemHolder. onCreateViewHolder inflates that layout into a
 * BaseHolder, and onBindViewHolder runs the subclass binding before attaching any registered click
 * and long-click listeners. The list-changing methods setDataList, addAll, remove and clear each
 * change mDataList and then send the matching RecyclerView notification, so data changed only
 * through getDataList needs the caller to notify.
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

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {

    private LayoutInflater mInflater;
    protected List<T> mDataList = new ArrayList<>();
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    protected Context mContext;

    public BaseAdapter(Context context) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets RecyclerView add the view itself while still
        // applying the parent's layout params.
        View itemView = mInflater.inflate(getLayoutId(), parent,
                false);
        return new BaseHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, final int position) {
        /* 子类重写，绑定数据 */
        onBindItemHolder(holder, position);
        /* 设置 OnItemClickListener */
        if (mClickListener != null) {
            // The listener is set again on every bind, replacing the one left on a recycled view,
            // and it reports the position passed to this bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, final int position, List<Object> payloads) {

        // With no payloads RecyclerView wants a full rebind; otherwise the payloads go to the
        // partial hook, which does nothing unless a subclass overrides it.
        if (payloads.isEmpty()) {

            onBindViewHolder(holder, position);
        } else {

            onBindItemHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        // mDataList is protected and may be reassigned by a subclass, so a null list counts as
        // zero items, matching the early returns in the mutators.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Returns the list itself, so edits made through it are not announced to RecyclerView.
     */
    public List<T> getDataList() {
        return mDataList;
    }

    public abstract int getLayoutId();

    public abstract void onBindItemHolder(BaseHolder holder, int position);

    public void onBindItemHolder(BaseHolder holder, int position, List<Object> payloads) {

    }

    public void setDataList(Collection<T> datas) {
        if (mDataList == null)
            return;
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
        // List.addAll returns false for an empty collection, so no empty insert is announced;
        // adding 2 items to 3 announces an insert starting at 3 with count 2.
        if (this.mDataList.addAll(datas)) {
            notifyItemRangeInserted(startIndex, datas.size());
        }
    }

    /**
     * position must be a valid index, or List.remove throws IndexOutOfBoundsException before any
     * notification.
     */
    public void remove(int position) {
        if (mDataList == null)
            return;
        mDataList.remove(position);
        notifyItemRemoved(position);// notifyItemRemoved方法后，被移除Item后面的Item会缺少了一个，因此要进行更新

        /* 如果移除的是最后一个，忽略 */
        if (position != getDataList().size()) {
            // Example: with 5 items, removing position 1 leaves 4, so positions 1 to 3 are
            // rebound; removing position 4 leaves size 4, equal to position, and the call is
            // skipped.
            notifyItemRangeChanged(position, mDataList.size() - position);
        }
    }

    /**
     * 清空数据.
     */
    public void clear() {
        if (mDataList == null)
            return;
        mDataList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
