package app.chart;

/**
 * Fractions read by ValueTracker to place axis limits.
 */
public class WeightSet {
    public float primary;  // Share of values the percentile maximum has to cover
    public float lower;  // Margin added above the maximum
    public float upper;  // Margin subtracted below the minimum
}
