/*
 * Lists homework entries, each row showing a unit label formatted from form name and unit
 * nickname, a status text, a user name and the creation time. The type given at construction picks
 * whose name the user column shows. refresh replaces the entries and loadMore appends to them,
 * each with a full redraw, and a row tap passes the HomeworkBean at the current adapter position
 * to the listener.
 */
package com.nordeza.aishufa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqHomeworkList;

import java.util.ArrayList;
import java.util.List;

public class HomeworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ReqHomeworkList.HomeworkBean> data;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private int type;
    private Context context;

    public HomeworkAdapter(Context context, int type) {
        this.data = new ArrayList<>();
        this.type = type;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_homework, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReqHomeworkList.HomeworkBean bean = data.get(position);
        ViewHolder vh = (ViewHolder) holder;
        // homework_unit is a format string filled with form_name first and unit_nick second.
        vh.unit.setText(context.getString(R.string.homework_unit, bean.form_name, bean.unit_nick));
        // status is a string code; codes 1 to 4 map to st 0 to 3, and any other code leaves st at
        // -1, which the next switch shows as empty text. For example, status 3 gives st 2 and the
        // homework_status3 text.
        int st = -1;
        switch (bean.status) {
            case "1":
                st = 0;
                break;
            case "2":
                st = 1;
                break;
            case "3":
                st = 2;
                break;
            case "4":
                st = 3;
                break;
        }
        switch (st) {
            default:
                vh.status.setText("");
                break;
            case 0:
                vh.status.setText(R.string.homework_status1);
                break;
            case 1:
                vh.status.setText(R.string.homework_status2);
                break;
            case 2:
                vh.status.setText(R.string.homework_status3);
                break;
            case 3:
                vh.status.setText(R.string.homework_status4);
                break;
        }
        // type 1 shows teacher_user_name, type 2 shows user_name, and any other type clears the
        // field; setting it on every bind also clears text left by a recycled row.
        switch (type) {
            default:
                vh.user.setText("");
                break;
            case 1:
                vh.user.setText(bean.teacher_user_name);
                break;
            case 2:
                vh.user.setText(bean.user_name);
                break;
        }
        vh.time.setText(bean.create_time);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void refresh(List<ReqHomeworkList.HomeworkBean> beans) {
        data.clear();
        data.addAll(beans);
        notifyDataSetChanged();
    }

    public void loadMore(List<ReqHomeworkList.HomeworkBean> beans) {
        data.addAll(beans);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ReqHomeworkList.HomeworkBean bean);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView unit;
        private TextView status;
        private TextView user;
        private TextView time;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            unit = itemView.findViewById(R.id.unit);
            status = itemView.findViewById(R.id.status);
            user = itemView.findViewById(R.id.user);
            time = itemView.findViewById(R.id.time);
        }

        @Override
        public void onClick(View v) {
            if (listener == null)
                return;
            // Taps during removal or before layout report position -1 and are ignored.
            int pos = getAdapterPosition();
            if (pos < 0 || pos >= getItemCount())
                return;
            listener.onItemClick(data.get(pos));
        }
    }
}
