/*
 * Lists manager accounts fetched from the server and routes to the add screen and per-account
 * config screens. onCreate builds the base URL from the stored protocol and server and calls
 * loadManage, which fetches <base>/manage/allbyloginid? on a worker thread. mLoadHandler, on the
 * main thread, either sends the user to the login screen on a non-zero code or parses the JSON
 * array into mDeviceData and binds a new ManageListAdapter. Child screens opened with request 998
 * make it reload when they return result 998 with rlt 0.
 */
package cn.t006.railwaycloud.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import cn.t006.railwaycloud.DeviceListActivity;
import cn.t006.railwaycloud.LoginActivity;
import cn.t006.railwaycloud.R;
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

public class ManageListActivity extends AppCompatActivity {

    private ListView mListView = null;
    private String mStr_ServerUrl;
    private String mStrLoginId = "";
    /**
     * Each row map uses keys manageLoginId, manageName, manageTel, attr and disable. The same list
     * object is cleared and refilled on each load and is handed to every adapter built from it.
     */
    private List<Map<String, Object>> mDeviceData;
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_list);

        mListView = findViewById(R.id.ListView_main_title);
        mDeviceData = new ArrayList<Map<String, Object>>();
        OperConfig oper = new OperConfig();
        mStr_ServerUrl = oper.getValue(getApplicationContext(), "protocol");
        mStr_ServerUrl += "://" + oper.getValue(getApplicationContext(), "server");

        loadManage();
    }

    //根据返回内容生成数据
    private void getManageList(String jsonStr) {
        // Clearing first means a null reply gives an empty list, and a JSONException keeps only
        // the rows added before it.
        mDeviceData.clear();
        if(jsonStr != null) {
            try {
                JSONArray items_json = JSONArray.parseArray(jsonStr);
                // The null test in the loop condition makes a null result from parseArray yield
                // zero rows.
                for (int i = 0; items_json != null && i < items_json.size(); i++) {
                    JSONObject areaJson = items_json.getJSONObject(i);
                    String manageLoginId = areaJson.getString("manageLoginId");
                    String manageName = areaJson.getString("manageName");
                    String manageTel = areaJson.getString("manageTel");
                    // The server's "attribute" and "disabled" are stored under the shorter keys
                    // "attr" and "disable" that ManageListAdapter reads.
                    int attribute = areaJson.getInteger("attribute");
                    int disabled = areaJson.getInteger("disabled");


                    Map<String, Object> item1 = new HashMap<String, Object>();
                    item1.put("manageLoginId", manageLoginId);
                    item1.put("manageName", manageName);
                    item1.put("manageTel", manageTel);
                    item1.put("attr", attribute);
                    item1.put("disable", disabled);
                    mDeviceData.add(item1);
                }//end for
            } catch (JSONException e) {
            }
        }//end if
    }//end function
    //查询所有管理员
    public void loadManage() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                String urlStr = mStr_ServerUrl + "/manage/allbyloginid?";

                // errstr is put in the bundle in both branches so the handler can toast it on
                // failure.
                JSONObject jsonObj = Tools.parseReply(WebInteractive.getUrlHtml(urlStr));
                int errcode = jsonObj.getInteger("errcode");
                String errstr = jsonObj.getString("errstr");
                Bundle data = new Bundle();
                data.putString("errstr", errstr);
                msg.setData(data);

                // On ERR_OK, what is forced to 0 and content rides along; otherwise what carries
                // the server's errcode, which the handler treats as non-zero.
                if (errcode == PublicFun.ERR_OK) {
                    String jsonStr = jsonObj.getString("content");
                    // The list is rebuilt by the handler, on the thread its adapter reads on.
                    data.putString("content", jsonStr);
                    msg.what = 0;
                    mLoadHandler.sendMessage(msg);
                } else {
                    msg.what = errcode;
                    mLoadHandler.sendMessage(msg);
                }
            }//function run
        });
        mThread.start();
    }

    public Handler mLoadHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String errstr = data.getString("errstr");

            // Any non-zero code shows errstr, opens LoginActivity and finishes this screen, so the
            // user lands on login instead of an empty list.
            if(msg.what != 0){
                Toast.makeText(ManageListActivity.this, errstr, Toast.LENGTH_SHORT).show();

                Intent it_login = new Intent(ManageListActivity.this, LoginActivity.class);
                ManageListActivity.this.startActivity(it_login);
                ManageListActivity.this.finish();
            } else {
                getManageList(data.getString("content"));
                ManageListAdapter listAdapter = new ManageListAdapter(ManageListActivity.this, mDeviceData);
                mListView.setAdapter(listAdapter);
            }
        }
    };
    /**
     * Kills the whole process on the positive button and ignores every other button.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single always-visible action whose id, Menu.FIRST, is the one
        // onOptionsItemSelected matches.
        MenuItem action_newmanager = menu.add(Menu.NONE, Menu.FIRST, 0, "新增管理员");
        action_newmanager.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case Menu.FIRST: {
                Intent it = new Intent(ManageListActivity.this, AddManageActivity.class);
                // Request 998 pairs with the reload check in onActivityResult.
                startActivityForResult(it, 998);
            }
            break;
        }
        // Returns true for every item, so selection is reported handled even for ids other than
        // Menu.FIRST.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload needs both codes at 998 and rlt 0; rlt defaults to 1, so a missing extra or
        // null data causes no reload.
        if (requestCode == 998 && resultCode == 998) {
            if(data != null){
                int rlt = data.getIntExtra("rlt",1);
                if(rlt == 0){
                    loadManage();
                }
            }
        }
    }

    /**
     * Opens DeviceListActivity with the area's extras under request 999, which onActivityResult
     * ignores.
     */
    public void getAreaDevice(String areaid, String areaname,String Longitude,String Latitude)
    {
        Toast.makeText(this, areaname, Toast.LENGTH_SHORT).show();
        Intent it_device = new Intent(ManageListActivity.this, DeviceListActivity.class);
        it_device.putExtra("areaid", areaid);
        it_device.putExtra("name", areaname);
        it_device.putExtra("Longitude",Longitude);
        it_device.putExtra("Latitude",Latitude);

        startActivityForResult(it_device, 999);
    }

    /**
     * Called from a ManageListAdapter row button; the extra keys match the ones
     * ManageConfigActivity.onCreate reads, and request 998 lets a successful delete there trigger
     * a reload.
     */
    public void ManageConfig(String loginid,String name ,String tel,int attr,int disable) {
        mStrLoginId = loginid;
        Toast.makeText(this, loginid, Toast.LENGTH_SHORT).show();
        Intent it_manage = new Intent(ManageListActivity.this, ManageConfigActivity.class);
        it_manage.putExtra("loginid",mStrLoginId);
        it_manage.putExtra("name", name);
        it_manage.putExtra("tel", tel);
        it_manage.putExtra("attr", attr);
        it_manage.putExtra("disable", disable);
        startActivityForResult(it_manage, 998);
    }
}
