package com.tqltech.tqlpencomm.bean;

/**
 * Stand-in for the TQL pen SDK's dot (not served by any registry): one point written on a coded
 * page. x.fx and y.fy are the position in code units, integer part and hundredths; force is the
 * pressure.
 */
public class Dot {
    public enum DotType {
        PEN_DOWN,
        PEN_MOVE,
        PEN_UP
    }

    public int SectionID;
    public int OwnerID;
    public int BookID;
    public int PageID;
    public int x;
    public int y;
    public int fx;
    public int fy;
    public int force;
    public DotType type;
}
