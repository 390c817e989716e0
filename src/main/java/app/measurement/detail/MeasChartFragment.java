/*
 * Shows a line chart of measurement results beside panels of values, battery and warning state.
 * onCreateView inflates the layout and onViewCreated wires it up: the chart, a ChartDataBuilder
 * and a ChartStyler all share the config a subclass returns from getChartHelper. The activity
 * pushes data in through showResults, which keeps the list for computeSummary, and drives the
 * value, label and icon setters. Most setters use rootView directly, so they need the view to
 * exist first; only setTextView, setLiveUpdatesEnabled, setTimeType and computeSummary check for
 * it.
 */
package app.measurement.detail;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.activities.MeasChartActivity;
import pl.zalravik.micmobile.views.HtmlTextView;
import pl.zalravik.micmobile.views.HtmlTextViewWithImages;

import app.chart.ChartDataBuilder;
import app.chart.ChartStyler;
import app.measure4.MeasureTypeText;
import chart.config.ChartSeriesConfig;

public abstract class MeasChartFragment extends MeasFragmentBase
{
	private View rootView;
	protected LineChart chart;
	private ChartDataBuilder dataPresenter;
	/**
	 * Last list passed to showResults, kept by reference so computeSummary can read it later.
	 */
	private List<MeasurementCurrentResult> plotted;

	public abstract ChartSeriesConfig getChartHelper();

	public MeasChartFragment()
	{

	}

	private void setTextView( int id, String text )
	{
		// Calls made before onCreateView are silently ignored here.
		if (rootView != null) ((TextView)rootView.findViewById( id )).setText( text );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
	{
		rootView = inflater.inflate( R.layout.fragment_meas_chart, container, false );
		return rootView;
	}

	@Override
	public void onViewCreated( View view, @Nullable Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		rootView.findViewById( R.id.terminate ).setOnClickListener( this::onTerminateClicked );

		chart = rootView.findViewById( R.id.chart );
		// Must follow the chart lookup, because the first getChartHelper call caches a config
		// built from whatever chart holds at that moment.
		dataPresenter = new ChartDataBuilder(getChartHelper(), chart );

		ChartStyler styler = new ChartStyler( chart, getChartHelper() );
		styler.apply( getActivity() );

		// Starting state: warning hidden, both highlights off and the battery icon at its full
		// level.
		setWarningVisible( false, false );
		setHileHighlight( false );
		setUdtHighlight( false );
		updateBattery( 100, false );
	}

	@Override
	public void onPanelStateChange( int state )
	{
		// Only 0 and 1 are handled; any other state leaves the layout unchanged.
		switch (state)
		{
			// Full view with parameters
			case 0:
				rootView.findViewById( R.id.parameters ).setVisibility( View.VISIBLE );
				rootView.findViewById( R.id.chart_right_panel ).setVisibility( View.VISIBLE );
				setTerminateVisible( true );
				break;

			// Chart-only view
			case 1:
				// The progress indicator belongs to the activity's layout, not this fragment's.
				getActivity().findViewById( R.id.progress ).setVisibility( View.GONE );
				rootView.findViewById( R.id.parameters ).setVisibility( View.GONE );

				View panel = rootView.findViewById( R.id.chart_right_panel );
				panel.setVisibility( View.GONE );
				setTerminateVisible( false );


				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)panel.getLayoutParams();
				// The panel is hidden and its layout weight is set to 0.
				params.weight = 0;
				panel.setLayoutParams( params );
				break;
		}
	}

	private void setTextTint( int id, boolean alert )
	{
		// The alert flag picks deep orange, otherwise cool grey.
		int color = alert ? R.color.deep_orange : R.color.cool_grey_2;
		((TextView)rootView.findViewById( id )).setTextColor( ContextCompat.getColor( getActivity(), color ) );
	}

	private void setIconTint( int id, boolean alert )
	{
		int color = alert ? R.color.deep_orange : R.color.cool_grey_2;
		((ImageView)rootView.findViewById( id )).setColorFilter( ContextCompat.getColor( getActivity(), color ) );
	}

	public void setWarningVisible( boolean visible, boolean alert )
	{
		// The tint is applied only when the warning is shown; hiding it leaves the tint as it was.
		if (visible)
		{
			rootView.findViewById( R.id.warning ).setVisibility( View.VISIBLE );
			setIconTint( R.id.warning, alert );
		}
		else
		{
			rootView.findViewById( R.id.warning).setVisibility( View.GONE );
		}
	}

	public void setTerminateVisible( boolean visible)
	{
		rootView.findViewById( R.id.terminate ).setVisibility( visible ? View.VISIBLE : View.GONE  );
	}

	private void onTerminateClicked( View v )
	{
		((MeasChartActivity)getActivity()).stopMeasurement();
	}

	public void setMeasurementLength( long msec )
	{
		rootView.findViewById( R.id.measurement_length_icon ).setVisibility( View.VISIBLE );
		// msec is formatted as a time of day in the default time zone, so 65000 gives "00:01:05"
		// only where that zone's offset is zero.
		setTextView( R.id.measurement_length, new SimpleDateFormat( "HH:mm:ss", Locale.getDefault() ).format( msec ) );
	}

	public void setMeasurementLengthText( String text )
	{
		// Unlike setMeasurementLength, this hides the clock icon next to the free text.
		rootView.findViewById( R.id.measurement_length_icon ).setVisibility( View.GONE );
		setTextView( R.id.measurement_length, text );
	}

	/**
	 * Live measurements show the terminate button; once the measurement ends or is stored it goes.
	 */
	public void setLiveUpdatesEnabled( boolean enabled )
	{
		if (rootView != null) setTerminateVisible( enabled );
	}

	/**
	 * Shows the final values of the plotted measurement: the last frame before the discharge, or
	 * the last frame when there is no discharge.
	 */
	public void computeSummary()
	{
		// Does nothing until a view exists and showResults has supplied at least one result.
		if (rootView == null || plotted == null || plotted.isEmpty()) return;
		MeasurementCurrentResult result = MeasChartDetailFragment.findLastBeforeDischargeInList( plotted );
		// If the lookup finds nothing, the newest frame is used; for three frames, that is index
		// 2.
		if (result == null) result = plotted.get( plotted.size() - 1 );
		setUIsoValue( result.formattedUiso );
		setIIsoValue( result.formattedIiso );
		setRisoValue( result );
		updateResistanceSections( result );
	}

	public void showResults( List<MeasurementCurrentResult> values, boolean sample )
	{
		plotted = values;
		// The progress indicator stays visible until at least two points arrive, so a single frame
		// still shows it.
		if (values.size() >= 2)
		{
			getActivity().findViewById( R.id.progress ).setVisibility( View.GONE );
		}
		else
		{
			getActivity().findViewById( R.id.progress ).setVisibility( View.VISIBLE );
		}
		// dataPresenter is set in onViewCreated, so this must not run before then.
		dataPresenter.updateChart( values, sample );
	}

	public LineChart getChart()
	{
		return chart;
	}

	public MeasChartActivity getMeasActivity()
	{
		return (MeasChartActivity)getActivity();
	}

	public void updateBattery( int percent, boolean error )
	{
		int id;
		// An error and a level below 5 use the same alert icon, but only an error turns it orange.
		// For example, 75 picks the 70 icon, and 4 shows the alert icon in grey.
		if (error)
		{
			id = R.drawable.ic_battery_alert_black_18dp;
		}
		else if (percent >= 90)
		{
			id = R.drawable.ic_battery_grey600_18dp;
		}
		else if (percent >= 60)
		{
			id = R.drawable.ic_battery_70_grey600_18dp;
		}
		else if (percent >= 40)
		{
			id = R.drawable.ic_battery_50_grey600_18dp;
		}
		else if (percent >= 10)
		{
			id = R.drawable.ic_battery_30_grey600_18dp;
		}
		else if (percent >= 5)
		{
			id = R.drawable.ic_battery_10_grey600_18dp;
		}
		else
		{
			id = R.drawable.ic_battery_alert_black_18dp;
		}
		((AppCompatImageView)rootView.findViewById( R.id.battery_alert )).setImageResource( id );
		setIconTint( R.id.battery_alert, error );
	}

	public void resetValues()
	{
		// "---" is the placeholder shown when no value is available.
		setUIsoValue( "---" );
		setIIsoValue( "---" );
		setRisoValue( null );
	}

	public void setRisoValue( MeasurementCurrentResult value )
	{
		// Null and discharge frames both show the placeholder instead of a resistance.
		if (value == null )
			setTextView( R.id.r_iso, "---" );
		else if (!value.isDischarge())
			setTextView( R.id.r_iso, value.formattedRiso );
		else
			setTextView( R.id.r_iso, "---" );
	}

	public void updateResistanceSections( MeasurementCurrentResult res )
	{
		if (res == null) return;

		// A discharge frame hides all five sections and skips the text and label updates below.
		if ( res.isDischarge() )
		{
			rootView.findViewById( R.id.rt1_section ).setVisibility( View.GONE );
			rootView.findViewById( R.id.rt2_section ).setVisibility( View.GONE );
			rootView.findViewById( R.id.rt3_section ).setVisibility( View.GONE );
			rootView.findViewById( R.id.rt4_section ).setVisibility( View.GONE );
			rootView.findViewById( R.id.rt5_section ).setVisibility( View.GONE );
			return;
		}

		rootView.findViewById( R.id.rt1_section ).setVisibility( res.realmGet$rt1().realmGet$isSet() ? View.VISIBLE : View.GONE );
		rootView.findViewById( R.id.rt2_section ).setVisibility( res.realmGet$rt2().realmGet$isSet() ? View.VISIBLE : View.GONE );
		rootView.findViewById( R.id.rt3_section ).setVisibility( res.realmGet$rt3().realmGet$isSet() ? View.VISIBLE : View.GONE );

		// Only type 9 results can show sections 4 and 5, based on additional1 and additional2.
		if (res.realmGet$type() == 9)
		{
			rootView.findViewById( R.id.rt4_section ).setVisibility( res.realmGet$additional1().realmGet$isSet() ? View.VISIBLE : View.GONE );
			rootView.findViewById( R.id.rt5_section ).setVisibility( res.realmGet$additional2().realmGet$isSet() ? View.VISIBLE : View.GONE );
		}
		else
		{
			rootView.findViewById( R.id.rt4_section ).setVisibility( View.GONE );
			rootView.findViewById( R.id.rt5_section ).setVisibility( View.GONE );
		}

		// Texts are written for all five values, including ones in hidden sections.
		setTextView( R.id.rt1, res.realmGet$rt1().realmGet$formattedValue() );
		setTextView( R.id.rt2, res.realmGet$rt2().realmGet$formattedValue() );
		setTextView( R.id.rt3, res.realmGet$rt3().realmGet$formattedValue() );
		setTextView( R.id.rt4, res.realmGet$additional1().realmGet$formattedValue() );
		setTextView( R.id.rt5, res.realmGet$additional2().realmGet$formattedValue() );

		// The total and vol branches relabel only rt1 to rt3, so the rt4 and rt5 labels keep
		// whatever they were last set to.
		if (res.isRisoTotalInProgress() && getMeasActivity().isExtendedMeasureType())
		{
			setHtmlText( R.id.rt1_label, R.string.measure_label_R_t1_total );
			setHtmlText( R.id.rt2_label, R.string.measure_label_R_t2_total );
			setHtmlText( R.id.rt3_label, R.string.measure_label_R_t3_total );
		}
		else if (res.isRisoVolInProgress() && getMeasActivity().isExtendedMeasureType())
		{
			setHtmlText( R.id.rt1_label, R.string.measure_label_R_t1_vol );
			setHtmlText( R.id.rt2_label, R.string.measure_label_R_t2_vol );
			setHtmlText( R.id.rt3_label, R.string.measure_label_R_t3_vol );

		}
		else
		{
			setHtmlText( R.id.rt1_label, R.string.measure_label_R_t1 );
			setHtmlText( R.id.rt2_label, R.string.measure_label_R_t2 );
			setHtmlText( R.id.rt3_label, R.string.measure_label_R_t3 );
			setHtmlText( R.id.rt4_label, R.string.measure_label_R_t4 );
			setHtmlText( R.id.rt5_label, R.string.measure_label_R_t5 );

		}
	}

	private void setHtmlText( int id, int textId )
	{
		HtmlTextView tv =  rootView.findViewById( id );
		// The string resource is parsed as HTML, so any markup in it is rendered.
		tv.setText( Html.fromHtml( getActivity().getString( textId ) ) );
	}


	public void setTimeType( int res )
	{
		if (rootView != null)
		((HtmlTextViewWithImages)rootView.findViewById( R.id.time_type)).setText( Html.fromHtml( MeasureTypeText.getMeasureTypeName( rootView.getContext(), res ) ) );
	}

	public void setUdtHighlight( boolean alert )
	{
		// Alert tints the label deep orange; otherwise it reverts to grey.
		setTextTint( R.id.udt, alert );
	}

	public void setHileHighlight( boolean alert )
	{
		setTextTint( R.id.hile, alert );
	}

	public void setUIsoValue( String value )
	{
		setTextView( R.id.u_iso, value );
	}

	public void setIIsoValue( String value )
	{
		setTextView( R.id.i_iso, value );
	}
}
