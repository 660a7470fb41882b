/*
 * Shows home entries in a RecyclerView, each an image and a name taken from a MainV2Bean. setData
 * replaces the items and redraws the list. A tap passes only the tapped entry's name to the
 * listener, so listeners tell entries apart by name alone. Click and touch handling are set up
 * once per holder in its constructor, so binding only sets the text and the image.
 */
package com.nordeza.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.v2.bean.MainV2Bean;
import com.nordeza.aishufa.v2.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MainV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<MainV2Bean> items;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public MainV2Adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<MainV2Bean>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_v2_home, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // img is used as a drawable resource id and set straight on the image view.
        viewHolder.name.setText(items.get(position).name);
        viewHolder.image.setImageResource(items.get(position).img);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The given entries are copied into items, so later changes to the caller's list only show
     * after the next setData call.
     */
    public void setData(List<MainV2Bean> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String name);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private ImageView image;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            name = itemView.findViewById(R.id.item_name);
            image = itemView.findViewById(R.id.image);
            // Applied once per view when the holder is created, not on every bind.
            ViewUtil.onTouchClick(itemView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at tap time, so the reported name comes from the entry
                // currently at that row.
                listener.onItemClick(items.get(getAdapterPosition()).name);
            }
        }
    }
}
