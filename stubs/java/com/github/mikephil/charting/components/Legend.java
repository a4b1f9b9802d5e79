/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * GwyGraphlActivity calls. It keeps what it is given so that it can be read back, and LineChart
 * draws at most a plain line.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { LINE }

    /** The stand-in draws no legend. */
    public void setForm(LegendForm form) {
    }
}
