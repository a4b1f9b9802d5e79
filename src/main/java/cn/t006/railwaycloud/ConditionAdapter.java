/*
 * Feeds a list of warning conditions for DeviceWarningConditionActivity, building one row per map
 * in the shared list with its name and alarm value, and wiring each row's delete button back to
 * the activity's AreaConfig with that condition's id and name.
 */
package cn.t006.railwaycloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ConditionAdapter extends BaseAdapter{


    private Context mContext;
    private LayoutInflater mInflater;
    private int mResource;
    private DeviceWarningConditionActivity mActivity = null;
    List<Map<String, Object>> mData;

    /**
     * The list is kept by reference, so rows follow whatever the activity later puts in it once
     * the view is redrawn.
     */
    public ConditionAdapter(DeviceWarningConditionActivity activity,
                            List<Map<String, Object>> data) {

        mActivity = activity;
        mData = data;

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when earlier entries are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView1 = LayoutInflater.from(mActivity.getApplicationContext())
                .inflate(R.layout.condition_adapter_layout, null);

        Button button_del =  convertView1.findViewById(R.id.button_del);
        final TextView textView_title = convertView1.findViewById(R.id.textView_title);
        final TextView textView_value = convertView1.findViewById(R.id.textView_value);

        final Map<String, Object> devicemap = mData.get(position);
        final String strName = (String)devicemap.get("conditionName");
        final String strId = (String)devicemap.get("warningConditionId");
        // Each map must hold a Float under conditionValue, because the cast unboxes it and a
        // missing entry would throw here; for example, 3.5f is shown as 报警值：3.5.
        final float cValue = (Float)devicemap.get("conditionValue");

        textView_title.setText(strName);
        textView_value.setText("报警值："+cValue);

        button_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click captures this row's id and name, so it always refers to the condition
                // shown in the row.
                mActivity.AreaConfig(strId, strName);
            }
        });

        return convertView1;

    }
}
