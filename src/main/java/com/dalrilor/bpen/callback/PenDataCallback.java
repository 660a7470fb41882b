package com.dalrilor.bpen.callback;

/**
 * Receives the page packet PenPacketHandler builds when the pen moves to another page: the
 * incoming packet's first byte, command 14, then the page records.
 */
public interface PenDataCallback {
    void onPageData(byte[] data);
}
