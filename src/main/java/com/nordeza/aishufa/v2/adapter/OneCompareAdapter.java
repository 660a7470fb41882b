/*
 * Shows handwriting records as rows, each with a star rating and a CompareV2View on which the
 * record's strokes are redrawn. Binding clears the view and parses the record's COORDINATE JSON
 * into strokes of "x,y[,force]" point strings. Each point is shifted by the record's UNIT_X0 and
 * UNIT_Y0 and converted from millimetres to pixels with densityDpi. One draw call per point is
 * then posted to a Handler, so the drawing runs in point order after binding returns. Taps look
 * the record up in Api.recordBeanList rather than in records.
 */
package com.nordeza.aishufa.v2.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.request.ReqPage1Word;
import com.nordeza.aishufa.requestNet.Api;
import com.nordeza.aishufa.widget.CompareV2View;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import per.wsj.library.AndRatingBar;

public class OneCompareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ReqPage1Word.Data.RecordBean> records;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Screen density in dots per inch, which calculateOneV2 uses to turn millimetres into pixels.
     */
    private int densityDpi;
    /**
     * Bound to the looper of the thread that creates the adapter; posted draws run there in the
     * order they were posted.
     */
    private Handler handler;

    public OneCompareAdapter(Context context, List<ReqPage1Word.Data.RecordBean> list, int densityDpi) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.densityDpi = densityDpi;
        records = new ArrayList<>();
        records.addAll(list);
        handler = new Handler();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_v2_one_compare, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The star count and the rating both come from STAR, so every displayed star is filled.
        viewHolder.and_ratin.setNumStars(records.get(position).getSTAR());
        viewHolder.and_ratin.setRating(records.get(position).getSTAR());

        //避免缓存
        viewHolder.compare_v2.clearStroke();

        Gson gson = new Gson();
        // COORDINATE is a JSON array of strokes, each an array of point strings. A null result, as
        // Gson gives for null input, leaves the cleared view showing only the rating.
        String[][] strokes = gson.fromJson(records.get(position).getCOORDINATE(), String[][].class);
        if (strokes == null) return;

        for (String[] stroke : strokes) {
            List<String> list = Arrays.asList(stroke);
            for (int i = 0; i < list.size(); i++) {
                String[] points = list.get(i).split(",");
                // A point "12.5,30" with UNIT_X0 2.5 and densityDpi 254 gives x = (12.5 - 2.5) *
                // 254 / 25.4 = 100 px.
                final float newX = calculateOneV2(Float.parseFloat(points[0]) - records.get(position).getUNIT_X0());
                final float newY = calculateOneV2(Float.parseFloat(points[1]) - records.get(position).getUNIT_Y0());
                // A third field, when present, is parsed as an integer force; without it the force
                // is 0.
                final int force = points.length > 2 ? Integer.parseInt(points[2]) : 0;

                // i restarts at 0 for every stroke, so each stroke's first draw call carries index
                // 0.
                final int pointIndex = i;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.compare_v2.drawStroke(pointIndex, force, newX, newY);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public ArrayList<ReqPage1Word.Data.RecordBean> getRecords() {
        return records;
    }

    public void setData(List<ReqPage1Word.Data.RecordBean> list) {
        records.clear();
        records.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the record at position without notifying, so the row only changes when it is next
     * bound or the list is redrawn.
     */
    public void addData(int position, ReqPage1Word.Data.RecordBean recordBean) {
        records.set(position, recordBean);
    }

    public void clear() {
        records.clear();
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ReqPage1Word.Data.RecordBean recordBean, int position);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CompareV2View compare_v2;
        private AndRatingBar and_ratin;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            compare_v2 = itemView.findViewById(R.id.compare_v2);
            and_ratin = itemView.findViewById(R.id.and_ratin);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (getAdapterPosition() == -1) return;
                // Bounds are checked against Api.recordBeanList, because that list, not records,
                // supplies the entry handed to the listener.
                if (getAdapterPosition() >= Api.recordBeanList.size()) return;
                listener.onItemClick(Api.recordBeanList.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    /**
     * For example, 5 mm at 320 dpi gives 5 * 320 / 25.4 ≈ 63 px.
     */
    private float calculateOneV2(float oldV) {
        //px=mm/25.4 * dpi  换算为手机dpi
        return (oldV * densityDpi) / 25.4f;
    }
}
