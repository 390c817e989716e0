// Stand-in for the MPAndroidChart library class of the same name (not served here), see README.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
