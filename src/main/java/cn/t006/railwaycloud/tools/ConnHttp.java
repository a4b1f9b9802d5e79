/*
 * Sends HTTP GET and form-encoded POST requests and returns the whole response body as one string,
 * decoded with the caller's charset. Both methods share one static cookie. Each attaches the
 * stored value as the Cookie header, and each replaces it with the response's Set-Cookie header
 * when one arrives, so a cookie set by one call is sent on every later call in the process.
 * Response lines are joined with no separator, because readLine drops line endings. IOExceptions
 * are not caught here and reach the caller.
 */
package cn.t006.railwaycloud.tools;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnHttp {
    /**
     * Holds one Set-Cookie header value exactly as received, attributes included; it starts empty
     * and each response that sets a cookie overwrites it rather than merging into it.
     */
    static public String cookieVal = "";

    public static String Get(String urlAddress, String parm, String encode) throws IOException {
        // A non-empty parm becomes the query string, e.g. base u with parm a=1 requests u?a=1;
        // parm must not be null.
        if (!parm.equals("")) {
            urlAddress += "?";
            urlAddress += parm;
        }

        URL url = new URL(urlAddress);
        HttpURLConnection openConnection = (HttpURLConnection) url.openConnection();
        if (cookieVal != null) {
            Log.e("set cookieVal", TextUtils.isEmpty(cookieVal) ? "" : "***");
            openConnection.setRequestProperty("Cookie", cookieVal);
        }
        openConnection.connect();

        BufferedReader br = new BufferedReader(new InputStreamReader(
                openConnection.getInputStream(), encode));

        String readLine;
        String content = "";
        System.out.println("Contents of get request:");
        while ((readLine = br.readLine()) != null) {
            System.out.println(content);
            content += readLine;
        }

        String cookieval = openConnection.getHeaderField("Set-Cookie");
        if (cookieval != null) {
            cookieVal = cookieval;
        }
        br.close();
        openConnection.disconnect();
        return content;
    }

    public static String Post(String urlpath, String strPost, String encode,
                              boolean bRedirects) throws IOException {
        HttpURLConnection httpCon = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        URL url = null;
        String content = "";
        String rLine = "";

        url = new URL(urlpath);
        httpCon = (HttpURLConnection) url.openConnection();
        Log.d("大家", "cookie：" + (TextUtils.isEmpty(cookieVal) ? "" : "***"));
        if (!cookieVal.equals("")) {
            httpCon.setRequestProperty("Cookie", cookieVal);
        }
        httpCon.setDoOutput(true);
        httpCon.setDoInput(true);
        httpCon.setRequestMethod("POST");
        httpCon.setUseCaches(false);
        httpCon.setInstanceFollowRedirects(bRedirects);
        httpCon.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");

        httpCon.connect();
        out = new DataOutputStream(httpCon.getOutputStream());
        // The body bytes come from the platform default charset; encode is used only to decode the
        // response.
        out.write(strPost.getBytes());
        out.flush();

        // Reading a response header completes the request, so the body must be written and flushed
        // before this line; with redirects off, a 3xx reply's cookie is captured here too.
        String cookieval = httpCon.getHeaderField("Set-Cookie");
        if (cookieval != null) {
            cookieVal = cookieval;
        }
        Log.d("大家", "cookie：" + (TextUtils.isEmpty(cookieVal) ? "" : "***"));
        out.close();
        br = new BufferedReader(new InputStreamReader(
                httpCon.getInputStream(), encode));

        System.out.println("Contents of post request:");
        while ((rLine = br.readLine()) != null) {
            System.out.println(content);
            content += rLine;
        }
        br.close();

        httpCon.disconnect();
        return content;
    }

}
