package app.chart;

/**
 * Standard puts 5% above the maximum and 3% below the minimum; conservative swaps these.
 */
public class WeightPresets {

    // Weights for the left axis tracker
    public static final WeightSet standard = new WeightSet() {{
        this.percentile = 0.95f;
        this.topMargin = 0.05f;
        this.bottomMargin = 0.03f;
    }};

    // Weights for the right axis tracker
    public static final WeightSet conservative = new WeightSet() {{
        this.percentile = 0.95f;
        this.topMargin = 0.03f;
        this.bottomMargin = 0.05f;
    }};
}
