/*
 * Lets the user pick a start and an end date for one device, fetches that device's temperature
 * readings for the range from the server, writes them to a CSV file and hands the file to another
 * app through a share intent. The two date fields start at today's date and are edited through
 * date pickers. The OK button calls getTask, which does the network and file work on a new thread.
 * The result comes back to the main thread as a message to mLoginHandler: code 0 carries the file
 * path, 1 means no rows and -1 means external storage was not mounted.
 */
package cn.t006.railwaycloud;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.tools.Tools;
import cn.t006.railwaycloud.tools.WebInteractive;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class ExportDataActivity extends AppCompatActivity {

    private TextView tvStart;
    private TextView tvEnd;
    private Calendar cal;
    /**
     * Filled by getDate() with today's date, with month zero-based as Calendar gives it. Both
     * pickers open on these fields and not on the date last picked, because the year and month
     * parameters of onDateSet only shadow them inside the listener.
     */
    private int year, month,day;
    /**
     * Taken from the "deviceid" extra; it names the CSV file and is sent as the deviceid query
     * parameter.
     */
    private String mStrDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_export_data);
        Intent intent = getIntent();
        mStrDeviceId  = intent.getStringExtra("deviceid");
        tvStart = findViewById(R.id.startDate);
        tvEnd = findViewById(R.id.endDate);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds yyyy-MM-dd from the picker's zero-based month, padding to two digits;
                // month index 2 and day 5 give "-03" and "-05".
                DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String text=year+"-";
                        if((month+1)>9)
                            text+=month+1;
                        else
                            text+="0"+(month+1);
                        if(dayOfMonth<10)
                            text+="-0"+dayOfMonth;
                        else
                            text+="-"+dayOfMonth;
                        tvStart.setText(text);
                    }
                };
                // year, month and day here are the activity's fields, so the picker always opens
                // on the date read in onCreate.
                DatePickerDialog dialog=new DatePickerDialog(ExportDataActivity.this,  AlertDialog.THEME_HOLO_LIGHT,listener,year,month,day);
                dialog.show();
            }
        });
        tvEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String text=year+"-";
                        if((month+1)>9)
                            text+=month+1;
                        else
                            text+="0"+(month+1);
                        if(dayOfMonth<10)
                            text+="-0"+dayOfMonth;
                        else
                            text+="-"+dayOfMonth;
                        tvEnd.setText(text);
                    }
                };
                // Same as the start picker; only the target view differs.
                DatePickerDialog dialog=new DatePickerDialog(ExportDataActivity.this,  AlertDialog.THEME_HOLO_LIGHT,listener,year,month,day);
                dialog.show();
            }
        });
        Button okBtn = findViewById(R.id.button_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server receives the two texts exactly as shown in the views, in yyyy-MM-dd
                // form.
                getTask(tvStart.getText().toString(), tvEnd.getText().toString());
            }
        });
        // getDate must run before the text is built; until then the three fields are still 0.
        getDate();
        String text=year+"-";
        if((month+1)>9)
            text+=month+1;
        else
            text+="0"+(month+1);
        if(day<10)
            text+="-0"+day;
        else
            text+="-"+day;
        tvStart.setText(text);
        tvEnd.setText(text);
    }

    //获取系统年月日并设置
    private void getDate() {
        cal=Calendar.getInstance();
        year=cal.get(Calendar.YEAR);
        month=cal.get(Calendar.MONTH);//获取到的月份是从0开始计数
        day=cal.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePath + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    /**
     * Removes any old file first and then opens it in append mode, so the file ends up holding
     * only strX. An IOException reaches the caller, which then reports a failed export.
     */
    public void saveToFile(String strX, String filename) throws IOException {
        BufferedWriter writer = null;
        try {
            // The boolean result is ignored, so a missing file just lets the write go ahead.
            deleteFile(filename);

            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(filename, true)));
            writer.write(strX);
        } finally {
            // A failure while closing is only printed and not rethrown, so the caller still
            // reports the path as exported.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void shareFile(String filename){
        Intent intent = new Intent(Intent.ACTION_SEND);
        File savefile = new File(filename);
        // The authority, package name plus ".provider", must match a FileProvider declared for the
        // app, or getUriForFile throws; the content URI lets the receiving app read the file
        // without its raw path.
        Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider", savefile);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Created while the activity is constructed on the main thread, so every message is handled
     * there and may touch views. The "file" entry is only put into the bundle for code 0.
     */
    public Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String fileName = data.getString("file");
            switch (msg.what) {
                case 0:
                    // The path is empty after an IOException.
                    if( "".equals(fileName) ) {
                        Toast.makeText(getApplicationContext(), "导出文件失败", Toast.LENGTH_SHORT).show();
                    } else {
                        shareFile(fileName);
                    }
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "未检索到数据，请重新选择日期", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), "导出文件失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Shows a wait toast, then queries the server and writes the file on a new thread; the caller
     * gets no return value, only the later handler message.
     */
    public void getTask(final String strStartDate, final String strEndDate) {
        Toast.makeText(this, "请稍后...", Toast.LENGTH_SHORT).show();
        // The file name depends only on the device id, so each export for a device replaces the
        // previous file.
        final String strFile = mStrDeviceId + ".csv";
        // Tools.addDate shifts the end date by one day, the same call the detail screen's next-day
        // button uses, and the shifted value is what the server receives as enddate.
        String strDate = Tools.addDate(strEndDate, 1);
        final String strBeginEndTime = strDate;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // One Message is made per run and each branch below sends it exactly once.
                Message msg = new Message();
                Bundle data = new Bundle();
                OperConfig ocTemp = new OperConfig();
                String strTmp = ocTemp.getValue(getApplicationContext(), "protocol") + "://";
                strTmp += ocTemp.getValue(getApplicationContext(), "server");
                String strUrlTmp = strTmp + "/gwyrecord/getallstar2end?startdate=" + strStartDate + "&enddate=" + strBeginEndTime + "&deviceid=" + mStrDeviceId;
                String strResult = WebInteractive.getUrlHtml_Get(strUrlTmp);
                String allInfo = "";
                // do-while(false) runs once and lets the break skip the file step when there are
                // no rows.
                do {
                    if (strResult != null) {
                        try {
                            JSONObject jsonObject = Tools.parseReply(strResult);
                            JSONArray array = JSONArray.parseArray(jsonObject.getString("content"));
                            int i = 0;
                            while (array != null && i < array.size()) {
                                JSONObject json = array.getJSONObject(i);
                                Float fTempture = json.getFloat("temperature");
                                String strDate = json.getString("inputTime");
                                // Keeps the first 19 characters, the length of a yyyy-MM-dd
                                // HH:mm:ss stamp.
                                String strSubDate = strDate.substring(0, 19); //去掉后面的.0
                                // Each reading becomes one CSV line, e.g. a temperature of 23.5
                                // gives "<stamp>, 23.5,\n"; a missing temperature is written as
                                // "null".
                                allInfo += strSubDate + ", " + fTempture + ",\n";
                                ++i;
                            }
                        } catch (JSONException e) {

                        }
                    }
                    // Empty here when the reply was null, failed to parse or held no rows, and all
                    // three report code 1.
                    if( allInfo.length() == 0 ) {
                        msg.what = 1;
                        mLoginHandler.sendMessage(msg);
                        break;
                    }

                    //android获取一个用于打开SD卡上的文件的File对象
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // The app-specific external Downloads directory; the CSV goes into a
                        // cn.t006.railwaycloud subfolder inside it.
                        File dir = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        String filename = "";
                        try {
                            String strPath = dir.getCanonicalPath() + "/cn.t006.railwaycloud/";
                            File filePath = new File(strPath);
                            if (!filePath.exists()) {
                                boolean flag = filePath.mkdirs();
                                // A failed mkdirs only shows a toast; the write is still attempted,
                                // and its failure empties the path.
                                if (!flag) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ExportDataActivity.this, "请检查SD卡", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                            // E.g. device id 42 gives <Downloads dir>/cn.t006.railwaycloud/42.csv.
                            filename = dir.getCanonicalPath() + "/cn.t006.railwaycloud/" + strFile;
                            saveToFile(allInfo, filename);
                        } catch (IOException e) {
                            e.printStackTrace();
                            filename = "";
                        }
                        data.putString("file", filename);

                        msg.setData(data);
                        // what=0 with an empty path when the file could not be written.
                        msg.what = 0;
                        mLoginHandler.sendMessage(msg);
                    } else {
                        // Code -1 is handled by the handler's default branch and shows the export
                        // failure toast.
                        msg.what = -1;
                        mLoginHandler.sendMessage(msg);
                    }

                } while(false);

            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; only the home button acts, by closing the screen.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return true;
    }

}
