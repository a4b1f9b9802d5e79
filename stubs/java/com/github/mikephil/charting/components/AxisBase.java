/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * GwyGraphlActivity calls. It keeps what it is given so that it can be read back, and LineChart
 * draws at most a plain line.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class AxisBase extends ComponentBase {
    private final List<LimitLine> limitLines = new ArrayList<>();
    private float axisMinimum;
    private float axisMaximum;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /** Drawing options below: the stand-in draws no grid, labels or limit lines. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
    }

    public void setDrawLabels(boolean draw) {
    }

    public void setLabelCount(int count) {
    }
}
