// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), a chart renderer that no registry serves here:
// the chart's description, which here only keeps its on/off switch.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
