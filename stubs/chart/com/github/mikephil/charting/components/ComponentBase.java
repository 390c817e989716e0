// Stand-in for the MPAndroidChart library class of the same name (not served here), see README.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    public void setEnabled(boolean enabled) {
    }

    public void setTypeface(Typeface tf) {
    }

    public void setTextColor(int color) {
    }
}
