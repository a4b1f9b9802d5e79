/*
 * Shows one device's temperature readings for a single day as a table of time and value, and lets
 * the user step a day back or forward, pick a date, or open graph, compare, settings and export
 * screens. Each day load runs on a single-thread executor that fills mMapData under the activity's
 * lock, then posts to mLoadHandler so draw() rebuilds the table on the main thread under the same
 * lock. A separate thread fetches the area's devices; the list is filled on the main thread and
 * feeds the compare dialog, whose choice comes back through onResult. Results from child screens
 * are passed on only when their code is 998.
 */
package cn.t006.railwaycloud;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.t006.railwaycloud.dialog.DeviceListDialog;
import cn.t006.railwaycloud.dialog.DialogCallback;
import cn.t006.railwaycloud.tools.MapKeyComparator;
import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;
import cn.t006.railwaycloud.util.PublicFun;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
GwyDetailActivity包含三个图标：
1.选择日期
2.曲线图
3.对比
 */
public class GwyDetailActivity extends AppCompatActivity implements DialogCallback {

    private Calendar c = null;
    /**
     * The day being shown, in yyyy-MM-dd form; it changes only on the main thread, and each queued
     * load keeps its own copy of the string.
     */
    private String mStrDate;
    private String mStrDeviceId;
    private String mStrName;
    private String mStrAreaId;
    private String mStrAreaAlice;
    /**
     * Parallel lists filled by getDeviceList: entry i of mDeviceName is the alias stored in entry
     * i of mDeviceData.
     */
    private List<Map<String, Object>> mDeviceData;
    private List<String> mDeviceName;
    /**
     * Time of day to temperature for the day last loaded; written on the loader thread and read by
     * draw() on the main thread.
     */
    private Map<String, Float> mMapData;
    private String mStr_ServerUrl;
    /**
     * Holds the last date chosen in the picker; onCreate reads it to decide whether to start from
     * today.
     */
    private String mStrDateTmp;

    // Day loads run one at a time in the order asked for, so the last day chosen is drawn last.
    private final ExecutorService mLoader = Executors.newSingleThreadExecutor();

    public GwyDetailActivity() {
        mStrDateTmp = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_device_detail);
        this.getApplicationContext();
        mDeviceData = new ArrayList<Map<String, Object>>();
        mDeviceName = new ArrayList<String>();
        //得到msg对象
        Intent intent = getIntent();
        //提取到message
        mStrName = intent.getStringExtra("devicename");
        mStrDeviceId = intent.getStringExtra("deviceid");
        mStrAreaId = intent.getStringExtra("areaid");
        mStrAreaAlice = intent.getStringExtra("areaname");

        // The server base URL must be set before the first load below, because the queued tasks
        // read it.
        OperConfig ocTemp = new OperConfig();
        String strTmp = ocTemp.getValue(getApplicationContext(), "protocol") + "://";
        strTmp += ocTemp.getValue(getApplicationContext(), "server");
        mStr_ServerUrl = strTmp;
        
        // On a fresh instance mStrDateTmp still holds the "" set in the constructor, so the screen
        // starts on Tools.getDate().
        if( mStrDateTmp == "" ) {
            mStrDate = Tools.getDate();
        }

        // The map must exist before loadDeviceTemp queues its task, since the worker clears and
        // fills it.
        mMapData = new HashMap<String, Float>();
        loadDeviceTemp(mStrDate);
        loadDevice();

        setTitle(mStrName);

        final FloatingActionButton fabPrev = findViewById(R.id.fab_prev);
        fabPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date is moved on the main thread first, then the new value is queued, so
                // quick taps load successive days in order.
                mStrDate = Tools.addDate(mStrDate, -1);
                loadDeviceTemp(mStrDate);
            }
        });

        final FloatingActionButton fabNext = findViewById(R.id.fab_next);
        fabNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStrDate = Tools.addDate(mStrDate, 1);
                loadDeviceTemp(mStrDate);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem itTmp;
        // Item ids run from Menu.FIRST + 0 to + 4 and are matched in onOptionsItemSelected; the
        // first three show in the bar and the last two in the overflow menu.
        itTmp = menu.add(Menu.NONE, Menu.FIRST + 0, 2, "选择日期");
        itTmp.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        itTmp = menu.add(Menu.NONE, Menu.FIRST + 1, 2, "曲线图");
        itTmp.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        itTmp = menu.add(Menu.NONE, Menu.FIRST + 2, 2, "对比");
        itTmp.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        itTmp = menu.add(Menu.NONE, Menu.FIRST + 3, 3, "名称与区域");
        itTmp.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        itTmp = menu.add(Menu.NONE, Menu.FIRST + 4, 3, "导出数据");
        itTmp.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        super.onOptionsItemSelected(item);
        int intId = item.getItemId();
        switch (intId) {
            case Menu.FIRST + 0: {
                // The first call builds the picker through onCreateDialog(0); the activity keeps
                // that dialog and shows it again on later calls.
                showDialog(0);
                break;
            }
            case Menu.FIRST + 3: {
                Intent it = new Intent(GwyDetailActivity.this, DeviceSettingActivity.class);
                it.putExtra("deviceid", mStrDeviceId);
                it.putExtra("deviceName", mStrName);
                it.putExtra("areaid", mStrAreaId);
                it.putExtra("areaname", mStrAreaAlice);
                // Every child screen uses request code 999; onActivityResult looks only at the
                // result code.
                startActivityForResult(it, 999);
                break;
            }
            case Menu.FIRST + 1: {
                Intent it = new Intent(GwyDetailActivity.this, GwyGraphlActivity.class);
                it.putExtra("deviceid", mStrDeviceId);
                it.putExtra("deviceName", mStrName);
                it.putExtra("areaid", mStrAreaId);
                it.putExtra("areaname", mStrAreaAlice);
                it.putExtra("date", mStrDate);
                startActivityForResult(it, 999);
                break;
            }
            case Menu.FIRST + 4: {
                Intent it = new Intent(GwyDetailActivity.this, ExportDataActivity.class);
                it.putExtra("deviceid", mStrDeviceId);
                startActivityForResult(it, 999);
                break;
            }
            case Menu.FIRST + 2: {
                //在列表中显示要选择的设备
                //创建弹出对话框
                DeviceListDialog dialog = new DeviceListDialog(this, mDeviceName, this);
                dialog.show();
                break;
            }
            case android.R.id.home: {
                finish();
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A device changed by a child screen (998 with rlt 0) is handed on so that the list reloads.
        if (resultCode == 998) {
            setResult(resultCode, data);
        }
    }

    /**
     * Returns null for a null or empty map, which leaves the table with only its header row.
     */
    public Map<String, Float> sortMapByKey(Map<String, Float> map) { //传入要排序的map对象
        if (map == null || map.isEmpty()) {
            return null;
        }
        TreeMap<String, Float> sortMap = new TreeMap<String, Float>(
                new MapKeyComparator());
        sortMap.putAll(map);
        // A reversed view, so rows appear in the opposite of MapKeyComparator's order.
        return sortMap.descendingMap();
    }

    private void insertRow(String strFirst, String strSecond, TableLayout table) {
        //动态生成表格
        TableRow tableRow= new TableRow(this);

        // Three columns by weight: an empty spacer at 0.1, the time at 0.5 and the value at 0.2.
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(100, TableLayout.LayoutParams.WRAP_CONTENT,0.3f);
        layoutParams.gravity  = 1;
        tableRow.setLayoutParams(layoutParams);
        TextView tv0 = new TextView(this);
        TextView tv1 = new TextView(this);
        TextView tv2 = new TextView(this);

        tv1.setTextSize(20);
        tv2.setTextSize(20);

        tv0.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT,0.1f));
        tableRow.addView(tv0);

        tv1.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT,0.5f));
        tv2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT,0.2f));
        tv1.setText(strFirst);
        tableRow.addView(tv1);

        // The unit is appended to every value, including the header's "温度".
        tv2.setText(strSecond + "℃");
        tableRow.addView(tv2);
        table.addView(tableRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Holds the same lock as getDeviceGwList, so the map is never drawn halfway through a refill.
     */
    private synchronized void draw() {
        TableLayout table = findViewById(R.id.table_details);

        table.setBackgroundColor(Color.rgb(255, 255, 255));
        // Clearing first means each redraw shows only the current day's rows.
        table.removeAllViews(); //再次显示时先清空以前设置的表格
        insertRow(mStrDate, "温度", table);

        Map<String, Float> mapNew = sortMapByKey(mMapData);
        if( mapNew != null ) {
            for (Map.Entry<String, Float> entry : mapNew.entrySet()) {
                insertRow(entry.getKey(), "" + entry.getValue(), table);
            }
        }
    }

    public Handler mLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its code, ends in draw().
            switch(msg.what)
            {
                case 0:
                {
                        break;
                }
                default:
                    break;
            }
            draw();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0: {
                //因为DatePickerDialog是继承自Dialog的，所以返回一个Dialog即可
                c = Calendar.getInstance();
                return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        //月份从0开始计数
                        month += 1;
                        if(month < 10) {
                            mStrDate = year + "-0" + month;
                        } else {
                            mStrDate = year + "-" + month;
                        }
                        if(dayOfMonth < 10) {
                            mStrDate = mStrDate + "-0" + dayOfMonth;
                        } else {
                            mStrDate = mStrDate + "-" + dayOfMonth;
                        }
                        mStrDateTmp = mStrDate;
                        Toast.makeText(getApplicationContext(),mStrDate,Toast.LENGTH_SHORT).show();
                        // The picked date goes into the same loader queue as the arrow buttons.
                        loadDeviceTemp(mStrDate);
                    }
                },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
                //**这里传入的c.get(Calendar.MONTH)值就是当前月份的值，不需要另外加1**
            }
        }
        return null;
    }

    /**
     * Runs on a worker thread and fills mMapData under the lock that draw() holds on the main
     * thread. A failed request clears the map, so no other day's readings are shown.
     */
    private void getDeviceGwList(String strUrl) {
        String strResult;
        JSONObject jsonObject;
        Float temperature;

        strResult = WebInteractive.getUrlHtml(strUrl);
        // Only a non-null reply enters the block; a null reply leaves mMapData, and hence the
        // table, as they were.
        if( strResult != null ) synchronized (this) {
            // Cleared before parsing, so if a JSONException occurs, the rows already put from this
            // reply stay in the map.
            mMapData.clear();
            try {
                jsonObject = Tools.parseReply(strResult);
                JSONArray array = JSONArray.parseArray(jsonObject.getString("content"));
                int i = 0;
                while (array != null  && i < array.size()) {
                    jsonObject = array.getJSONObject(i);

                    temperature = jsonObject.getFloat("temperature");
                    String temp = jsonObject.getString("inputTime");
                    // inputTime is split at the space and the time part becomes the key; two
                    // readings with the same time keep the later one in array order.
                    String strRes[] = temp.split(" ");
                    mMapData.put(strRes[1], temperature);
                    ++i;
                }
            } catch (JSONException e) {

            }
        }
    }

    public void loadDeviceTemp(final String strDate1) {
        // The task runs after any earlier queued loads finish, not in parallel with them.
        mLoader.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                String strUrlTmp = mStr_ServerUrl + "/gwyrecord/getall?deviceid=" + mStrDeviceId + "&date=" +strDate1;
                getDeviceGwList(strUrlTmp);
                // Code 0 is sent after every attempt, successful or not, so the table is redrawn
                // each time.
                msg.what = 0;
                mLoadHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onResult(String str) {
        // Looks up the chosen alias in mDeviceData; the first device with that alias wins and no
        // match starts nothing.
        String strDeviceId = null;
        for(int idx = 0; idx < mDeviceData.size(); ++idx) {
            Map<String, Object> mapData = mDeviceData.get(idx);
            if( mapData.get("DeviceAlisa").toString().equals(str) ) {
                strDeviceId = mapData.get("DeviceId").toString();
                break;
            }
        }
        if( strDeviceId != null ) {
            Intent it = new Intent(GwyDetailActivity.this, GwyDetailCompareActivity.class);
            // The compare screen gets both devices plus the date currently shown.
            it.putExtra("deviceid", mStrDeviceId);
            it.putExtra("devicename", mStrName);
            it.putExtra("deviceid1", strDeviceId);
            it.putExtra("devicename1", str);
            it.putExtra("inputdate", mStrDate);
            startActivityForResult(it, 999);
        }
    }

    //仅保留类型为1的设备
    private void getDeviceList(String strResult) {
        int i = 0;
        JSONArray array;
        Map<String, Object> map1;

        // Both lists are emptied first, so they reflect only the latest reply, and a null reply
        // leaves them empty.
        mDeviceData.clear();
        mDeviceName.clear();
        Map<String, Object> mapData = new HashMap<String, Object>();
        if (strResult == null) {
            return;
        }
        try {
            array = JSONArray.parseArray(strResult);
            Map<String, String> mapDeviceInfo = new HashMap<String, String>();
            OperConfig ocTemp = new OperConfig();
            for (i=0; i<array.size(); ++i) {
                JSONObject jsonObject = array.getJSONObject(i);
                String strDevicealisa = jsonObject.getString("deviceAlisa");
                String strDeviceId = jsonObject.getString("deviceId");
                int strDeviceTypeId = jsonObject.getInteger("deviceTypeId");
                String strInputTime = jsonObject.getString("inputTime");
                int strEq = jsonObject.getInteger("eq");
                String strWarningNo = jsonObject.getString("warningNo");
                String strdeadLine = jsonObject.getString("deadLine");
                if( !mapDeviceInfo.containsKey(strDeviceId) ) {
                    // Only devices of type 1 are kept, so other types never appear in the compare
                    // dialog.
                    if( strDeviceTypeId == 1 ) {
                        map1 = new HashMap<String, Object>();
                        map1.put("DeviceAlisa", strDevicealisa);
                        map1.put("DeviceId", strDeviceId);
                        map1.put("InputTime", strInputTime);
                        map1.put("Eq", strEq);
                        map1.put("warningNo", strWarningNo);
                        map1.put("DeviceTypeId", strDeviceTypeId);
                        map1.put("deadLine", strdeadLine);
                        map1.put("topping", 0);

                        Float temperature = jsonObject.getFloat("temperature");
                        Float maxTemp = jsonObject.getFloat("maxTemp");
                        Float minTemp = jsonObject.getFloat("minTemp");

                        map1.put("Temperature", temperature);
                        map1.put("maxTemp", maxTemp);
                        map1.put("minTemp", minTemp);
                        mDeviceData.add(map1);
                        // The alias is added at the same index as its map so that onResult can
                        // find the matching id.
                        mDeviceName.add(strDevicealisa);
                    }
                }
            }
        } catch (JSONException e) {

        }
    }

    public void loadDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetches every device in the same area as this one, for the compare list.
                String strUrlTmp = mStr_ServerUrl + "/device/getallbyareaid?areaid=" + mStrAreaId;
                String strResult = WebInteractive.getUrlHtml(strUrlTmp);

                JSONObject jsonObject = Tools.parseReply(strResult);
                // The errstr bundle is built but never used.
                int errcode = jsonObject.getInteger("errcode");
                String errstr = jsonObject.getString("errstr");

                Bundle data = new Bundle();
                data.putString("errstr", errstr);
                // Only a reply whose errcode equals ERR_OK updates the lists; otherwise they keep
                // their earlier contents.
                if( errcode == PublicFun.ERR_OK ) {
                    final String strDeviceList = jsonObject.getString("content");
                    // Filled on the main thread, which the compare dialog reads the lists on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDeviceList(strDeviceList);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued loads may still finish, but no new task is accepted after this.
        mLoader.shutdown();
    }
}
