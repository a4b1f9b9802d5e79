/*
 * Edits the warning phone number of one device and lets the user ask the server to test it. Each
 * button starts a worker thread that calls a device endpoint, reads errcode and errstr from the
 * reply and posts them to a main-thread Handler: mLoginHandler for the update and
 * mTestPhoneHandler for the test. A number is sent only when PublicFun.isChinaPhoneLegal accepts
 * it and it differs from the number last known to be stored. The update path keeps that known
 * number current.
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
import cn.t006.railwaycloud.util.PublicFun;

import com.alibaba.fastjson.JSONObject;

public class DeviceWarningNoActivity extends AppCompatActivity {

    private EditText et_alisa;
    /**
     * Last number entered with the OK button; the update handler copies it into mStrWarningNo on
     * success, so it must still hold the number that was sent.
     */
    private String strValue = "";
    private String mStrDeviceId = "";
    /**
     * Number the server is known to hold: first the intent's warningno, then each number the
     * server accepts. setAlisa skips any value equal to it.
     */
    private String mStrWarningNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //显示返回标志
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_device_phone);

        Intent intentIndex = getIntent();
        mStrDeviceId = intentIndex.getStringExtra("deviceid");
        mStrWarningNo = intentIndex.getStringExtra("warningno");

        setTitle("设置设备报警电话");

        et_alisa = findViewById(R.id.edittext_phone);

        et_alisa.setText(mStrWarningNo);

        Button btn_alisa = findViewById(R.id.button_ok);
        btn_alisa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //处理按钮事件
                strValue = et_alisa.getText().toString();
                // Invalid input is rejected here, before any request or thread is started.
                if(PublicFun.isChinaPhoneLegal(strValue) == false)
                {
                    Toast.makeText(DeviceWarningNoActivity.this, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    //调用请求函数
                    setAlisa(strValue);
                }
            }
        });

        Button btn_test = findViewById(R.id.button_test);
        btn_test.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //处理按钮事件
                testPhone();
            }
        });
    }

    public void setAlisa(final String strContent)
    {
        // An unchanged number sends nothing and shows nothing, not even the wait toast.
        if(strContent.equals(mStrWarningNo) == true)
        {
            return;
        }

        Toast.makeText(this, "稍后...", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable(){
            public void run() {

                Message msg = new Message();
                OperConfig objConfig = new OperConfig();
                String strUrl = objConfig.getValue(getApplicationContext(), "protocol")
                        + "://"+ objConfig.getValue(getApplicationContext(), "server");

                // GET request carrying both the device id and the new number in the query string.
                String rlt  = WebInteractive.getUrlHtml_Get( strUrl + "/device/updatePhone?deviceid="+ mStrDeviceId + "&phone=" + strContent);

                // A failed request, a non-JSON reply or a missing "errcode" reads as errcode -1.
                JSONObject jsonRlt = Tools.parseReply(rlt);
                //根据返回值提示
                int errCode = jsonRlt.getInteger("errcode");
                String errStr = jsonRlt.getString("errstr");

                Log.d("大家", ""+ errCode);

                Bundle bundle = new Bundle();
                // errstr travels under the key rlt, which both handlers read for their failure
                // toast.
                bundle.putString("rlt", errStr);

                msg.what = errCode;
                msg.setData(bundle);
                mLoginHandler.sendMessage(msg);
            }
        }).start();
    }

    public Handler mLoginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            String rlt = msg.getData().getString("rlt");

            // 0 is success; every other errcode, including -1 from a failed request, shows the
            // server's errstr.
            switch(msg.what)
            {
                case 0:
                    // The sent number is now the stored one, so changing it back is sent too.
                    mStrWarningNo = strValue;
                    Toast.makeText(DeviceWarningNoActivity.this, "修改成功...", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(DeviceWarningNoActivity.this, rlt, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    public Handler mTestPhoneHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            String rlt = msg.getData().getString("rlt");

            switch(msg.what)
            {
                case 0:
                    Toast.makeText(DeviceWarningNoActivity.this, "发送成功...", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(DeviceWarningNoActivity.this, rlt, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    public void testPhone()
    {
        Toast.makeText(this, "稍后...", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable(){
            public void run() {

                Message msg = new Message();
                OperConfig objConfig = new OperConfig();
                String strUrl = objConfig.getValue(getApplicationContext(), "protocol")
                        + "://"+ objConfig.getValue(getApplicationContext(), "server");

                // Only the device id is sent, so the test uses the number the server holds, not
                // unsaved text in the box.
                String rlt  = WebInteractive.getUrlHtml_Get( strUrl + "/device/testPhone?deviceid="+ mStrDeviceId);

                JSONObject jsonRlt = Tools.parseReply(rlt);
                //根据返回值提示
                int errCode = jsonRlt.getInteger("errcode");
                String errStr = jsonRlt.getString("errstr");

                Log.d("大家", ""+ errCode);

                Bundle bundle = new Bundle();
                bundle.putString("rlt", errStr);

                msg.what = errCode;
                msg.setData(bundle);

                // A separate handler gives a different success toast and leaves mStrWarningNo
                // untouched.
                mTestPhoneHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        // Only the home button is handled, since this activity creates no menu items; every item
        // returns true.
        switch (item.getItemId())
        {
            case android.R.id.home://点击返回按钮
                finish();
                break;
        }
        return true;
    }
}
