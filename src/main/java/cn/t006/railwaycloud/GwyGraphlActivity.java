/*
 * Shows one device's temperature readings for a single day as a line chart, with the day's highest
 * and lowest values marked by labelled limit lines. onCreate reads the device and the date from
 * the launching intent and calls loadDeviceTemp. The prev/next buttons and the date dialog change
 * mStrDate and call it again. Each load runs on the single-thread executor, where getDeviceList
 * fetches and parses the day's records into mMapData, mFMax, mFMin and the two times while holding
 * the activity's lock. A message with what 0 then makes mLoadHandler call draw on the main thread;
 * draw holds the same lock while it sets up the axes and limit lines, and setData fills or updates
 * the chart.
 */
package cn.t006.railwaycloud;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.t006.railwaycloud.mpchart.MyMarkerView;
import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GwyGraphlActivity extends AppCompatActivity {

    private LineChart chart;
    /**
     * Readings of the shown day, keyed by their position 0, 1, 2... in the server reply; setData
     * uses that key as each point's x value.
     */
    private Map<Integer, Float> mMapData;
    // Day loads run one at a time in the order asked for, so the last day chosen is drawn last.
    private final ExecutorService mLoader = Executors.newSingleThreadExecutor();

    private String mStrDeviceId;
    private String mStrName;
    private String mStrAreaId;
    private String mStrAreaAlice;
    /**
     * Date currently shown and sent to the server. The date dialog builds it as year-month-day
     * with zero-padded month and day.
     */
    private String mStrDate;
    /**
     * Date taken from the launching intent or last picked in the dialog; null or empty means
     * onCreate starts from today.
     */
    private String mStrDateTmp = "";
    private String mStr_ServerUrl;


    private SeekBar seekBarX, seekBarY;
    private TextView tvX, tvY;

    private Calendar calendar=null;

    /**
     * Start values lie beyond any expected reading, so the first record replaces them;
     * getDeviceList sets them back to these values before every parse.
     */
    private float mFMin=200;//最低温度
    private float mFMax=-200;//最高温度
    /**
     * Each time is the part after the first space of the inputTime of the record that set that
     * extreme.
     */
    private String strMaxTime="";//最高温度时间
    private String strMinTime="";//最低温度时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_device_graphl);
        final Context context = getApplicationContext();

        //FloorActionButton 方向切换
        FloatingActionButton fab = findViewById(R.id.fab);
        // Toggles between portrait and landscape by reading the current orientation; any other
        // orientation value leaves the request unchanged.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mOrientation = context.getResources().getConfiguration().orientation;
                if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
                    GwyGraphlActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                }
                else if(mOrientation == Configuration.ORIENTATION_PORTRAIT){
                        GwyGraphlActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

            }
        });

        Intent intent = getIntent();
        mStrName = intent.getStringExtra("deviceName");
        mStrDeviceId = intent.getStringExtra("deviceid");
        mStrAreaId = intent.getStringExtra("areaid");
        mStrAreaAlice = intent.getStringExtra("areaname");
        mStrDateTmp = intent.getStringExtra("date");

        setTitle(mStrName);


        OperConfig args = new OperConfig();
        mStr_ServerUrl  = args.getValue(getApplicationContext(),"protocol") + "://" + args.getValue(getApplicationContext(),"server");

        // A missing or empty date extra falls back to today's date from Tools.getDate.
        if(mStrDateTmp == null || mStrDateTmp.isEmpty()){
            mStrDate = Tools.getDate();
        }
        else{
            mStrDate = mStrDateTmp;
        }
        // The title shows the date being viewed. It replaces the device name set just above; the
        // name still appears as the chart's legend label through setData.
        setTitle(mStrDate);
        // The map must exist before the first loadDeviceTemp, because the background task clears
        // and fills it.
        mMapData = new HashMap<Integer, Float>();
        loadDeviceTemp(mStrDate);



        FloatingActionButton fab_prev = findViewById(R.id.fab_prev);
        fab_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one day back; Tools.addDate takes the current date string and an offset in
                // days, and the next button passes +1.
                mStrDate = Tools.addDate(mStrDate,-1);
                setTitle(mStrDate);
                loadDeviceTemp(mStrDate);
            }
        });

        FloatingActionButton fab_next = findViewById(R.id.fab_next);
        fab_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStrDate = Tools.addDate(mStrDate,1);
                setTitle(mStrDate);
                loadDeviceTemp(mStrDate);
            }
        });



    }

    /**
     * Finishes this screen and starts a fresh one. The new intent carries no extras, so onCreate
     * there reads null device fields and falls back to today's date.
     */
    public void refresh()
    {
        //这里要调用两次，第一次是吧该activity  finish掉，第二次时重新加载一次该activity
        finish();
        startActivity(new Intent(GwyGraphlActivity.this, GwyGraphlActivity.class));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item ids 1, 3 and 4 are the values matched in onOptionsItemSelected.
        menu.add(0, 1, 2, "选择日期").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 3, 3, "采集上报设置").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 4, 4, "名称与区域").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 1:
                //日期选择
                showDatePickerDialog();
                break;
            case 3:

                // Both settings screens get the same four extras and request code 999;
                // onActivityResult checks only the result code.
                Intent intent = new Intent(this, DeviceConfigureActivity.class);
                intent.putExtra("deviceid",mStrDeviceId);
                intent.putExtra("deviceName",mStrName);
                intent.putExtra("areaid",mStrAreaId);
                intent.putExtra("areaname",mStrAreaAlice);

                startActivityForResult(intent,999);
                break;

            case 4:
                Intent intent4 = new Intent(this, DeviceSettingActivity.class);
                intent4.putExtra("deviceid",mStrDeviceId);
                intent4.putExtra("deviceName",mStrName);
                intent4.putExtra("areaid",mStrAreaId);
                intent4.putExtra("areaname",mStrAreaAlice);

                // Falls through into default, which only breaks.
                startActivityForResult(intent4,999);
            default:
                break;
        }

        return true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A device changed in DeviceSettingActivity (998 with rlt 0) is handed on so that the
        // device list reloads.
        if (resultCode == 998) {
            setResult(resultCode, data);
        }
    }

    private void showDatePickerDialog(){
        // onCreateDialog runs only the first time this managed dialog id is shown; later calls
        // reuse that same dialog.
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog=null;
        switch(id) {
            case 0:
                // The calendar gives the picker's starting year, month and day, and is read only
                // when the dialog is first built.
                calendar = Calendar.getInstance();
                dialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added; for example, month
                        // index 2 and day 5 give the year followed by "-03-05".
                        if((month+1)<10)
                        {
                            mStrDate = year+"-0"+(month+1);
                        }
                        else
                        {
                            mStrDate = year+"-"+(month+1);
                        }
                        if(dayOfMonth<10)
                        {
                            mStrDate+="-0"+dayOfMonth;
                        }
                        else
                        {
                            mStrDate+="-"+dayOfMonth;
                        }
                        // The picked date is stored and loaded, but the title is not changed here,
                        // so the toast shows the new date.
                        mStrDateTmp = mStrDate;
                        Toast.makeText(getApplicationContext(), mStrDate, Toast.LENGTH_SHORT).show();
                        loadDeviceTemp(mStrDate);

                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

                break;
        }
        return dialog;
    }


    /**
     * Created on the main thread, so handleMessage runs there; loadDeviceTemp sends what 0 after
     * each background load.
     */
    public Handler mLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    draw();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Synchronized with the block in getDeviceList, so the map and the extremes cannot change
     * while the chart is being set up. Views are looked up again on every call, and the same chart
     * object is reused between loads.
     */
    private synchronized void draw(){

        tvX = findViewById(R.id.tvXMax);
        tvY = findViewById(R.id.tvYMax);

        seekBarX = findViewById(R.id.seekBar1);
        // Both seek bars are hidden; the max and progress values set on them below do not feed
        // into the chart.
        seekBarX.setVisibility(View.GONE);
        seekBarY = findViewById(R.id.seekBar2);
        seekBarY.setVisibility(View.GONE);
        seekBarY.setMax(180);//设置进度条最大值为180


        chart = findViewById(R.id.chart1);

        chart.setBackgroundColor(Color.WHITE);
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        chart.setDrawGridBackground(false);

        // set the marker to the chart 设置单击节点时，出现的浮动窗体
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);

        mv.setChartView(chart); // For bounds control

        chart.setMarker(mv); // Set the marker to the chart


        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        chart.getXAxis().setDrawLabels(true);
        // One x-axis label per reading of the day.
        chart.getXAxis().setLabelCount(mMapData.size());
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.setPinchZoom(true);

        XAxis xAxis = chart.getXAxis();

        xAxis.enableGridDashedLine(10f, 10f, 0f);



        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        // 上下各留出温差的三分之一
        leftAxis.setAxisMaximum( mFMax + (mFMax - mFMin) / 3);
        leftAxis.setAxisMinimum(mFMin - (mFMax - mFMin) / 3);


        // Clears the limit lines of the previous draw, so repeated loads do not stack lines on the
        // axis.
        leftAxis.removeAllLimitLines();
        LimitLine llXAxis = new LimitLine(9f, "Index 10");
        llXAxis.setLineWidth(4f);
        llXAxis.enableDashedLine(10f, 10f, 0f);
        llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        llXAxis.setTextSize(10f);


        String strTemp = "";
        // Negative values are shown as 零下 followed by the absolute value, for example -5.5 is
        // shown as 零下5.5℃.
        if(mFMax >= 0)
        {
            strTemp = "最高温度值:"+mFMax+"℃";
        }else{
            strTemp = "最高温度值:"+"零下"+(-mFMax)+"℃";
        }
        strTemp+= "  "+"出现在"+strMaxTime;
        // llMax and llMin are rebuilt on every draw, and each label ends with the time of that
        // extreme.
        llMax = new LimitLine(mFMax, strTemp );
        llMax.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        llMax.setTextSize(10f);

        if(mFMin >= 0)
        {
            strTemp = "最低温度值:"+mFMin+"℃";
        }else{
            strTemp = "最低温度值:"+"零下"+(-mFMin)+"℃";
        }
        strTemp+= "  "+"出现在"+strMinTime;
        llMin = new LimitLine(mFMin, strTemp);
        llMin.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        llMin.setTextSize(10f);


        leftAxis.setDrawLimitLinesBehindData(true);
        xAxis.setDrawLimitLinesBehindData(true);

        // Extreme lines are added only when the day has readings; an empty day would otherwise
        // show both lines at the 0 that getDeviceList sets.
        if (!mMapData.isEmpty()) {
            leftAxis.addLimitLine(llMax);
            leftAxis.addLimitLine(llMin);
        }




        seekBarX.setProgress(45);
        seekBarY.setProgress(180);
        // Runs after the axes are set, because the fill formatter reads the left axis minimum.
        setData();

        // 动画
        chart.animateX(1500);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

    }


    /**
     * Turns each map entry into a chart Entry with the position as x, the temperature as y and a
     * star icon. The first call creates the data set labelled with the device name. Later calls
     * replace the values of data set 0 and notify the set, the data and the chart, so the chart
     * recomputes its bounds.
     */
    private void setData() {
        ArrayList<Entry> values = new ArrayList<Entry>();


        for (Map.Entry<Integer, Float> entry : mMapData.entrySet())
        {
            int key = entry.getKey();
            float value = entry.getValue();

            String ll = key+"";
            System.out.print(ll);
            Log.d("大家qqqqql",ll);
            values.add(new Entry(key, value, getResources().getDrawable(R.drawable.star)));
        }

        LineDataSet set1;

        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            // 有数据操作-_-
            set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(values, mStrName);

            set1.setDrawIcons(false);

            // draw dashed line
            set1.enableDashedLine(10f, 5f, 0f);

            // blue line, yellow points
            set1.setColor(Color.BLUE);
            set1.setCircleColor(Color.YELLOW);

            // line thickness and point size
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);

            // draw points as solid circles
            set1.setDrawCircleHole(false);

            // customize legend entry
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);

            // text size of values
            set1.setValueTextSize(9f);

            // draw selection line as dashed
            set1.enableDashedHighlightLine(10f, 5f, 0f);

            // set the filled area
            set1.setDrawFilled(true);
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    // Fills the area under the line down to the bottom of the visible left axis
                    // rather than down to zero.
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });


            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            // set data
            chart.setData(data);

        }

    }


    LimitLine llMin=null;
    LimitLine llMax=null;
    /**
     * Blocks on the network and runs on the loader thread. A null reply leaves the previous day's
     * map and extremes untouched, and draw then redraws them. The reply's content field holds a
     * JSON array of records. Each record gives a temperature and an inputTime, which is split on
     * spaces.
     */
    private void getDeviceList(String url) {
        String strGoJson = WebInteractive.getUrlHtml(url);
        // Reset and filled under the lock that draw() holds, once the reply is in.
        if (strGoJson != null) synchronized (this) {
            mFMax = -200;
            mFMin = 200;
            mMapData.clear();
            try {
                JSONObject jsonObject = Tools.parseReply(strGoJson);
                String strJson = jsonObject.getString("content");
                JSONArray jsonArray = JSONArray.parseArray(strJson);

                // A null array, for example when content is absent, gives a day with no records.
                for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Float itemtmp = jsonObject1.getFloat("temperature");
                    String[] sourceStrArray = jsonObject1.getString("inputTime").split(" ");
                    String strTime = sourceStrArray[1];


                    mMapData.put(i,itemtmp);

                    // The first record seeds the maximum through the -200 start value. Example:
                    // temperatures 20, 18, 25 give a maximum of 25 with the third record's time
                    // and a minimum of 18 with the second record's time.
                    if(mFMax == -200)
                    {
                        mFMax = itemtmp;
                        strMaxTime = strTime;
                    }

                    if(itemtmp>mFMax)
                    {
                        mFMax = itemtmp;
                        strMaxTime = strTime;
                    }

                    if(itemtmp<mFMin)
                    {
                        mFMin = itemtmp;
                        strMinTime = strTime;
                    }
                }

            } catch (JSONException e) {
            }
            // A day without records has no extremes, so the axis is centred on 0.
            if (mMapData.isEmpty()) {
                mFMax = 0;
                mFMin = 0;
            }
        }
    }


    /**
     * Queues one load for the given date. The message is sent even when the request fails, so draw
     * always runs after each load, using whatever data the map then holds.
     */
    public void loadDeviceTemp(final String date) {
        mLoader.execute(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                String strUrl = mStr_ServerUrl + "/gwyrecord/getall?deviceid=" + mStrDeviceId + "&date=" + date;
                getDeviceList(strUrl);
                message.what = 0;
                mLoadHandler.sendMessage(message);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new loads, but loads already queued still run and post to the handler.
        mLoader.shutdown();
    }
}
