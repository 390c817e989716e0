package app.measurement.detail;

import chart.config.ChartSeriesConfig;
import chart.config.ResistanceChartConfig;

public class CapacityMeasChartFragment extends MeasChartFragment
{
	private ChartSeriesConfig chartHelper;

	public CapacityMeasChartFragment()
	{

	}

	@Override
	public final ChartSeriesConfig getChartHelper()
	{
		if (chartHelper == null)
		{
			// Built on first call and cached; the chart must already be assigned before that.
			chartHelper = new ResistanceChartConfig( chart );
		}
		return chartHelper;
	}
}
