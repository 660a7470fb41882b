/*
 * Holds one sampled pen point: page and paper type, x and y, pressure, a line width derived from
 * pressure, stroke start and end flags, a timestamp and a decode rate. It can be passed between
 * Android components as a Parcelable: writeToParcel writes the fields in a fixed order and the
 * Parcel constructor reads them back in that same order. Whenever pressure is set through setPress
 * or the two full constructors, the line width is recomputed from it with
 * CommonUtils.pressToLineWidth.
 */
package com.dalrilor.bpen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrilor.bpen.common.CommonUtils;

public class PointData implements Parcelable {
    int paper_type;//纸张类型
    long page_id;
    float x;
    float y;
    int press;//压力
    float linewidth;
    boolean stroke_start;
    boolean stroke_end;
    int time_stamp;
    public float decoderate;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field. The stored linewidth is read back as written rather than
     * recomputed from press.
     */
    protected PointData(Parcel in) {
        page_id = in.readLong();
        x = in.readFloat();
        y = in.readFloat();
        press = in.readInt();
        linewidth = in.readFloat();
        stroke_start = in.readByte() != 0;
        stroke_end = in.readByte() != 0;
        time_stamp = in.readInt();
        paper_type = in.readInt();
        decoderate = in.readFloat();
    }

    /**
     * Used by Android to rebuild PointData instances and arrays from a Parcel.
     */
    public static final Creator<PointData> CREATOR = new Creator<PointData>() {
        @Override
        public PointData createFromParcel(Parcel in) {
            return new PointData(in);
        }

        @Override
        public PointData[] newArray(int size) {
            return new PointData[size];
        }
    };

    public float getDecoderate() {
        return decoderate;
    }

    public void setDecoderate(float decoderate) {
        this.decoderate = decoderate;
    }

    /**
     * Keeps linewidth in step with pressure; assigning press directly inside this class would
     * leave the old width in place.
     */
    public void setPress(int press) {
        this.press = press;
        setLinewidth();
    }

    public int getPaper_type() {
        return paper_type;
    }

    public void setPaper_type(int paper_type ) {
        this.paper_type = paper_type;
    }

    public int getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(int time_stamp) {
        this.time_stamp = time_stamp;
    }

    public PointData() {

    }

    /**
     * Only the end flag is set; every other field keeps its Java default (zero or false) and
     * linewidth is not computed.
     */
    public PointData(boolean stroke_end) {
        this.stroke_end = stroke_end;
    }

    public PointData(boolean stroke_end, float decoderate) {
        this.stroke_end = stroke_end;
        this.decoderate = decoderate;
    }

    /**
     * setLinewidth reads press, so it must stay after press is assigned; decoderate stays 0 with
     * this constructor.
     */
    public PointData(int paper_type, long page_id, float x, float y, int press, boolean stroke_start, int time_stamp, boolean stroke_end) {
        this.paper_type = paper_type;
        this.page_id = page_id;
        this.x = x;
        this.y = y;
        this.press = press;
        this.stroke_start = stroke_start;
        this.time_stamp = time_stamp;
        this.stroke_end = stroke_end;
        setLinewidth();
    }

    public PointData(int paper_type, long page_id, float x, float y, int press, boolean stroke_start, int time_stamp, boolean stroke_end, float decoderate) {
        this.paper_type = paper_type;
        this.page_id = page_id;
        this.x = x;
        this.y = y;
        this.press = press;
        this.stroke_start = stroke_start;
        this.time_stamp = time_stamp;
        this.stroke_end = stroke_end;
        this.decoderate = decoderate;
        setLinewidth();
    }

    public void setStroke_end(boolean stroke_end) {
        this.stroke_end = stroke_end;
    }

    public boolean isStroke_end() {
        return stroke_end;
    }

    public boolean isStroke_start() {
        return stroke_start;
    }

    public void setStroke_start(boolean stroke_start) {
        this.stroke_start = stroke_start;
    }

    public int getPress() {
        return press;
    }

    public long getPage_id() {
        return page_id;
    }

    public void setPage_id(long page_id) {
        this.page_id = page_id;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float get_x() {
        return x;
    }

    public float get_y() {
        return y;
    }

    public float getlinewidth() {
        return linewidth;
    }

    /**
     * Takes no argument: the width always comes from the current press, so call it after any
     * change to press.
     */
    public void setLinewidth() {
        this.linewidth = CommonUtils.pressToLineWidth(press);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the layout the Parcel constructor depends on; each boolean goes as one
     * byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(page_id);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeInt(press);
        dest.writeFloat(linewidth);
        dest.writeByte((byte) (stroke_start ? 1 : 0));
        dest.writeByte((byte) (stroke_end ? 1 : 0));
        dest.writeInt(time_stamp);
        dest.writeInt(paper_type);
        dest.writeFloat(decoderate);
    }
}
