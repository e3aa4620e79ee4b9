// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), a chart renderer that no registry serves here:
// the chosen point handed to a marker; the app reads nothing from it.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
