// Replacement for MPAndroidChart's YAxis (written for this project, not the library's code).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
