/*
 * Collects a new manager's login id, name, phone and password and sends them to the server's add
 * endpoint on a background thread, then reports the outcome on the UI thread. The button click
 * runs loginTask, which checks the fields, builds an encoded GET URL and starts a worker. The
 * worker parses the JSON reply and posts errcode and errstr to mLoginHandler. On success the
 * handler sets result code 998 with extra rlt 0 and finishes, which a caller can use to refresh
 * its list.
 */
package cn.t006.railwaycloud.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.t006.railwaycloud.MainActivity;
import cn.t006.railwaycloud.R;
import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddManageActivity extends AppCompatActivity {

    private EditText usernameEditText;
    private EditText tel_EditText;
    private EditText pwd_EditText;
    private EditText loginId_EditText;
    private CheckBox  manage_CheckBox;
    private Button button_ok;


    public String strRlt;



    /**
     * Created on the main thread while the activity is built, so handleMessage runs there and may
     * touch views. msg.what carries the server errcode and the bundle key rlt carries errstr.
     */
    public Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String strMsg = data.getString("rlt");
            // Only errcode 0 counts as success; any other code keeps the screen open and shows the
            // server's message.
            if (msg.what == 0 ) {
                Toast.makeText(AddManageActivity.this, "添加成功...", Toast.LENGTH_SHORT).show();

                Intent oDatas = new Intent(AddManageActivity.this,MainActivity.class );
                oDatas.putExtra("rlt", 0);
                setResult(998, oDatas);
                finish();

             }else{

            	 Toast.makeText(AddManageActivity.this, strMsg, Toast.LENGTH_SHORT).show();


             }



        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_manage);


        usernameEditText = findViewById(R.id.managename);
        loginId_EditText = findViewById(R.id.loginid);
        tel_EditText = findViewById(R.id.managetel);
        pwd_EditText = findViewById(R.id.managepwd);
        manage_CheckBox =findViewById(R.id.checkBox_manage);


        button_ok = findViewById(R.id.button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                loginTask();


            }
        });
    }
    
    
    public void loginTask() {
        Toast.makeText(this, "请稍后...", Toast.LENGTH_SHORT).show();
        final String strId = loginId_EditText.getText().toString();
        final String strName = usernameEditText.getText().toString();
        final String strTel = tel_EditText.getText().toString();
        final String strPwd = pwd_EditText.getText().toString();

        // The checkbox decides the attr parameter: checked sends 1 and unchecked sends 2.
        int nAttr = 1;
        if ( manage_CheckBox.isChecked() ) {
            nAttr = 1;
        }else{
            nAttr = 2;
        }

        // The please-wait toast has already been shown, but any empty field ends the task here
        // with no request and no further message.
        if(strName.length() == 0 || strId.length() == 0 || strTel.length() == 0 || strPwd.length() == 0) {
            return;
        }
        final int finalKind = nAttr;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();

                OperConfig mOperConf = new OperConfig();
                String mStr_ServerUrl = mOperConf.getValue(getApplicationContext(),"protocol") + "://" + mOperConf.getValue(getApplicationContext(),"server");
                // Each text value goes through encodeParam so that characters such as & or spaces
                // cannot split the query. attr is a plain int and needs no encoding.
                String strUrl = mStr_ServerUrl + "/manage/add?loginid="+encodeParam(strId)+"&pwd="+encodeParam(strPwd)+"&name="+encodeParam(strName)+"&tel="+encodeParam(strTel)+"&attr="+finalKind;

                String result = WebInteractive.getUrlHtml(strUrl);
                // Parsing happens on the worker thread; a failed request reads as errcode -1.
                JSONObject json = Tools.parseReply(result);

                int nRlt = json.getInteger("errcode");
                final String strMsg = json.getString("errstr");
                Log.d("大家",""+nRlt);
                Bundle data = new Bundle();
                data.putString("rlt", strMsg);
                msg.what = nRlt;
                msg.setData(data);
                mLoginHandler.sendMessage(msg);


            }
        }).start();
    }

    /**
     * Percent-encodes the value as UTF-8, so "a b&c" becomes "a+b%26c". A null value is encoded as
     * the text null through String.valueOf. UTF-8 is a standard Java charset, so the catch is not
     * expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
    
    
    
    
    
    
}
