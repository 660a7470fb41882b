/*
 * Backs a list of identical retouch icons. The string items decide only how many rows exist, and
 * every row loads the same drawable resource through Glide. The constructor copies the items into
 * the adapter's own list, and setData replaces them.
 */
package com.nordeza.aishufa.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordeza.aishufa.R;

import java.util.ArrayList;
import java.util.List;

public class RetouchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<String> items;
    private LayoutInflater inflater;

    public RetouchAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    public RetouchAdapter(Context context, List<String> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        // The list must be non-null, since ArrayList.addAll throws on null.
        this.items.addAll(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_retouch, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // The item at this position is never read, so every row shows the same icon whatever the
        // strings contain.
        Glide.with(context).load(R.mipmap.icon_retouch).into(viewHolder.textbook_single_word);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView textbook_single_word;

        private ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            textbook_single_word = view.findViewById(R.id.textbook_single_word);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public void setData(List<String> list) {
        items.clear();
        // Unlike the record adapters, this has no null check: a null list throws here after the
        // old items are cleared.
        this.items.addAll(list);
        notifyDataSetChanged();
    }
}
