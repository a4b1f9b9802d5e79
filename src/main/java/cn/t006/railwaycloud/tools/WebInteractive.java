/*
 * Builds form-encoded request bodies for many server endpoints and sends them through
 * ConnHttp.Post, or ConnHttp.Get in one case, so every call carries and updates ConnHttp's shared
 * session cookie. Each method takes the endpoint URL, passes each string field through encode,
 * joins name=value pairs with &, and returns the reply body as one UTF-8 string. Redirects are
 * never followed. IOExceptions never reach the caller: they are logged or dropped and the method
 * returns an empty string, which callers cannot tell apart from an empty reply.
 */
package cn.t006.railwaycloud.tools;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebInteractive {
    /**
     * URL-encodes one form value as UTF-8, with spaces as + and reserved characters escaped, e.g.
     * a b&c becomes a+b%26c; String.valueOf turns null into the text null, and the unencoded text
     * is the fallback if the charset were unavailable.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
    /**
     * Posts name and pwd without following redirects, so a redirecting reply's own body is
     * returned and its Set-Cookie is stored for later calls; only the name is logged.
     */
    public static String getLogin(String pathurl, String name, String pwd) {
        String urlString = "";
        Log.d("大家qqqqql", pathurl);
        urlString = "name=" + encode(name) + "&pwd=" + encode(pwd);
        Log.d("大家qqqqql", "name=" + name);
        String str = "";
        try {

            str = ConnHttp.Post(pathurl, urlString, "utf-8", false);

        } catch (IOException e) {
            Log.d("大家qqqqql", e.getMessage());
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Same login body, with the version argument sent as appV; returns the reply, or an empty
     * string on an IOException.
     */
    public static String getLogin_Version(String pathurl, String name,
                                          String pwd, String version) {
        String urlString = "";
        Log.d("大家qqqqql", pathurl);
        urlString = "name=" + encode(name) + "&pwd=" + encode(pwd) + "&appV=" + encode(version);
        Log.d("大家qqqqql", "name=" + name + "&appV=" + version);
        String str = "";
        try {

            str = ConnHttp.Post(pathurl, urlString, "utf-8", false);

        } catch (IOException e) {
            Log.d("大家qqqqql", e.getMessage());
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Sends deviceid and content and logs the whole body, content included; the outer catch
     * swallows any other Throwable, so this method returns a string instead of throwing.
     */
    public static String setSALM(String pathurl, String deviceid, String content) {
        String urlString = "";
        Log.d("大家qqqqql", pathurl);
        urlString = "deviceid=" + encode(deviceid) + "&content=" + encode(content);
        Log.d("大家qqqqql", urlString);
        String str = "";
        try {
            try {
                str = ConnHttp.Post(pathurl, urlString, "utf-8", false);

            } catch (IOException e) {
                Log.d("大家qqqqql", e.getMessage());
                e.printStackTrace();
            }

        } catch (Throwable e) {
        }

        return str;
    }

    /**
     * Builds the same deviceid and content body as setSALM, posts it to whatever endpoint pathurl
     * names, and logs it at error level.
     */
    public static String setSTRV(String pathurl, String deviceid, String content) {
        String urlString = "";
        Log.d("大家qqqqql", pathurl);
        urlString = "deviceid=" + encode(deviceid) + "&content=" + encode(content);
        Log.e("大家qqqqql", urlString);
        String str = "";
        try {
            try {
                str = ConnHttp.Post(pathurl, urlString, "utf-8", false);

            } catch (IOException e) {
                Log.d("大家qqqqql", e.getMessage());
                e.printStackTrace();
            }

        } catch (Throwable e) {
        }

        return str;
    }

    /**
     * Sends the alias under the field name alisa together with deviceid and areaid; updateDevice
     * sends the same three fields but takes its arguments in a different order.
     */
    public static String setDeviceAlisa(String pathurl, String deviceid, String areaId, String alisa) {
        String urlString = "";
        Log.d("大家qqqqql", pathurl);
        urlString = "deviceid=" + encode(deviceid) + "&areaid=" + encode(areaId) + "&alisa=" + encode(alisa);
        Log.e("大家qqqqql", urlString);
        String str = "";
        try {
            try {
                str = ConnHttp.Post(pathurl, urlString, "utf-8", false);

            } catch (IOException e) {
                Log.d("大家qqqqql", e.getMessage());
                e.printStackTrace();
            }

        } catch (Throwable e) {
        }

        return str;
    }

    public static String setDeviceLocation(String pathurl, String deviceid, String latitude, String longitude) {
        String urlString = "";
        Log.d("大家qqqqql", pathurl);
        // Fields are written longitude first although the parameters arrive latitude first; each
        // value is still paired with its own field name.
        urlString = "deviceid=" + encode(deviceid) + "&longitude=" + encode(longitude) + "&latitude=" + encode(latitude);
        Log.e("大家qqqqql", urlString);
        String str = "";
        try {
            try {
                str = ConnHttp.Post(pathurl, urlString, "utf-8", false);

            } catch (IOException e) {
                Log.d("大家qqqqql", e.getMessage());
                e.printStackTrace();
            }

        } catch (Throwable e) {
        }

        return str;
    }

    /**
     * Same location body as setDeviceLocation, keyed by areaid instead of deviceid.
     */
    public static String setAreaLocation(String pathurl, String areaid, String latitude, String longitude) {
        String urlString = "";
        Log.d("大家qqqqql", pathurl);
        urlString = "areaid=" + encode(areaid) + "&longitude=" + encode(longitude) + "&latitude=" + encode(latitude);
        Log.e("大家qqqqql", urlString);
        String str = "";
        try {
            try {
                str = ConnHttp.Post(pathurl, urlString, "utf-8", false);

            } catch (IOException e) {
                Log.d("大家qqqqql", e.getMessage());
                e.printStackTrace();
            }

        } catch (Throwable e) {
        }

        return str;
    }

    public static String deleteAreaById(String pathurl, String id) {
        String urlString = "";
        Log.d("大家qqqqql", pathurl);
        // The id argument is sent under the field name areaid.
        urlString = "areaid=" + encode(id);
        Log.e("大家qqqqql", urlString);
        String str = "";
        try {
            try {
                str = ConnHttp.Post(pathurl, urlString, "utf-8", false);

            } catch (IOException e) {
                Log.d("大家qqqqql", e.getMessage());
                e.printStackTrace();
            }

        } catch (Throwable e) {
        }

        return str;
    }

    /**
     * Unlike the methods above, this one logs neither URL nor body and lets any exception other
     * than IOException through to the caller.
     */
    public static String addArea(String paramUrl, String name) {
        String urlString = "name=" + encode(name);
        try {
            return ConnHttp.Post(paramUrl, urlString, "utf-8", false);
        } catch (IOException e) {
            Log.d("大家qqqqql", e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps name to alisa and area to areaid, producing the same body as setDeviceAlisa; on an
     * IOException the message is logged and an empty string returned.
     */
    public static String updateDevice(String url, String deviceid, String name,
                                      String area) {
        String urlString = "deviceid=" + encode(deviceid) + "&areaid=" + encode(area) + "&alisa=" + encode(name);
        try {
            return ConnHttp.Post(url, urlString, "utf-8", false);
        } catch (IOException e) {
            Log.d("大家qqqqql", e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    public static String addDevice(String url, String areaid, String deviceid, String name,
                                   int typeid) {
        String urlString = "";
        // typeid is appended without encode because an int prints only digits and an optional
        // minus sign, none of which need escaping; e.g. typeid 3 ends the body with &typeid=3.
        urlString = "deviceid=" + encode(deviceid) + "&areaid=" + encode(areaid) + "&alisa=" + encode(name) + "&typeid=" + typeid;
        try {
            return ConnHttp.Post(url, urlString, "utf-8", false);
        } catch (IOException e) {
            Log.d("大家qqqqql", e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts an empty body to url and logs the full reply; an IOException is dropped without a log
     * and gives an empty string.
     */
    public static String getUrlHtml(String url) {
        Log.d("大家qqqqql", url);
        try {
            String str = ConnHttp.Post(url, "", "utf-8", false);
            Log.e("获取无参数URL", str);
            return str;
        } catch (IOException e) {
        }
        return "";
    }

    public static String getUrlHtml_Get(String url) {
        Log.d("大家qqqqql", url);
        try {
            // An empty parm adds no query string, so url is requested exactly as given, with the
            // stored cookie attached.
            String str = ConnHttp.Get(url, "", "utf-8");
            Log.e("获取无参数URL", str);
            return str;
        } catch (IOException e) {
        }
        return "";
    }

    public static String getRegisterCode(String paramUrl, String phone) {
        String urlString = "";
        // Sends the phone number as the only field and logs the reply.
        urlString = "phone=" + encode(phone);
        try {
            String str = ConnHttp.Post(paramUrl, urlString, "utf-8", false);
            Log.e("获取无参数URL", str);
            return str;
        } catch (IOException e) {
        }
        return "";
    }

    public static String getSingleOrder(String paramUrl, String orderid, String date) {
        String urlString = "";
        // Both values are sent as text; date is not checked or reformatted here.
        urlString = "orderid=" + encode(orderid) + "&date=" + encode(date);
        try {
            String str = ConnHttp.Post(paramUrl, urlString, "utf-8", false);
            Log.e("获取无参数URL", str);
            return str;
        } catch (IOException e) {
        }
        return "";
    }

    public static String addUser(String paramUrl, String type, String name, String password,
                                 String phone) {
        String urlString = "";
        // The type argument is sent as loginid and phone as tel; an IOException returns an empty
        // string with no log.
        urlString = "loginid=" + encode(type) + "&name=" + encode(name) + "&pwd=" + encode(password)
                + "&tel=" + encode(phone);
        try {
            return ConnHttp.Post(paramUrl, urlString, "utf-8", false);
        } catch (IOException e) {
        }
        return "";
    }

    /**
     * Produces the same util body as addUnit.
     */
    public static String addUtil(String paramUrl, String name) {
        String urlString = "util=" + encode(name);
        try {
            return ConnHttp.Post(paramUrl, urlString, "utf-8", false);
        } catch (IOException e) {
        }
        return "";
    }

    public static String addMarket(String paramUrl, String name, String address, String city) {
        String urlString = "";
        // restaurantType is fixed at 1, so every call sends the same type whatever the inputs.
        urlString = "restaurantName=" + encode(name) + "&restaurantAddr=" + encode(address)
                + "&cityID=" + encode(city) + "&restaurantType=" + 1;
        try {
            return ConnHttp.Post(paramUrl, urlString, "utf-8", false);
        } catch (IOException e) {
        }
        return "";
    }

    public static String addGood(String paramUrl, String type, String name, String unit, String price) {
        String urlString = "";
        // The name is sent twice, as menuname and as menuintro, so both fields carry the same
        // text.
        urlString = "menutype=" + encode(type) + "&menuname=" + encode(name)
                + "&menuunit=" + encode(unit) + "&menuprice=" + encode(price) + "&menuintro=" + encode(name);
        try {
            return ConnHttp.Post(paramUrl, urlString, "utf-8", false);
        } catch (IOException e) {
        }
        return "";
    }

    public static String addCustomer(String paramUrl, String name, String man, String phone,
                                     String address) {
        String urlString = "";
        // man is sent as user and address as addr.
        urlString = "name=" + encode(name) + "&user=" + encode(man) + "&phone=" + encode(phone)
                + "&addr=" + encode(address);
        try {
            return ConnHttp.Post(paramUrl, urlString, "utf-8", false);
        } catch (IOException e) {
        }
        return "";
    }


    public static String addOrder(String paramUrl, String money, String info) {
        String urlString = "";
        // tableno is always 0; money is still encoded, e.g. 12.5 goes out as totalprice=12.5 since
        // digits and dots need no escaping.
        urlString = "orderinfo=" + encode(info) + "&tableno=" + 0 + "&totalprice="
                + encode(money);
        try {
            return ConnHttp.Post(paramUrl, urlString, "utf-8", false);
        } catch (IOException e) {
        }
        return "";
    }

    public static String addPromotion(String paramUrl, String total, String detail) {
        String urlString = "promotion=" + encode(total) + "&detail=" + encode(detail);
        try {
            return ConnHttp.Post(paramUrl, urlString, "utf-8", false);
        } catch (IOException e) {
        }
        return "";
    }

    /**
     * Posts an empty body, like getUrlHtml but without logging the URL.
     */
    public static String getPromotionAvailable(String paramUrl) {
        String urlString = "";
        try {
            String str = ConnHttp.Post(paramUrl, urlString, "utf-8", false);
            Log.e("获取无参数URL", str);
            return str;
        } catch (IOException e) {
        }
        return "";
    }

    public static String billOrder(String paramUrl, String id, String realmoney, String promotionID) {
        String urlString = "";
        // TableID and peoplecount are fixed at 0 and promotionID is sent under memberid, e.g. id
        // 7, realmoney 20 and promotionID 3 give
        // TableID=0&ID=7&RealMoney=20&peoplecount=0&memberid=3.
        urlString = "TableID=" + 0 + "&ID=" + encode(id) + "&RealMoney=" + encode(realmoney) + "&peoplecount=" + 0 + "&memberid=" + encode(promotionID);
        try {
            return ConnHttp.Post(paramUrl, urlString, "utf-8", false);
        } catch (IOException e) {
        }
        return "";
    }

    public static String addUnit(String paramUrl, String name) {
        String urlString = "";
        // Sends name under the util field, the same body addUtil builds.
        urlString = "util=" + encode(name);
        try {
            return ConnHttp.Post(paramUrl, urlString, "utf-8", false);
        } catch (IOException e) {
        }
        return "";
    }

    public static String trashGood(String paramUrl, String id) {
        String urlString = "";
        // online is fixed at 0, so this call only ever sets that flag to 0 for the given menuid.
        urlString = "menuid=" + encode(id) + "&online=" + 0;
        try {
            return ConnHttp.Post(paramUrl, urlString, "utf-8", false);
        } catch (IOException e) {
        }
        return "";
    }
}
