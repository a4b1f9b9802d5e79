/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * GwyGraphlActivity calls. It keeps what it is given so that it can be read back, and LineChart
 * draws at most a plain line.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {
    /** The stand-in draws every component alike. */
    public void setEnabled(boolean enabled) {
    }

    /** Label size: the stand-in draws no labels. */
    public void setTextSize(float size) {
    }
}
