/*
 * Stateless helpers for an MD5 hex digest, for yyyy-MM-dd date strings (each call builds its own
 * formatter) and for reading a server reply's errcode.
 */
package cn.t006.railwaycloud.tools;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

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

    /**
     * Parses a server reply that carries an errcode. The empty string that WebInteractive returns
     * when a request failed, text that is no JSON object, or an object without an integer errcode
     * gives errcode -1 with errstr 网络错误, so the caller shows an error instead of throwing.
     */
    public static JSONObject parseReply(String reply) {
        try {
            JSONObject json = JSON.parseObject(reply);
            if (json != null && json.getInteger("errcode") != null) {
                return json;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        JSONObject failed = new JSONObject();
        failed.put("errcode", -1);
        failed.put("errstr", "网络错误");
        return failed;
    }
}
