/*
 * Chart fragment using a ResistanceChartConfig, built from the chart on first request and then
 * reused for later calls.
 */
package app.measurement.detail;

import chart.config.ChartSeriesConfig;
import chart.config.ResistanceChartConfig;

public class ResistanceMeasChartFragment extends MeasChartFragment
{
	private ChartSeriesConfig chartHelper;

	public ResistanceMeasChartFragment()
	{

	}

	@Override
	public final ChartSeriesConfig getChartHelper()
	{
		if (chartHelper == null)
		{
			chartHelper = new ResistanceChartConfig( chart );
		}
		return chartHelper;
	}
}
