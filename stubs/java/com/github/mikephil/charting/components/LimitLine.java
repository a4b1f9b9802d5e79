/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * GwyGraphlActivity calls. It keeps what it is given so that it can be read back, and LineChart
 * draws at most a plain line.
 */
package com.github.mikephil.charting.components;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { RIGHT_TOP, RIGHT_BOTTOM }

    private final float limit;
    private final String label;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    /** Drawing options below: the stand-in does not draw limit lines. */
    public void setLineWidth(float width) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setLabelPosition(LimitLabelPosition position) {
    }
}
