/*
 * Shows a table comparing two devices' temperature readings for one day, one row per time of day,
 * with their difference. onCreate reads both device ids and the date from the launching Intent,
 * builds the server address from OperConfig and queues the first load. The prev/next buttons and
 * the date dialog change the date and queue further loads. Each load runs on a single worker
 * thread: getDeviceList fetches the reply and parses it into mMapData, then mLoadHandler calls
 * draw on the main thread to rebuild the table. mMapData is shared by both threads and guarded by
 * the activity's own lock.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.t006.railwaycloud.tools.MapKeyComparator;
import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GwyDetailCompareActivity extends AppCompatActivity {

    /**
     * Only used to seed the date picker's initial year, month and day when the dialog is built.
     */
    private Calendar c = null;
    /**
     * Day shown in the header row; loadDeviceTemp is handed its value when a load is queued, so
     * later changes do not alter a load already waiting.
     */
    private String mStrDate;
    private String mStrDateTmp = "";
    /**
     * Readings whose deviceId equals this id fill temp in TwoCompare; readings with any other id
     * fill temp1.
     */
    private String mStrDeviceId;
    private String mStrName; //设备名称
    private String mStrDeviceId1;
    private String mStrName1; //设备名称
    private String mStr_ServerUrl;

    /**
     * Keyed by the time-of-day part of each record's inputTime, so readings from both devices
     * taken at the same moment land in one TwoCompare. Filled on the worker thread and read by
     * draw on the main thread, both under the activity's lock.
     */
    private Map<String,TwoCompare> mMapData;

    // Day loads run one at a time in the order asked for, so the last day chosen is drawn last.
    private final ExecutorService mLoader = Executors.newSingleThreadExecutor();

    /**
     * One time slot: the first device's id and reading, and the other device's id and reading. A
     * null id means no reading came for that side, and draw skips the slot.
     */
    class TwoCompare{
        public String strDevId;
        public String strDevId1;
        public Float temp;
        public Float temp1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 显示返回箭头
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_device_detail);

        getApplicationContext();

        //获取参数
        Intent intent = this.getIntent();
        mStrName = intent.getStringExtra("devicename");
        mStrDeviceId = intent.getStringExtra("deviceid");
        mStrName1 = intent.getStringExtra("devicename1");
        mStrDeviceId1 = intent.getStringExtra("deviceid1");
        mStrDate = intent.getStringExtra("inputdate");

        // The server address must be set before the first load is queued, since the worker builds
        // its URL from mStr_ServerUrl.
        OperConfig operConfig = new OperConfig();
        String strProtocol = operConfig.getValue(getApplicationContext(),"protocol");
        String strServer = operConfig.getValue(getApplicationContext(),"server");
        mStr_ServerUrl = strProtocol + "://" + strServer;

        //判断值是否正确
        if(mStrDate == null || mStrDate.isEmpty()){
            mStrDate = Tools.getDate();
        }
        //获取记录
        mMapData = new HashMap<>();
        // mMapData is created just above this call because the queued worker clears and fills it.
        loadDeviceTemp(mStrDate);

        setTitle("轨温对比："+mStrName+"——"+mStrName1);

        //前一日
        FloatingActionButton fab_prev = findViewById(R.id.fab_prev);
        fab_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press steps the date through Tools.addDate and queues a load, so a burst of
                // presses queues one load per press, run in order.
                mStrDate = Tools.addDate(mStrDate,-1);
                loadDeviceTemp(mStrDate);
            }
        });
        //后一日
        FloatingActionButton fab_next = findViewById(R.id.fab_next);
        fab_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStrDate = Tools.addDate(mStrDate,1);
                loadDeviceTemp(mStrDate);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is what onOptionsItemSelected matches to open the date dialog.
        menu.add(0,1,2,"选择日期").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        super.onOptionsItemSelected(item);

        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            // Item 1 is the only one added in onCreateOptionsMenu; items 2 and 4 are handled here
            // but not added, as neither hands on the areaid that DeviceSettingActivity needs.
            case 1:
                showDialog(0);
                break;
            case 2:
                // Opens the graph screen for the first device only, with the current date.
                Intent intentGraph = new Intent(GwyDetailCompareActivity.this, GwyGraphlActivity.class);
                intentGraph.putExtra("deviceid", mStrDeviceId);
                intentGraph.putExtra("deviceName", mStrName);
                intentGraph.putExtra("date",mStrDate);
                GwyDetailCompareActivity.this.startActivityForResult(intentGraph, 999);
                break;
            case 4:{
                //跳转到设置页面
                Intent intent = new Intent(GwyDetailCompareActivity.this, DeviceSettingActivity.class);
                intent.putExtra("deviceid", mStrDeviceId);
                intent.putExtra("deviceName", mStrName);
                GwyDetailCompareActivity.this.startActivityForResult(intent, 999);
            }
        }
        // True is returned for every item, including ids this switch does not match.
        return true;
    }

    /**
     * Returns null for a null or empty map, which draw takes as no data rows. Otherwise copies the
     * entries into a TreeMap ordered by MapKeyComparator and returns its descending view, so rows
     * run in the reverse of that comparator's order; the TwoCompare values are shared with the
     * input map.
     */
    public Map<String, TwoCompare> sortMapByKey(Map<String,TwoCompare> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        Map<String,TwoCompare> sortMap;
        MapKeyComparator keyComparator = new MapKeyComparator();
        sortMap = new TreeMap<>(keyComparator);
        sortMap.putAll(map);
        TreeMap<String,TwoCompare> treeMap = (TreeMap<String,TwoCompare>)sortMap;
        return treeMap.descendingMap();
    }

    /**
     * Appends a row of five cells: a blank leading cell, then the time, the two readings and the
     * difference, the last three suffixed with ℃. Cells have width 0 and share the row by weight
     * 0.1, 0.3, 0.2, 0.2, 0.3. strColor is both the difference text and the colour test.
     */
    private void insertRow(String strTime,String temp1,String temp2,String strColor,TableLayout tl){
        TableRow row = new TableRow(this);
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                100,//Table Row width
                ViewGroup.LayoutParams.WRAP_CONTENT,0.3f);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        row.setLayoutParams(lp);

        TextView tvId = new TextView(this);
        TextView tvName = new TextView(this);
        TextView tvName1 = new TextView(this);
        TextView tvTemp = new TextView(this);
        TextView tvDiff = new TextView(this);

        tvName.setTextSize(20);
        tvName1.setTextSize(20);
        tvTemp.setTextSize(20);
        tvDiff.setTextSize(20);

        // 非负温差标红
        if(! strColor.contains("-"))
        {
            // Any text without a '-' turns red: '1.2' from 25.3 minus 24.1 is red, '-1.5' is not,
            // and '-0.0' from a difference of -0.04 is not either. The header label has no '-', so
            // it is red too.
            tvDiff.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        }

        TableRow.LayoutParams lp0 = new TableRow.LayoutParams(
                0,//Table Row width
                ViewGroup.LayoutParams.WRAP_CONTENT,0.1f);
        tvId.setLayoutParams(lp0);
        row.addView(tvId);

        TableRow.LayoutParams lp1 = new TableRow.LayoutParams(
                0,//Table Row width
                ViewGroup.LayoutParams.WRAP_CONTENT,0.3f);
        tvName.setLayoutParams(lp1);

        TableRow.LayoutParams lp2 = new TableRow.LayoutParams(
                0,//Table Row width
                ViewGroup.LayoutParams.WRAP_CONTENT,0.2f);
        tvName1.setLayoutParams(lp2);

        TableRow.LayoutParams lp3 = new TableRow.LayoutParams(0,//Table Row width
                ViewGroup.LayoutParams.WRAP_CONTENT,0.2f);
        tvTemp.setLayoutParams(lp3);

        TableRow.LayoutParams lp4 = new TableRow.LayoutParams(0,//Table Row width
                ViewGroup.LayoutParams.WRAP_CONTENT,0.3f);
        tvDiff.setLayoutParams(lp4);

        tvName.setText(strTime);
        row.addView(tvName);
        tvName1.setText(temp1 + "℃");
        tvTemp.setText(temp2 + "℃");
        tvDiff.setText(strColor + "℃");
        row.addView(tvName1);
        row.addView(tvTemp);
        row.addView(tvDiff);

        tl.addView(row, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Runs on the main thread via mLoadHandler. Holding the activity's lock keeps getDeviceList
     * from clearing or refilling mMapData while it is sorted and walked. The table is emptied
     * first, so each call redraws from scratch: a header with the current date and both device
     * names, then one row per complete time slot.
     */
    private synchronized void draw() {
        TableLayout tl = findViewById(R.id.table_details);
        tl.setBackgroundColor(Color.rgb(255,255,255));
        //清空老数据
        tl.removeAllViews();

        //加头部
        insertRow(mStrDate,mStrName,mStrName1,"温差",tl);

        //排序
        Map<String,TwoCompare> mapSort = sortMapByKey(mMapData);

        if(mapSort != null){
        for (Map.Entry<String,TwoCompare> entry : mapSort.entrySet()) {
                String key = entry.getKey();
                TwoCompare val = entry.getValue();

                // Slots with a reading from only one device are left out.
                if(val.strDevId == null || val.strDevId1 ==null){continue;}

                //计算
                Float floatDiff = val.temp - val.temp1;
                // Rounded to one decimal by String.format in the default locale; 25.3f minus 24.1f
                // gives 1.2000008, shown as '1.2'.
                String color_s = String.format("%.1f", floatDiff);
                // The readings themselves are shown with Float's full toString, not rounded.
                insertRow(key,val.temp+"",val.temp1+"",color_s,tl);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                // The picker starts at today's date at the time the dialog is built, not at
                // mStrDate.
                c = Calendar.getInstance();
                return new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // 这里得到用户选择的新的日期
                                int int_monthOfYear = monthOfYear + 1;

                                //补零
                                if (int_monthOfYear < 10) {
                                    // monthOfYear is zero-based, hence the +1 above. Month and day
                                    // are zero-padded to two digits, so month index 2 and day 7
                                    // give the year followed by '-03-07'.
                                    mStrDate = year + "-0" + int_monthOfYear;
                                } else {
                                    mStrDate = year + "-" + int_monthOfYear;
                                }

                                if (dayOfMonth < 10) {
                                    mStrDate = mStrDate + "-0" + dayOfMonth;
                                } else {
                                    mStrDate = mStrDate + "-" + dayOfMonth;
                                }

                                //val to global
                                mStrDateTmp = mStrDate;

                               //show
                                Toast.makeText(getApplicationContext(), mStrDate,
                                        Toast.LENGTH_SHORT).show();

                                //加载记录
                                loadDeviceTemp(mStrDate);
                            }
                        }
                        , c.get(Calendar.YEAR) // 传入年份
                        , c.get(Calendar.MONTH) // 传入月份
                        , c.get(Calendar.DAY_OF_MONTH) // 传入天数
                );
        }
        // Ids other than 0 produce no dialog.
        return null;
    }

    /**
     * Runs on the worker thread, since getUrlHtml is a blocking network call. The map is cleared
     * only when a reply arrives. A JSONException partway through leaves the records parsed before
     * it, and the caller then draws whatever is there.
     */
    private void getDeviceList( String url) {
        // A failed request clears the old rows too, so no other day's data is shown.
        String strData = WebInteractive.getUrlHtml(url);

        if (strData != null) synchronized (this) {
            // Cleared and filled on the worker thread under the lock that draw() holds.
            mMapData.clear();
            try {
                JSONObject jsonResult = Tools.parseReply(strData);
                String strContent = jsonResult.getString("content");
                // The content field is itself a JSON string holding the array; a null array skips
                // the loop and leaves the map empty.
                JSONArray arData = JSONArray.parseArray(strContent);

                for (int x = 0; (arData != null) && (x < arData.size()); x++) {
                    JSONObject jsonParamsChild = arData.getJSONObject(x);

                    String strDeviceId = jsonParamsChild.getString("deviceId");

                    Float floatTemp = jsonParamsChild.getFloat("temperature");

                    String strTime = jsonParamsChild.getString("inputTime");
                    String[] arrayInfo = strTime.split(" ");
                    // Keys use only the text after the first space of inputTime, its time-of-day
                    // part, so readings from both devices at the same time share a key.
                    strTime =  arrayInfo[1];

                    TwoCompare objTwo = mMapData.get(strTime);

                    if (objTwo == null){
                        objTwo = new TwoCompare();
                    }

                    // Any id other than mStrDeviceId counts as the second device. A repeat reading
                    // for the same side and time replaces the earlier one.
                    if (strDeviceId.equals(mStrDeviceId)){
                        objTwo.strDevId = strDeviceId;
                        objTwo.temp = floatTemp;
                    }else{
                        objTwo.strDevId1 = strDeviceId;
                        objTwo.temp1 = floatTemp;
                    }

                    mMapData.put(strTime,objTwo);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Created on the main thread while the activity is built, so its messages are handled there.
     * Every message ends in draw, whatever its what value.
     */
    public Handler mLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                default:
                    break;
            }

            GwyDetailCompareActivity.this.draw();
        }
    };

    /**
     * Queues a fetch for strDate and then a redraw on the single worker. With one worker, loads
     * finish in the order they were queued. Each load posts a redraw even when the fetch returns
     * nothing.
     */
    public void loadDeviceTemp(final String strDate) {
        mLoader.execute(new Runnable() {
            public void run() {
                Message msg = new Message();

                String url = mStr_ServerUrl + "/gwyrecord/deviceCompare2?deviceid=" + mStrDeviceId +"&deviceid1=" + mStrDeviceId1 +"&inputdate=" + strDate;
                getDeviceList(url);

                msg.what = 0;    //消息标识
                mLoadHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets already queued loads finish, and they still post to mLoadHandler. A
        // loadDeviceTemp call after this is rejected by the executor.
        mLoader.shutdown();
    }
}
