/*
 * Displays template entries read-only: each row shows the form name, the model_not_def text and a
 * count line formatted from model_not_null_count and model_is_null_count. refresh replaces the
 * list and loadMore appends to it, each followed by a full notifyDataSetChanged. Rows have no
 * click handling.
 */
package com.nordeza.aishufa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqTemplateList;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ReqTemplateList.TemplateBean> data;
    private LayoutInflater inflater;
    private Context context;

    public TemplateAdapter(Context context) {
        data = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReqTemplateList.TemplateBean bean = data.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.name.setText(bean.form_name);
        vh.item.setText(bean.model_not_def);
        // template_count is a format string that takes the not-null count first and the is-null
        // count second; swapping the arguments swaps them in the shown text.
        vh.count.setText(context.getString(R.string.template_count, bean.model_not_null_count, bean.model_is_null_count));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void refresh(List<ReqTemplateList.TemplateBean> beans) {
        data.clear();
        data.addAll(beans);
        notifyDataSetChanged();
    }

    public void loadMore(List<ReqTemplateList.TemplateBean> beans) {
        data.addAll(beans);
        notifyDataSetChanged();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView item;
        private TextView count;

        private ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            item = itemView.findViewById(R.id.item);
            count = itemView.findViewById(R.id.count);
        }
    }
}
