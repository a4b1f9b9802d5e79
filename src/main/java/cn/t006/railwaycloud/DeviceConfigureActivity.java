/*
 * Builds a configuration code for one device from spinners and sends it to the server. Choosing a
 * type in mSpinner_Type fills mSpinner_Content with that type's options. For the report interval,
 * a second listener shows the day, hour and minute spinners that the chosen period needs. The 完成
 * menu item turns the current selections into an STRV code for the collection interval or a SALM
 * code for the report time, and setReport posts it on a worker thread while mLoginHandler shows
 * the reply on the UI thread.
 */
package cn.t006.railwaycloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public class DeviceConfigureActivity extends AppCompatActivity {


    /**
     * The device id comes from the deviceid extra and is sent with every setting.
     */
    private String mStrDeviceId = null; //设备id
    /**
     * The name comes from the deviceName extra and is used only in the title.
     */
    private String mStrAlice = null;
    /**
     * This holds the selected type's text and stays null until the type spinner first reports a
     * selection; the done item reads it.
     */
    private String mStrType = null;
    /**
     * This is the code being assembled for the current send, and it is cleared whenever a new type
     * is picked.
     */
    private String strReportValue = "";
    private String mStr_ServerUrl;//服务器地址

    private Spinner mSpinner_Type;
    private Spinner mSpinner_Content;
    private Spinner mSpinner_Day;
    private Spinner mSpinner_Min;
    private Spinner mSpinner_Hour;
    private  List<Map<String, Object>> mDeviceData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置返回键可用
        setContentView(R.layout.activity_device_configure);

        OperConfig operConfig = new OperConfig();
        mStr_ServerUrl = operConfig.getValue(getApplicationContext(),"protocol")+"://"+operConfig.getValue(getApplicationContext(),"server");

        //获取前置页面传来的数据
        Intent intent = getIntent();
        mStrDeviceId = intent.getStringExtra("deviceid");
        mStrAlice = intent.getStringExtra("deviceName");
        setTitle("设备"+mStrAlice+"配置");
        mSpinner_Type = findViewById(R.id.spinner_config_type);
        mSpinner_Content = findViewById(R.id.spinner_config_content);
        mSpinner_Day = findViewById(R.id.spinner_day);
        mSpinner_Min = findViewById(R.id.spinner_min);
        mSpinner_Hour = findViewById(R.id.spinner_hour);
        // The time spinners start hidden, and only the report interval periods make them visible.
        mSpinner_Day.setVisibility(View.GONE);
        mSpinner_Min.setVisibility(View.GONE);
        mSpinner_Hour.setVisibility(View.GONE);
        String[] arr_week = getResources().getStringArray(R.array.list_week);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.new_spinner_item,arr_week);//创建Adapter
        mSpinner_Day.setAdapter(adapter);

        String[] arr_hour = getResources().getStringArray(R.array.list_hour);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,R.layout.new_spinner_item,arr_hour);//创建Adapter
        mSpinner_Hour.setAdapter(adapter1);

        String[] arr_min = getResources().getStringArray(R.array.list_min);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,R.layout.new_spinner_item,arr_min);//创建Adapter
        mSpinner_Min.setAdapter(adapter2);

        String[] arr_confige_value = getResources().getStringArray(R.array.config_value);
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,R.layout.new_spinner_item,arr_confige_value);//创建Adapter
        mSpinner_Type.setAdapter(adapter3);

        mSpinner_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strReportValue = "";
                // The type is looked up by position in config_value, the same array the type
                // adapter shows, so the text matches the visible item.
                mStrType =getResources().getStringArray(R.array.config_value)[position];
                String[] arr_entry_values;
                if(mStrType.equals("采集间隔")){
                    mSpinner_Day.setVisibility(View.GONE);
                    mSpinner_Min.setVisibility(View.GONE);
                    mSpinner_Hour.setVisibility(View.GONE);
                    arr_entry_values = getResources().getStringArray(R.array.list_STRV_entry_values);
                    // The report listener indexes the report list, which is shorter.
                    mSpinner_Content.setOnItemSelectedListener(null);

                }else {
                    // Any type other than these two returns early, leaving the content spinner's
                    // items and listener as they were.
                    if(!mStrType.equals("上报间隔")){
                        return;
                    }
                    arr_entry_values = getResources().getStringArray(R.array.list_SALM_entry_values);

                }


                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(DeviceConfigureActivity.this,R.layout.new_spinner_item,arr_entry_values);//创建Adapter
                mSpinner_Content.setAdapter(adapter1);

                if(mStrType.equals("上报间隔")){
                    // Each period shows exactly the spinners the done item reads for it: minute
                    // for hourly, hour and minute for daily, and day, hour and minute for weekly.
                    mSpinner_Content.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes list_SALM_entry_values, the same array the
                            // content adapter was just built from, so it names the visible entry.
                            String value = getResources().getStringArray(R.array.list_SALM_entry_values)[position];
                            if(value.equals("每小时上报一次")){
                                mSpinner_Day.setVisibility(View.GONE);
                                mSpinner_Min.setVisibility(View.VISIBLE);
                                mSpinner_Hour.setVisibility(View.GONE);
                            }else if(value.equals("每天上报一次")){
                                mSpinner_Day.setVisibility(View.GONE);
                                mSpinner_Min.setVisibility(View.VISIBLE);
                                mSpinner_Hour.setVisibility(View.VISIBLE);
                            }else if(value.equals("每周上报一次")){
                                mSpinner_Day.setVisibility(View.VISIBLE);
                                mSpinner_Min.setVisibility(View.VISIBLE);
                                mSpinner_Hour.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    public Handler mLoginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int mode = msg.what;
            // msg.what 0 shows the fixed confirmation, and any other value shows the error text
            // carried in msg.obj.
            Toast.makeText(DeviceConfigureActivity.this,mode == 0 ? "已下发，会在下一个上报时刻执行" : (String) msg.obj,Toast.LENGTH_LONG).show();
        }
    };

    public boolean onCreateOptionsMenu (Menu menu) {

        // Item id 1 is the done action that onOptionsItemSelected matches, and it always appears
        // in the action bar.
        menu.add(0,1,2,"完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int result = item.getItemId();
        //菜单响应事件
        switch (result){
            case 1:
                // Collection intervals map to three digits of minutes, so "1.5小时" becomes "090"
                // and "4小时" becomes "240"; an unlisted entry leaves the code empty and nothing is
                // sent.
                if(mStrType.equals("采集间隔")){
                    String strContentValue =  mSpinner_Content.getSelectedItem().toString();

                    if(strContentValue.equals("0.5小时")){
                        strReportValue = "030";
                    }else if(strContentValue.equals("1小时")){
                        strReportValue = "060";
                    }else if(strContentValue.equals("1.5小时")){
                        strReportValue = "090";
                    }else if(strContentValue.equals("2小时")){
                        strReportValue = "120";
                    }else if(strContentValue.equals("3小时")){
                        strReportValue = "180";
                    }else if(strContentValue.equals("4小时")){
                        strReportValue = "240";
                    }else {
                        strReportValue = "";
                    }
                    if(strReportValue.length()>0){
                        setReport("STRV", strReportValue);
                    }
                }else if(mStrType.equals("上报间隔")){
                    String strContentValue =  mSpinner_Content.getSelectedItem().toString();

                    // A weekly code is "0" plus the day digit plus "80", then two digits each of
                    // hour and minute; for example, 星期二 at 9时 5分 gives "0280" + "09" + "05" =
                    // "02800905".
                    if(strContentValue.equals("每周上报一次")){
                        String strDayValue =  mSpinner_Day.getSelectedItem().toString();
                        if(strDayValue.equals("星期一")){
                            strReportValue = "0180";
                        }else if(strDayValue.equals("星期二")){
                            strReportValue = "0280";
                        }else if(strDayValue.equals("星期三")){
                            strReportValue = "0380";
                        }else if(strDayValue.equals("星期四")){
                            strReportValue = "0480";
                        }else if(strDayValue.equals("星期五")){
                            strReportValue = "0580";
                        }else if(strDayValue.equals("星期六")){
                            strReportValue = "0680";
                        }else if(strDayValue.equals("星期日")){
                            strReportValue = "0780";
                        }

                        String strHourValue =  mSpinner_Hour.getSelectedItem().toString();
                        // The hour text loses its 时 suffix and is zero-padded to two digits, so
                        // "9时" becomes "09" while "12时" stays "12".
                        strHourValue = strHourValue.replace("时","");
                        if(strHourValue.length() == 1){
                            strHourValue = "0" + strHourValue;
                        }
                        strReportValue +=  strHourValue;

                    }else if(strContentValue.equals("每天上报一次")){
                        // A daily code starts with "8080" before the hour, so 18时 gives "808018"
                        // before the minute is added.
                        strReportValue = "8080";

                        String strHourValue =  mSpinner_Hour.getSelectedItem().toString();
                        strHourValue = strHourValue.replace("时","");
                        if(strHourValue.length() == 1){
                            strHourValue = "0" + strHourValue;
                        }
                        strReportValue +=  strHourValue;

                    }else if(strContentValue.equals("每小时上报一次")){
                        // An hourly code needs only the minute, so 30分 gives "80808030".
                        strReportValue = "808080";

                    }else {
                        strReportValue = "";
                    }

                    String strMinValue =  mSpinner_Min.getSelectedItem().toString();
                    // The minute placeholder clears the code, so the length check below blocks the
                    // send.
                    if(strMinValue.equals("请选择上报具体分钟")){
                        strReportValue = "";
                    }else{
                        strMinValue = strMinValue.replace("分","");
                        if(strMinValue.length() == 1){
                            strMinValue = "0" + strMinValue;
                        }
                        strReportValue +=  strMinValue;
                    }

                    // Only a full eight-character code is sent; an unlisted period leaves just the
                    // two minute digits and is dropped.
                    if(strReportValue.length() == 8){
                        setReport("SALM", strReportValue);
                    }
                }
                break;
            case android.R.id.home:
                finish();
        }
        return true;
    }

    public void setReport(final String type,final String valule){
        // The wait toast is shown on the UI thread before the request starts; the result comes
        // back later through mLoginHandler.
        Toast.makeText(this,"稍后...",Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {//创建一个线程
            @Override
            public void run() {
                Message message = new Message();

                OperConfig operConfig = new OperConfig();

                // The worker reads the server address again from the stored settings instead of
                // using mStr_ServerUrl.
                String str_ServerUrl = operConfig.getValue(getApplicationContext(), "protocol") + "://" +
                        operConfig.getValue(getApplicationContext(), "server");
                String str_Url = str_ServerUrl+"/device/";

                // Both STRV and SALM go to the same endpoint.
                JSONObject json = Tools.parseReply(WebInteractive.setSTRV(str_Url+"setSTRVSetting",mStrDeviceId,valule));
                // The handler reports the setting sent on errcode 0, else shows errstr.
                message.what = json.getInteger("errcode");
                message.obj = json.getString("errstr");
                mLoginHandler.sendMessage(message);
            }
        }).start();
    }
}
