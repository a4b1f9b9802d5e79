/*
 * Lets the user rename one device. onCreate fills the text field with the current name from the
 * intent, and the OK button sends the new name to the server's /device/updateName on a worker
 * thread. mLoginHandler then shows the outcome on the main thread. On success the screen returns
 * result code 998 to its caller and closes; on failure it shows the server's error text and stays
 * open.
 */
package cn.t006.railwaycloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;

import com.alibaba.fastjson.JSONObject;

public class DeviceAlisaActivity extends AppCompatActivity {

    private EditText et_alisa;
    /**
     * The device id, name and area id come from the deviceid, devicename and areaid extras, and
     * each request sends them.
     */
    private String strValue = "", mStrDeviceId = "", mStrDeviceName = "",mStrAreaId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_device_alisal);

        Intent intent = getIntent();
        mStrDeviceId = intent.getStringExtra("deviceid");
        mStrDeviceName = intent.getStringExtra("devicename");
        mStrAreaId = intent.getStringExtra("areaid");
        setTitle("设置设备名称");
        et_alisa = findViewById(R.id.edittext_alisa);
        et_alisa.setText(mStrDeviceName);

        Button btn_ok = findViewById(R.id.button_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strValue = et_alisa.getText().toString();
                setAlisa(strValue);

            }
        });
    }

    /**
     * The handler is built while the activity is constructed, so it is bound to the main thread's
     * looper, and the toasts and finish run on the UI thread even though the request runs
     * elsewhere. msg.what carries the server's errcode and the bundle carries its errstr.
     */
    public Handler mLoginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String rlt = msg.getData().getString("rlt");
            if(msg.what!= 0){
                Toast.makeText(DeviceAlisaActivity.this,rlt,Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(DeviceAlisaActivity.this,"修改成功...",Toast.LENGTH_SHORT).show();
                Intent getMyDeviceIntent = new Intent(DeviceAlisaActivity.this,MainActivity.class);
                // The caller sees result code 998 with an rlt extra of 0, which is the pair
                // DeviceConfigActivity passes on.
                getMyDeviceIntent.putExtra("rlt",0);
                setResult(998, getMyDeviceIntent);
                finish();
            }
        }
    };

    public void setAlisa(final String finalContent){

        // An unchanged name sends nothing and shows no message, so pressing OK without editing
        // does nothing.
        if(finalContent.equals(mStrDeviceName)){
            return;
        }

        Toast.makeText(this,"稍后...",Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {//创建一个线程
            @Override
            public void run() {
                Message message = new Message();
                OperConfig operConfig = new OperConfig();
                // The server address is rebuilt from the stored protocol and server settings on
                // each send, so a changed setting applies at once.
                String str_ServerUrl = operConfig.getValue(getApplicationContext(), "protocol") + "://" +
                        operConfig.getValue(getApplicationContext(), "server");
                String str_Url = str_ServerUrl+"/device/updateName";
                String rlt=WebInteractive.setDeviceAlisa(str_Url,mStrDeviceId,mStrAreaId,finalContent);

                // A failed request or a reply without an integer errcode reads as errcode -1.
                JSONObject jsonObject = Tools.parseReply(rlt);
                int errcode=jsonObject.getInteger("errcode");
                String errstr = jsonObject.getString("errstr");
                Log.d("大家",""+errcode);
                Bundle bundle = new Bundle();
                bundle.putString("rlt",   errstr);
                message.what = errcode;//服务器返回代码
                message.setData(bundle);
                mLoginHandler.sendMessage(message);
            }
        }).start();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int result = item.getItemId();
        //菜单响应事件
        switch (result) {
            // Only the up button is handled, but every item is reported as consumed.
            case android.R.id.home:
                finish();
        }
        return true;
    }
}
