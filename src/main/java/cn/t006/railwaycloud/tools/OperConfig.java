/*
 * Reads and writes string values in one private SharedPreferences file named by strConfig;
 * getValue returns an empty string for a missing key, and setConfig commits each write
 * synchronously.
 */
package cn.t006.railwaycloud.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class OperConfig {
    String strConfig = "idajia.config";

    @SuppressLint("CommitPrefEdits")
    public String getValue(Context ct, String key) {
        SharedPreferences preferences = ct.getSharedPreferences(strConfig, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public void setConfig(Context ct, String key, String value) {
        SharedPreferences.Editor editor = ct.getSharedPreferences(strConfig,
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
