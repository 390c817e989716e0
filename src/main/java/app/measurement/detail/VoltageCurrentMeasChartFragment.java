/*
 * Chart fragment whose series setup is a VoltageCurrentChartConfig, built from the chart on first
 * request and then reused for later calls.
 */
package app.measurement.detail;

import chart.config.ChartSeriesConfig;
import chart.config.VoltageCurrentChartConfig;

public class VoltageCurrentMeasChartFragment extends MeasChartFragment
{
	private ChartSeriesConfig chartHelper;

	public VoltageCurrentMeasChartFragment()
	{

	}

	@Override
	public final ChartSeriesConfig getChartHelper()
	{
		if (chartHelper == null)
		{
			chartHelper = new VoltageCurrentChartConfig( chart );
		}
		return chartHelper;
	}
}
