package com.dalrilor.bpen.common;

/**
 * Numbers of the pen's packets. A packet from the pen is byte 0 (echoed back in replies), byte 1
 * the packet type, then its content; a point packet holds 5-byte records (see PointDataParser)
 * whose first byte is a pressure or, below FUNC_RESERVE_START, a function code.
 */
public class Constants {
    /** Packet types, byte 1 of a packet from the pen. */
    public static final int PACKET_POINT_DATA = 1;
    /** Content: the battery level in percent. */
    public static final int PACKET_BATTERY = 2;
    /** Content: the firmware version, ASCII. */
    public static final int PACKET_FIRMWARE_VERSION = 3;
    /** Content: the model code, ASCII. */
    public static final int PACKET_MODEL = 4;

    /** Function code: the record holds the high 32 bits of the page number; a paper-type record follows. */
    public static final int FUNC_PAGE_NUM_HIGH_32BITS = 1;
    /** Function codes of paper types 1 to 4: the record holds the page number's low 32 bits. */
    public static final int FUNC_PAPER_TYPE_MIN = 2;
    public static final int FUNC_PAPER_TYPE_MAX = 5;
    /** Codes from here up are reserved for pressures: such a record is a written point. */
    public static final int FUNC_RESERVE_START = 8;
    /** The highest pressure, the record's first byte being unsigned. */
    public static final int PRESS_MAX = 255;
}
