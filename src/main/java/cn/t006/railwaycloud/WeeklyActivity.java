/*
 * Shows a weekly temperature summary and a per-device list for one area, moving a week at a time.
 * onCreate sets the end date to today and the start to what PublicFun.getMonday returns for it,
 * then calls loadAbstractData. That method fetches the max/min summary on a worker thread into
 * abstractDataMap and posts to mLoadAbstractHandler, which calls loadData before updating the
 * summary fields. loadData fetches the per-device rows and posts to mLoadHandler, which hides the
 * progress bar and rebuilds the list. Both requests read mStrAreaId, mStrStartDate and mStrEndDate
 * at the moment their threads build the URL.
 */
package cn.t006.railwaycloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;
import cn.t006.railwaycloud.util.PublicFun;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeeklyActivity extends AppCompatActivity {
    private ListView mListView = null;
    /**
     * Area id from the "areaid" extra; sent as the areaid query value in both requests.
     */
    private String mStrAreaId = null;
    /**
     * Raw content string of the last successful list reply, stored by getDeviceList.
     */
    private String mStrDevInfo = "";

    /**
     * One list shared with each WeeklyAdapter; getDeviceList clears and refills it in place rather
     * than replacing it.
     */
    private List<Map<String, Object>> mDeviceData;

    /**
     * Shown by loadAbstractData and hidden only by mLoadHandler, so it stays visible until the
     * list reply arrives, not the summary reply.
     */
    private ProgressBar loadingProgressBar;

    /**
     * Protocol, "://" and server, read once in onCreate; later setting changes reach this screen
     * only when it is recreated.
     */
    private String mStr_ServerUrl;
    /**
     * The week range as date strings; both buttons rewrite them and both loaders send them as
     * start and end.
     */
    private String mStrStartDate = null;
    private String mStrEndDate = null;

    // 以下是周报告摘要信息
    TextView tv_maxDeviceAlisa = null;
    TextView tv_maxDeviceId = null;
    TextView tv_maxInputTime = null;
    TextView tv_maxTemp = null;
    TextView tv_minDeviceAlisa = null;
    TextView tv_minDeviceId = null;
    TextView tv_minInputTime = null;
    TextView tv_minTemp = null;

    /**
     * Filled by the summary worker thread and read by mLoadAbstractHandler after the message
     * arrives.
     */
    Map<String, Object> abstractDataMap = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_weekly_list);

        OperConfig operConfig = new OperConfig();

        String strProtocol = operConfig.getValue(getApplicationContext(), "protocol");
        mStr_ServerUrl = strProtocol + "://" + operConfig.getValue(getApplicationContext(), "server");

        Intent intent = getIntent();
        mStrAreaId = intent.getStringExtra("areaid"); //得到选中区域的ID
        //取得界面上的指示符
        loadingProgressBar = findViewById(R.id.loading);
        mListView = findViewById(R.id.ListView_weekly_list);

        mDeviceData = new ArrayList<Map<String, Object>>();
        // LocalDate.toString gives ISO yyyy-MM-dd text, the form passed to PublicFun.getMonday and
        // sent to the server.
        mStrEndDate = LocalDate.now().toString();

        // The first range runs from getMonday's result through today, so it can be shorter than
        // seven days.
        mStrStartDate = PublicFun.getMonday(mStrEndDate);

        final TextView tv_startDate = findViewById(R.id.startDate);
        final TextView tv_endDate = findViewById(R.id.endDate);

        final FloatingActionButton  fab_prev = findViewById(R.id.fab_prev);
        final FloatingActionButton  fab_next = findViewById(R.id.fab_next);

        // 以下是周报告摘要信息
        tv_maxDeviceAlisa = findViewById(R.id.maxDeviceAlisa);
        tv_maxDeviceId = findViewById(R.id.maxDeviceId);
        tv_maxInputTime = findViewById(R.id.maxInputTime);
        tv_maxTemp = findViewById(R.id.maxTemp);
        tv_minDeviceAlisa = findViewById(R.id.minDeviceAlisa);
        tv_minDeviceId = findViewById(R.id.minDeviceId);
        tv_minInputTime = findViewById(R.id.minInputTime);
        tv_minTemp = findViewById(R.id.minTemp);

        tv_startDate.setText(mStrStartDate);
        tv_endDate.setText(mStrEndDate);

        // Steps back from the current start S: the new start is S-7 and the new end S-1 days, the
        // seven days before S, even when the shown range was shorter than a week, as on first
        // load.
        fab_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTmp = mStrStartDate;
                mStrStartDate = Tools.addDate(strTmp, -7);
                mStrEndDate   = Tools.addDate(strTmp, -1);
                tv_startDate.setText(mStrStartDate);
                tv_endDate.setText(mStrEndDate);
                loadAbstractData();
            }
        });

        // Steps forward from start S to S+7 through S+13, a full seven days; the end date is not
        // limited to today.
        fab_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTmp = mStrStartDate;
                mStrStartDate = Tools.addDate(strTmp, 7);
                mStrEndDate   = Tools.addDate(strTmp, 13);
                tv_startDate.setText(mStrStartDate);
                tv_endDate.setText(mStrEndDate);
                loadAbstractData();
            }
        });

        // 先加载摘要信息
        loadAbstractData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null) {
            // Reloads only when the returned Intent carries rlt 0; a missing extra defaults to 1
            // and is ignored. Only the list is reloaded; the summary stays as it is.
            int rlt = data.getIntExtra("rlt", 1);
            if(rlt == 0) {
                loadData();
            }
        }
    }

    /**
     * Runs on the main thread and refills the same list the adapter holds. The list is cleared
     * first, so a parse failure leaves it empty or partly filled rather than keeping the old week.
     */
    private void getDeviceList(String devInfo) {
        mStrDevInfo = devInfo;
        mDeviceData.clear();

        Map<String, Object> map = new HashMap<String, Object>();
        if(mStrDevInfo != null) {
            //解析设备信息
            try {
                JSONArray array = JSONArray.parseArray(mStrDevInfo);
                // Each array element becomes one row map; its keys are the ones
                // WeeklyAdapter.getView reads.
                for(int i=0; i<array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String strDeviceAlisa = obj.getString("deviceAlisa");
                    String strDeviceId = obj.getString("deviceId");
                    // Temperatures go into the map as boxed Float, and WeeklyAdapter casts them
                    // back to float, so the types here and there must stay in step.
                    float maxTemp = obj.getFloat("maxTemp");
                    float minTemp = obj.getFloat("minTemp");
                    float avgTemp = obj.getFloat("avgTemp");

                    // 填装设备数据
                    map = new HashMap<String, Object>();
                    map.put("DeviceAlisa", strDeviceAlisa);
                    map.put("DeviceId", strDeviceId);
                    map.put("avgTemp", avgTemp);
                    map.put("maxTemp", maxTemp);
                    map.put("minTemp", minTemp);

                    // 将地图集合添加到数据源列表中
                    mDeviceData.add(map);
                }

            } catch(JSONException e) {
            }
        }
    }

    /**
     * Requests getall for the current area and range. On success the content string travels in the
     * Bundle under "content" with what set to 0; otherwise what carries the server's errcode.
     */
    public void loadData() {
        // content更新
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();

                // 拼接请求地址
                String strUrl = mStr_ServerUrl + "/statistics/getall?areaid=" + mStrAreaId +
                        "&start=" + mStrStartDate + "&end=" + mStrEndDate;
                String strContent = WebInteractive.getUrlHtml(strUrl);

                // errcode decides the branch against PublicFun.ERR_OK; errstr is put in the Bundle
                // in both cases for the handler's toast.
                JSONObject json = Tools.parseReply(strContent);
                int nError = json.getInteger("errcode");
                String strError = json.getString("errstr");
                String strResponseContent = json.getString("content");
                Bundle budle = new Bundle();
                budle.putString("errstr", strError);
                msg.setData(budle);

                if(nError == PublicFun.ERR_OK) {
                    String devInfo = json.getString("content");
                    budle.putString("content", devInfo);
                    msg.what = 0;
                    mLoadHandler.sendMessage(msg);
                } else {  // 其他错误
                    msg.what = nError;
                    mLoadHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Shows the progress bar, then requests selectMaxMin for the current range. The reply is
     * parsed on the worker thread straight into abstractDataMap before the message is sent, so the
     * handler finds the map already filled.
     */
    public void loadAbstractData() {
        loadingProgressBar.setVisibility(View.VISIBLE);

        // content更新
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();

                // 拼接请求地址
                String strUrl = mStr_ServerUrl + "/statistics/selectMaxMin?areaid=" + mStrAreaId +
                        "&start=" + mStrStartDate + "&end=" + mStrEndDate;
                String strContent = WebInteractive.getUrlHtml(strUrl);

                JSONObject json = Tools.parseReply(strContent);
                int nError = json.getInteger("errcode");
                String strError = json.getString("errstr");
                String strResponseContent = json.getString("content");
                Bundle budle = new Bundle();
                budle.putString("errstr", strError);
                msg.setData(budle);

                if(nError == PublicFun.ERR_OK) {
                    String devInfo = json.getString("content");
                    try {
                        // A null or non-object content leaves abstractDataMap empty, yet what is
                        // still 0.
                        abstractDataMap.clear();
                        JSONObject obj = JSON.parseObject(devInfo);
                        if(obj != null) {
                            String strMaxDeviceAlisa = obj.getString("maxDeviceAlisa");
                            String strMaxDeviceId = obj.getString("maxDeviceId");
                            String strMaxInputTime = obj.getString("maxInputTime");
                            float maxTemp = obj.getFloat("maxTemp");

                            String strMinDeviceAlisa = obj.getString("minDeviceAlisa");
                            String strMinDeviceId = obj.getString("minDeviceId");
                            String strMinInputTime = obj.getString("minInputTime");
                            float minTemp = obj.getFloat("minTemp");

                            // 填装摘要数据
                            abstractDataMap.put("maxDeviceAlisa", strMaxDeviceAlisa);
                            abstractDataMap.put("maxDeviceId", strMaxDeviceId);
                            abstractDataMap.put("maxInputTime", strMaxInputTime);
                            abstractDataMap.put("maxTemp", maxTemp);

                            abstractDataMap.put("minDeviceAlisa", strMinDeviceAlisa);
                            abstractDataMap.put("minDeviceId", strMinDeviceId);
                            abstractDataMap.put("minInputTime", strMinInputTime);
                            abstractDataMap.put("minTemp", minTemp);
                        }
                    } catch(JSONException e) {
                    }

                    // what is set to 0, the value the handler tests, and the message is sent even
                    // when parsing failed, so the handler still runs and loads the list.
                    msg.what = 0;
                    mLoadAbstractHandler.sendMessage(msg);
                } else {  //其他错误
                    msg.what = nError;
                    mLoadAbstractHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Main-thread handler for loadData. On error it toasts errstr and leaves the current list and
     * adapter untouched; on success it refills mDeviceData and installs a new WeeklyAdapter over
     * it.
     */
    public Handler mLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingProgressBar.setVisibility(View.GONE);

            String errStr = msg.getData().getString("errstr");
            int nError = msg.what;
            if(nError != 0) {           //刷新列表报解析错误
                Toast.makeText(WeeklyActivity.this, errStr, Toast.LENGTH_SHORT).show();
            } else {
                getDeviceList(msg.getData().getString("content"));
                WeeklyAdapter adapter = new WeeklyAdapter(WeeklyActivity.this, mDeviceData);
                mListView.setAdapter(adapter);
                registerForContextMenu(mListView);          //关联上下文菜单
            }
        }
    };

    /**
     * Main-thread handler for the summary. It starts loadData first in both outcomes, so the list
     * is fetched even when the summary request failed; on error it toasts errstr and keeps the
     * previous summary text.
     */
    public Handler mLoadAbstractHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 更新设备信息
            loadData();

            String errStr = msg.getData().getString("errstr");
            int nError = msg.what;
            if(nError != 0) {           //刷新列表报解析错误
                Toast.makeText(WeeklyActivity.this, errStr, Toast.LENGTH_SHORT).show();
            } else {
                // All eight keys are written together, so size 8 means this week has a summary.
                // A week without one blanks the fields.
                if(abstractDataMap.size() == 8) {
                    tv_maxDeviceAlisa.setText(abstractDataMap.get("maxDeviceAlisa").toString());
                    tv_maxDeviceId.setText(abstractDataMap.get("maxDeviceId").toString());

                    // Timestamps longer than 16 characters are cut to their first 16; a
                    // 19-character value drops its last 3.
                    String strTmp = abstractDataMap.get("maxInputTime").toString();
                    if(strTmp.length() > 16) {
                        strTmp = strTmp.substring(0, 16);
                    }
                    tv_maxInputTime.setText(strTmp);
                    // The boxed Float is joined as text, so 23.5f shows as "23.5" followed by the
                    // degree sign.
                    tv_maxTemp.setText(abstractDataMap.get("maxTemp") + "\u2103");  // ℃

                    tv_minDeviceAlisa.setText(abstractDataMap.get("minDeviceAlisa").toString());
                    tv_minDeviceId.setText(abstractDataMap.get("minDeviceId").toString());

                    strTmp = abstractDataMap.get("minInputTime").toString();
                    if(strTmp.length() > 16) {
                        strTmp = strTmp.substring(0, 16);
                    }
                    tv_minInputTime.setText(strTmp);
                    tv_minTemp.setText(abstractDataMap.get("minTemp") + "\u2103");  // ℃
                } else {
                    for (TextView tv : new TextView[] {tv_maxDeviceAlisa, tv_maxDeviceId, tv_maxInputTime, tv_maxTemp,
                            tv_minDeviceAlisa, tv_minDeviceId, tv_minInputTime, tv_minTemp}) {
                        tv.setText("");
                    }
                }
            }
        }
    };
}
