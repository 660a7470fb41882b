package com.dalrilor.bpen.parser;

import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.model.PointData;

/**
 * Reads the 5-byte records of a point packet. Byte 0 is the pressure, or a function code below
 * Constants.FUNC_RESERVE_START; bytes 1-4 are a big-endian 32-bit word:
 * <ul>
 * <li>FUNC_PAGE_NUM_HIGH_32BITS: the high 32 bits of the page number;</li>
 * <li>a paper-type code: the low 32 bits of the page number, on paper type code - FUNC_PAPER_TYPE_MIN + 1;</li>
 * <li>otherwise a point: x in bits 31-18 and y in bits 17-4, in 1/20 mm; bit 1 starts a stroke,
 * bit 0 ends it.</li>
 * </ul>
 * Points carry no page: each gets the page and paper type of the last page records read, which
 * the pen sends before the first point on a new page.
 */
public class PointDataParser {
    private static final float UNITS_PER_MM = 20f;
    private static long pageHigh;
    private static long pageId;
    private static int paperType;

    public static PointData parse(byte[] data, int index) {
        int press = data[index] & 0xFF;
        long word = (data[index + 1] & 0xFFL) << 24 | (data[index + 2] & 0xFF) << 16
                | (data[index + 3] & 0xFF) << 8 | data[index + 4] & 0xFF;
        PointData point = new PointData();
        point.setPress(press);
        if (press == Constants.FUNC_PAGE_NUM_HIGH_32BITS) {
            pageHigh = word << 32;
        } else if (press >= Constants.FUNC_PAPER_TYPE_MIN && press <= Constants.FUNC_PAPER_TYPE_MAX) {
            pageId = pageHigh | word;
            pageHigh = 0;
            paperType = press - Constants.FUNC_PAPER_TYPE_MIN + 1;
        } else {
            point.setX((word >>> 18) / UNITS_PER_MM);
            point.setY((word >>> 4 & 0x3FFF) / UNITS_PER_MM);
            point.setStroke_start((word & 2) != 0);
            point.setStroke_end((word & 1) != 0);
        }
        point.setPage_id(pageId);
        point.setPaper_type(paperType);
        return point;
    }
}
