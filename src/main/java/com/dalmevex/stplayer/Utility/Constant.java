package com.dalmevex.stplayer.Utility;

import android.content.Context;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

/**
 * App-wide settings and small date and device helpers.
 */
public class Constant {

    /**
     * The portal LoginActivity signs in to.
     */
    public static String BASE_URL = "http://127.0.0.1:8088";

    /**
     * Compared with "phone" by the live screen; nothing sets it.
     */
    public static String layout_type = "tv";

    /**
     * Hardware addresses of the device's network interfaces as "AA:BB:CC:DD:EE:FF"; interfaces
     * without one are skipped.
     */
    public static String[] getMacAddresses(Context context) {
        ArrayList<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) continue;

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                addresses.add(buf.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return addresses.toArray(new String[0]);
    }

    /**
     * Today's date for the screens' date label, e.g. "Monday, 02 March 2020".
     */
    public static String GetDayByDateWithYear() {
        return new SimpleDateFormat("EEEE, dd MMMM yyyy").format(new Date());
    }

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String GetCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String GetDateTimeFromUnixTime(long unixSeconds)
    {


        // Only hour and minute survive the format. For example, 90 seconds is 90000 ms, which
        // shows as "00:01" in UTC.
        Date date = new Date(unixSeconds*1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); // the format of your date

        sdf.setTimeZone(TimeZone.getDefault()); // format in the device's time zone
        String formattedDate = sdf.format(date);

        return formattedDate;
    }
}
