/*
 * Shared constants and helpers: the server's success code, today's date, whole days between two
 * dates, the mainland mobile number check and the Monday of a date's week. Dates are yyyy-MM-dd;
 * longer date-time strings are read by their first ten characters.
 */
package cn.t006.railwaycloud.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

public class PublicFun {
    /** errcode of a successful server reply */
    public static final int ERR_OK = 0;

    public static String getNowDate() {
        return LocalDate.now().toString();
    }

    /** Whole days from the date `from` to the date `to`; negative when `to` lies before `from`. */
    public static long getDayDec(String from, String to) {
        return ChronoUnit.DAYS.between(toDate(from), toDate(to));
    }

    /** Eleven digits: 1, a second digit 3 to 9, then nine digits. */
    public static boolean isChinaPhoneLegal(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static String getMonday(String date) {
        return toDate(date).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString();
    }

    private static LocalDate toDate(String date) {
        return LocalDate.parse(date.substring(0, 10));
    }
}
