/*
 * Collects an area name and creates that area on the server, then reports back to the calling
 * screen. The "完成" menu item runs loginTask, which reads the name on the main thread. A worker
 * thread then builds the base URL from the stored protocol and server settings, posts to
 * /area/addnew, and hands the reply's errcode and errstr to mLoginHandler. The handler shows
 * errstr for a nonzero code; on zero it sets result 998 with rlt 0 and closes the screen.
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
import android.widget.Toast;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;

import com.alibaba.fastjson.JSONObject;

public class AddAreaActivity extends AppCompatActivity {
    private EditText usernameEditText;
    public String strRlt;

    /**
     * Created while the activity is instantiated on the main thread, so handleMessage runs there
     * and may touch views. The worker reaches the UI only through this message: what holds the
     * errcode and the bundle holds errstr under "rlt".
     */
    public Handler mLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String RltContent = bundle.getString("rlt");
            if (msg.what != 0) {
                //添加失败
                Toast.makeText(AddAreaActivity.this, RltContent, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AddAreaActivity.this, "添加成功...", Toast.LENGTH_SHORT).show();
                Intent returnIntent = new Intent(AddAreaActivity.this, MainActivity.class);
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
        setContentView(R.layout.activity_add_area);
        usernameEditText = findViewById(R.id.areaname);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //添加完成按钮
        menu.add(0, 1, 2, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        switch (id) {
            case 1://完成
                loginTask();
                break;
            case android.R.id.home://返回
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 添加区域
     */
    public void loginTask() {
        // The waiting toast appears even when the name is empty and nothing is sent.
        Toast.makeText(AddAreaActivity.this, "请稍后...", Toast.LENGTH_SHORT).show();
        final String strName = usernameEditText.getText().toString();

        // An empty name returns silently: no request is made and no message reaches the handler.
        if (strName.length() == 0) {
            return;
        }
        // The request runs off the main thread because Android forbids network calls there;
        // strName is final so the runnable can capture it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                OperConfig operConfig = new OperConfig();
                String mUrl = operConfig.getValue(AddAreaActivity.this.getApplicationContext(), "protocol") + "://"
                        + operConfig.getValue(AddAreaActivity.this.getApplicationContext(), "server");
                String strAreaUrl = mUrl + "/area/addnew";
                String responseInfo = WebInteractive.addArea(strAreaUrl, strName);
                // A failed request or a reply without an integer "errcode" reads as errcode -1.
                JSONObject object = Tools.parseReply(responseInfo);
                int code = object.getInteger("errcode");
                String strRlt = object.getString("errstr");
                Log.d("大家", code + "");
                Bundle bundle = new Bundle();
                bundle.putString("rlt", strRlt);
                // what carries the errcode unchanged, so only 0 counts as success and any other
                // value shows the errstr text.
                message.what = code;
                message.setData(bundle);
                AddAreaActivity.this.mLoginHandler.sendMessage(message);
            }
        }).start();
    }
}
