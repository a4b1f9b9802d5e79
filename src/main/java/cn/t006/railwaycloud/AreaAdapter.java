/*
 * Adapts a list of maps, each holding string "AreaName" and "AreaId" entries, to list rows that
 * show both values. The list position doubles as the item id.
 */
package cn.t006.railwaycloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class AreaAdapter extends BaseAdapter {
    private Context mContext;
    private int mResource;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so changes the caller makes to the list appear once the list view is
     * notified.
     */
    List<Map<String,Object>> mData;

    public AreaAdapter(Context context, List<Map<String, Object>> data) {
        mContext = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated on every call without a parent. Both values are cast to String, so a
        // map holding another type under either key throws ClassCastException, while a missing key
        // gives empty text.
        View view = LayoutInflater.from(mContext).inflate(R.layout.area_adapter_layout, null);
        TextView text = view.findViewById(R.id.tv_AreaName);
        TextView text1 = view.findViewById(R.id.tv_AreaId);

        Map<String,Object> mapAreaId = mData.get(position);
        String areaName = (String) mapAreaId.get("AreaName");
        String areaId = (String) mapAreaId.get("AreaId");
        text.setText(areaName);
        text1.setText(areaId);
        return view;
    }
}
