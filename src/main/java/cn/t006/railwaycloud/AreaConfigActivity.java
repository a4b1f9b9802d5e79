/*
 * Offers three actions for one area, named by the "areaid" and "areaname" extras: pinning or
 * unpinning it, deleting it on the server, and opening AreaAlisaActivity to rename it. Pinning
 * needs no network; it rewrites the comma-separated "area_topping" setting in place. Deleting
 * first asks for confirmation in normalDialog. deleteArea then calls /area/deletebyid on a worker
 * thread, and mDeleteAreaHandler reacts on the main thread. A successful delete returns result 998
 * with rlt 0 and closes the screen.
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

public class AreaConfigActivity extends AppCompatActivity {
    private String mStrDeviceId = "";
    private String mStrDeviceName = "";
    private String mStrAreaId = "";
    private String mStrAreaName = "";
    /**
     * The worker sets what to 1 when the delete call returns the text "null" and to 0 otherwise.
     * Any value other than 1 counts as success: it shows a toast, sets result 998 and finishes.
     */
    public Handler mDeleteAreaHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                Toast.makeText(AreaConfigActivity.this, "删除成功", Toast.LENGTH_LONG).show();

                Intent returnIntent = new Intent(AreaConfigActivity.this, MainActivity.class);
                returnIntent.putExtra("rlt", 0);
                //返回的整形代码，用来判断是哪个activity的返回
                setResult(998, returnIntent);
                finish();
            } else {
                Toast.makeText(AreaConfigActivity.this, "删除失败", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //返回键
        setContentView(R.layout.activity_area_config);
        Intent intent = getIntent();
        mStrAreaId = intent.getStringExtra("areaid");
        mStrAreaName = intent.getStringExtra("areaname");
        // A missing areaname extra appears as "null" in the title, because Java string
        // concatenation renders a null reference that way.
        setTitle("区域配置：" + mStrAreaName);
        TableRow tbTopping = findViewById(R.id.tablerow_topping);
        tbTopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AreaConfigActivity.this);
                builder.setTitle("确认");
                builder.setMessage("确认将该设备置顶/取消置顶吗？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OperConfig operConfig = new OperConfig();
                        String topstr = operConfig.getValue(AreaConfigActivity.this, "area_topping");
                        // 置顶列表为逗号分隔的区域id，已存在则移除，否则追加
                        if (!Arrays.asList(topstr.split(",")).contains(mStrAreaId)) {
                            if(topstr.length() != 0){
                                topstr += ",";
                            }
                            topstr += mStrAreaId;
                        } else {
                            // Removal rebuilds the string in its original order and drops every
                            // entry equal to the id, including duplicates.
                            String[] strTops = topstr.split(",");
                            topstr = "";
                            for (int count = 0; count < strTops.length; count++) {
                                if (!strTops[count].equals(mStrAreaId)) {
                                    // A separator goes before every kept item but the first, so
                                    // "3,5" minus 5 gives "3".
                                    if (topstr.length() != 0) {
                                        topstr += ",";
                                    }
                                    topstr += strTops[count];
                                }
                            }
                        }
                        // The whole rewritten list is saved at once. The toast reports success
                        // without reading the value back, and the screen stays open after the
                        // toggle.
                        operConfig.setConfig(AreaConfigActivity.this, "area_topping", topstr);
                        Toast.makeText(AreaConfigActivity.this, "操作成功", Toast.LENGTH_LONG).show();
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
        TableRow tbAreaDel = findViewById(R.id.tablerow_delarea);
        tbAreaDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalDialog(mStrAreaId);
            }
        });
        TableRow tbAreaAlisa = findViewById(R.id.tablerow_alisa);
        tbAreaAlisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AreaConfigActivity.this, AreaAlisaActivity.class);
                intent.putExtra("areaname", mStrAreaName);
                intent.putExtra("areaid", mStrAreaId);
                // Started with request code 1. onActivityResult does nothing with the result, so a
                // rename neither closes nor retitles this screen.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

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

    /*弹出警告对话框*/
    public void normalDialog(final String areaId) {
        // The delete runs only from the positive button; the negative button just dismisses the
        // dialog.
        android.app.AlertDialog.Builder normalDialog =
                new android.app.AlertDialog.Builder(AreaConfigActivity.this);
        normalDialog.setIcon(R.drawable.logo);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("确定要删除吗？");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteArea(areaId);
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 显示
        normalDialog.create().show();
    }

    /**
     * The area id arrives as a final parameter that the worker captures. The URL is rebuilt from
     * the stored protocol and server on every call, and "deletebyid" is appended to the /area/
     * base.
     */
    public void deleteArea(final String strAreaId) {
        Toast.makeText(AreaConfigActivity.this, "稍后...", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                OperConfig operConfig = new OperConfig();
                String mUrl = operConfig.getValue(AreaConfigActivity.this.getApplicationContext(), "protocol") + "://"
                        + operConfig.getValue(AreaConfigActivity.this.getApplicationContext(), "server");
        String strAreaUrl = mUrl + "/area/";
        String strRlt = WebInteractive.deleteAreaById(strAreaUrl + "deletebyid",strAreaId);
        // Compares with the literal text "null", not a null reference. If deleteAreaById returned
        // a null reference, equals would throw here on the worker thread and no message would be
        // sent.
        if (strRlt.equals("null")) {
            message.what = 1;
        } else {
            message.what = 0;
        }
        // The handler was created on the main thread, so the outcome is shown there.
        mDeleteAreaHandler.sendMessage(message);
            }}).start();
    }
}
