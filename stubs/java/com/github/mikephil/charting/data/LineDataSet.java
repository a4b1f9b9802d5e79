/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * GwyGraphlActivity calls. It keeps what it is given so that it can be read back, and LineChart
 * draws at most a plain line.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> values;
    private int color = Color.BLACK;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    /** The values list is read whole at each draw, so there is nothing to recompute. */
    public void notifyDataSetChanged() {
    }

    /** Drawing options below: the stand-in draws a plain line in the set's colour. */
    public void setDrawIcons(boolean draw) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
    }

    public void setCircleColor(int color) {
    }

    public void setLineWidth(float width) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setDrawCircleHole(boolean draw) {
    }

    public void setFormLineWidth(float width) {
    }

    public void setFormLineDashEffect(DashPathEffect effect) {
    }

    public void setFormSize(float size) {
    }

    public void setValueTextSize(float size) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setFillFormatter(IFillFormatter formatter) {
    }
}
