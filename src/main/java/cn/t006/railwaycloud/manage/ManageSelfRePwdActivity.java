/*
 * Lets the signed-in manager change their own password by giving the old one and the new one
 * twice. The OK button copies all three fields into members and calls setAlisa. setAlisa checks
 * the new password on the main thread, then on a worker thread calls <base>/manage/selfrepwd with
 * the URL-encoded old and new passwords through WebInteractive.getUrlHtml. mLoginHandler toasts
 * the server's error text or, on code 0, returns result 998 with rlt 0 and finishes.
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

public class ManageSelfRePwdActivity extends AppCompatActivity {
    private EditText  et_newpwd,et_newpwd2,et_oldpwd;
    private String mStrNew_pwd = "";
    private String mStrOld_pwd = "";
    private String mStrNew_pwd2 = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_selfrepwd);
        this.setTitle("重置密码");
        et_oldpwd=findViewById(R.id.old_pwd);
        et_newpwd=findViewById(R.id.new_pwd);
        et_newpwd2=findViewById(R.id.new_pwd2);
        Button button_ok = findViewById(R.id.button_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are captured at click time, before setAlisa validates them and
                // the worker thread reads them.
                mStrNew_pwd = et_newpwd.getText().toString();
                mStrOld_pwd = et_oldpwd.getText().toString();
                mStrNew_pwd2 = et_newpwd2.getText().toString();
                setAlisa();
            }
        });

    }

    public void setAlisa() {
        // Only the new password is checked locally: first at least six characters, then equal to
        // the repeat. The old password is sent as typed, even when empty.
        if(mStrNew_pwd.length()<6){
            Toast.makeText(this, "密码长度小于6位，请重新输入。", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!mStrNew_pwd.equals(mStrNew_pwd2)){
            Toast.makeText(this, "两次密码不一致，请重新输入。", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "稍后...", Toast.LENGTH_SHORT).show();
        Thread m_Thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                OperConfig oper = new OperConfig();
                //  请求访问服务器
                String mStr_ServerUrl = oper.getValue(getApplicationContext(), "protocol");
                mStr_ServerUrl += "://" + oper.getValue(getApplicationContext(), "server");
                // Both passwords are URL-encoded; an empty old password goes out as "pwd=" with no
                // value.
                String strUrl = mStr_ServerUrl + "/manage/selfrepwd?pwd="+encodeParam(mStrOld_pwd)+"&newpwd="+encodeParam(mStrNew_pwd);

                JSONObject jsonObj = Tools.parseReply(WebInteractive.getUrlHtml(strUrl));
                int errcode = jsonObj.getInteger("errcode");
                String errstr = jsonObj.getString("errstr");
                Log.d("大家",errcode+"");
                Bundle data = new Bundle();

                data.putString("rlt", errstr);
                // The server's errcode becomes the message code, and errstr travels under "rlt"
                // for the toast.
                msg.what = errcode;
                msg.setData(data);
                mLoginHandler.sendMessage(msg);
            }//function run
        });
        m_Thread.start();
    }

    /**
     * String.valueOf turns null into "null". UTF-8 is always available in Java, so the catch
     * exists only to satisfy the checked exception.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Handler mLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String rlt = data.getString("rlt");

            // A non-zero code shows the server's text and keeps the screen open for another try.
            if(msg.what != 0){
                Toast.makeText(ManageSelfRePwdActivity.this, rlt, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ManageSelfRePwdActivity.this, "修改成功...", Toast.LENGTH_SHORT).show();
                Intent entry = new Intent(ManageSelfRePwdActivity.this, MainActivity.class);
                entry.putExtra("rlt", 0);
                // Result 998 with rlt 0 is the same pair ManageListActivity uses to trigger a
                // reload.
                setResult(998, entry);
                finish();
            }
        }
    };
}
