package app.chart;

/**
 * Fractions read by ValueTracker to place axis limits.
 */
public class WeightSet {
    public float percentile;  // Share of values the percentile maximum has to cover
    public float topMargin;  // Margin added above the maximum
    public float bottomMargin;  // Margin subtracted below the minimum
}
