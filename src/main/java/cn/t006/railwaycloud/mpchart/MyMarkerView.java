/*
 * The chart's marker: the floating view shown over a picked value, inflated from the given layout.
 */
package cn.t006.railwaycloud.mpchart;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

public class MyMarkerView extends MarkerView {
    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
