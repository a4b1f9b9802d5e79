/*
 * Renames an area. The screen opens showing the current name from the "areaname" extra. When OK is
 * pressed with a different name, a worker thread sends the area id and the new name to
 * /area/updateName. The reply's errcode and errstr reach mLoginHandler in a message: zero closes
 * the screen with result 998 and rlt 0, and any other code shows errstr in a long toast.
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

public class AreaAlisaActivity extends AppCompatActivity {
    private EditText et_alisa;
    private String strValue = "";
    /**
     * Stays empty on this screen and is passed to setDeviceAlisa alongside the area id.
     */
    private String mStrDeviceId = "";
    private String mStrAreaName = "";
    private String mStrAreaId = "";

    public Handler mLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String RltContent = bundle.getString("rlt");
            if (msg.what != 0) {
                //修改失败
                Toast.makeText(AreaAlisaActivity.this, RltContent, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AreaAlisaActivity.this, "修改成功...", Toast.LENGTH_SHORT).show();
                Intent returnIntent = new Intent(AreaAlisaActivity.this, MainActivity.class);
                returnIntent.putExtra("rlt", 0);
                //返回的整形代码，用来判断是哪个activity的返回
                setResult(998, returnIntent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //返回键
        setContentView(R.layout.activity_device_alisal);
        Intent intent = getIntent();
        mStrAreaName = intent.getStringExtra("areaname");
        mStrAreaId = intent.getStringExtra("areaid");
        setTitle("设置区域名称");
        et_alisa = findViewById(R.id.edittext_alisa);
        et_alisa.setText(mStrAreaName);
        Button button_ok = findViewById(R.id.button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so whatever the user typed after opening is what
                // gets sent.
                strValue = et_alisa.getText().toString();
                setAlisa(strValue);
            }
        });
    }

    /**
     * 菜单监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home://返回
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    //参数：新的区域名称，与原名称相同时不提交
    public void setAlisa(String strLoc) {
        // Unchanged text returns before the waiting toast, so nothing visible happens. An empty
        // name still differs from a non-empty original and is sent. If the intent had no areaname,
        // mStrAreaName is null, equals returns false, and every press sends a request.
        if (strLoc.equals(mStrAreaName)) {
            return;
        }
        Toast.makeText(AreaAlisaActivity.this, "稍后...", Toast.LENGTH_SHORT).show();
        final String strAlisa = strLoc;
        //开启子线程提交修改
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                OperConfig operConfig = new OperConfig();
                String mUrl = operConfig.getValue(AreaAlisaActivity.this.getApplicationContext(), "protocol") + "://"
                        + operConfig.getValue(AreaAlisaActivity.this.getApplicationContext(), "server");
                String urlAddress = mUrl + "/area/updateName";

                // The area id comes from a field and the name from a final local, both captured by
                // the worker; the handler is the only path by which the result reaches the UI.
                String responseInfo = WebInteractive.setDeviceAlisa(urlAddress, mStrDeviceId, mStrAreaId, strAlisa);
                // A failed request or a reply without an integer "errcode" reads as errcode -1.
                JSONObject object = Tools.parseReply(responseInfo);
                int code = object.getInteger("errcode");
                String strRlt2 = object.getString("errstr");
                Log.d("大家", code + "");
                Bundle bundle = new Bundle();
                bundle.putString("rlt", strRlt2);
                // what carries the errcode unchanged, and the handler treats only 0 as success.
                message.what = code;
                message.setData(bundle);
                AreaAlisaActivity.this.mLoginHandler.sendMessage(message);
            }
        }).start();
    }
}
