/*
 * Holds one pen sample (page, position, pressure, stroke-start and last-point flags, timestamp) as
 * a Serializable value, with a line width derived from the pressure through
 * FloatUtils.pressureToLinewidth.
 */
package com.oblarex.aishufa.word;

import java.io.Serializable;

public class PointData implements Serializable {
    int paper_type;
    long page_id;//页码
    float x;
    float y;
    int press;
    /**
     * Kept in step with press by the full constructor and setPress: press 255 gives (255 - 31) /
     * 224 = 1.0, and any press up to 31 gives 0.
     */
    float linewidth;
    boolean stroke_start; //true if start of stroke, false else
    int time_stamp;
    boolean is_last;

    /**
     * Sets only is_last; every other field keeps its zero default, linewidth included.
     */
    public PointData(boolean is_last) {
        this.is_last = is_last;
    }

    public PointData() {

    }

    public PointData(int paper_type, long page_id, float x, float y, int press,
                     boolean stroke_start, int time_stamp, boolean is_last) {
        this.paper_type = paper_type;
        this.page_id = page_id;
        this.x = x;
        this.y = y;
        this.press = press;
        this.stroke_start = stroke_start;
        this.time_stamp = time_stamp;
        this.is_last = is_last;
        // Called last, after press is stored, so the width reflects this sample's pressure.
        setLinewidth();
    }

    public int getPaper_type() {
        return paper_type;
    }

    public int getPress() {
        return press;
    }

    public boolean isStroke_start() {
        return stroke_start;
    }

    public int getTime_stamp() {
        return time_stamp;
    }

    public void setPaper_type(int paper_type) {
        this.paper_type = paper_type;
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

    public void setPress(int press) {
        this.press = press;
        setLinewidth();
    }

    /**
     * Recomputes from the current press; a direct field write elsewhere in the package needs this
     * call to keep linewidth in step.
     */
    public void setLinewidth() {
        this.linewidth = FloatUtils.pressureToLinewidth(press);
    }

    public float getlinewidth() {
        return this.linewidth;
    }

    public void setStroke_start(boolean stroke_start) {
        this.stroke_start = stroke_start;
    }

    public void setIs_last(boolean is_last) {
        this.is_last = is_last;
    }

    public boolean isIs_last() {
        return is_last;
    }

    public void setTime_stamp(int time_stamp) {
        this.time_stamp = time_stamp;
    }

    public float get_x() {
        return x;
    }

    public float get_y() {
        return y;
    }
}
