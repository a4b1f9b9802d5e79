/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members that
 * GwyGraphlActivity calls. It keeps what it is given so that it can be read back, and LineChart
 * draws at most a plain line.
 */
package com.github.mikephil.charting.interfaces.dataprovider;

/** What a fill formatter is handed: the chart itself. */
public interface LineDataProvider {
}
