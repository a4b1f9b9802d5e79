/*
 * Binds each map in the shared list to one row of weekly_adapter_layout, showing device id, name
 * and max, min and average temperature, each temperature with a degree sign. The list is the
 * activity's own mDeviceData, so the count follows whatever that list holds when the ListView
 * asks.
 */
package cn.t006.railwaycloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设备列表适配器
 */
public class WeeklyAdapter extends BaseAdapter {
    private WeeklyActivity mActivity = null;
    private Context mContext;
    private int mResource;
    private LayoutInflater mInflater;
    /**
     * The same list object the activity clears and refills; the constructor keeps the reference.
     */
    List<Map<String, Object>> mData;

    public WeeklyAdapter(WeeklyActivity activity, List<Map<String, Object>> data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        //将weekly_adapter_layout转换为View
        View view = LayoutInflater.from(mActivity.getApplicationContext())
                .inflate(R.layout.weekly_adapter_layout, null);

        //id为textview
        TextView device_id = view.findViewById(R.id.device_id);
        TextView device_name = view.findViewById(R.id.device_name);
        TextView maxTemp = view.findViewById(R.id.maxTemp);
        TextView minTemp = view.findViewById(R.id.minTemp);
        TextView avgTemp = view.findViewById(R.id.avgTemp);

        //获得map
        Map<String, Object> map = mData.get(position);
        String strDeviceAlisa = (String) map.get("DeviceAlisa");
        String strDeviceId = (String) map.get("DeviceId");
        // getDeviceList stored these as boxed Float; the casts unbox them.
        float fMaxTmp = (float) map.get("maxTemp");
        float fMinTmp = (float) map.get("minTemp");
        // Rounds to two decimals through text: 21.456 formats as "21.46" and parses back to 21.46.
        // Locale.ROOT keeps '.' as the separator so parseFloat accepts it; trailing zeros vanish,
        // so 21.5 shows as "21.5".
        float fAvgTmp = Float.parseFloat(String.format(Locale.ROOT, "%.2f", (float) map.get("avgTemp")));

        //设置设备ID和名称
        device_id.setText(strDeviceId);
        device_name.setText(strDeviceAlisa);

        maxTemp.setText(fMaxTmp + "\u2103");  // ℃
        minTemp.setText(fMinTmp + "\u2103");  // ℃
        avgTemp.setText(fAvgTmp + "\u2103");  // ℃

        return view;
    }
}
