/*
 * Settings screen opened from MainActivity's management menu. Its rows open the password-change
 * screen and the managed list with request code 1, and show the about page. A "clear" row only
 * sets the stored auto_login flag to "0". The back key returns result 998 with rlt 0 so
 * MainActivity reloads its areas, while the action-bar home button just finishes. A request-1
 * result of type "latlng" sends new coordinates for mStrDeviceId on a worker thread, and
 * mLoginHandler reports the outcome with a toast.
 */
package cn.t006.railwaycloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.Toast;

import cn.t006.railwaycloud.manage.ManageListActivity;
import cn.t006.railwaycloud.manage.ManageSelfRePwdActivity;
import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.WebInteractive;

/**
 * 管理
 */

public class ManagementActivity extends AppCompatActivity{

    /**
     * Read from the starting intent in onCreate; getStringExtra gives null when the extra is
     * absent, and setLatlng sends the value as is.
     */
    private String mStrDeviceId = "";
    private String mStrDeviceName = "";

    private String mStrAreaId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        android.support.v7.app.ActionBar bar = getSupportActionBar();
        // Enables the up arrow, whose taps arrive in onOptionsItemSelected as android.R.id.home.
        bar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_management);

        //获取传参
        Intent intent = getIntent();
        mStrDeviceId = intent.getStringExtra("deviceid");
        mStrDeviceName = intent.getStringExtra("devicename");
        mStrAreaId = intent.getStringExtra("areaid");

        this.setTitle("管理");

        TableRow tRow_repwd = findViewById(R.id.tablerow_repwd);
        tRow_repwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent infoIntent = new Intent(ManagementActivity.this, ManageSelfRePwdActivity.class);
                // Request code 1 routes this child's result to onActivityResult below.
                startActivityForResult(infoIntent, 1);
            }
        });

        TableRow tRow_managelist = findViewById(R.id.tablerow_managelist);
        tRow_managelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent infoIntent = new Intent(ManagementActivity.this, ManageListActivity.class);
                startActivityForResult(infoIntent, 1);
            }
        });

        TableRow TRow_Protocol = findViewById(R.id.tablerow_about);
        TRow_Protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent infoIntent = new Intent(ManagementActivity.this, AgreementActivity.class);
                // AgreementActivity receives the page file name and title as extras.
                infoIntent.putExtra("file_name", "about.html");
                infoIntent.putExtra("title", "关于");
                startActivity(infoIntent);
            }
        });

        TableRow TRow_exit = findViewById(R.id.tablerow_exit);
        TRow_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ManagementActivity.this );
                builder.setMessage("确认清除吗？");

                builder.setTitle("提示");

                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                                OperConfig conf = new OperConfig();
                                // Only auto_login is changed; all other stored settings remain.
                                conf.setConfig(getApplicationContext(),"auto_login", "0");
                                Toast.makeText(ManagementActivity.this,"清除完成",Toast.LENGTH_LONG).show();
                            }

                        });

                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

            Intent newintent = new Intent(ManagementActivity.this, MainActivity.class);
            // MainActivity reloads on request 998 only when the result code is 998 and rlt is 0;
            // the caller reads just these extras.
            newintent.putExtra("rlt",0);
            setResult(998, newintent);   //返回结果，通知刷新
            finish();

            // super is not called for back; the result set above and finish() replace the default
            // handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //处理返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results from the two rows started with request code 1 when they return code 1
        // and type "latlng". The doubles become text by concatenation, so 116.4 becomes "116.4".
        if (requestCode == 1 && resultCode == 1) {
            Bundle extras = data.getExtras();
            String type = extras.getString("type");
            if (type.equals("latlng")) {
                double latitude = extras.getDouble("latitude");
                double longitude = extras.getDouble("longitude");
                setLatlng(latitude + "", longitude + ""); //修改经纬度
            }
        }
    }

    //修改经纬度
    public void setLatlng(String strLatitude, String strLongitude) {
        Toast.makeText(ManagementActivity.this, "稍后...", Toast.LENGTH_SHORT).show(); //Toast
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ret = null;
                Message msg = new Message();

                OperConfig operConfig = new OperConfig();
                String protocol = operConfig.getValue(getApplicationContext(), "protocol");
                String server = operConfig.getValue(getApplicationContext(), "server");
                String strUrl = protocol + "://" + server;

                // 拼接URL
                String temp = strUrl + "/device/";
                String str_strUrl = temp + "updateLocation";
                ret = WebInteractive.setDeviceLocation(str_strUrl, mStrDeviceId, strLatitude, strLongitude);
                // A literal "null" string from setDeviceLocation counts as failure (what 1); any
                // other reply is success.
                if (ret.equals("null")) {
                    msg.what = 1;
                } else {
                    msg.what = 0;
                }
                mLoginHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Runs on the main thread; only what 1 shows the failure toast.
     */
    public Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                Toast.makeText(ManagementActivity.this, "位置更新成功", Toast.LENGTH_LONG).show(); //Toast
            } else {
                Toast.makeText(ManagementActivity.this, "位置更新失败", Toast.LENGTH_LONG).show(); //Toast
            }
        }
    };

    //监听Action_Bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes without setResult, so MainActivity receives code 0, which its final
                // else branch treats as a reason to reload.
                finish();
                break;

            default:
                break;
        }
        // Returns true for every item, unknown ones included.
        return true;
    }

}
