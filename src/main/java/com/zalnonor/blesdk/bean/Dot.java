/*
 * Holds one pen dot as public fields paired with plain getters and setters; each setter assigns
 * its argument unchecked, and reading or writing a field directly is the same as using its
 * accessor.
 */
package com.zalnonor.blesdk.bean;

/**
 * 笔线点
 */

public class Dot {
    /**
     * Marks where the dot falls in a stroke using the DotType values; null until set.
     */
    public DotType type;
    public String points;
    public int Counter;
    public int SectionID;
    public int OwnerID;
    public int BookID;
    public int PageID;
    /**
     * Kept as a long, unlike the int identifier fields.
     */
    public long timeLong;
    /**
     * Integer coordinates; fx/fy and _x/_y are separate double fields that nothing here derives
     * from X and Y.
     */
    public int X;
    public int Y;
    public double fx;
    public double fy;
    public int force;
    public int angle;
    public int color;
    /**
     * Accessed through get_x/set_x and get_y/set_y, which follow the field names rather than the
     * getX/getY pattern.
     */
    public double _x;
    public double _y;

    public double get_x() {
        return _x;
    }

    public void set_x(double _x) {
        this._x = _x;
    }

    public double get_y() {
        return _y;
    }

    public void set_y(double _y) {
        this._y = _y;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public int getCounter() {
        return Counter;
    }

    public void setCounter(int counter) {
        Counter = counter;
    }

    public int getSectionID() {
        return SectionID;
    }

    public void setSectionID(int sectionID) {
        SectionID = sectionID;
    }

    public int getOwnerID() {
        return OwnerID;
    }

    public void setOwnerID(int ownerID) {
        OwnerID = ownerID;
    }

    public int getBookID() {
        return BookID;
    }

    public void setBookID(int bookID) {
        BookID = bookID;
    }

    public int getPageID() {
        return PageID;
    }

    public void setPageID(int pageID) {
        PageID = pageID;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public int getX() {
        return X;
    }

    public void setX(int x) {
        X = x;
    }

    public int getY() {
        return Y;
    }

    public void setY(int y) {
        Y = y;
    }

    public double getFx() {
        return fx;
    }

    public void setFx(double fx) {
        this.fx = fx;
    }

    public double getFy() {
        return fy;
    }

    public void setFy(double fy) {
        this.fy = fy;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public DotType getType() {
        return type;
    }

    public void setType(DotType type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
