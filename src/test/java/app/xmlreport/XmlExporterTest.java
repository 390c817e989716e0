/*
 * Builds a small structure tree in memory, runs one export through XmlExporter and checks the
 * saved XML with XPath. The tree holds a customer, an object, a sub-object and measurements. Each
 * measurement holds results that the report classes build from byte records. The test reads back
 * names, formatted values and verdicts for insulation, 2-wire code, continuity, stepped-voltage
 * and burn measurements. The exporter is driven in the order start, writeCustomer, finish, then
 * save.
 */
package app.xmlreport;

import static app.measure3.StoredRecords.record;
import static app.measure3.StoredRecords.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import app.data.Attribute;
import app.data.ConfigItem;
import app.measure3.StoredRecords;
import app.measure4.RcontReader;
import riso.report.Cable3wExtendedReport;
import riso.report.Cable3wReport;
import riso.report.Riso2wCodeReport;
import riso.report.RisoConductor;

import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;

/** One export of a small customer tree: the writer per measurement type and per cable type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlExporterTest {

    /**
     * Children go straight into subObjects, so the tree is built bottom up and the returned node
     * already holds its whole subtree.
     */
    private static StructureObject node(int type, String name, StructureObject... children) {
        StructureObject o = new StructureObject(0, type);
        o.description = name;
        o.subObjects.addAll(Arrays.asList(children));
        return o;
    }

    /**
     * Every measurement gets the same timestamp, which is not a whole number of seconds, so the
     * date checks below show how the export cuts milliseconds.
     */
    private static StructureObject measure(int type, int measureType, ConfigItem item, Attribute... extra) {
        StructureObject m = node(type, null);
        m.measureType = measureType;
        m.measureDate = new Date(1700000123999L);
        m.measuresValues = stored(item, extra);
        return m;
    }

    private static StoredRecords riso3w() {
        // Two main conductor entries: L1-N with three values and N-PE with one.
        return StoredRecords.riso3w(true, 1)
                .main(RisoConductor.L1_N, 2.5e9f, 4e-7f, 1.2e-7f)
                .main(RisoConductor.N_PE, 3e8f);
    }

    @Test
    public void exportWritesCustomerObjectsAndEachMeasurementsResults() throws Exception {
        StructureObject riso = measure(4, 1, new Cable3wReport(riso3w().bytes()).buildResult());
        StructureObject dd = measure(4, 3, new Riso2wCodeReport(record(6).main(RisoConductor.RISO_2W, 4e9f)
                .f(0x1e4, 0.85f).bytes()).buildResult());
        StructureObject rcont = measure(4, 2, new RcontReader(new StoredRecords().f(5, 2f).f(9, 0.52f)
                .f(13, 0.51f).f(17, 0.53f).f(21, 21f).bits(4, 3, 2, 1).bits(4, 2, 1, 1).bytes()).buildResult());
        // The stepped-voltage parent carries an empty ConfigItem, and its results come from the
        // two step children added next, each with its own extra attribute value.
        StructureObject sv = measure(4, 4, new ConfigItem());
        sv.subObjects.addAll(Arrays.asList(
                measure(5, 0, new Cable3wReport(riso3w().bytes()).buildResult(), new Attribute(6687, 1L)),
                measure(5, 0, new Cable3wReport(riso3w().bytes()).buildResult(), new Attribute(6687, 2L))));
        StructureObject burn = measure(4, 5, new Cable3wExtendedReport(riso3w()
                .bits(0x1e4, RisoConductor.L1_N.getTargetIndex(), 1, 1).bytes()).buildResult());

        // Node types 1, 2 and 3 appear in the XML as Customer, Object and SubObject. The
        // insulation measurement sits under the sub-object, and the other measurements hang
        // directly under the object.
        StructureObject customer = node(1, "ACME",
                node(2, "Plant", node(3, "Room", riso), dd, rcont, sv, burn));
        // The address is JSON. Name, City and Address become the Customer's Name, City and Street,
        // and with no Attention key no Attention element is written.
        customer.clientAddress = "{\"Name\":\"ACME\",\"City\":\"Gdansk\",\"Address\":\"Main 1\"}";
        MeterPackage pkg = new MeterPackage();
        pkg.createDate = new Date(1700000000000L);

        Application app = RuntimeEnvironment.getApplication();
        XmlExporter exporter = new XmlExporter(app, "1.0", pkg);
        exporter.start();
        exporter.writeCustomer(customer);
        exporter.finish();
        // The slash in the requested name becomes an underscore, so pkg/1.xml is saved as
        // pkg_1.xml directly in the given directory.
        String path = exporter.save(app.getFilesDir() + "/", "pkg/1.xml");
        String xml = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        assertTrue(path, path.endsWith("/pkg_1.xml"));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        XPath x = XPathFactory.newInstance().newXPath();
        // Dates are written as epoch seconds, so 1700000000000 ms becomes 1700000000. Passing the
        // whole XML as the message shows the output when this fails.
        assertEquals(xml, "1700000000", x.evaluate("/ZalravikMIC10k1_MIC5050/@date", doc));
        assertEquals("ACME|Gdansk|Main 1|0", x.evaluate("concat(//Customer/Name,'|',//Customer/City,'|',//Customer/Street,'|',count(//Customer/Attention))", doc));

        String risoM = "//Object[@name='Plant']/SubObject[@name='Room']/Measure[@type='RISO']";
        // 1700000123999 ms gives 1700000123, so the trailing 999 ms are dropped rather than
        // rounded up.
        assertEquals("1700000123", x.evaluate(risoM + "/@date", doc));
        assertEquals("3-wire", x.evaluate(risoM + "/@cableType", doc));
        // A 3-wire record yields three cable pairs in this fixed order, including L1PE, for which
        // no main value was set.
        assertEquals("L1N L1PE NPE", x.evaluate("concat(" + risoM + "/CablePair[1]/@name,' '," + risoM
                + "/CablePair[2]/@name,' '," + risoM + "/CablePair[3]/@name)", doc));
        String l1n = risoM + "/CablePair[@name='L1N']/Result";
        // 2.5e9 ohms prints as 2.50 GΩ, with the prefix chosen from the magnitude and two decimals
        // kept.
        assertEquals("2.50 G\u2126", x.evaluate(l1n + "[@name='RL1N']", doc));
        assertEquals("2.48 kV", x.evaluate(l1n + "[@name='UL1N']", doc));
        assertEquals("2.50 kV", x.evaluate(l1n + "[@name='UN']", doc));
        assertEquals("500 M\u2126", x.evaluate(l1n + "[@name='RA']", doc));
        assertEquals("YES|GOOD|YES|DC", x.evaluate("concat(" + l1n + "[@name='LIMIT'],'|'," + l1n + "[@name='VERDICT'],'|',"
                + l1n + "[@name='LIMIT_I'],'|'," + l1n + "[@name='ACDC'])", doc));
        String npe = risoM + "/CablePair[@name='NPE']/Result";
        assertEquals("BAD|YES|YES|AC", x.evaluate("concat(" + npe + "[@name='VERDICT'],'|'," + npe + "[@name='NOISE'],'|',"
                + npe + "[@name='HILE'],'|'," + npe + "[@name='ACDC'])", doc));
        // A plain insulation report writes no BURN result, and only the extended report further
        // down does.
        assertEquals("0", x.evaluate("count(" + risoM + "//Result[@name='BURN'])", doc));

        String ddM = "//Object/Measure[@type='DD']";
        // The 2-wire code measurement has an empty cableType and no CablePair, so its results sit
        // directly under Measure.
        assertEquals("|0", x.evaluate("concat(" + ddM + "/@cableType,'|',count(" + ddM + "/CablePair))", doc));
        // 0.85 prints with three decimals and 4e9 ohms as 4.00 GΩ, while L shows the dash
        // placeholder.
        assertEquals("0.850", x.evaluate(ddM + "/Result[@name='DD']", doc));
        assertEquals("4.00 G\u2126", x.evaluate(ddM + "/Result[@name='RISO']", doc));
        assertEquals("---", x.evaluate(ddM + "/Result[@name='L']", doc));

        String rc = "//Object/Measure[@type='RCONT']/Result";
        // The five stored floats map one to one: 0.52 to R, 2 to RA, 0.51 to RF, 0.53 to RR, and
        // 21 to T, which prints with one decimal and no unit.
        assertEquals("0.52 \u2126|2.00 \u2126|0.51 \u2126|0.53 \u2126|21.0|YES|NO|GOOD", x.evaluate("concat(" + rc + "[@name='R'],'|',"
                + rc + "[@name='RA'],'|'," + rc + "[@name='RF'],'|'," + rc + "[@name='RR'],'|'," + rc + "[@name='T'],'|',"
                + rc + "[@name='LIMIT'],'|'," + rc + "[@name='NOISE'],'|'," + rc + "[@name='VERDICT'])", doc));

        String svM = "//Object/Measure[@type='SV']";
        assertEquals("3-wire", x.evaluate(svM + "/@cableType", doc));
        // The two step children appear as SvStep 1 and 2, and each step carries its own date in
        // seconds.
        assertEquals("1 2 1700000123", x.evaluate("concat(" + svM + "/SvStep[1]/@number,' '," + svM + "/SvStep[2]/@number,' ',"
                + svM + "/SvStep[2]/@date)", doc));
        // Each step repeats the full cable-pair layout of an insulation measurement.
        assertEquals("2.50 G\u2126", x.evaluate(svM + "/SvStep[2]/CablePair[@name='L1N']/Result[@name='RL1N']", doc));
        // Neither the stepped-voltage measurement nor its steps carry a verdict.
        assertEquals("0", x.evaluate("count(" + svM + "//Result[@name='VERDICT'])", doc));

        String burnM = "//Object/Measure[@type='RISO_BURN']";
        assertEquals("3-wire", x.evaluate(burnM + "/@cableType", doc));
        // The bit set for L1-N in the extended record turns its BURN into YES. N-PE, without that
        // bit, reads NO, and the burn measurement has no verdict at all.
        assertEquals("YES|NO|0", x.evaluate("concat(" + burnM + "/CablePair[@name='L1N']/Result[@name='BURN'],'|',"
                + burnM + "/CablePair[@name='NPE']/Result[@name='BURN'],'|',count(" + burnM + "//Result[@name='VERDICT']))", doc));
    }
}
