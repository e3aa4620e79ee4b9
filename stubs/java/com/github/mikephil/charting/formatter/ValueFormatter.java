// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), a chart renderer that no registry serves here:
// turns an axis value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
