/*
 * Builds one 22-byte packet by hand, passes it to PenPacketHandler.handleData, and checks what
 * comes out of two sinks. One sink is the page consumer given to the constructor. The other is a
 * dynamic proxy of BlueDelegate that keeps each list passed to notifyRealTimePointData. The packet
 * is two header bytes and four five-byte records. The first two records carry page data, with page
 * id 217 in the second, and the last two are points of one stroke.
 */
package com.dalrilor.bpen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrilor.bpen.blemanager.PenPacketHandler;
import com.dalrilor.bpen.delegate.BlueDelegate;
import com.dalrilor.bpen.model.PointData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A BBB pen's point packet, as the pen sends it, reaches the app as page data and points. */
public class PenPacketHandlerTest {

    /**
     * A pressure byte and then the word high byte first, so a word of 217 ends in 0, 0, 0, 217.
     */
    private static byte[] record(int press, long word) {
        return new byte[]{(byte) press, (byte) (word >>> 24), (byte) (word >>> 16), (byte) (word >>> 8), (byte) word};
    }

    /**
     * x from bit 18 up, y in bits 4 to 17, the start flag in bit 1 and the end flag in bit 0.
     * point(400, 200, true, false) = 104,857,600 + 3,200 + 2 = 104,860,802.
     */
    private static long point(int xUnits, int yUnits, boolean start, boolean end) {
        return (long) xUnits << 18 | (long) yUnits << 4 | (start ? 2 : 0) | (end ? 1 : 0);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void pagePacketThenPointsGiveThePageAndPointsInMillimetres() {
        List<byte[]> pages = new ArrayList<>();
        List<List<PointData>> received = new ArrayList<>();
        // Answers every delegate call with null and records only the real-time point lists.
        BlueDelegate delegate = (BlueDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BlueDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("notifyRealTimePointData")) received.add((List<PointData>) args[0]);
                    return null;
                });
        PenPacketHandler handler = new PenPacketHandler(null, pages::add, delegate);

        // The header, then four records of five bytes each.
        byte[] packet = new byte[2 + 4 * 5];
        packet[0] = 7;
        packet[1] = 1;
        System.arraycopy(record(1, 0), 0, packet, 2, 5);
        System.arraycopy(record(2, 217), 0, packet, 7, 5);
        System.arraycopy(record(100, point(400, 200, true, false)), 0, packet, 12, 5);
        System.arraycopy(record(90, point(410, 220, false, true)), 0, packet, 17, 5);
        handler.handleData(packet);

        assertEquals(1, pages.size());
        assertEquals(7, pages.get(0)[0]);
        // Bytes 2 to 6 of the page data must equal the first record, pressure 1 and word 0.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0}, java.util.Arrays.copyOfRange(pages.get(0), 2, 7));
        List<PointData> points = received.get(0);
        assertEquals(2, points.size());
        assertEquals(217, points.get(0).getPage_id());
        // The expected values mean 20 units per millimetre: x 400 gives 20 and y 200 gives 10.
        assertEquals(20f, points.get(0).get_x(), 1e-4);
        assertEquals(10f, points.get(0).get_y(), 1e-4);
        assertTrue(points.get(0).isStroke_start());
        assertFalse(points.get(0).isStroke_end());
        assertEquals(100, points.get(0).getPress());
        // The second point closes the stroke, and its y of 220 gives 11.
        assertTrue(points.get(1).isStroke_end());
        assertEquals(11f, points.get(1).get_y(), 1e-4);
    }
}
