/*
 * Lets a user pick a report interval for one device and sends it to the server. onCreate reads the
 * device id from the "deviceid" extra and fills the spinner from one of two string arrays, chosen
 * by whether the stored manageLoginId is "admin". The OK button passes the selected label to
 * setReport, which turns it into a three-digit code and sends it from a worker thread. The parsed
 * reply comes back through mLoginHandler on the main thread and is shown as a toast.
 */
package cn.t006.railwaycloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;
import com.alibaba.fastjson.JSONObject;

public class ReportIntervalActivity extends AppCompatActivity {
    /**
     * Last label read from the spinner; setReport takes its own parameter of the same name, which
     * shadows this field.
     */
    private String strValue = "";
    /**
     * Target device id from the launching Intent; the worker thread in setReport reads it to
     * address the request.
     */
    private String mStrDeviceId = "";
    private Spinner mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_report_interval);

        Intent intent = getIntent();
        mStrDeviceId = intent.getStringExtra("deviceid");
        setTitle("设置上报间隔");

        mSpinner= findViewById(R.id.spinner_interval);
        ArrayAdapter<CharSequence> adapter;
        OperConfig operConfig = new OperConfig();
        String manageLoginId = operConfig.getValue(getApplicationContext(), "manageLoginId");

        // The admin account gets its own entry array; any entry not among the eight labels that
        // setReport knows is rejected there with a toast.
        if (manageLoginId.equals("admin")) { // 超级用户
            adapter = ArrayAdapter.createFromResource(this, R.array.admin_list_STRV_entry_values, android.R.layout.simple_spinner_item);
        } else {
            adapter = ArrayAdapter.createFromResource(this, R.array.list_STRV_entry_values, android.R.layout.simple_spinner_item);
        }
        //第三步：为适配器设置下拉列表下拉时的菜单样式。
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        //第四步：将适配器添加到下拉列表上
        mSpinner.setAdapter(adapter);

        Button ok = findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself is the key, so the spinner entries must match setReport's
                // strings exactly.
                strValue = mSpinner.getSelectedItem().toString();
                setReport(strValue);
            }
        });
    }

    /**
     * Maps a label to its minute count as three zero-padded digits: "0.5小时" is 30 minutes, so
     * "030", and "4小时" gives "240". An unknown label shows a toast, leaves isStandard false and
     * sends nothing. Only a matched label starts the network thread.
     */
    public void setReport(String strValue) {
        String strInterval;
        boolean isStandard = true;
        if(strValue.equals("1分钟") == true) {
            strInterval = "001";
        } else if(strValue.equals("2分钟") == true) {
            strInterval = "002";
        } else if(strValue.equals("5分钟") == true) {
            strInterval = "005";
        } else if(strValue.equals("10分钟") == true) {
            strInterval = "010";
        } else if(strValue.equals("0.5小时") == true) {
            strInterval = "030";
        } else if(strValue.equals("1小时") == true) {
            strInterval = "060";
        } else if(strValue.equals("2小时") == true) {
            strInterval = "120";
        } else if(strValue.equals("4小时") == true) {
            strInterval = "240";
        } else {
            Toast.makeText(this, "请选择正确的选项", Toast.LENGTH_SHORT).show();
            isStandard = false;
            strInterval = "";
        }

        if(isStandard == true) {
            Toast.makeText(this, "稍后...", Toast.LENGTH_SHORT).show();
            // The anonymous Runnable needs an effectively final copy of the code chosen above.
            final String finalContent = strInterval;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The request runs off the main thread; its result reaches the UI only through
                    // this Message.
                    Message msg = new Message();
                    String strServer = "";
                    OperConfig operConfig = new OperConfig();
                    String strProtocol = operConfig.getValue(getApplicationContext(), "protocol");
                    // The base address is rebuilt from the stored protocol and server values on
                    // each send, so a changed setting applies to the next click.
                    strServer = strProtocol + "://" + operConfig.getValue(getApplicationContext(), "server");

                    // 下发上报间隔设置
                    String strSTRVUrl = strServer + "/setting/";
                    String strUrl = strSTRVUrl + "setSTRVSetting";
                    // WebInteractive.setSTRV sends the device id and code; Tools.parseReply turns
                    // the reply into the JSON read below.
                    JSONObject json = Tools.parseReply(WebInteractive.setSTRV(strUrl, mStrDeviceId, finalContent));

                    // what is the server's errcode, and obj its errstr for the failure toast.
                    msg.what = json.getInteger("errcode");
                    msg.obj = json.getString("errstr");
                    mLoginHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Built with no Looper while the activity is constructed on the main thread, so handleMessage
     * runs there and can show toasts. Errcode 0 shows the fixed success text; any other code shows
     * the errstr carried in obj.
     */
    public Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int nError = msg.what;
            Toast.makeText(ReportIntervalActivity.this, nError == 0 ? "已下发，会在下一个上报时刻执行" : (String) msg.obj, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; every other item falls through and is still reported as
        // handled by returning true.
        super.onOptionsItemSelected(item);

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }
}
