/*
 * Stateless helpers for an MD5 hex digest and for yyyy-MM-dd date strings; each call builds its
 * own formatter.
 */
package cn.t006.railwaycloud.tools;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Tools {

    public static String md5(String string) {
        // Null or empty input returns an empty string, not the digest of an empty string.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff maps a signed byte to 0..255, and one-digit results get a
                // leading zero, e.g. -1 gives ff and 10 gives 0a, so a digest is always 32
                // lowercase hex characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String addDate(String date, int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        // Strict parsing makes an unparsable or out-of-range date return null, which setTime then
        // rejects with an exception.
        Date dateTime = format.parse(date, new ParsePosition(0));
        Calendar ca = Calendar.getInstance();
        ca.setTime(dateTime);
        // Adding to DAY_OF_YEAR rolls over month and year boundaries, and a negative days value
        // moves backwards.
        ca.add(Calendar.DAY_OF_YEAR, days);
        dateTime = ca.getTime();
        return format.format(dateTime);
    }

    public static String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static int str2int(String value) {
        return Integer.parseInt(value);
    }
}
