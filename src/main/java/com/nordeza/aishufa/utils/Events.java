package com.nordeza.aishufa.utils;

import com.tqltech.tqlpencomm.bean.Dot;

import java.util.ArrayList;
import java.util.List;

/**
 * The EventBus events. Each class is one event; subscribers tell them apart by type.
 */
public class Events
{
    /** A pen was found by the scan and is to be connected. */
    public static class Bang3Connect
    {
        public final String name;
        public final String mac;

        public Bang3Connect(String name, String mac)
        {
            this.name = name;
            this.mac = mac;
        }
    }

    /** The firmware version a BBB pen reports. */
    public static class BBBOTA
    {
        public final String version;

        public BBBOTA(String version)
        {
            this.version = version;
        }
    }

    /**
     * The pen writes on a book of another kind than the one being practised. type is the book
     * type; sonp ("section_owner_book_page") and bbbPage are set when the page is known.
     */
    public static class CheckBook
    {
        public final int type;
        public final String sonp;
        public final String bbbPage;

        public CheckBook(int type)
        {
            this(type, null, null);
        }

        public CheckBook(int type, String sonp, String bbbPage)
        {
            this.type = type;
            this.sonp = sonp;
            this.bbbPage = bbbPage;
        }
    }

    /** Base of the events that carry a name and an address. */
    public static class NameAddress
    {
        public final String name;
        public final String address;

        public NameAddress(String name, String address)
        {
            this.name = name;
            this.address = address;
        }
    }

    public static class DeviceConnecting extends NameAddress
    {
        public DeviceConnecting(String name, String address)
        {
            super(name, address);
        }
    }

    public static class DeviceConnected extends NameAddress
    {
        public DeviceConnected(String name, String address)
        {
            super(name, address);
        }
    }

    /** The first connection ever made to a pen. */
    public static class FirstConnect extends NameAddress
    {
        public FirstConnect(String name, String address)
        {
            super(name, address);
        }
    }

    /** A video is asked for by name; address identifies the request. */
    public static class GetVideoUrl extends NameAddress
    {
        public GetVideoUrl(String name, String address)
        {
            super(name, address);
        }
    }

    /** Opens the video player; address is the video URL. */
    public static class JumpVideoPlay extends NameAddress
    {
        public JumpVideoPlay(String name, String address)
        {
            super(name, address);
        }
    }

    public static class ButtonLogout {}

    public static class ClosePlay {}

    public static class DeviceDisconnected {}

    public static class DeviceV2Connected {}

    public static class DeviceV3Connected {}

    public static class JumpDeviceList {}

    public static class LoginStatus {}

    public static class MainV2BlueOFF {}

    public static class OneClose {}

    public static class OneRefresh {}

    /** The pen holds offline data. */
    public static class ReceiveOffline {}

    public static class StartConnect {}

    /** A stroke began outside every unit of the page. */
    public static class TipsEmpty {}

    /** A stroke began inside a unit of the page. */
    public static class TipsNotEmpty {}

    public static class UserLogout {}

    public static class PointBean
    {
        public final float x;
        public final float y;

        public PointBean(float x, float y)
        {
            this.x = x;
            this.y = y;
        }
    }

    /** A low battery reading; warned is the warning flag after this warning. */
    public static class ReceiveDeviceBattery
    {
        public final int battery;
        public final boolean warned;

        public ReceiveDeviceBattery(int battery, boolean warned)
        {
            this.battery = battery;
            this.warned = warned;
        }
    }

    public static class ReceiveDeviceName
    {
        public final String name;

        public ReceiveDeviceName(String name)
        {
            this.name = name;
        }
    }

    /**
     * One live dot at page position x, y; stroke is the list of "x,y,force" entries of the stroke
     * it belongs to.
     */
    public static class ReceiveDot
    {
        public final float x;
        public final float y;
        public final Dot dot;
        public final ArrayList<String> stroke;

        public ReceiveDot(float x, float y, Dot dot, ArrayList<String> stroke)
        {
            this.x = x;
            this.y = y;
            this.dot = dot;
            this.stroke = stroke;
        }
    }

    /** An error to show; a null message clears the error shown before. */
    public static class ReceiveError
    {
        public final String message;

        public ReceiveError(String message)
        {
            this.message = message;
        }
    }

    public static class ReceiveOfflineProgress
    {
        public final boolean finished;
        public final int progress;

        public ReceiveOfflineProgress(boolean finished, int progress)
        {
            this.finished = finished;
            this.progress = progress;
        }
    }

    /** The daily study limit is reached; msg is the server's message. */
    public static class StudyOverweight
    {
        public final String msg;

        public StudyOverweight(String msg)
        {
            this.msg = msg;
        }
    }

    public static class VipStatus
    {
        public final boolean isVip;
        public final String msg;

        public VipStatus(boolean isVip, String msg)
        {
            this.isVip = isVip;
            this.msg = msg;
        }
    }
}
