package chart.config;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import app.pelterio.BlankAxisFormatter;
import render.ValueRenderer;

/**
 * Defaults are 0 decimals and a blank formatter, with no marker until a config assigns one.
 * marker is the x source of the series, formatter labels the x axis, and decimals holds the colour
 * of the x labels and of the x value in the point marker.
 */
public class ValueConfig {
   public int decimals = 0;
   public ValueRenderer marker;
   public IAxisValueFormatter formatter = new BlankAxisFormatter();
}
