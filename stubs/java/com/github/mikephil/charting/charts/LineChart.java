/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * GwyGraphlActivity calls. It keeps what it is given so that it can be read back, and LineChart
 * draws at most a plain line.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View implements LineDataProvider {
    private final ComponentBase description = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3f);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** No animation: the line is drawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** Touch, zoom, marker and grid options: the stand-in draws a still, plain line. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setMarker(MarkerView marker) {
    }

    /** Draws the first data set as a line, x across the width, y between the left axis bounds. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        ILineDataSet set = data.getDataSetByIndex(0);
        List<Entry> values = set.getValues();
        float range = axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum();
        if (values.size() < 2 || range <= 0) {
            return;
        }
        paint.setColor(set.getColor());
        float step = getWidth() / (float) (values.size() - 1);
        for (int i = 1; i < values.size(); i++) {
            canvas.drawLine((i - 1) * step, yOf(values.get(i - 1), range), i * step, yOf(values.get(i), range), paint);
        }
    }

    private float yOf(Entry entry, float range) {
        return getHeight() * (axisLeft.getAxisMaximum() - entry.getY()) / range;
    }
}
