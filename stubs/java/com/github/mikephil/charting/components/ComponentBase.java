// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), a chart renderer that no registry serves here:
// what every chart part here shares, an on/off switch.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
