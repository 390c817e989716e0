package chart.config;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import app.pelterio.BlankAxisFormatter;
import render.XSource;

/**
 * Defaults are colour 0 and a blank formatter, with no x source until a config assigns one.
 * xSource is the x source of the series, formatter labels the x axis, and color is the colour of
 * the x labels and of the x value in the point marker.
 */
public class ValueConfig {
   public int color = 0;
   public XSource xSource;
   public IAxisValueFormatter formatter = new BlankAxisFormatter();
}
