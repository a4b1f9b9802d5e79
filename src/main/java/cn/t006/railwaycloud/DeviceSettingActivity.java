/*
 * Lets the user rename a device and move it to another area. On start it fills the name box from
 * the launching intent, loads the area list on a worker thread and fills a spinner that starts on
 * the device's current area. Worker threads never touch views: each posts a Message to a Handler
 * created with the activity on the main thread, and that Handler updates the UI. The "完成" menu
 * item sends the name and the chosen area to the server, and on success returns result code 998
 * with "rlt" 0 to the caller.
 */
package cn.t006.railwaycloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.WebInteractive;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettingActivity extends AppCompatActivity {
    private Spinner mSpinner;
    private String mStr_ServerUrl;
    /**
     * Area rows keyed AreaName, AreaId and DeviceNum; getAreaList fills them on the worker thread,
     * then the spinner adapter and loginTask read them.
     */
    private List<Map<String, Object>> mDeviceData;
    private EditText mEditText;

    private String mStrAreaAlice;
    private String mStrDeviceName;
    private String mStrDeviceId;
    private String mStrAreaId;

    /**
     * Row in mDeviceData whose AreaId equals the device's current area; stays 0 when none matches,
     * so the spinner then starts on the first area.
     */
    private int nDefaultIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //显示返回标志
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_device_setting);

        mSpinner = findViewById(R.id.spinner_area);

        mEditText = findViewById(R.id.devicenewname);

        Intent intentIndex = getIntent();
        // Extra keys must match the caller's exactly; loginTask compares the edited values against
        // these originals.
        mStrDeviceName= intentIndex.getStringExtra("deviceName");
        mStrDeviceId = intentIndex.getStringExtra("deviceid");
        mStrAreaId = intentIndex.getStringExtra("areaid");
        mStrAreaAlice = intentIndex.getStringExtra("areaname");

        mEditText.setText(mStrDeviceName);

        mDeviceData = new ArrayList<Map<String, Object>>();

        OperConfig objConfig = new OperConfig();
        // Built before loadArea starts because its worker thread reads this field; loginTask
        // rebuilds the same URL on its own.
        mStr_ServerUrl = objConfig.getValue(getApplicationContext(), "protocol") + "://"+ objConfig.getValue(getApplicationContext(), "server");

        //加载
        loadArea();


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item id 1 is the id onOptionsItemSelected matches to start the save.
        MenuItem item_1 = menu.add(0, 1, 2, "完成");
        item_1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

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
            case 1://点击完成按钮
                loginTask();
                break;
            default:
                break;
        }
        return true;
    }

    public void loginTask()
    {
        final String strName = mEditText.getText().toString();

        if(strName.isEmpty())
        {
            Toast.makeText(this, "请输入名称...", Toast.LENGTH_SHORT).show();
            return;
        }

        // The list is complete once its adapter is set; until then, or when no area loaded, there
        // is no area to pick.
        if(mSpinner.getAdapter() == null || mDeviceData.isEmpty())
        {
            Toast.makeText(this, "请选择区域...", Toast.LENGTH_SHORT).show();
            return;
        }

        // The item id is used directly as an index into mDeviceData, so the adapter's ids must
        // equal row positions.
        final int selId = (int)mSpinner.getSelectedItemId();

        final String strId = (String)mDeviceData.get(selId).get("AreaId");

        // Nothing is sent only when both the name and the area are unchanged; for example the same
        // name with a new AreaId still goes ahead.
        if(mStrDeviceName.equals(strName) && mStrAreaId.equals(strId))
        {
            Toast.makeText(this, "设备参数未变更...", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, "请稍后...", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable(){
            public void run() {

                Message msg = new Message();
                OperConfig objConfig = new OperConfig();
                String strUrl = objConfig.getValue(getApplicationContext(), "protocol")
                        + "://"+ objConfig.getValue(getApplicationContext(), "server");

                String rlt  = WebInteractive.updateDevice(strUrl + "/market/Device/UpDateDeviceAlisa", mStrDeviceId, strName, strId);

                // Classifies the raw reply text by substring: containing "success" gives 0,
                // otherwise containing "err" gives 1, otherwise 3. "success" is checked first, so
                // a reply holding both words counts as success. Code 3 matches no handler case and
                // shows nothing.
                int errCode = rlt.contains("success")?0:rlt.contains("err")?1:3;

                Log.d("大家", ""+ errCode);
                msg.what = errCode;

                mLoginHandler.sendMessage(msg);
            }
        }).start();
    }

    public Handler mLoginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what)
            {
                case 0:
                    Toast.makeText(DeviceSettingActivity.this, "修改成功...", Toast.LENGTH_SHORT).show();
                    //跳转回主程序
                    Intent intent = new Intent(DeviceSettingActivity.this, MainActivity.class);
                    intent.putExtra("rlt", 0);
                    // Result code 998 with rlt 0 tells the calling activity that the device was
                    // changed.
                    DeviceSettingActivity.this.setResult(998, intent);
                    DeviceSettingActivity.this.finish();
                    break;
                case 1:
                    Toast.makeText(DeviceSettingActivity.this, "修改失败...", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    public void loadArea()
    {
        new Thread(new Runnable(){
            public void run() {

                Message msg = new Message();

                String strUrl = mStr_ServerUrl + "/market/Area/GetAll";

                //获取区域列表
                getAreaList(strUrl);

                // Always 0: the handler binds whatever getAreaList left in mDeviceData, which is
                // empty after a failed or unparsable request.
                msg.what = 0;

                mLoadHandler.sendMessage(msg);
            }
        }).start();
    }

    public Handler mLoadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            int errCode = msg.what;

                /* 建立Adapter并且绑定数据源 */
            AreaAdapter adapter=new AreaAdapter(getApplicationContext(), mDeviceData);
            //绑定Adapter
            mSpinner.setAdapter(adapter);

            // Applied after the adapter is set, since the selection needs rows to point at.
            mSpinner.setSelection(nDefaultIndex, true);
        }
    };

    private void getAreaList(String strUrl)
    {
        //获取HTML
        String strRtl = WebInteractive.getUrlHtml(strUrl);

        //清空列表
        mDeviceData.clear();

        Map<String, Object> item;//单个区域信息

        if(strRtl != null)
        {
            try
            {
                JSONArray device_array = JSONArray.parseArray(strRtl);

                for (int i =0; device_array != null && i < device_array.size(); i++)
                {
                    JSONObject jsonItem = device_array.getJSONObject(i);

                    //AreaName
                    String strAreaName = jsonItem.getString("AreaName");

                    //AreaId
                    String strId = jsonItem.getString("AreaId");

                    //DeviceNum
                    int nDeviceNum = jsonItem.getInteger("DeviceNum");

                    item = new HashMap<String, Object>();
                    item.put("AreaName", strAreaName);
                    item.put("AreaId", strId);
                    item.put("DeviceNum", nDeviceNum);

                    mDeviceData.add(item);

                    if(strId.equals(mStrAreaId))
                    {
                        // Example: with areas A1, A2, A3 and a current areaid of A2, this sets 1
                        // and the spinner opens on A2.
                        nDefaultIndex = i;
                    }
                }
            }
            catch (JSONException jsonE)
            {

            }
        }
    }

}
