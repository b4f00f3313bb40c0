/*
 * Formats and compares clock times of day in a fixed GMT+8, whatever the device's own time zone
 * is.
 */
package com.selvora.game.sdk.net.utils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** 时间工具，按北京时间(GMT+8)计算 */
public class DateTool {
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8:00");

    public static String getTimeStr(int hour, int minute) {
        // Zero-pads both parts, so (9, 5) gives 09:05; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** 当前时间是否处于 from 与 to (HH:mm) 之间 */
    public static boolean isEffectiveDate(String from, String to) {
        Calendar now = Calendar.getInstance(ZONE);
        // Compares minutes since midnight, with both ends included. For example, 13:30 is 810,
        // which fits 08:00 to 22:00 (480 to 1320). A window crossing midnight, such as 22:00 to
        // 02:00 (1320 to 120), never matches.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes >= toMinutes(from) && minutes <= toMinutes(to);
    }

    private static int toMinutes(String time) {
        String[] parts = time.split(":");
        // Expects H:mm or HH:mm; a string without a colon, or with non-numeric parts, throws.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
