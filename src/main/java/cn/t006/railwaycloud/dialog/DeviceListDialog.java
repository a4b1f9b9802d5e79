/*
 * Shows a title-less dialog with a spinner of device names supplied by the caller and reports the
 * chosen name through a DialogCallback. The names are bound to the spinner in onCreate. Submit
 * hands the selected entry's text to the callback and closes the dialog, while Cancel closes it
 * without calling back.
 */
package cn.t006.railwaycloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import cn.t006.railwaycloud.R;
import cn.t006.railwaycloud.tools.OperConfig;

import java.util.List;
import java.util.Map;

public class DeviceListDialog extends Dialog {

    private Spinner spinner;
    private DialogCallback callback;
    private String mStr_ServerUrl;
    private String mStrAreaId;
    private List<Map<String, Object>> mDeviceData;
    private List<String> mDeviceName;

    /**
     * The list is kept as the same object and only read in onCreate, so it must already hold the
     * names when the dialog is first shown.
     */
    public DeviceListDialog(@NonNull Context context,List<String> deviceName,DialogCallback callback) {
        super(context);
        this.callback = callback;
        mDeviceName = deviceName;
    }

    private void returnResult(String value) {
        if (callback != null) {
            callback.onResult(value);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_devicelist);

        spinner = findViewById(R.id.spinner_dev_type);
        Button mButtonCancel = findViewById(R.id.btn_cancel);
        Button mButtonSubmit = findViewById(R.id.btn_submit);
        OperConfig mOperConf = new OperConfig();
        mStr_ServerUrl = mOperConf.getValue(getContext(),"protocol") + "://" + mOperConf.getValue(getContext(),"server");

        ArrayAdapter<String> adapterType = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item,mDeviceName);
        adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterType);

        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback set, Submit does nothing and the dialog stays open.
                if (callback != null) {
                    // The adapter holds Strings, so toString returns the name exactly as it is
                    // listed.
                    String DeviceName = spinner.getSelectedItem().toString();
                    callback.onResult(DeviceName);
                    dismiss();
                }
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
