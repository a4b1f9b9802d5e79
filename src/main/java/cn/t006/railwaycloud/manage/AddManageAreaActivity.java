/*
 * Lets a manager be linked to an area. On start it fetches the area list from the server into two
 * parallel lists and fills a spinner. The OK button sends the chosen area's id and name, plus the
 * manager id from the launching intent, to the server's add endpoint. Both requests run on worker
 * threads and hand their results to main-thread handlers. mLoginHandler reports the add result
 * and, on errcode 0, returns result code 998 with extra rlt 0 before finishing.
 */
package cn.t006.railwaycloud.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import cn.t006.railwaycloud.MainActivity;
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

public class AddManageAreaActivity extends AppCompatActivity {

    private Spinner mSpinner;
    private Button button_ok;
    /**
     * Filled from the loginid intent extra in onCreate and sent as manageid when adding.
     */
    private String mStrLoginId = "";

    public String strRlt;

    /**
     * Each element is a map with keys areaId and areaName. Its index matches the spinner entry at
     * the same position in mAreaList, because getManageList appends to both lists in the same
     * loop.
     */
    private List<Object> mAreaData;
    private List<String> mAreaList;

    public Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String strMsg = data.getString("rlt");
            if (msg.what == 0 ) {

                Toast.makeText(AddManageAreaActivity.this, "添加成功...", Toast.LENGTH_SHORT).show();

                Intent oDatas = new Intent(AddManageAreaActivity.this,MainActivity.class );
                oDatas.putExtra("rlt", 0);
                setResult(998, oDatas);
                finish();

            }else{

                Toast.makeText(AddManageAreaActivity.this, strMsg, Toast.LENGTH_SHORT).show();


            }



        }

    };

    /**
     * Runs on the main thread after the loader has filled mAreaList, so the adapter sees the
     * finished list. It is rebuilt whatever msg.what holds, so a failed first load leaves the
     * spinner empty.
     */
    public Handler mLoadAreaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int nRlt = msg.what;

            ArrayAdapter<String> adapterArea = new ArrayAdapter<String>(
                    AddManageAreaActivity.this, android.R.layout.simple_expandable_list_item_1, mAreaList);
            adapterArea.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            mSpinner.setAdapter(adapterArea);

        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_manage_area);

        Intent intent = getIntent();//获取已有的intent对象
        mStrLoginId = intent.getStringExtra("loginid");//通过intent对象获取携带来的信息

        mSpinner = findViewById(R.id.spinner_area);


        button_ok = findViewById(R.id.button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addTask();

            }
        });

        // Both lists must exist before loadAreaTask starts, since its worker writes into them.
        mAreaData = new ArrayList<Object>();
        mAreaList = new ArrayList<String>();

        loadAreaTask();
    }


    public void addTask() {
        Toast.makeText(this, "请稍后...", Toast.LENGTH_SHORT).show();

        int nPosition = mSpinner.getSelectedItemPosition();
        // nothing selected yet (area list empty or not loaded)
        if (nPosition < 0 || nPosition >= mAreaData.size()) {
            return;
        }
        // Elements are HashMaps built by getManageList, so this unchecked cast holds.
        Map<String, Object> elemAreaData = (Map<String, Object>) mAreaData.get(nPosition);
        final String strAreaId = (String) elemAreaData.get("areaId");
        final String strAreaName = (String) elemAreaData.get("areaName");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();

                OperConfig mOperConf = new OperConfig();
                String mStr_ServerUrl = mOperConf.getValue(getApplicationContext(),"protocol") + "://" + mOperConf.getValue(getApplicationContext(),"server");
                // manageid comes from the launching intent; if that extra was absent, encodeParam
                // sends the text null.
                String strUrl = mStr_ServerUrl + "/managearea/addnew?manageid="+encodeParam(mStrLoginId)+"&areaid="+encodeParam(strAreaId)+"&areaname="+encodeParam(strAreaName);

                String result = WebInteractive.getUrlHtml(strUrl);
                JSONObject json = Tools.parseReply(result);

                int nRlt = json.getInteger("errcode");
                final String strMsg = json.getString("errstr");
                Log.d("大家",""+nRlt);
                Bundle data = new Bundle();
                data.putString("rlt", strMsg);
                msg.what = nRlt;
                msg.setData(data);
                // The add result goes to mLoginHandler, with errcode as what and errstr under the
                // key rlt.
                mLoginHandler.sendMessage(msg);


            }
        }).start();


    }


    /**
     * Uses UTF-8 form encoding: spaces become + and reserved characters such as & become percent
     * escapes.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs on the loader thread. It turns the content string, a JSON array of objects with areaId
     * and areaName, into maps in mAreaData and names in mAreaList. A null string leaves mAreaData
     * empty. Malformed JSON stops parsing but keeps any entries added before the error.
     */
    private void getManageList(String strData) {
        Log.d("大家qqqqql", "" + strData);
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
                    mAreaList.add(areaName);
                }
            } catch (JSONException e) {
                return;
            }
        }

    }



    public void loadAreaTask() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();

                OperConfig mOperConf = new OperConfig();
                String mStr_ServerUrl = mOperConf.getValue(getApplicationContext(),"protocol") + "://" + mOperConf.getValue(getApplicationContext(),"server");
                String strUrl = mStr_ServerUrl + "/managearea/getallbyloginedid";

                String result = WebInteractive.getUrlHtml(strUrl);
                JSONObject json = Tools.parseReply(result);

                int nRlt = json.getInteger("errcode");
                final String strMsg = json.getString("errstr");
                Bundle bundle = new Bundle();
                bundle.putString("errstr", strMsg);
                msg.setData(bundle);


                // Content is parsed only on success. The list is filled before the message is
                // sent, so the handler reads complete data.
                if ( nRlt == PublicFun.ERR_OK) {

                    final String strData = json.getString("content");
                    getManageList(strData);

                    msg.what = 0;
                    mLoadAreaHandler.sendMessage(msg);
                }else{

                    msg.what = nRlt;
                    mLoadAreaHandler.sendMessage(msg);
                }

            }
        }).start();
    }

}
