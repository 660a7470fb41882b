package com.dalrilor.bpen.model;

/**
 * Notebook pages by paper type (1 to 4), width and height in millimetres: the same sizes as
 * the paper types of com.zalnonor.blesdk.PaperSizeManager.
 */
public class Biji {
    private static final float[][] PAGES = {{148, 210}, {179, 250}, {210, 285}, {95, 170}};

    public static float[] getPage(int paperType) {
        return PAGES[paperType - 1];
    }
}
