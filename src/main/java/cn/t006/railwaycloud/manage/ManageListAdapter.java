/*
 * Binds the manager rows built by ManageListActivity to list items. Each item shows the name and
 * login id, and its config button calls ManageConfig on the activity with that row's values.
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

public class ManageListAdapter extends BaseAdapter {
    private ManageListActivity mActivity = null;
    List<Map<String, Object>> mData;
    private int mResource;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * The activity is kept for the config callback; the list is stored by reference, so refills of
     * it show up on later getView calls.
     */
    public ManageListAdapter(ManageListActivity context, List<Map<String, Object>> data) {
        mActivity = (ManageListActivity) context;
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
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no state carries
        // over between rows.
        View view = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.manage_adapter_layout, null);

        //通过item找到控件
        Button config = view.findViewById(R.id.button_config);
        TextView title = view.findViewById(R.id.textView_title);
        TextView textView_sub = view.findViewById(R.id.textView_sub);

        Map<String,Object> map = mData.get(position);
        LinearLayout layout_area = view.findViewById(R.id.layout_area);
        final String strName = (String) map.get("manageName");
        final String strId = (String) map.get("manageLoginId");
        final String strTel = (String) map.get("manageTel");
        // getManageList stored these values as Integer, so the casts match; the ints are captured
        // for the click listener.
        final int attr = (Integer) map.get("attr");
        final int disable = (Integer) map.get("disable");

        title.setText(strName);
        textView_sub.setText(strId);

      config.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              mActivity.ManageConfig(strId,strName, strTel, attr, disable);
          }
      });

        return view;
    }
}
