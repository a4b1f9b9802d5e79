/*
 * Lists the areas assigned to one manager and lets the user add or delete assignments. onCreate
 * reads the loginid extra, builds the server base URL from the protocol and server config values,
 * and calls loadManageArea. Its worker fetches the list into mAreaData and triggers mLoadHandler,
 * which sets a fresh adapter. The menu item opens AddManageAreaActivity for request 998, and a
 * successful return reloads the list. Each row's delete button goes through normalDialog to
 * deleteArea, whose handler reloads again.
 */
package cn.t006.railwaycloud.manage;

import android.app.AlertDialog;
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
import cn.t006.railwaycloud.R;
import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;
import cn.t006.railwaycloud.util.PublicFun;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageAreaListActivity extends AppCompatActivity {

    private ListView mListView = null;
    private SearchView mSearchView;
    /**
     * Set from the loginid intent extra and passed as manageid to the load, add and delete
     * requests.
     */
    private String mStrLoginId = "";

    /**
     * Filled by worker threads and read by the adapter; each element maps areaId and areaName to
     * strings.
     */
    private List<Map<String, Object>> mAreaData;

    private String mStr_ServerUrl;

    /**
     * A new adapter is set on every message, success or not. A successful load first rebuilds
     * mAreaData from the content it carries; after a failed one the list view shows whatever
     * mAreaData last held.
     */
    public Handler mLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int nRlt = msg.what;
            if (nRlt == 0) {
                getManageList(msg.getData().getString("content"));
            }
            ManageAreaListAdapter adapter = new ManageAreaListAdapter(ManageAreaListActivity.this, mAreaData);
            mListView.setAdapter(adapter);

        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managearea_list);


        Intent intent = getIntent();//获取已有的intent对象
        mStrLoginId = intent.getStringExtra("loginid");//通过intent对象获取携带来的信息


        mListView = findViewById(R.id.ListView_main_title);


        mAreaData = new ArrayList<Map<String, Object>>();

        OperConfig mOperConf = new OperConfig();
        mStr_ServerUrl = mOperConf.getValue(getApplicationContext(),"protocol") + "://" + mOperConf.getValue(getApplicationContext(),"server");

        loadManageArea();

    }



    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Clears mAreaData, then appends one map per array element. Null content leaves the list
     * empty, and a JSON error stops early with the entries parsed so far.
     */
    private void getManageList(String strData) {
        mAreaData.clear();
        if (null != strData) {
            try {
                JSONArray arrayJson = JSONArray.parseArray(strData);
                for (int i=0; null!= arrayJson && i<arrayJson.size(); i++) {
                    JSONObject json = arrayJson.getJSONObject(i);
                    String areaId = json.getString("areaId");
                    String areaName = json.getString("areaName");
                    Map<String, Object> elem = new HashMap<String, Object>();
                    elem.put("areaId", areaId);
                    elem.put("areaName", areaName);
                    mAreaData.add(elem);
                }
            } catch (JSONException e) {
                return;
            }
        }

    }

    public void loadManageArea() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();



                // The manager id is URL-encoded, so a null extra is sent as the text null.
                String strUrl = mStr_ServerUrl + "/managearea/getallbyloginid?manageid="+encodeParam(mStrLoginId);

                String result = WebInteractive.getUrlHtml(strUrl);
                JSONObject json = Tools.parseReply(result);

                int nRlt = json.getInteger("errcode");
                final String strMsg = json.getString("errstr");
                Bundle bundle = new Bundle();
                bundle.putString("errstr", strMsg);
                msg.setData(bundle);


                if ( nRlt == PublicFun.ERR_OK) {

                    // The handler on the main thread fills the list that its adapter reads.
                    final String strData = json.getString("content");
                    bundle.putString("content", strData);
                    msg.what = 0;
                    mLoadHandler.sendMessage(msg);
                }else{

                    msg.what = nRlt;
                    mLoadHandler.sendMessage(msg);
                }

            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is matched in onOptionsItemSelected. SHOW_AS_ACTION_ALWAYS keeps the item in
        // the action bar instead of the overflow menu.
        MenuItem mnu1 = menu.add(0, 1, 0, "新增管理区域");
        mnu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);



        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if ( item.getItemId() == 1 ) {
            Intent intent = new Intent(this, AddManageAreaActivity.class);//创建Intent对象
            intent.putExtra("loginid",mStrLoginId);
            // Request code 998 pairs with the check in onActivityResult.
            startActivityForResult(intent, 998);


        }


        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when the child finished through its success path: request and result code
        // are both 998 and extra rlt is 0. A back press gives a different result code and no data,
        // so nothing reloads. A missing rlt defaults to 1.
        if ( requestCode == 998 && resultCode == 998 && data != null) {
            int nResult = data.getIntExtra("rlt",1);
            if ( nResult == 0) {
                loadManageArea();
            }
        }
    }

    //列表功能
    public void getAreaDevice (String id ,String name,String longi,String lati) {

        Toast.makeText(this, name, Toast.LENGTH_SHORT).show();
        // Opens DeviceListActivity for the given area, with its id, name and coordinates as string
        // extras, under request code 999. onActivityResult ignores results for 999.
        Intent intent = new Intent(this, DeviceListActivity.class);//创建Intent对象

        intent.putExtra("areaid",id);
        intent.putExtra("name",name);
        intent.putExtra("Longitude",longi);
        intent.putExtra("Latitude",lati);

        startActivityForResult(intent, 999);

    }

    /**
     * Asks for confirmation before deleting the area with the given id. Only the positive button
     * calls deleteArea; the negative button just closes the dialog.
     */
    public void normalDialog(final String finalAreaId) {
        //创建对话框
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setIcon(R.drawable.logo);
        normalDialog.setTitle("提示");//定义对话框的标题
        normalDialog.setMessage("确定要删除吗？");


        //为对话框设置一个“确定”按钮,并设置监听器
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteArea(finalAreaId);
                    }

                });

        //为对话框设置一个“取消”按钮,并设置监听器
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }

                });


        //显示对话框
        normalDialog.create().show();

    }


    DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {

        @Override

        public void onClick(DialogInterface dialog, int which) {

            switch (which) {

                case AlertDialog.BUTTON_POSITIVE:

                    android.os.Process.killProcess(android.os.Process.myPid());

                    break;

                default:

                    break;

            }

        }

    };

    /**
     * Sends the delete request for the manager id and area id on a worker thread. It then posts
     * what 0 to mDeleteAreaHandler without reading the response.
     */
    public void deleteArea(final String finalAreaId) {
        Toast.makeText(this, "稍后...", Toast.LENGTH_SHORT).show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();

                OperConfig mOperConf =  new OperConfig();
                String mStr_ServerUrl = mOperConf.getValue(getApplicationContext(),"protocol") + "://" + mOperConf.getValue(getApplicationContext(),"server");
                String areaUrl = mStr_ServerUrl + "/managearea/";
                String strUrl = areaUrl + "del?manageid="+encodeParam(mStrLoginId)+"&areaid="+encodeParam(finalAreaId);

                WebInteractive.getUrlHtml(strUrl);

                msg.what = 0;
                mDeleteAreaHandler.sendMessage(msg);



            }
        }).start();

    }

    /**
     * Any what other than 1 reloads the list from the server, so the screen shows the server's
     * state after the request.
     */
    public Handler mDeleteAreaHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if ( msg.what != 1 ) {
                loadManageArea();
            }else{
                Toast.makeText(ManageAreaListActivity.this, "删除失败", Toast.LENGTH_LONG).show();
            }
        }
    };



}
