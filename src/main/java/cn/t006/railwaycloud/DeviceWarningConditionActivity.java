/*
 * Shows a device's warning conditions and lets the user add more, up to two. getCondition fetches
 * the device's conditions on a worker thread and posts the reply's errcode and errstr to
 * mLoginHandler, along with the content when it parses as an array. On the main thread, case 0
 * turns that content into mDeviceData through getConditionList and rebinds the list. Adding opens
 * AddConditionActivity with the device id and mAddType, a type taken from the last loaded
 * condition. Any result intent carrying rlt 0 triggers a reload.
 */
package cn.t006.railwaycloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;
import cn.t006.railwaycloud.util.PublicFun;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceWarningConditionActivity extends AppCompatActivity {

    private String strValue = "";
    private String mStrDeviceId = "";
    private String mStrDeviceName = "";
    private String mStrAreaId = "";

    private ListView mListView = null;

    /**
     * Type passed to AddConditionActivity: 0 until conditions load, then 2 when the last condition
     * has conditionType 1 and 1 otherwise. Clearing the list does not reset it, so an empty reload
     * keeps the earlier value.
     */
    private int mAddType = 0;

    //保存条件
    private List<Map<String, Object>> mDeviceData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //显示返回标志
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_device_warningcondition);

        mDeviceData = new ArrayList<Map<String, Object>>();

        Intent intentIndex = getIntent();
        mStrDeviceId = intentIndex.getStringExtra("deviceid");
        mStrDeviceName= intentIndex.getStringExtra("devicename");
        mStrAreaId = intentIndex.getStringExtra("areaid");

        setTitle("设置报警条件");

        mListView = findViewById(R.id.ListView_main_title);
        getCondition();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The add item is created only when the intent carried an areaid; without one the menu
        // stays empty.
        if(mStrAreaId != null) {
            MenuItem item_1 = menu.add(0, 1, 0, "添加报警条件");
            item_1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        switch (item.getItemId())
        {
            case android.R.id.home://点击返回按钮
                finish();
                break;
            case 1://点击添加按钮
                // The limit is checked against the rows from the last successful load, not against
                // what the server holds now.
                if(mDeviceData.size() == 2)
                {
                    Toast.makeText(this, "仅支持两条报警条件", Toast.LENGTH_SHORT).show();
                    break;
                }

                Intent intent = new Intent(this, AddConditionActivity.class);
                intent.putExtra("deviceid", mStrDeviceId);
                intent.putExtra("addType", mAddType);
                // Request code 999; onActivityResult does not check it.
                startActivityForResult(intent, 999);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code reloads, including 998 from AreaConfig, as long as the returned intent
        // has rlt 0. A missing extra defaults to 1 and reloads nothing.
        if (data != null && data.getIntExtra("rlt", 1) == 0)
        {
            getCondition();
        }
    }

    /**
     * Called on the main thread with the "content" array; fills mDeviceData and sets mAddType
     * from the last entry.
     */
    private void getConditionList(String strData)
    {

        //清空列表
        mDeviceData.clear();

        Map<String, Object> item;//单个记录信息

        if(strData != null)
        {
            try
            {
                JSONArray device_array = JSONArray.parseArray(strData);

                // A reply that parses to no array returns with the list already cleared, so the
                // rebound view shows no rows.
                if(device_array == null)
                {
                    return;
                }

                for (int i =0; device_array != null && i < device_array.size(); i++)
                {
                    JSONObject jsonItem = device_array.getJSONObject(i);

                    //conditionName
                    String strConditionName = jsonItem.getString("conditionName");

                    //warningConditionId
                    String strWarningConditionId = jsonItem.getString("warningConditionId");

                    //conditionType
                    int nConditionType = jsonItem.getIntValue("conditionType");

                    //conditionValue
                    float nConditionValue = jsonItem.getFloatValue("conditionValue");

                    item = new HashMap<String, Object>();

                    item.put("conditionName", strConditionName);
                    item.put("warningConditionId", strWarningConditionId);
                    item.put("conditionType", nConditionType);
                    item.put("conditionValue", nConditionValue);

                    mDeviceData.add(item);

                    // Overwritten for every row, so only the last condition counts. Example: types
                    // 2 then 1 leave mAddType at 2; types 1 then 2 leave it at 1.
                    if(nConditionType == 1)
                    {
                        mAddType = 2;
                    }
                    else
                    {
                        mAddType = 1;
                    }
                }
            }
            catch (JSONException jsonE)
            {
                // A malformed entry ends parsing and keeps the rows read so far.
                return;
            }
        }
    }

    public Handler mLoginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            String rlt = msg.getData().getString("errstr");

            // The worker copies the server errcode into what, so content is handled only when that
            // errcode is 0. Any other code, including 1 from a JSON error, takes the default
            // branch and shows errstr.
            switch(msg.what)
            {
                case 0:
                    // Absent when the content was no array, which leaves the list as it was.
                    if (msg.getData().getString("content") != null) {
                        getConditionList(msg.getData().getString("content"));
                    }
                    // The adapter is rebuilt from mDeviceData on every case-0 reply, even when
                    // getConditionList was skipped.
                    ConditionAdapter adapter=new ConditionAdapter(DeviceWarningConditionActivity.this, mDeviceData);
                    //绑定Adapter
                    mListView.setAdapter(adapter);

                    break;
                default:
                    Toast.makeText(DeviceWarningConditionActivity.this, rlt, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    public void getCondition()
    {
        Toast.makeText(this, "稍后...", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable(){
            public void run() {

                Message msg = new Message();
                OperConfig objConfig = new OperConfig();
                String strUrl = objConfig.getValue(getApplicationContext(), "protocol")
                        + "://"+ objConfig.getValue(getApplicationContext(), "server");

                // Plain fetch keyed by the device id taken from the intent.
                String rlt  = WebInteractive.getUrlHtml( strUrl + "/warningcondition/getallbydeviceid?deviceid=" + mStrDeviceId);

                try {
                    JSONObject jsonRlt = Tools.parseReply(rlt);
                    //根据返回值提示
                    int intErrcode = jsonRlt.getInteger("errcode");
                    String strErrstr = jsonRlt.getString("errstr");
                    Bundle bundle = new Bundle();
                    bundle.putString("errstr", strErrstr);
                    msg.setData(bundle);

                    if(intErrcode == PublicFun.ERR_OK)
                    {
                        //获取数据
                        String strContent = jsonRlt.getString("content");

                        // Parsed here only to decide whether content is forwarded; the handler
                        // parses the same text again on the main thread.
                        JSONArray device_array = JSONArray.parseArray(strContent);
                        if(device_array == null)
                        {
                            //数据为空
                            msg.what = intErrcode;
                            mLoginHandler.sendMessage(msg);
                        }
                        else
                        {
                            // The bundle is already attached to msg, so adding content now still
                            // reaches the handler.
                            bundle.putString("content", strContent);
                            msg.what = intErrcode;
                            mLoginHandler.sendMessage(msg);
                        }
                    }
                    else
                    {
                        msg.what = intErrcode;
                        mLoginHandler.sendMessage(msg);
                    }
                }
                catch (JSONException jsonE)
                {
                    //json格式错误
                    msg.what = 1;
                    mLoginHandler.sendMessage(msg);
                }
            }
        }).start();
    }


    /**
     * Stores the area as mStrAreaId and shows its id, then opens AreaConfigActivity with request
     * code 998. If that activity returns rlt 0, onActivityResult reloads the conditions.
     */
    public void AreaConfig(String strAreaId, String strAreaName)
    {
        mStrAreaId = strAreaId;
        Toast.makeText(this, strAreaId, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, AreaConfigActivity.class);
        intent.putExtra("areaid", mStrAreaId);
        intent.putExtra("areaname", strAreaName);
        startActivityForResult(intent, 998);
    }

}
