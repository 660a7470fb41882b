package com.nordeza.aishufa.v2.bean;

import com.tqltech.tqlpencomm.bean.Dot;

import java.util.ArrayList;

/**
 * A dot received while nothing was drawn yet, kept to be replayed later: its position, the dot and
 * the stroke it belongs to.
 */
public class WDot {

    public float x;
    public float y;
    public Dot dot;
    public ArrayList<String> stroke;

    public WDot(float x, float y, Dot dot, ArrayList<String> stroke) {
        this.x = x;
        this.y = y;
        this.dot = dot;
        this.stroke = stroke;
    }
}
