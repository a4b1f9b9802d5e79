/*
 * Shows settings for one manager account picked in the manager list, taken from intent extras, and
 * opens the area-assignment and password-reset screens from its table rows. Whether the area row
 * opens anything depends on the account's attr combined with the signed-in user's stored
 * "attribute". The network actions (location update, area delete) each run on a new thread: it
 * builds the base URL from the stored protocol and server, calls WebInteractive, and posts a
 * result code to a Handler. That Handler shows a toast on the main thread, and a successful delete
 * also returns result 998 with rlt 0 and finishes.
 */
package cn.t006.railwaycloud.manage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.Toast;

import cn.t006.railwaycloud.MainActivity;
import cn.t006.railwaycloud.R;
import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.WebInteractive;

public class ManageConfigActivity extends AppCompatActivity {
    private String mStrLoginId = "";
    private String mStrName = "";
    private String mStrTel = "";
    /**
     * These defaults are always overwritten in onCreate; there a missing "attr" extra becomes 1
     * and a missing "disable" becomes 0.
     */
    private int mAttr = 2;
    private int mLoginedAttr = 2;
    private int mDisable = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_config);
        Intent it = getIntent();
        // getStringExtra gives null for an absent extra, so these fields can be null despite their
        // "" initializers.
        mStrLoginId = it.getStringExtra("loginid");
        mStrName = it.getStringExtra("name");
        mStrTel = it.getStringExtra("tel");
        mAttr = it.getIntExtra("attr", 1);
        mDisable = it.getIntExtra("disable", 0);
        OperConfig oper = new OperConfig();
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so the
        // stored "attribute" must be a plain integer before this screen opens.
        mLoginedAttr = Integer.parseInt(oper.getValue(getApplicationContext(), "attribute"));
        this.setTitle("用户管理");

        TableRow tablerow_addarea = findViewById(R.id.tablerow_addareamanage);
        tablerow_addarea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Traced cases: account attr 1 with signed-in attr 1 only shows a toast; account
                // attr 2 always opens the area list; attr 1 with signed-in 0 opens it; any other
                // pair, such as attr 0, does nothing.
                if (mAttr == 1 && mLoginedAttr == 1) {
                    Toast.makeText(ManageConfigActivity.this, "管理员可管理所有区域", Toast.LENGTH_LONG).show();
                } else {
                    // && binds tighter than ||, so this reads mAttr == 2 || (mAttr == 1 &&
                    // mLoginedAttr == 0).
                    if (mAttr == 2 || mAttr == 1 && mLoginedAttr == 0) {
                        Intent it = new Intent(ManageConfigActivity.this, ManageAreaListActivity.class);
                        it.putExtra("loginid", mStrLoginId);
                        // Request code 999 is not one that onActivityResult here acts on, so the
                        // area list's result is dropped.
                        ManageConfigActivity.this.startActivityForResult(it, 999);
                    }
                }
            }
        });

        Switch disable = findViewById(R.id.switch_disable);
        // The label follows mDisable: 0 gives "禁用", any other value gives "启用".
        if (mDisable == 0) {
            disable.setText("禁用");
            disable.setChecked(true);
        } else {
            disable.setText("启用");
            disable.setChecked(true);
        }

        TableRow tablerow_repwd = findViewById(R.id.tablerow_repwd);
        tablerow_repwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ManageConfigActivity.this, ManageRePwdActivity.class);
                it.putExtra("loginid", mStrLoginId);
                // Request code 1 is the only one onActivityResult checks.
                ManageConfigActivity.this.startActivityForResult(it, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result 1 is handled, and then data must carry extras with a "type"
        // string, since both are dereferenced directly.
        if (requestCode == 1 && resultCode == 1) {
            Bundle bundle = data.getExtras();
            String type = bundle.getString("type");
            if (type.equals("latlng")) {
                double latitude = bundle.getDouble("latitude");
                double longitude = bundle.getDouble("longitude");
                // Concatenation turns each double into decimal text, e.g. 39.9 becomes "39.9".
                setLatlng(latitude + "", longitude + "");
            }
        }
    }

    /**
     * Posts the login id and coordinates to <base>/area/updateLocation on a worker thread;
     * mLoginHandler then reports the outcome on the main thread.
     */
    public void setLatlng(String strLatitude, final String strLongitude) {
        Toast.makeText(this, "稍后...", Toast.LENGTH_SHORT).show();
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                OperConfig oper = new OperConfig();
                String mStr_ServerUrl = oper.getValue(getApplicationContext(), "protocol");
                mStr_ServerUrl += "://" + oper.getValue(getApplicationContext(), "server");
                mStr_ServerUrl += "/area/";

                String jsonStr = WebInteractive.setAreaLocation(mStr_ServerUrl+"updateLocation",mStrLoginId, strLatitude, strLongitude);
                Log.e("1111",jsonStr);
                // Only the literal reply "null" counts as failure (what 1); any other text counts
                // as success. The reply must be non-null because equals is called on it.
                if(jsonStr.equals("null")){
                    msg.what = 1;
                }else{
                    msg.what = 0;
                }
                mLoginHandler.sendMessage(msg);
            }//function run
        });
        mThread.start();
    }
    /**
     * Asks for confirmation before deleting; only the positive button reaches deleteArea, while
     * the negative one just dismisses.
     */
    public void normalDialog(final String finalAreaId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.logo);
        builder.setTitle("提示");
        builder.setMessage("确定要删除吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               deleteArea(finalAreaId);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
        });
        // 显示
        builder.create().show();
    }
    /**
     * Sends the area id to <base>/area/deletebyid on a worker thread, with the same
     * "null"-means-failure rule, and hands the code to mDeleteAreaHandler.
     */
    public void deleteArea(final String finalAreaId) {
        Toast.makeText(this, "稍后...", Toast.LENGTH_SHORT).show();
        final String areaId = finalAreaId;
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                OperConfig oper = new OperConfig();
                String mStr_ServerUrl = oper.getValue(getApplicationContext(), "protocol");
                mStr_ServerUrl += "://" + oper.getValue(getApplicationContext(), "server");
                mStr_ServerUrl += "/area/";

                String jsonStr = WebInteractive.deleteAreaById(mStr_ServerUrl+"deletebyid",areaId);
                if(jsonStr.equals("null")){
                    msg.what = 1;
                }else{
                    msg.what = 0;
                }
                mDeleteAreaHandler.sendMessage(msg);
            }//function run
        });
        mThread.start();
    }

    /**
     * A Handler built without a Looper binds to the thread creating the activity, the main thread,
     * so toasts, setResult and finish run there.
     */
    public Handler mDeleteAreaHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                Toast.makeText(ManageConfigActivity.this, "删除失败", Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(ManageConfigActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                Intent entry = new Intent(ManageConfigActivity.this, MainActivity.class);
                entry.putExtra("rlt", 0);
                // Result 998 with rlt 0 is exactly what ManageListActivity checks, for its request
                // 998, before reloading its list.
                setResult(998, entry);
                finish();
            }
        }
    };

    /**
     * Only reports the location update; unlike the delete handler, it leaves the screen open
     * either way.
     */
    public Handler mLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                Toast.makeText(ManageConfigActivity.this, "位置更新失败", Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(ManageConfigActivity.this, "位置更新成功", Toast.LENGTH_LONG).show();
            }
        }
    };
}
