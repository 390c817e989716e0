/*
 * Chart fragment whose series setup is a ResistanceCurrentChartConfig, built from the chart on
 * first request and then reused for later calls.
 */
package app.measurement.detail;

import chart.config.ChartSeriesConfig;
import chart.config.ResistanceCurrentChartConfig;

public class ResistanceCurrentMeasChartFragment extends MeasChartFragment
{
	private ChartSeriesConfig chartHelper;

	public ResistanceCurrentMeasChartFragment()
	{

	}

	@Override
	public final ChartSeriesConfig getChartHelper()
	{
		if (chartHelper == null)
		{
			chartHelper = new ResistanceCurrentChartConfig( chart );
		}
		return chartHelper;
	}
}
