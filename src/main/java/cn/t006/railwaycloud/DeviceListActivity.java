/*
 * Shows the devices of one area as a list. onCreate builds the server base URL from stored config
 * and reads the area extras, then loadDevice fetches the area's devices on a worker thread and
 * posts the reply to mLoadHandler. On the main thread, the handler has getDeviceList turn the JSON
 * into row maps in mDeviceData, then installs a new DeviceListAdapter over that list. Devices
 * pinned in the "device_topping" config come first. The adapter calls back into getGwyDeviceDetail
 * and getDeviceConfig, and any child screen that returns "rlt" 0 triggers a reload.
 */
package cn.t006.railwaycloud;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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

public class DeviceListActivity extends AppCompatActivity {
    private  String mStrAreaId=null,mStr_ServerUrl,mStrAlice;
    private ListView mListView=null;
    private List<Map<String ,Object>> mDeviceData;
	/**
	 * Keeps the raw device JSON last handed to getDeviceList, including null.
	 */
	private String mStrDevInfo="";
    /**
     * Created during construction on the main thread, so handleMessage runs there. what 0 means
     * success with "content" in the bundle; any other value shows the "errstr" text as a toast.
     */
    public Handler mLoadHandler= new Handler() {

        public void handleMessage(Message msg) {

            String str = msg.getData().getString("errstr");
            if (msg.what != 0) {
                Toast.makeText(DeviceListActivity.this,str,Toast.LENGTH_SHORT).show();
            } else {
                // This must come before the adapter is built, because the adapter reads
                // mDeviceData by reference and getDeviceList clears and refills it.
                getDeviceList(msg.getData().getString("content"));
                DeviceListAdapter adapter = new DeviceListAdapter(DeviceListActivity.this, mDeviceData);
                mListView.setAdapter(adapter);
                registerForContextMenu(mListView);
            }
        }
    };
    private String mStrLongitude,mStrLatitude;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_device_list);
        OperConfig operConfig=new OperConfig();
        mStr_ServerUrl=operConfig.getValue(getApplicationContext(),"protocol");
        mStr_ServerUrl+="://"+operConfig.getValue(getApplicationContext(),"server");
        Intent intent=getIntent();
        // "areaid" goes into the device request and on to child screens; "name" is forwarded to
        // them as "areaname".
        mStrAreaId=intent.getStringExtra("areaid");
        mStrAlice=intent.getStringExtra("name");
        mStrLongitude=intent.getStringExtra("Longitude");
        mStrLatitude=intent.getStringExtra("Latitude");
        mListView=findViewById(R.id.ListView_device_list);
        // Created once; each load clears and refills this same list instead of replacing it.
        mDeviceData = new ArrayList<>();
        loadDevice();
        
        
        
    }
    
    public boolean onCreateOptionsMenu(Menu mMenu) {
    	// Item id 3 is the one matched in onOptionsItemSelected; SHOW_AS_ACTION_NEVER puts it in
    	// the overflow menu.
    	mMenu.add(0, 3, 0, "周分析").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The superclass result is ignored, and this method returns true for every item.
    	super.onOptionsItemSelected(item);
    	int mId=item.getItemId();
    	switch(mId) {
    		case android.R.id.home:
    		    finish();
    		   break;
    		case 3://weekly analysis
    			Intent intent=new Intent(DeviceListActivity.this,WeeklyActivity.class);
    			intent.putExtra("areaid",mStrAreaId);
    			// The request code is not checked on return, so any child that sends back "rlt" 0
    			// causes a reload.
    			startActivityForResult(intent,999);
    			break;
    	}
		return true;
    }
    
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (data != null) {
            // The default of 1 means a result without "rlt" does not reload.
            int rlt=data.getIntExtra("rlt",1);
            if (rlt==0) {
            	loadDevice();
            }
            
    	}
    	
    }
    
    @SuppressWarnings("unchecked")
    private void getDeviceList(String sDvInfo) {
		mStrDevInfo=sDvInfo;
		mDeviceData.clear();
		Map<String, Object> map ;
		if (sDvInfo != null) {
			try {
				
				JSONArray array = JSONArray.parseArray(sDvInfo);
				JSONObject jObj;
				// Used only as a set of pinned device ids; every value is null.
				Map hashmap = new HashMap<String, Object>();

				String device_topping = new OperConfig().getValue(this, "device_topping");
				// An empty setting skips the first pass; the set then stays empty and the second
				// pass takes every device. Example: "A,B" pins ids A and B.
				if (device_topping.length() != 0) {
					String[] arrDevSaved = device_topping.split(",");

					for (int i = 0; i < arrDevSaved.length; i++) {
						hashmap.put(arrDevSaved[i], null);
					}
				
					// Pinned rows follow array order, not setting order. Example: setting "B,A"
					// with array ids [A,B,C] gives rows A, B, C, with A and B in the first pass.
					for (int i = 0; i < array.size(); i++) {
						jObj = array.getJSONObject(i);
						String deviceAlisa = jObj.getString("deviceAlisa");
						String deviceId=jObj.getString("deviceId");
						int deviceTypeId = jObj.getInteger("deviceTypeId");
						String inputTime = jObj.getString("inputTime");
						int eq = jObj.getInteger("eq");
						String warningno = jObj.getString("warningNo");
						String deadLine = jObj.getString("deadLine");
						if (hashmap.containsKey(deviceId)) {// top devices
							
							if (deviceTypeId == 1) {
								map = new HashMap<String, Object>();
								map.put("DeviceAlisa", deviceAlisa);
								map.put("DeviceId", deviceId);
								map.put("InputTime", inputTime);
								map.put("Eq", eq);
								map.put("warningNo", warningno);
								map.put("DeviceTypeId", deviceTypeId);

								map.put("deadLine", deadLine);
								// Only pinned type 1 rows get topping 1; the adapter greys their
								// background. Pinned rows of other types still get 0.
								map.put("topping", 1);
								Float temperature = jObj
										.getFloat("temperature");
								Float maxTemperature = jObj.getFloat("maxTemp");
								Float minTemperature = jObj.getFloat("minTemp");
								JSONArray listVip = jObj.getJSONArray("listVip");
								map.put("listVip", listVip);
								map.put("Temperature", temperature);
								map.put("maxTemp", maxTemperature);
								map.put("minTemp", minTemperature);
								String strWebTemp = jObj.getString("webTemp");
								map.put("webTemp", strWebTemp);
								String strWebWeather = jObj
										.getString("webWeather");
								map.put("webWeather", strWebWeather);

								String strWebInputTime = jObj
										.getString("webInputTime");

								map.put("webInputTime", strWebInputTime);

								mDeviceData.add(map);

							}

							// A type 6 device matches both this block and the next, so it yields a
							// speed row and a rainfall row.
							if (deviceTypeId == 2 || deviceTypeId == 6) {
								map = new HashMap<String, Object>();
								map.put("DeviceAlisa", deviceAlisa);
								map.put("DeviceId", deviceId);
								map.put("InputTime",inputTime);
								map.put("Eq",eq);
								map.put("warningNo",warningno);
								// Stored as 2, not the raw type, so the adapter draws a type 6
								// device's speed row as a wind device.
								map.put("DeviceTypeId", 2);
								Float speed = jObj.getFloat("speed");
								map.put("speed", speed);
								map.put("deadLine", deadLine);
								map.put("topping", 0);
								mDeviceData.add(map);
							}
							if (deviceTypeId == 4||deviceTypeId==6) {
								map = new HashMap<String, Object>();
								map.put("DeviceAlisa", deviceAlisa);
								map.put("DeviceId", deviceId);
								map.put("InputTime", inputTime);
								map.put("Eq", eq);
								map.put("warningNo", warningno);
								map.put("DeviceTypeId", 4);
								Float railfall = jObj.getFloat("realValue");
								map.put("railfall", railfall);

								map.put("deadLine", deadLine);
								map.put("topping", 0);
								mDeviceData.add(map);
							}
							if (deviceTypeId == 8) {
								map = new HashMap<String, Object>();
								map.put("DeviceAlisa", deviceAlisa);
								map.put("DeviceId", deviceId);
								map.put("InputTime", inputTime);
								map.put("Eq", eq);
								map.put("warningNo", warningno);
								map.put("DeviceTypeId", 8);
								Float ybpValue = jObj.getFloat("ybpValue");
								map.put("ybpValue", ybpValue);
								map.put("deadLine", deadLine);
								map.put("topping", 0);
								mDeviceData.add(map);
							}
						}
					}

				}
				// Second pass over the same array; rows are appended after any pinned ones.
				for (int i = 0; i < array.size(); i++) {
					jObj = array.getJSONObject(i);
					String deviceAlisa = jObj.getString("deviceAlisa");
					String deviceId=jObj.getString("deviceId");
					int deviceTypeId = jObj.getInteger("deviceTypeId");
					String inputTime = jObj.getString("inputTime");
					int eq = jObj.getInteger("eq");
					String warningno = jObj.getString("warningNo");
					String deadLine = jObj.getString("deadLine");
					
					// Skips ids already placed by the first pass, so each device appears in only
					// one pass.
					if (!hashmap.containsKey(deviceId)) {
						if (deviceTypeId == 1) {
							map = new HashMap<String, Object>();
							map.put("DeviceAlisa", deviceAlisa);
							map.put("DeviceId", deviceId);
							map.put("InputTime", inputTime);
							map.put("Eq", eq);
							map.put("warningNo", warningno);
							map.put("DeviceTypeId", deviceTypeId);

							map.put("deadLine", deadLine);
							map.put("topping", 0);
							Float temperature = jObj.getFloat("temperature");
							Float maxTemperature = jObj.getFloat("maxTemp");
							Float minTemperature = jObj.getFloat("minTemp");
							JSONArray listVip = jObj.getJSONArray("listVip");
							map.put("listVip", listVip);
							map.put("Temperature", temperature);
							map.put("maxTemp", maxTemperature);
							map.put("minTemp", minTemperature);
							String strWebTemp = jObj.getString("webTemp");
							map.put("webTemp", strWebTemp);
							String strWebWeather = jObj.getString("webWeather");
							map.put("webWeather", strWebWeather);

							String strWebInputTime = jObj
									.getString("webInputTime");

							map.put("webInputTime", strWebInputTime);

							mDeviceData.add(map);

						}
					
						if (deviceTypeId == 2 || deviceTypeId == 6) {
							map = new HashMap<String, Object>();
							map.put("DeviceAlisa", deviceAlisa);
							map.put("DeviceId", deviceId);
							map.put("InputTime",inputTime);
							map.put("Eq",eq);
							map.put("warningNo",warningno);
							map.put("DeviceTypeId", 2);
							Float speed=jObj.getFloat("speed");
							map.put("speed", speed);
							map.put("deadLine", deadLine);
							map.put("topping", 0);
							mDeviceData.add(map);
						}
						if (deviceTypeId == 4||deviceTypeId==6) {
							map = new HashMap<String, Object>();
							map.put("DeviceAlisa", deviceAlisa);
							map.put("DeviceId", deviceId);
							map.put("InputTime", inputTime);
							map.put("Eq", eq);
							map.put("warningNo", warningno);
							map.put("DeviceTypeId", 4);
							Float railfall = jObj.getFloat("realValue");
							map.put("railfall", railfall);

							map.put("deadLine", deadLine);
							map.put("topping", 0);
							mDeviceData.add(map);
						}
						if (deviceTypeId == 8) {
							map = new HashMap<String, Object>();
							map.put("DeviceAlisa", deviceAlisa);
							map.put("DeviceId", deviceId);
							map.put("InputTime", inputTime);
							map.put("Eq", eq);
							map.put("warningNo", warningno);
							map.put("DeviceTypeId", 8);
							Float ybpValue = jObj.getFloat("ybpValue");
							map.put("ybpValue", ybpValue);
							map.put("deadLine", deadLine);
							map.put("topping", 0);
							mDeviceData.add(map);
						}
					
					}
				}
			} catch (JSONException e) {

			}
		}
		
		
	}
    /**
     * Fetches the area's devices off the main thread. mLoadHandler rebuilds the list from the
     * content it carries and then sets the adapter, both on the main thread.
     */
    public void loadDevice() {
        // The network call runs on this new thread; all UI work waits for the handler.
        new  Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                String strurl=mStr_ServerUrl+"/device/getallbyareaid?areaid="+mStrAreaId;
                String strData= WebInteractive.getUrlHtml(strurl);
            	JSONObject jObj = Tools.parseReply(strData);
                int errCode = jObj.getInteger("errcode");
                String errStr = jObj.getString("errstr");
                Bundle b= new Bundle();
                b.putString("errstr",errStr);
                msg.setData(b);
                // Content is put into b after setData, but the message holds that same Bundle, so
                // the handler still gets it.
                if (errCode==PublicFun.ERR_OK) {
                    String strDeviceInfo=jObj.getString("content");
                    b.putString("content",strDeviceInfo);
                    msg.what=0;
                    mLoadHandler.sendMessage(msg);
                } else {
                    // The nonzero code makes the handler show errstr instead of rebuilding the
                    // list.
                    msg.what=errCode;
                    mLoadHandler.sendMessage(msg);
                }
                
            }
        }).start();
       
    }
    
    /**
     * Shows the id as a toast and opens GwyDetailActivity with request code 999; a result with
     * "rlt" 0 reloads the list.
     */
    public void getGwyDeviceDetail(String deviceId,String deviceName,int deviceTypeId) {
    	Toast.makeText(this, deviceId, Toast.LENGTH_SHORT).show();
    	Intent intent=new Intent(DeviceListActivity.this,GwyDetailActivity.class);
    	intent.putExtra("deviceid",deviceId);
    	intent.putExtra("devicename",deviceName);
    	intent.putExtra("areaid",mStrAreaId);
    	intent.putExtra("areaname",mStrAlice);
    	startActivityForResult(intent,999);
    }
    /**
     * Opens DeviceConfigActivity with request code 1, passing the device's warning number;
     * onActivityResult treats this like any other result.
     */
    public void getDeviceConfig(String deviceId,String deviceName,String warningNo) {
    	Toast.makeText(DeviceListActivity.this, deviceId, Toast.LENGTH_SHORT).show();
    	Intent intent=new Intent(DeviceListActivity.this,DeviceConfigActivity.class);
    	intent.putExtra("deviceid",deviceId);
    	intent.putExtra("devicename",deviceName);
    	intent.putExtra("areaid",mStrAreaId);
    	intent.putExtra("areaname",mStrAlice);
    	intent.putExtra("warningno",warningNo);
    	startActivityForResult(intent,1);

    }
    /**
     * show() builds and displays the dialog; all three click handlers are empty, so each button
     * just closes it.
     */
    public void test() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
 
        //设置title
        builder.setTitle("woshititle");
        //设置显示消息
        builder.setMessage("woshimessage");
        builder.create();
        //设置肯定按钮和事件
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 
            @Override
            public void onClick(DialogInterface dialog, int which) {
 
            }
        });
        //设置否定按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
 
            @Override
            public void onClick(DialogInterface dialog, int which) {
 
            }
        });
 
        //设置中庸按钮
        builder.setNeutralButton("关闭窗口", new DialogInterface.OnClickListener() {
 
            @Override
            public void onClick(DialogInterface dialog, int which) {
 
            }
        });
        //显示
        builder.show();
    }
}
