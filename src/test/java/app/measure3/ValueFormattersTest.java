/*
 * Builds raw records with StoredRecords, parses them with the riso report classes and stores the
 * attributes as MeasurementValues. It then checks the text that the value formatters, section
 * views and report block writers produce. Each test covers one record kind: a 3-wire RISO record,
 * the same record with per-conductor DD values, and a 2-wire SV step. Resistances, voltages,
 * currents and capacitances print with a unit prefix and three significant digits, ratios print
 * with three decimals, and missing values print as "---".
 */
package app.measure3;

import static app.measure3.StoredRecords.record;
import static app.measure3.StoredRecords.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.data.Attribute;
import app.measure4.DdSectionView;
import app.measure4.RisoSectionView;
import app.measure4.SectionBlock;
import app.measure4.SvSectionView;
import app.report.DdBlockWriter;
import app.report.RBlockWriter;
import app.report.ReportBuilder;
import io.realm.RealmList;
import riso.report.Cable3wPerConductorReport;
import riso.report.Cable3wReport;
import riso.report.Riso2wReport;
import riso.report.RisoConductor;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.micmobile.R;

/** Stored RISO, DD and SV records through the formatters of the section views and the e-mail report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValueFormattersTest {

    /**
     * Stands for a value the record leaves empty; such fields read back as "---".
     */
    private static final float NAN = Float.NaN;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is set before any section view is inflated in this activity.
        activity.setTheme(R.style.AppTheme);
    }

    /** A 3-wire RISO record: L1-N good, N-PE bad with noise, AC and no temperature. */
    static StoredRecords riso3w() {
        // L1-N gets every main value, while N-PE gets only R, IL and C and NaN for the rest.
        return StoredRecords.riso3w(true, 1)
                .main(RisoConductor.L1_N, 2.5e9f, 4e-7f, 1.2e-7f, 1.8e9f, 2.2e9f, 2.5e9f, 1.25f, 1.136f, 1.4f, 2f, 23.5f)
                .main(RisoConductor.N_PE, 3e8f, 1e-6f, 1e-7f, NAN, NAN, NAN, NAN, NAN, NAN, NAN, NAN);
    }

    /**
     * Uses a fresh parent on every call: the section is attached, then the TextView with the given
     * id is read.
     */
    private String text(SectionBlock section, int id) {
        FrameLayout parent = new FrameLayout(activity);
        section.attachTo(parent);
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void risoRecordGivesValuesUnitsAndVerdicts() {
        // Cable3wReport parses the bytes into a ConfigItem, and stored() turns its attributes into
        // MeasurementValues the way persisted records hold them.
        RealmList<MeasurementValue> values = stored(new Cable3wReport(riso3w().bytes()).buildResult());

        RangeValueFormatter l1n = new RangeValueFormatter(activity, RisoConductor.L1_N, values);
        // 2.5e9 Ω gives 2.50 GΩ, 4e-7 A gives 400 nA and 1.2e-7 F gives 120 nF.
        assertEquals("2.50 G\u2126", l1n.formatBaseRange());
        // The 2480 in L1-N's header bits shows as 2.48 kV, and the nominal 2500 as 2.50 kV.
        assertEquals("2.48 kV", l1n.formatIsoVoltage());
        assertEquals("400 nA", l1n.formatLeakageCurrent());
        assertEquals("120 nF", l1n.formatCapacitance());
        assertEquals("2.50 kV", l1n.formatNominalVoltage());
        assertEquals("1.80 G\u2126", l1n.formatFirstValue());
        assertEquals("23.5", l1n.formatTemperature());
        assertEquals("500 M\u2126", l1n.formatRangeLimit());
        assertEquals("60 s", l1n.formatMeasurementTime());
        // The first ratio, 1.25, gives 1.250, and PI 2 gives 2.000.
        assertEquals("1.250", l1n.getRatioAText());
        assertEquals("2.000", l1n.formatPi());
        assertEquals("GOOD", l1n.getVerdictByType());
        // riso3w(true, 1) sets the record's limit flag and L1-N's limit-current bit, and passes 0
        // for L1-N's HILE and AC.
        assertEquals("YES", l1n.hasFlagA());
        assertEquals("YES", l1n.hasFlagB());
        assertEquals("NO", l1n.hasFlagC());
        assertEquals("DC", l1n.getStatusLabel());
        // A field with no value in this record prints "---".
        assertEquals("---", l1n.formatInductance());

        RangeValueFormatter npe = new RangeValueFormatter(activity, RisoConductor.N_PE, values);
        // N-PE's R of 3e8 Ω gives 300 MΩ, and its NaN temperature and second value give "---".
        assertEquals("300 M\u2126", npe.formatBaseRange());
        assertEquals("---", npe.formatTemperature());
        assertEquals("---", npe.formatSecondValue());
        assertEquals("BAD", npe.getVerdictByType());
        // The verdict code is the 2 written into N-PE's header bits.
        assertEquals(2, npe.getVerdictCode());
        // N-PE was written with noise, HILE and AC set.
        assertEquals("YES", npe.hasFlagC());
        assertEquals("YES", npe.hasFlagD());
        assertEquals("AC", npe.getStatusLabel());

        RisoSectionView good = new RisoSectionView(activity, RisoConductor.L1_N, values, 1);
        good.bindSection();
        assertEquals("2.50 G\u2126", text(good, R.id.block_riso));
        assertEquals("2.48 kV", text(good, R.id.block_uiso));
        assertEquals("GOOD", text(good, R.id.block_verdict_label_color));
        RisoSectionView bad = new RisoSectionView(activity, RisoConductor.N_PE, values, 2);
        bad.bindSection();
        FrameLayout parent = new FrameLayout(activity);
        bad.attachTo(parent);
        // The section bound for N-PE leaves its verdict label invisible.
        assertEquals(View.INVISIBLE, parent.findViewById(R.id.block_verdict_label_color).getVisibility());

        ReportBuilder report = new ReportBuilder(activity);
        // The block writer appends L1-N's lines to the builder, and the text is searched for whole
        // lines ending in newlines.
        new RBlockWriter(activity, l1n, "L1-N").writeDetails(report);
        String text = report.toString();
        assertTrue(text, text.contains("RISO L1-N: 2.50 G\u2126\n"));
        assertTrue(text, text.contains("UISO L1-N: 2.48 kV\nIL: 400 nA\nC: 120 nF\nUN: 2.50 kV\n"));
        assertTrue(text, text.contains("RA: 500 M\u2126\n"));
        assertTrue(text, text.contains("Verdict: GOOD\n"));
        assertTrue(text, text.contains("Limit: YES\n"));
    }

    @Test
    public void ddRecordGivesTheDdValuePerConductor() {
        // DD values are floats at 0x1e4 plus four bytes per step of the conductor's target index.
        StoredRecords rec = riso3w().f(0x1e4 + RisoConductor.L1_N.getTargetIndex() * 4, 0.85f)
                .f(0x1e4 + RisoConductor.N_PE.getTargetIndex() * 4, 4.2f);
        RealmList<MeasurementValue> values = stored(new Cable3wPerConductorReport(rec.bytes()).buildResult());

        // 0.85 gives 0.850.
        assertEquals("0.850", new DeviceValueFormatter(activity, RisoConductor.L1_N, values).formatDeviceValue());
        assertEquals("4.200", new DeviceValueFormatter(activity, RisoConductor.N_PE, values).formatDeviceValue());
        assertEquals("DD 3-wire", new ReadingValueFormatter(activity, values).formatCableType());

        DdSectionView section = new DdSectionView(activity, RisoConductor.L1_N, values, 1);
        section.bindSection();
        assertEquals("0.850", text(section, R.id.block_dd));
        assertEquals("2.50 G\u2126", text(section, R.id.block_riso));

        ReportBuilder report = new ReportBuilder(activity);
        new DdBlockWriter(activity, new DeviceValueFormatter(activity, RisoConductor.L1_N, values), "L1-N").writeDetails(report);
        // The DD block starts with the DD line, followed by UISO and then RISO.
        assertTrue(report.toString(), report.toString().startsWith("* DDL1-N: 0.850\nUISO L1-N: 2.48 kV\nRISO L1-N: 2.50 G\u2126\n"));
    }

    @Test
    public void svStepOfATwoWireCableGivesStepNumberAndFixedCodes() {
        // Cable code 6, 1000 V nominal, 600 s and a 1e9 Ω limit; the 2-wire conductor's header
        // bits carry U 1010, verdict 3 and HILE.
        StoredRecords rec = record(6).common(1000, 600, 1e9f, false)
                .main(RisoConductor.RISO_2W, 5e10f, 2e-8f, 4e-9f, 4e10f, 4.5e10f, 5e10f, 1.1f, 1.2f, 1.3f, 1.5f, 20f)
                .summary(RisoConductor.RISO_2W, 1010, 3, 0, 0, 1, 0);
        // The extra attribute, code 6687 with value 2, is added after the parsed ones, and
        // getCount returns that 2.
        List<MeasurementValue> values = stored(new Riso2wReport(rec.bytes()).buildResult(), new Attribute(6687, 2L));

        CountValueFormatter step = new CountValueFormatter(activity, values);
        assertEquals(2, step.getCount());
        // 5e10 Ω gives 50.0 GΩ, 1010 V gives 1.01 kV and a temperature of 20 gives 20.0.
        assertEquals("50.0 G\u2126", step.formatBaseRange());
        assertEquals("1.01 kV", step.formatIsoVoltage());
        assertEquals("1.00 kV", step.formatNominalVoltage());
        assertEquals("600 s", step.formatMeasurementTime());
        assertEquals("20.0", step.formatTemperature());
        assertEquals("1.300", step.formatDar());
        assertEquals("UNDEFINED", step.getVerdictText());
        assertEquals("YES", step.hasFlagE());
        assertEquals("NO", step.hasFlagA());
        // This record gives an empty short cable type and SV as the full cable type.
        assertEquals("", step.formatShortCableType());
        assertEquals("SV", step.formatCableType());
        assertEquals("1.00 G\u2126", step.formatMainLimit());

        // The cast holds because stored() builds a RealmList.
        SvSectionView section = new SvSectionView(activity, new FrameLayout(activity), RisoConductor.RISO_2W,
                (RealmList<MeasurementValue>) values, 1);
        section.bindSection();
        assertEquals("50.0 G\u2126", text(section, R.id.block_riso));
        assertEquals("1.01 kV", text(section, R.id.block_uiso));
    }

    @Test
    public void labelsThatCannotBeShownAreNotValid() {
        // The first part of calculate's pair is the label: NaN yields one that isValid rejects,
        // and 1e6 one that it accepts.
        assertFalse(BaseValueFormatter.isValid(BaseValueFormatter.calculate(app.measure5.RangeTables.resistanceRanges, NAN).first));
        assertTrue(BaseValueFormatter.isValid(BaseValueFormatter.calculate(app.measure5.RangeTables.resistanceRanges, 1e6f).first));
    }
}
