/*
 * Serves as the settings menu for one device opened with deviceid, devicename, areaid and
 * warningno extras. Tapping a row either toggles the device in the locally stored device_topping
 * list or starts a child screen with request code 1: report interval, rename, warning number,
 * location picker or warning conditions. onActivityResult takes back a picked location and posts
 * it to the server on a worker thread, and mLoginHandler shows the outcome on the UI thread. A
 * rename result is handed up to this screen's own caller.
 */
package cn.t006.railwaycloud;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.Toast;

import java.util.Arrays;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.WebInteractive;

public class DeviceConfigActivity extends AppCompatActivity {


    /**
     * These values are filled once from the intent in onCreate and are not updated by any child
     * result, so a rename done in a child does not change the title here.
     */
    private String mStrDeviceId = "", mStrDeviceName = "",mStrAreaId = "",mStrWarningNo = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_device_config);

        Intent intent = getIntent();
        mStrDeviceId = intent.getStringExtra("deviceid");
        mStrDeviceName = intent.getStringExtra("devicename");
        mStrAreaId = intent.getStringExtra("areaid");
        mStrWarningNo = intent.getStringExtra("warningno");
        setTitle("设备配置："+mStrDeviceName);

        TableRow table_topping = findViewById(R.id.tablerow_topping);
        table_topping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog only changes something on the positive button; the negative button
                // just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceConfigActivity.this);
                builder.setTitle("确认");
                builder.setMessage("确认将该设备置顶/取消置顶吗？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OperConfig operConfig = new OperConfig();
                        // device_topping holds device ids separated by commas, and each confirmed
                        // tap adds this id when it is absent and removes it when it is present, so
                        // two taps restore the list.
                        String devices = operConfig.getValue(DeviceConfigActivity.this, "device_topping");
                        // The stored ids are compared whole, so 1234 is not taken for 12345.
                        if (!Arrays.asList(devices.split(",")).contains(mStrDeviceId)) {
                            // An empty list takes the id alone, so with id 7 an empty string
                            // becomes "7", while "3" becomes "3,7".
                            if (devices.length() == 0) {
                                devices += mStrDeviceId;
                            } else {
                                devices += ("," + mStrDeviceId);
                            }
                        } else {
                            // Removal rebuilds the string from the entries that differ from this
                            // id, so "3,7,9" without 7 becomes "3,9", and any repeated copies of
                            // the id are dropped as well.
                            String[] devicestemp = devices.split(",");
                            devices = "";
                            for (int i = 0; i < devicestemp.length; i++) {
                                if (!devicestemp[i].equals(mStrDeviceId)) {
                                    // A comma goes before every kept entry but the first, so "a,b"
                                    // without b becomes "a".
                                    if (devices.length() != 0) {
                                        devices += ",";
                                    }
                                    devices += devicestemp[i];
                                }
                            }
                        }
                        // The rebuilt list replaces the stored value whole.
                        operConfig.setConfig(DeviceConfigActivity.this, "device_topping", devices);
                        Toast.makeText(DeviceConfigActivity.this, "操作成功", Toast.LENGTH_LONG).show();


                    }
                });

                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });

                builder.create().show();
            }
        });
        TableRow table_updateinterval = findViewById(R.id.tablerow_updateinterval);
        table_updateinterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every child screen is started with request code 1, so onActivityResult tells the
                // answers apart by result code and the type extra, not by request code.
                Intent intent = new Intent(DeviceConfigActivity.this, ReportIntervalActivity.class);
                intent.putExtra("deviceid",mStrDeviceId);
                startActivityForResult(intent,1);
            }
        });

        TableRow table_alisa = findViewById(R.id.tablerow_alisa);
        table_alisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceConfigActivity.this, DeviceAlisaActivity.class);
                intent.putExtra("devicename",mStrDeviceName);
                intent.putExtra("deviceid",mStrDeviceId);
                intent.putExtra("areaid",mStrAreaId);
                startActivityForResult(intent,1);
            }
        });

        TableRow table_warning = findViewById(R.id.tablerow_warning);
        table_warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceConfigActivity.this, DeviceWarningNoActivity.class);
                intent.putExtra("deviceid",mStrDeviceId);
                intent.putExtra("warningno", mStrWarningNo);
                startActivityForResult(intent,1);
            }
        });

        TableRow table_location = findViewById(R.id.tablerow_location);
        table_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location picker gets no extras, and its answer comes back as result code 1
                // with type latlng.
                startActivityForResult(new Intent(DeviceConfigActivity.this, LocationPickerActivity.class),1);
            }
        });

        TableRow table_warningcondition = findViewById(R.id.tablerow_warningcondition);
        table_warningcondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceConfigActivity.this, DeviceWarningConditionActivity.class);
                intent.putExtra("devicename",mStrDeviceName);
                intent.putExtra("deviceid",mStrDeviceId);
                intent.putExtra("areaid",mStrAreaId);
                startActivityForResult(intent,1);
            }
        });
    }

    /**
     * msg.what is 1 only when the server call returned the text "null"; any other reply counts as
     * a successful location update.
     */
    public Handler mLoginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what != 1){
                Toast.makeText(DeviceConfigActivity.this,"位置更新成功",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(DeviceConfigActivity.this,"位置更新失败",Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Coordinates arrive as strings and are sent to /device/updateLocation with this device's id;
     * apart from the "null" check, the reply body is not read.
     */
    public void setLatlng(final String finalstrLatitude,final String finalstrLongitude){

        Toast.makeText(this,"稍后...",Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {//创建一个线程
            @Override
            public void run() {
                Message message = new Message();

                OperConfig operConfig = new OperConfig();
                String str_ServerUrl = operConfig.getValue(getApplicationContext(), "protocol") + "://" +
                        operConfig.getValue(getApplicationContext(), "server");
                String str_Url = str_ServerUrl + "/device/";

                String rlt = WebInteractive.setDeviceLocation(str_Url+"updateLocation",mStrDeviceId,finalstrLatitude,finalstrLongitude);
                if(rlt.equals("null")){

                    message.what = 1;
                }else{


                    message.what = 0;
                }
                mLoginHandler.sendMessage(message);
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 with type latlng carries latitude and longitude as doubles, for example
        // 31.2 and 121.5, which reach setLatlng as "31.2" and "121.5"; other types under result
        // code 1 are ignored.
        if(requestCode == 1){
            if(resultCode == 1){
                // This branch expects the returned intent to carry extras, since the bundle is
                // read without a null check.
                Bundle bundle =data.getExtras();
                String type = bundle.getString("type");
                if(type.equals("latlng")) {
                    double latitude = bundle.getDouble("latitude");
                    double longitude = bundle.getDouble("longitude");
                    setLatlng(""+latitude, ""+longitude);
                }
            }
            // A rename (998 with rlt 0) is handed on so that the device list reloads.
            if(resultCode == 998){
                setResult(resultCode, data);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int result = item.getItemId();
        //菜单响应事件
        switch (result) {
            // Only the up button is handled, and every item is reported as consumed.
            case android.R.id.home:
                finish();
        }
        return true;
    }
}
