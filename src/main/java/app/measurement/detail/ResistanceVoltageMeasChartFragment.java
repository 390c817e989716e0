/*
 * Chart fragment whose series setup is a ResistanceVoltageChartConfig, built from the chart on
 * first request and then reused for later calls.
 */
package app.measurement.detail;

import chart.config.ChartSeriesConfig;
import chart.config.ResistanceVoltageChartConfig;

public class ResistanceVoltageMeasChartFragment extends MeasChartFragment
{
	private ChartSeriesConfig chartHelper;

	public ResistanceVoltageMeasChartFragment()
	{

	}

	@Override
	public final ChartSeriesConfig getChartHelper()
	{
		if (chartHelper == null)
		{
			chartHelper = new ResistanceVoltageChartConfig( chart );
		}
		return chartHelper;
	}
}
