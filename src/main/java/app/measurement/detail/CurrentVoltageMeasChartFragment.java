/*
 * Chart fragment whose series setup is a CurrentVoltageChartConfig, built from the chart on first
 * request and then reused for later calls.
 */
package app.measurement.detail;

import chart.config.ChartSeriesConfig;
import chart.config.CurrentVoltageChartConfig;

public class CurrentVoltageMeasChartFragment extends MeasChartFragment
{
	private ChartSeriesConfig chartHelper;

	public CurrentVoltageMeasChartFragment()
	{

	}

	@Override
	public final ChartSeriesConfig getChartHelper()
	{
		if (chartHelper == null)
		{
			chartHelper = new CurrentVoltageChartConfig( chart );
		}
		return chartHelper;
	}
}
