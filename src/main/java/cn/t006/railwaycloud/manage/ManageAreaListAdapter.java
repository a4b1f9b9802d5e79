/*
 * Supplies ListView rows for the manager's areas, showing each area's name as the title and its id
 * as the subtitle. The list is the activity's own mAreaData object. Each row's delete button calls
 * back into the activity's normalDialog with that row's area id.
 */
package cn.t006.railwaycloud.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.t006.railwaycloud.R;

import java.util.List;
import java.util.Map;

public class ManageAreaListAdapter extends BaseAdapter {

    private int mResource;
    private LayoutInflater mInflater;
    private Context mContext;
    private ManageAreaListActivity mActivity = null;

    /**
     * Takes the activity, not just a Context, because rows call its normalDialog method.
     */
    public ManageAreaListAdapter(ManageAreaListActivity context, List<Map<String, Object>> source) {
        this.mActivity = context;
        mData = source;

    }
    List<Map<String, Object>> mData;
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
        // The row position doubles as the id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A new row is inflated on every call and convertView is not reused, so nothing from a
        // previous row can carry over into this one.
        view = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.manage_area_adapter_layout, null);
        Button mButton1= view.findViewById(R.id.button_config);
        TextView textView_title = view.findViewById(R.id.textView_title);
        TextView textView_sub = view.findViewById(R.id.textView_sub);

        Map<String, Object> elem = mData.get(position);
        final LinearLayout layout_area= view.findViewById(R.id.layout_area);
        String areaName = (String) elem.get("areaName");
        // Captured as final so the click listener can still use this row's id after getView
        // returns.
        final String strId = (String) elem.get("areaId");
        Button button_del = view.findViewById(R.id.button_del);

        textView_title.setText(areaName);
        textView_sub.setText(strId);
        button_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.normalDialog(strId);
            }
        });

        return view;

    }
}
