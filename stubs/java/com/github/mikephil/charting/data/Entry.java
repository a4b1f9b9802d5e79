/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * GwyGraphlActivity calls. It keeps what it is given so that it can be read back, and LineChart
 * draws at most a plain line.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {
    private final float y;

    /** The stand-in places entries by their order, and draws no icon. */
    public Entry(float x, float y, Drawable icon) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
