/*
 * Renders each row map built by DeviceListActivity.getDeviceList as an inflated view. Each row
 * shows an icon and the reading for its device type, a subtitle with the service days left, a
 * battery icon, and for type 1 devices with a weather service an extra weather block. Its detail
 * and config buttons call back into the activity. Because the adapter keeps the activity's list by
 * reference, its count and items follow whatever getDeviceList last put there.
 */
package cn.t006.railwaycloud;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.t006.railwaycloud.tools.OperConfig;
import cn.t006.railwaycloud.util.PublicFun;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends BaseAdapter {
	
	
	
	private DeviceListActivity mActivity=null;
    List<Map<String, Object>> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    private int mResource;
    
	public DeviceListAdapter(DeviceListActivity activity, List<Map<String, Object>> data) {
		mActivity=activity;
		// Keeps the caller's list, not a copy.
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
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup paren) {
		
		
		// Each call inflates a new view and ignores convertView, so nothing carries over from a
		// previously shown row.
		LayoutInflater inflater = LayoutInflater.from(mActivity.getApplicationContext());
		final View view=inflater.inflate(R.layout.devicelist_adapter_layout,null); 
		
		LinearLayout toparea=view.findViewById(R.id.device_toparea);
		ImageView imageView_area=view.findViewById(R.id.imageView_area);
		ImageView imageView_eq=view.findViewById(R.id.imageView_eq);
		TextView textView_title=view.findViewById(R.id.textView_title);
		TextView textView_sub=view.findViewById(R.id.textView_sub);
		TextView textView_value=view.findViewById(R.id.textView_value);
		TextView textView_currentTemp=view.findViewById(R.id.textView_currentTemp);
		TextView textView_minTemp=view.findViewById(R.id.textView_minTemp);
		TextView tv_id=view.findViewById(R.id.tv_id);
		TextView tv_time=view.findViewById(R.id.tv_time);
		
		TextView textView_sub1=view.findViewById(R.id.textView_sub1);
		
		Map map = mData.get(position);
		LinearLayout linearLayout1=view.findViewById(R.id.layout_devicelist);
		final String strName=(String) map.get("DeviceAlisa");
		final String strId=(String) map.get("DeviceId");
		Button button_detail=view.findViewById(R.id.button_detail);
		Button button_config=view.findViewById(R.id.button_config);
		ImageView imageView_maxTemp=view.findViewById(R.id.imageView_maxTemp);
		ImageView imageView_minTemp=view.findViewById(R.id.imageView_minTemp);
		LinearLayout layout_deviceweather=view.findViewById(R.id.layout_deviceweather);
		
		OperConfig operConfig=new OperConfig();
		String strDevAttr=operConfig.getValue(mActivity.getApplicationContext(),"attribute");
		// A stored "attribute" of "2" disables the config button for every row.
		if (strDevAttr.equals("2")) {
			button_config.setEnabled(false);
		} 
		
		String strTime =(String) map.get("InputTime");
		int topping=(Integer) map.get("topping");
		if (topping == 1) { 
			linearLayout1.setBackgroundColor(0xffeeeeee);
		}
		
		final int typeId=(Integer) map.get("DeviceTypeId");
		final int eq=(Integer) map.get("Eq");
		tv_id.setText("  ID:" + strId);
		textView_title.setText("  " + strName);
		textView_sub1.setText(eq+"%");
		
		
		String dateNow=PublicFun.getNowDate();
		String deadLine=(String) map.get("deadLine");
		// 31 is the value used when there is no deadline: readings are filled in and the subtitle
		// shows just the model name.
		long daySurplus=31;
			
		if (deadLine!=null && !deadLine.equals(""))  {
			// The day count from PublicFun.getDayDec decides whether readings are filled in and
			// which subtitle variant is shown below.
			daySurplus= PublicFun.getDayDec(dateNow,deadLine);
		}
		String model=mActivity.getString(R.string.gwy);
		if (typeId==1) {
			Float temp=(Float)map.get("Temperature");
			Float maxTemp=(Float)map.get("maxTemp");
			Float minTemp=(Float)map.get("minTemp");
			imageView_area.setImageResource(R.drawable.gwy);
			model=mActivity.getString(R.string.gwy);
			Boolean hasVip=false;
			Integer iVipType=0;
			Integer iTrial=0;	
			String strVipDeadLine="";
			JSONArray listVip=(JSONArray)map.get("listVip");
			// Takes the first listVip entry whose vipType is 0; a malformed entry is logged and
			// the loop moves on.
			for (int n=0;listVip!=null&&n<listVip.size();n++) {
				try {
					JSONObject obj=listVip.getJSONObject(n);
					int vipType=obj.getInteger("vipType");
					if(vipType==0) {//type 0 is the weather service
						iVipType=vipType;
						strVipDeadLine=obj.getString("deadLine");
						iTrial=obj.getInteger("trial");
						hasVip=true;
						break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (hasVip) {
				layout_deviceweather.setVisibility(View.VISIBLE);
				TextView textView_weather=view.findViewById(R.id.textView_weather);
				TextView textView_weathertitle=view.findViewById(R.id.textView_weathertitle);
				TextView textView_webTime=view.findViewById(R.id.textView_webTime);
				TextView textView_webTemp=view.findViewById(R.id.textView_webTemp);
				String  strWeatherTitle="";
				if(iVipType==0) strWeatherTitle="实时天气";
				// A trial value of 0 appends the trial-period tag to the title.
				if (iTrial==0) strWeatherTitle+="(试用中)";
				textView_weathertitle.setText(strWeatherTitle);
				
				String strWebWeather=(String) map.get("webWeather");
				textView_weather.setText("天气："+strWebWeather);
				String strWebTemp=(String) map.get("webTemp");
				textView_webTemp.setText("气温："+strWebTemp+"℃");
				String strWebTime=(String) map.get("webInputTime");
				// Strings longer than 6 lose their first five characters and get slashes for
				// dashes. Example: "YYYY-MM-DD hh:mm" becomes "MM/DD hh:mm".
				if (strWebTime.length()>6){
				    strWebTime=strWebTime.substring(5);
				    strWebTime=strWebTime.replace("-", "/");
				}
				
				textView_webTime.setText("时间："+strWebTime);
				
			}
			
			// When the service has lapsed, the reading fields keep their layout defaults.
			if (daySurplus>0) { 
				textView_value.setText(maxTemp+"℃");
				textView_currentTemp.setText(temp+"℃");
				textView_minTemp.setText(minTemp+"℃");
				
				if (!strTime.equals("")) {
					// Drops two characters from each end, turns dashes into slashes, then keeps
					// characters 3 to 13. A non-empty InputTime needs at least 18 characters or
					// substring throws.
					strTime=strTime.substring(2,strTime.length()-2);
					strTime=strTime.replace("-", "/");
					strTime=strTime.substring(3,14);
					
					tv_time.setText("  "+strTime);
				}
			}
		}
		
		if (typeId==2 ) {
			Float speed=(Float)map.get("speed");
			imageView_area.setImageResource(R.drawable.fsy);
			model=mActivity.getString(R.string.fsy);
			if (daySurplus > 0) {
				textView_value.setText(speed+"m/s");
				if(!strTime.equals("")) {
					strTime=strTime.substring(2,strTime.length()-2);
					strTime=strTime.replace("-", "/");
					strTime=strTime.substring(3,14);
					
					tv_time.setText("  "+strTime);
				}
			}
		}
		
		if (typeId==4 ) {
			Float railfall=(Float)map.get("railfall");
			
			imageView_area.setImageResource(R.drawable.yly);
			model=mActivity.getString(R.string.yly);
			if (daySurplus > 0) {
				textView_value.setText(railfall+"mm");
				if(!strTime.equals("")) {
					strTime=strTime.substring(2,strTime.length()-2);
					strTime=strTime.replace("-", "/");
					strTime=strTime.substring(3,14);
					
					tv_time.setText("  "+strTime);
				}
			}
		}
		if (typeId==8) {
			
			Float ybpValue=(Float)map.get("ybpValue");
			imageView_area.setImageResource(R.drawable.ybp);
			model=mActivity.getString(R.string.ybp);
			imageView_maxTemp.setVisibility(View.GONE);
			imageView_minTemp.setVisibility(View.GONE);
			textView_value.setVisibility(View.GONE);
			textView_minTemp.setVisibility(View.GONE);
			if (daySurplus > 0) {
			   // Scaled by 1000 and truncated toward zero. Example: 0.0125 gives 12.
			   textView_currentTemp.setText((int)(ybpValue*1000)+"");
			   if(!strTime.equals("")) {
					strTime=strTime.substring(2,strTime.length()-2);
					strTime=strTime.replace("-", "/");
					strTime=strTime.substring(3,14);
					
					tv_time.setText("  "+strTime);
				}
			}
		}
		
		// 1 to 30 days shows "(剩余N天)", for example 5 gives model+"(剩余5天)". Zero or fewer shows the
		// expired text in red bold, and 31 or more shows just the model.
		if ((daySurplus<31) && (daySurplus > 0)) {
			String strDayRemain=daySurplus+"";
			String strText=model+"(剩余"+strDayRemain+"天)";
			textView_sub.setText(strText);
		} else if (daySurplus <= 0) {
			textView_sub.setTextColor(0xffff0000);
			String strText=model+"(服务到期)";
			textView_sub.setText(strText);
			textView_sub.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			textView_sub.setText(model);
		}
		
		// Battery bands: 67 and up is full, 33–66 half, 1–32 low, and 0 or below empty.
		if(eq>=67) {
			imageView_eq.setImageResource(R.drawable.power_full);
		} else if (eq >=33&& eq<67) {
			imageView_eq.setImageResource(R.drawable.power_half);
		} else if (eq>0&&eq<33) {
			imageView_eq.setImageResource(R.drawable.power_low);
		} else {
			imageView_eq.setImageResource(R.drawable.power_zero);
		}
		
		
		final String strWarningNo=(String) map.get("warningNo");
		
		// Only type 1 rows react to the detail button; for other types the click does nothing.
		button_detail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { 
				if (typeId==1) {
					mActivity.getGwyDeviceDetail(strId,strName,typeId);
				} 
			}
			
		});
		
		
		button_config.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Config opens for every device type; the button may already be disabled by the
				// "attribute" check.
				mActivity.getDeviceConfig(strId,strName,strWarningNo);
			}
			
		});
		
		
		return view;
	}

}
