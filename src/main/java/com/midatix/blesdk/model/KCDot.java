package com.midatix.blesdk.model;

/**
 * One dot written by the pen: its position on the page, the page it lies on, the pen force and
 * whether it starts, continues or ends a stroke.
 */
public class KCDot {

    private final long pageID;
    private final double _x;
    private final double _y;
    private final int force;
    private final KCDotType type;

    public KCDot(long pageID, double x, double y, int force, KCDotType type) {
        this.pageID = pageID;
        this._x = x;
        this._y = y;
        this.force = force;
        this.type = type;
    }

    public long getPageID() {
        return pageID;
    }

    public double get_x() {
        return _x;
    }

    public double get_y() {
        return _y;
    }

    public int getForce() {
        return force;
    }

    public KCDotType getType() {
        return type;
    }

    /**
     * The dot as "x,y" text.
     */
    public String getPoints() {
        return _x + "," + _y;
    }
}
