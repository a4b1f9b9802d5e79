/*
 * Shows the list of areas fetched from the server and routes to per-area screens. onCreate builds
 * the server base URL from the stored protocol and server settings. It then starts two background
 * threads. checkUpdate compares a remote version code with the installed one and, through
 * mUpdateHandler, opens the update dialog. loadArea fetches all areas and hands the JSON to
 * mLoadHandler, which rebuilds mDeviceData with getAreaList and sets a new MainAdapter. Rows call
 * back into getAreaDevice and AreaConfig; AreaConfig records the chosen area in mStrAreaId, which
 * setLatlng later sends with new coordinates.
 */
package cn.t006.railwaycloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;
import cn.t006.railwaycloud.util.PublicFun;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.Md5CheckResultListener;
import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import org.jetbrains.annotations.NotNull;

import update.UpdateAppUtils;

/**
 * 区域
 */

public class MainActivity extends AppCompatActivity {

    private ListView mListView = null;
    /**
     * One map per area, with keys AreaName, AreaId, DeviceNum, Longitude, Latitude, topping,
     * onlineCount and offlineCount. The same list object is passed to each MainAdapter and is only
     * cleared and refilled on the main thread, inside getAreaList.
     */
    private List<Map<String, Object>> mDeviceData;
    /**
     * Built once in onCreate as protocol + "://" + server from the stored settings; loadArea
     * appends its path to it.
     */
    private String mStr_ServerUrl;
    private SearchView mSearchView;

    /**
     * Area last opened for configuration by AreaConfig. setLatlng sends coordinates for this ID;
     * it stays empty until an area's config button is tapped.
     */
    private String mStrAreaId = "";

    //检测更新参数
    private String apkUrl = "http://updates.example:8080/product/gdys/gdys.apk";
    /**
     * Defaults for the update dialog. checkUpdate overwrites apkUrl, updateTitle and updateContent
     * from the remote JSON before it asks for the dialog.
     */
    private String updateTitle = "发现新版本V2.0.0";
    private String updateContent = "1、Kotlin重构版\n2、支持自定义UI\n3、增加md5校验\n4、更多功能等你探索";


    //获取软件版本
    public int getVersionCode() {
        // Returns 0 when the package lookup fails, so any positive remote version code in
        // checkUpdate then counts as newer.
        int versionCode = 0;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initialises the update library before checkUpdate starts, because checkUpdate's result
        // can lead to appUpdate calling UpdateAppUtils.getInstance().
        UpdateAppUtils.init(MainActivity.this);
        mListView = findViewById(R.id.ListView_main_title);       //资源文件关联
        mDeviceData = new ArrayList<>();
        OperConfig operConfig = new OperConfig();
        mStr_ServerUrl = operConfig.getValue(getApplicationContext(), "protocol") + "://" +
                operConfig.getValue(getApplicationContext(), "server");
        checkUpdate();

        // Both requests run on their own threads, so their handlers may fire in either order.
        loadArea();
    }

    /**
     * Rebuilds mDeviceData from JSON array text: pinned areas first, then the rest, each group in
     * server order. Example: area_topping "3,7" and server IDs 1, 7, 3 give rows 7, 3, 1, with
     * topping 1 on 7 and 3. A null strJson leaves the list empty; a JSONException keeps the rows
     * added before it.
     */
    private void getAreaList(String strJson) {
        mDeviceData.clear(); //每次连接清除数据
        Map<String, Object> map = new HashMap<>();
        if (strJson != null) {
            try {
                JSONObject tpoObj = null;
                //取第一级Array
                JSONArray arry = JSONArray.parseArray(strJson);

                // Only the keys matter: the pinned IDs are stored with null values and tested with
                // containsKey.
                Map<String, Object> topareaMap = new HashMap<>();

                //存取置顶区域ID
                OperConfig operConfig = new OperConfig();
                String value = operConfig.getValue(this, "area_topping");
                // An empty setting skips the pinned pass, so topareaMap stays empty and the second
                // loop adds every area with topping 0.
                if (value.length() != 0) {
                    // An ID listed twice just re-puts the same key, so it cannot produce duplicate
                    // pinned rows.
                    String[] tesStrings = value.split("\\,");//转义字符格式
                    for (int i = 0; i < tesStrings.length; i++) {
                        topareaMap.put(tesStrings[i], null);
                    }
                    //置顶区域
                    for (int i = 0; arry != null && i < arry.size(); i++) {
                        tpoObj = arry.getJSONObject(i);
                        String strName = tpoObj.getString("areaName");
                        String strId = tpoObj.getString("areaId");
                        String strLongitude = tpoObj.getString("longitude");
                        String strLatitude = tpoObj.getString("latitude");
                        int offlineCount = tpoObj.getIntValue("offlineCount");
                        int onlineCount = tpoObj.getIntValue("onlineCount");

                        if (topareaMap.containsKey(strId)) {
                            map = new HashMap<>();
                            map.put("AreaName", strName);
                            map.put("AreaId", strId);
                            // DeviceNum is always 0; the row counts come from onlineCount and
                            // offlineCount.
                            map.put("DeviceNum", 0);
                            map.put("Longitude", strLongitude);
                            map.put("Latitude", strLatitude);
                            // topping 1 tells MainAdapter to give this row a grey background.
                            map.put("topping", 1);
                            map.put("onlineCount", onlineCount);
                            map.put("offlineCount", offlineCount);
                            mDeviceData.add(map);
                        }
                    }
                }
                //取第一级Array 默认区域
                for (int i = 0; arry != null && i < arry.size(); i++) {
                    tpoObj = arry.getJSONObject(i);
                    String strName = tpoObj.getString("areaName");
                    String strId = tpoObj.getString("areaId");
                    String strLongitude = tpoObj.getString("longitude");
                    String strLatitude = tpoObj.getString("latitude");
                    // Skips IDs already added in the pinned pass, so a pinned area is not listed
                    // twice.
                    if (!topareaMap.containsKey(strId)) {
                        map = new HashMap<>();
                        map.put("AreaName", strName);
                        map.put("AreaId", strId);
                        map.put("DeviceNum", 0);
                        map.put("Longitude", strLongitude);
                        map.put("Latitude", strLatitude);
                        map.put("topping", 0);
                        //在线设备
                        int offlineCount = tpoObj.getIntValue("offlineCount");
                        int onlineCount = tpoObj.getIntValue("onlineCount");
                        map.put("onlineCount", onlineCount);
                        map.put("offlineCount", offlineCount);
                        mDeviceData.add(map);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Fetches all areas off the main thread and reports back only through mLoadHandler. The
     * message's what is the server errcode on a parsed reply, and 1 when the reply cannot be
     * parsed. errstr travels in the bundle for the failure toast.
     */
    public void loadArea() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ret = null;
                Message tp_msg = new Message();

                // 拼接URL获取json
                String str_strUrl = mStr_ServerUrl + "/area/getall";
                ret = WebInteractive.getUrlHtml(str_strUrl);
                try {
                    JSONObject json = Tools.parseReply(ret);
                    int errcode = json.getInteger("errcode");
                    String errstr = json.getString("errstr");

                    Bundle bl = new Bundle();
                    bl.putString("errstr", errstr);
                    tp_msg.setData(bl);

                    if (errcode == PublicFun.ERR_OK) {
                        String strContent = json.getString("content");
                        // Parsed only to check that it is an array; the raw text is what the
                        // handler receives.
                        JSONArray arry = JSONArray.parseArray(strContent);
                        if (arry != null) {
                            // The list is rebuilt by the handler, on the thread its adapter reads on.
                            bl.putString("content", strContent);
                            tp_msg.what = errcode;
                            mLoadHandler.sendMessage(tp_msg);
                        } else {
                            // Content that parses to null still sends the errcode, but without
                            // content, so the handler re-sets the adapter on the current rows.
                            tp_msg.what = errcode;
                            mLoadHandler.sendMessage(tp_msg);
                        }
                    } else {
                        tp_msg.what = errcode;
                        mLoadHandler.sendMessage(tp_msg);
                    }
                } catch (JSONException e) {
                    // A parse failure maps to 1, which the handler treats as failure.
                    tp_msg.what = 1;
                    mLoadHandler.sendMessage(tp_msg);
                }

            }
        }).start();

    }

    /**
     * Runs on the main thread. Any nonzero what toasts errstr, opens LoginActivity and finishes
     * this screen. Zero with content rebuilds the rows; zero without content keeps them. In both
     * cases a fresh MainAdapter is set on the ListView.
     */
    public Handler mLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            String errstr = bd.getString("errstr");
            if (msg.what != 0) {
                Toast.makeText(MainActivity.this, errstr, Toast.LENGTH_SHORT).show(); //Toast
                Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                MainActivity.this.finish();
            } else {
                if (bd.getString("content") != null) {
                    getAreaList(bd.getString("content"));
                }
                MainAdapter adapter = new MainAdapter(MainActivity.this, mDeviceData);
                mListView.setAdapter(adapter);
            }
        }
    };

    //检测更新
    public void checkUpdate() {
        // Reads the remote update description on a worker thread. A JSON object whose versionCode
        // is above the installed code posts 1. Anything else, including a null or unparseable
        // reply, posts 0. Example: remote "5" against installed 4 posts 1; remote "4" posts 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    String jsonUrl = WebInteractive.getUrlHtml("http://updates.example:8080/product/gdys/gdys.json");
                    JSONObject json = JSON.parseObject(jsonUrl);
                    if (json != null) {
                        // These fields are written before the message is sent, so appUpdate, run
                        // later by mUpdateHandler, sees the remote values.
                        apkUrl = json.getString("apkUrl");
                        updateTitle = json.getString("updateTips");
                        updateContent = json.getString("changeLog");
                        int versionCode = Tools.str2int(json.getString("versionCode")); //软件版本
                        int localCode = getVersionCode();
                        if (versionCode > localCode) {
                            msg.what = 1;  //有最新版本
                            mUpdateHandler.sendMessage(msg);
                        } else {
                            msg.what = 0;
                            mUpdateHandler.sendMessage(msg);
                        }
                    } else {
                        msg.what = 0;
                        mUpdateHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    msg.what = 0;
                    mUpdateHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    public Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 opens the update dialog; 0 does nothing.
            if (msg.what == 1) {
                appUpdate();
            }
        }
    };

    //升级程序
    public void appUpdate() {
        //默认配置
        UpdateConfig updateConfig = new UpdateConfig();
        // Configures the update library for the call chain below. That chain ends in update() and
        // uses apkUrl, updateTitle and updateContent as checkUpdate last set them.
        updateConfig.setCheckWifi(true);
        updateConfig.setNeedCheckMd5(true);
        updateConfig.setNotifyImgRes(R.drawable.app_logo);

        //自定义ui配置
        UiConfig uiConfig = new UiConfig();
        uiConfig.setUpdateLogoImgRes(R.drawable.app_logo);
        uiConfig.setUiType("PLENTIFUL");

        //更新地址
        UpdateAppUtils
                .getInstance()
                .apkUrl(apkUrl)
                .updateTitle(updateTitle)
                .updateContent(updateContent)
                .uiConfig(uiConfig)
                .updateConfig(updateConfig)
                .setMd5CheckResultListener(new Md5CheckResultListener() {
                    // The MD5 result and download callbacks take no action here.
                    @Override
                    public void onResult(boolean result) {

                    }
                }).setUpdateDownloadListener(new UpdateDownloadListener() {
            @Override
            public void onDownload(int progress) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(@NotNull Throwable e) {

            }

            @Override
            public void onStart() {

            }
        }).update();
    }

    /**
     * Shared by both buttons of the exit dialog. Confirming kills this app's process outright
     * rather than finishing activities; cancelling just lets the dialog close.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:// "确认"按钮退出程序
                    int pid = android.os.Process.myPid();    //获取当前进程的ID
                    android.os.Process.killProcess(pid);    //杀死当前进程
                    break;
                case AlertDialog.BUTTON_NEGATIVE:// "取消"
                    break;
                default:
                    break;
            }
        }
    };

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

            AlertDialog isExit = new AlertDialog.Builder(this).create();
            isExit.setTitle("系统提示");
            isExit.setMessage("确定要退出程序吗");
            isExit.setButton("确定", listener);
            isExit.setButton2("取消", listener);
            isExit.show();
            // super is not called for back, so the press only opens the dialog instead of leaving
            // the screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    //设置右上角的填充菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.management);
        OperConfig operConfig = new OperConfig();
        String attribute = operConfig.getValue(getApplicationContext(), "attribute");
        // Attribute "2" hides the management entry; MainAdapter also disables each row's config
        // button for the same value.
        if (attribute.equals("2")) {
            menuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    //菜单响应
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {

            case R.id.add_area:
                // Both menu targets use request code 998, so onActivityResult handles their
                // results the same way.
                startActivityForResult(new Intent(MainActivity.this, AddAreaActivity.class), 998);
                break;

            case R.id.management:
                Intent newintent = new Intent(MainActivity.this, ManagementActivity.class);
                startActivityForResult(newintent, 998);   //启动管理Activity
                break;

            default:
                break;
        }
        // Returns true for every item, unknown ones included.
        return true;
    }

    //处理管理返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result code 1 carry "type", and only "latlng" is acted on. Its doubles are
        // turned into text by concatenation (39.9 becomes "39.9") and applied to mStrAreaId.
        if (requestCode == 1 && resultCode == 1) {
            Bundle extras = data.getExtras();
            String type = extras.getString("type");
            if (type.equals("latlng")) {
                double latitude = extras.getDouble("latitude");
                double longitude = extras.getDouble("longitude");
                setLatlng(latitude + "", longitude + ""); //修改经纬度
            }
        } else if (requestCode == 998 && resultCode == 998) {
            if(data!=null){
                int ret = data.getIntExtra("rlt",1);
                if(ret == 0){
                    loadArea();
                }
            }
        } else {
            // Any other case reloads when resultCode is 0, which is Activity.RESULT_CANCELED. For
            // example, leaving ManagementActivity by its home button finishes without a result, so
            // request 998 arrives with code 0 and lands here. The same happens when
            // DeviceListActivity (request 999) closes without a result.
            if (resultCode == 0) {
                loadArea();
            }
        }
    }


    //跳转到设备列表
    public void getAreaDevice(String str_areaId, String str_areaName, String srtLongitude, String strLatitude) {
        Toast.makeText(MainActivity.this, str_areaName, Toast.LENGTH_SHORT).show(); //Toast
        Intent loginIntent = new Intent(this, DeviceListActivity.class);
        loginIntent.putExtra("areaid", str_areaId);
        loginIntent.putExtra("name", str_areaName);
        loginIntent.putExtra("Longitude", srtLongitude);
        loginIntent.putExtra("Latitude", strLatitude);
        // Request code 999 is handled by the final else branch of onActivityResult.
        startActivityForResult(loginIntent, 999);
    }

    //区域设置
    public void AreaConfig(String str_areaId, String str_areaName) {

        // Remembered so that a later setLatlng targets this area.
        mStrAreaId = str_areaId;
        Toast.makeText(MainActivity.this, str_areaId, Toast.LENGTH_SHORT).show(); //Toast
        Intent loginIntent = new Intent(this, AreaConfigActivity.class);
        loginIntent.putExtra("areaid", mStrAreaId);
        loginIntent.putExtra("areaname", str_areaName);
        startActivityForResult(loginIntent, 998);
    }

    //修改经纬度
    public void setLatlng(String strLatitude, String strLongitude) {
        Toast.makeText(MainActivity.this, "稍后...", Toast.LENGTH_SHORT).show(); //Toast
        // The worker re-reads protocol and server instead of using mStr_ServerUrl; both come from
        // the same settings.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ret = null;
                Message msg = new Message();

                OperConfig operConfig = new OperConfig();
                String protocol = operConfig.getValue(getApplicationContext(), "protocol");
                String server = operConfig.getValue(getApplicationContext(), "server");
                String strUrl = protocol + "://" + server;

                // 拼接URL
                String temp = strUrl + "/area/";
                String str_strUrl = temp + "updateAreaLocation";
                ret = WebInteractive.setAreaLocation(str_strUrl, mStrAreaId, strLatitude, strLongitude);
                // A literal "null" string from setAreaLocation counts as failure (what 1); any
                // other reply counts as success.
                if (ret.equals("null")) {
                    msg.what = 1;
                } else {
                    msg.what = 0;
                }
                mLoginHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Only what 1 is a failure; every other value shows the success toast.
     */
    public Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                Toast.makeText(MainActivity.this, "位置更新成功", Toast.LENGTH_LONG).show(); //Toast
            } else {
                Toast.makeText(MainActivity.this, "位置更新失败", Toast.LENGTH_LONG).show(); //Toast
            }
        }
    };

}
