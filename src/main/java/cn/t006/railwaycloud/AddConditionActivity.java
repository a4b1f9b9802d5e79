/*
 * Adds a warning condition for one device: a comparison, either greater-or-equal or less-than,
 * picked in a spinner, plus a threshold typed into a field. The caller passes the device id and an
 * addType that limits which comparisons the spinner offers. The OK button runs loginTask, which
 * maps the chosen label to type id 1 or 2. A worker thread then calls /warningcondition/addnew
 * with the device id, label, type id and value as query parameters. The errcode goes to
 * mLoginHandler as the message code, while errstr is stored in the strRlt field and read there by
 * the handler.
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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;

import com.alibaba.fastjson.JSONObject;

public class AddConditionActivity extends AppCompatActivity {
    //参数为1：大于等于，为2：小于
    private int mAddType = 0;
    private EditText valueEditText;
    /**
     * The worker writes this before it sends the message, and the handler reads it afterwards, so
     * the handler sees the errstr of the reply that triggered it.
     */
    private String strRlt;
    private String mStrDeviceId;
    private Button button_ok;
    private Spinner mSpinner;

    /**
     * A zero code sends result 998 with rlt 0 back to the caller and closes the screen; any other
     * code shows strRlt.
     */
    public Handler mLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
                //添加失败
                Toast.makeText(AddConditionActivity.this, strRlt, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AddConditionActivity.this, "添加成功...", Toast.LENGTH_SHORT).show();
                Intent returnIntent = new Intent(AddConditionActivity.this, DeviceWarningConditionActivity.class);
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
        setContentView(R.layout.activity_add_condition);
        Intent intent = getIntent();
        mStrDeviceId = intent.getStringExtra("deviceid");
        mAddType = intent.getIntExtra("addType", 0);
        valueEditText = findViewById(R.id.textView_value);
        button_ok = findViewById(R.id.button_ok);
        mSpinner = findViewById(R.id.spinner_dev_type);
        // The first entry is a prompt, which loginTask treats as no selection. The comparison
        // labels are also sent as the alisa query value, and they must match the cases in
        // loginTask exactly.
        String[] cat_choices = {"请选择设备类型", "大于等于", "小于"};
        String[] cat_choice1 = {"请选择设备类型", "大于等于"};
        String[] cat_choice2 = {"请选择设备类型", "小于"};
        ArrayAdapter<String> adapter = null;
        // addType 1 drops "小于" and addType 2 drops "大于等于", so the user can add only the comparison
        // the caller asked for.
        if (mAddType == 0) {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, cat_choices);
        } else if (mAddType == 1) {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, cat_choice1);
        } else if (mAddType == 2) {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, cat_choice2);
        }

        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        mSpinner.setAdapter(adapter);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginTask();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result code 1 fills the value field from the "code" extra of the
        // returned intent; any other result leaves the field unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("code");
                    valueEditText.setText(scanResult);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * 菜单监听
     */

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
     * 添加报警条件
     */
    public void loginTask() {
        Toast.makeText(AddConditionActivity.this, "请稍后...", Toast.LENGTH_SHORT).show();
        final String value = valueEditText.getText().toString();
        // The label, not the spinner position, decides the type. For example, "小于" gives typeId 2,
        // while the prompt or any unknown label returns without sending anything.
        final String typeName = mSpinner.getSelectedItem().toString();
        int typeTempId = 1;
        switch (typeName) {
            case "请选择设备类型":
                return;
            case "大于等于":
                typeTempId = 1;
                break;
            case "小于":
                typeTempId = 2;
                break;
            default:
                return;
        }
        // Copied into a final local so the worker thread can capture it.
        final int typeId = typeTempId;
        // An empty value also returns silently, after the waiting toast has already shown.
        if (value.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                OperConfig operConfig = new OperConfig();
                String mUrl = operConfig.getValue(AddConditionActivity.this.getApplicationContext(), "protocol") + "://"
                        + operConfig.getValue(AddConditionActivity.this.getApplicationContext(), "server");
                // Parameters are joined as typed. For example, choosing "大于等于" with value 30 ends
                // the URL with &alisa=大于等于&typeid=1&value=30.
                String strAddDeviceUrl = mUrl + "/warningcondition/addnew?deviceid=" + mStrDeviceId +
                        "&alisa=" + typeName + "&typeid=" + typeId + "&value=" + value;
                String responseInfo = WebInteractive.getUrlHtml(strAddDeviceUrl);
                JSONObject object = Tools.parseReply(responseInfo);
                int code = object.getInteger("errcode");
                strRlt = object.getString("errstr");
                Log.d("大家", code + "");
                // No bundle is attached here; the handler takes its text from strRlt instead.
                message.what = code;
                AddConditionActivity.this.mLoginHandler.sendMessage(message);
            }
        }).start();
    }
}
