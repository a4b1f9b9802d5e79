/*
 * Turns each area map from MainActivity's list into a row showing the area name and its online and
 * offline counts. Tapping the row calls MainActivity.getAreaDevice, and the config button calls
 * MainActivity.AreaConfig, each with that row's values.
 */
package cn.t006.railwaycloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.t006.railwaycloud.tools.OperConfig;

import java.util.List;
import java.util.Map;

public class MainAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private MainActivity mActivity = null;
    /**
     * Same list object as MainActivity's mDeviceData, so getCount follows that list until a new
     * adapter replaces this one.
     */
    List<Map<String, Object>> mData;
    private int mResource;

    public MainAdapter(MainActivity av, List<Map<String, Object>> data) {
        mActivity = av;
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
        // The position doubles as the ID, so IDs do not follow an area across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so each row gets fresh listeners bound to its own
        // position's values.
        LayoutInflater inflater = LayoutInflater.from(mActivity.getApplicationContext());
        View row = inflater.inflate(R.layout.main_adapter_layout, null);
        LinearLayout line = row.findViewById(R.id.menu_item);
        Button btn_config = row.findViewById(R.id.button_config);
        TextView tText = row.findViewById(R.id.textView_title);
        TextView txtOnline = row.findViewById(R.id.textView_online);
        TextView txtOffline = row.findViewById(R.id.textView_offline);

        Map<String, Object> map = mData.get(position);
        LinearLayout str_Id = row.findViewById(R.id.layout_area);
        final String strName = (String) map.get("AreaName");

        final String strId = (String) map.get("AreaId");

        final String strLongitude = (String) map.get("Longitude");
        final String strLatitude = (String) map.get("Latitude");

        // These casts need the map to hold Integer values for onlineCount, offlineCount and
        // topping, as getAreaList always sets; a missing key would fail on unboxing.
        int onlineCount = (int) map.get("onlineCount");
        int offlineCount = (int) map.get("offlineCount");
        int topping = (int) map.get("topping");

        // Pinned rows (topping 1) get a light grey background; others keep the layout's default.
        if (topping == 1) {
            line.setBackgroundColor(0xffeeeeee);
        }

        OperConfig operConfig = new OperConfig();
        String attribute = operConfig.getValue(mActivity.getApplicationContext(), "attribute");
        // When the stored attribute is "2" the config button is disabled, matching the management
        // menu entry that MainActivity hides for the same value.
        if (attribute.equals("2")) {
            btn_config.setEnabled(false);
        }

        tText.setText(strName);

        // For example, onlineCount 3 shows "3台在线".
        txtOnline.setText(onlineCount + "台在线");
        txtOffline.setText(offlineCount + "台离线");

        str_Id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getAreaDevice(strId, strName, strLongitude, strLatitude);
            }
        });

        btn_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.AreaConfig(strId, strName);
            }
        });

        return row;
    }

}
