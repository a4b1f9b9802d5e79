/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * GwyGraphlActivity calls. It keeps what it is given so that it can be read back, and LineChart
 * draws at most a plain line.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Label size: the stand-in draws no labels. */
    public void setTextSize(float size) {
    }
}
