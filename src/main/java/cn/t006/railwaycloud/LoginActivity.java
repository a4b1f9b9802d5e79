/*
 * A login screen. On start it writes a default protocol and server into OperConfig when none are
 * stored, prefills the form from the stored user and pwd, and logs in at once when the auto_login
 * flag is "1". The login button stores the entered name and password, then loginTask calls the
 * server on a new thread. superLogin_Version parses the reply, stores the manager fields and
 * returns 1 or -1. mLoginHandler opens MainActivity on 1, or hides the progress bar and shows a
 * failure toast on -1.
 */
package cn.t006.railwaycloud;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.WebInteractive;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends AppCompatActivity {

    private CheckBox auto_login;//自动登陆
    private ProgressBar loadingProgressBar;

    /**
     * Read by the background thread in loginTask; set from the form fields in onCreate and again
     * on each button press.
     */
    private String mStr_name = null;
    private String mStr_pwd = null;

    /**
     * Version name of the installed package, sent with each login; null when the lookup throws.
     */
    public String getVersionName(){
        PackageManager pm = getPackageManager();//获取包管理器  
        try {  
            //通过当前的包名获取包的信息  
            PackageInfo packageInfo =pm.getPackageInfo(getPackageName(),0);//获取包对象信息  
            return packageInfo.versionName;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }
        return null;//假如没有获取成功的话  
    }

    /**
     * Only on Android M and later does this check anything: it returns false and asks for
     * permissions with request code 102 when either storage permission is missing. Below M it
     * returns true. The requested set is location plus write storage.
     */
    public Boolean checkPermission() {
        boolean blnSuccess = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int per=checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int per2=checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if(per!=PackageManager.PERMISSION_GRANTED || per2!=PackageManager.PERMISSION_GRANTED){
                blnSuccess = false;
            }
            Log.i("定位获取", " ： " + blnSuccess);
            if (!blnSuccess) {
                int PERMISSION_REQUEST_CODE = 102;
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,

                        Manifest.permission.WRITE_EXTERNAL_STORAGE,

                }, PERMISSION_REQUEST_CODE);
            }
        }
        return blnSuccess;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int PERMISSION_REQUEST_CODE = 102;
        // Code 102 matches the request made in checkPermission.
        if (requestCode == PERMISSION_REQUEST_CODE ) {
            if (!(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //设置默认协议和服务器
        OperConfig operconfig = new OperConfig();
        String protocol = operconfig.getValue(getApplicationContext(),"protocol");
        String server = operconfig.getValue(getApplicationContext(),"server");


        // An empty stored value means it was never set, so the https scheme and the default server
        // are written.
        if(protocol.equals("")){
            operconfig.setConfig(getApplicationContext(),"protocol","https");
        }
        if(server.equals("")){
            operconfig.setConfig(getApplicationContext(),"server","www.server.example");
        }


        // Set up the login form.
        final EditText usernameEditText = findViewById(R.id.username);
        final EditText passwordEditText = findViewById(R.id.password);
        final Button loginButton = findViewById(R.id.login);
        loadingProgressBar = findViewById(R.id.loading);

        // Prefills the form from the values stored by the last button press.
        usernameEditText.setText(operconfig.getValue(getApplicationContext(),"user"));
        passwordEditText.setText(operconfig.getValue(getApplicationContext(),"pwd"));
//当用户登陆时，如果勾选了Save Login Info and Automatically Login在配置文件（设置）中写入参数
//然后再判断用户是否勾选了自动登陆 if auto_login checked===1
//自动登陆时，通过设置好的参数实现登陆
        String strAutoLogin = operconfig.getValue(getApplicationContext(),"auto_login");

        // Captured here so that the auto-login below uses the stored name and password.
        mStr_name = usernameEditText.getText().toString();
        mStr_pwd = passwordEditText.getText().toString();

        //通过对象实现实例化
        auto_login = findViewById(R.id.auto_login);


//判断是否开启自动登陆按钮
        if (strAutoLogin.equals("1")) {
//只有为1状态时，才去勾选自动登陆按钮
            auto_login.setChecked(true);
            loginTask(getVersionName());
        }
        loginButton.setEnabled(true);




//实现自动登陆复选框选择事件
//实现方法是自动登陆为1或者为0两种状态
        auto_login.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            String str_val="";

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Stores "1" or "0" on every toggle, which the next onCreate reads to decide
                // auto-login.
                if(auto_login.isChecked())
                {
                    str_val="1";
                }
                else
                {
                    str_val="0";
                }
                OperConfig args = new OperConfig();
                args.setConfig(getApplicationContext(),"auto_login",str_val);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用登录
                loadingProgressBar.setVisibility(View.VISIBLE);
                // Fields are read again so edits made since onCreate are used. They are saved
                // before the request, so they stay stored even when login fails.
                mStr_name = usernameEditText.getText().toString();
                mStr_pwd = passwordEditText.getText().toString();

                OperConfig args = new OperConfig();
                args.setConfig(getApplicationContext(),"user",mStr_name);
                args.setConfig(getApplicationContext(),"pwd",mStr_pwd);


                loginTask(getVersionName());
            }
        });
    }


    public Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what carries the result of superLogin_Version, 1 or -1. On success the screen
            // finishes so that Back does not return to it; the progress bar is hidden only on
            // failure.
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_LONG).show();
                    LoginActivity.this.finish();
                    break;
                case -1:
                    loadingProgressBar.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Success means the reply parses to an object with manageId; its six fields are then stored
     * and 1 is returned. A null reply, a non-object reply or a missing manageId leaves -1. A later
     * missing field throws JSONException after earlier fields were stored, and -1 is kept.
     */
    private int superLogin(String url, String name, String pwd)  {
        OperConfig args = new OperConfig();
        int intResult = -1;

        String strGoJson = WebInteractive.getLogin(url, name, pwd);
        Log.d("大家lll",""+strGoJson);

        if (strGoJson != null) {
            JSONTokener jsonParser = new JSONTokener(strGoJson);
            JSONObject json = null;
            try {
                // nextValue can return an array or a plain value for other replies; the cast then
                // throws ClassCastException, which the catch handles.
                json = (JSONObject) jsonParser.nextValue();
                if(json.has("manageId")){
                    args.setConfig(getApplicationContext(),"manageId",json.getString("manageId"));
                    args.setConfig(getApplicationContext(),"manageTel",json.getString("manageTel"));
                    args.setConfig(getApplicationContext(),"registerDate",json.getString("registerDate"));
                    args.setConfig(getApplicationContext(),"manageName",json.getString("manageName"));
                    args.setConfig(getApplicationContext(),"manageLoginId",json.getString("manageLoginId"));
                    args.setConfig(getApplicationContext(),"attribute",json.getString("attribute"));
                    intResult = 1;
                }
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }
        }

        return intResult;
    }

    /**
     * Same parsing and stored fields as superLogin, but the request also carries the app version.
     * This is the variant loginTask calls.
     */
    private int superLogin_Version(String url, String name, String pwd,String appVersion)  {
        OperConfig args = new OperConfig();
        int intResult = -1;

        String strGoJson = WebInteractive.getLogin_Version(url, name, pwd, appVersion);
        Log.d("大家lll",""+strGoJson);

        if (strGoJson != null) {
            JSONTokener jsonParser = new JSONTokener(strGoJson);
            JSONObject json = null;
            try {
                json = (JSONObject) jsonParser.nextValue();
                if(json.has("manageId")){
                    args.setConfig(getApplicationContext(),"manageId",json.getString("manageId"));
                    args.setConfig(getApplicationContext(),"manageTel",json.getString("manageTel"));
                    args.setConfig(getApplicationContext(),"registerDate",json.getString("registerDate"));
                    args.setConfig(getApplicationContext(),"manageName",json.getString("manageName"));
                    args.setConfig(getApplicationContext(),"manageLoginId",json.getString("manageLoginId"));
                    args.setConfig(getApplicationContext(),"attribute",json.getString("attribute"));
                    intResult = 1;
                }
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }
        }

        return intResult;
    }

    /**
     * The toast is shown on the calling thread, and the request runs on a new thread. The base URL
     * is read from OperConfig when the thread runs, so a changed server applies on the next login.
     */
    public void loginTask(final String appVersion) {
        Toast.makeText(LoginActivity.this, "登录中...", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                OperConfig args = new OperConfig();

                String strUrl = args.getValue(getApplicationContext(),"protocol")+ "://" + args.getValue(getApplicationContext(),"server");
                String strLoginUrl = strUrl + "/manage/login_appversion";
                int intResult = superLogin_Version(strLoginUrl, mStr_name, mStr_pwd, appVersion);
                Log.d("大家",""+intResult);
                message.what = intResult;
                mLoginHandler.sendMessage(message);
            }
        }).start();
    }
}
