/*
 * Plain holder for one STROKES row as DbManager reads it, with dots parsed from JSON.
 */
package com.nordeza.aishufa.database;

import java.util.List;

public class Stroke
{
    public int          _id;
    public int          SectionID;
    public int          OwnerID;
    public int          BookID;
    public int          PageID;
    public List<String> dots;
    public String       time;
}
