// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), a chart renderer that no registry serves here:
// the chart's legend, which here only keeps its on/off switch.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
