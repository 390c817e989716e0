/*
 * Builds an XML report of a meter package in memory with an XmlPull serializer writing into a
 * StringWriter, then returns it as a string or saves it to a file. start() must run first, because
 * it creates the serializer and opens the root element. Each writeCustomer call then adds one
 * customer with its objects, sub-objects and measures, recursing down the structure tree. finish()
 * closes the root and the document. getXml() and save() only read the buffer, so calling them
 * before finish() gives an unfinished document.
 */
package app.xmlreport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import app.measure4.MeasureTypeText;
import app.util.CollectionUtils;
import app.util.FileStorage;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;

public class XmlExporter {

  private final Context context;
  private final String version;
  private final MeterPackage meterPackage;

  /**
   * Both stay null until start() runs, so every write method and getXml() depend on start() having
   * been called first.
   */
  private XmlSerializer serializer;
  private StringWriter writer;

  public XmlExporter(Context context, String version, MeterPackage meterPackage) {
    this.context = context;
    this.version = version;
    this.meterPackage = meterPackage;
  }

  //====== Utilities ====================================
  private void writeElement(String name, String text) throws IOException {
    serializer.startTag("", name);
    serializer.text(text);
    serializer.endTag("", name);
  }

  /**
   * Parses the whole JSON text again on each call. Returns "" when the text is not valid JSON or
   * the key is missing, because getString throws JSONException in both cases; callers then skip
   * the element.
   */
  private String jsonValue(String jsonText, String key) {
    try {
      return new JSONObject(jsonText).getString(key);
    } catch(JSONException e) {
      e.printStackTrace();
    }
    return "";
  }

  //============== Structure object filters =========================
  private static boolean isType3(StructureObject s) {
    return s.realmGet$type() == 3;
  }

  private static boolean isType4(StructureObject s) {
    return s.realmGet$type() == 4;
  }

  //============== Customer =========================
  public void writeCustomer(StructureObject item) throws IOException {
    serializer.startTag("", "Customer");

    String name = item.realmGet$description();
    String city = jsonValue(item.realmGet$clientAddress(), "City");
    String zipCode = jsonValue(item.realmGet$clientAddress(), "ZipCode");
    String address = jsonValue(item.realmGet$clientAddress(), "Address");
    String attention = jsonValue(item.realmGet$clientAddress(), "Attention");

    // Name is written even when empty, unlike the address fields below, which only appear when
    // non-empty.
    writeElement("Name", name);
    if(!TextUtils.isEmpty(city)) {
      writeElement("City", city);
    }
    if(!TextUtils.isEmpty(zipCode)) {
      writeElement("ZipCode", zipCode);
    }
    if(!TextUtils.isEmpty(address)) {
      writeElement("Street", address);
    }
    if(!TextUtils.isEmpty(attention)) {
      writeElement("Attention", attention);
    }

    // Every direct child becomes an Object element whatever its type; type filtering only starts
    // one level down.
    for(StructureObject s : item.realmGet$subObjects()) {
      writeObject(s);
    }

    serializer.endTag("", "Customer");
  }

  //============== Object =========================
  private void writeObject(StructureObject item) throws IOException {
    serializer.startTag("", "Object");

    String name = item.realmGet$description();
    if(!TextUtils.isEmpty(name)) {
      serializer.attribute("", "name", name);
    }


    // Children with type 3 are written before children with type 4, so all SubObject elements
    // precede all Measure elements whatever the stored order; children of any other type produce
    // no output.
    for(StructureObject so : CollectionUtils.filter(item.realmGet$subObjects(), XmlExporter::isType3)) {
      writeSubObject(so);
    }

    for(StructureObject m : CollectionUtils.filter(item.realmGet$subObjects(), XmlExporter::isType4)) {
      writeMeasure(context, m);
    }

    serializer.endTag("", "Object");
  }

  //============= Sub Object ======================
  private void writeSubObject(StructureObject item) throws IOException {
    serializer.startTag("", "SubObject");

    String name = item.realmGet$description();
    if(!TextUtils.isEmpty(name)) {
      serializer.attribute("", "name", name);
    }

    // Recurses through nested type-3 children to any depth, each one becoming a nested SubObject
    // element.
    for(StructureObject so : CollectionUtils.filter(item.realmGet$subObjects(), XmlExporter::isType3)) {
      writeSubObject(so);
    }

    for(StructureObject m : CollectionUtils.filter(item.realmGet$subObjects(), XmlExporter::isType4)) {
      writeMeasure(context, m);
    }

    serializer.endTag("", "SubObject");
  }

  //============= Measure ======================
  private void writeMeasure(Context context, StructureObject item) throws IOException {
    serializer.startTag("", "Measure");
    serializer.attribute("", "type", MeasureTypeText.getMeasureTypeCode(item.realmGet$measureType()));
    // Integer division turns milliseconds into whole epoch seconds, e.g. 1500000000999 ms becomes
    // "1500000000".
    serializer.attribute("", "date", "" + (item.realmGet$measureDate().getTime()/1000));

    if(!TextUtils.isEmpty(item.realmGet$description())) {
      serializer.attribute("", "description", item.realmGet$description());
    }

    // Picks the body writer by measure type; types 1, 3, 4 and 5 name each entry "CablePair" in
    // the empty namespace. Type 0 throws before the Measure end tag is written, and a type outside
    // 0–5 leaves an empty Measure carrying only its attributes.
    switch(item.realmGet$measureType()) {
      case 0:
        throw new IllegalStateException("Unsupported measurement type to export to XML");
      case 1:
        new CableLoopWriter(item, serializer, "", "CablePair").writeCables(context);
        break;
      case 3:
        new CableListWriter(item, serializer, "", "CablePair").writeCables(context);
        break;
      case 2:
        new BasicResultsWriter(item, serializer).writeBasicResults(context);
        break;
      case 4:
        new StepWriter(item, serializer, "", "CablePair").writeSteps(context);
        break;

      case 5:
        new CableWriter(item, serializer, "", "CablePair").writeCables(context);
        break;
    }

    serializer.endTag("", "Measure");
  }

  public void start() throws IOException {
    serializer = Xml.newSerializer();
    writer = new StringWriter();
    serializer.setOutput(writer);
    serializer.startDocument("UTF-8", true);
    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

    serializer.startTag("", "ZalravikMIC10k1_MIC5050");
    serializer.attribute("", "version", version);
    serializer.attribute("", "date", "" + (meterPackage.realmGet$createDate().getTime()/1000));
    // xmlns is written as an ordinary attribute in the empty namespace, not through a serializer
    // prefix mapping.
    serializer.attribute("", "xmlns", "http://www.meter-vendor.example/MICSchema");
  }

  public void finish() throws IOException {
    serializer.endTag("", "ZalravikMIC10k1_MIC5050");
    serializer.endDocument();
  }

  public String getXml() {
    return writer.toString();
  }

  /**
   * The directory is joined to the sanitized name by plain concatenation, so path must end with a
   * separator, e.g. "/data/reports/" plus "a.xml". Returns the full path that was written.
   */
  public String save(String path, String fileName) throws IOException {
    final String filePath = path + FileStorage.sanitizeName(fileName);
    // false means an existing file with the same name is overwritten, not appended to.
    // The writer is closed even when the write fails.
    try (final FileWriter fw = new FileWriter(filePath, false)) {
      fw.write(getXml());
    }
    return filePath;
  }

}
