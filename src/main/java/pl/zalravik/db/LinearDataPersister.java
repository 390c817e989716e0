/*
 * Stores the measurement banks read from a meter as Realm records, inside one transaction that
 * persist() opens and then either commits or cancels. For each item, a streaming device gets a
 * sample series built from the item's blob, while any other device gets a single result built from
 * the item's attributes. Both kinds go into the measuresValuesMic15k1 list of the current
 * StructureObject. Items of types 129 to 135 that carry attribute 6711 are handled as pairs of
 * sessions: the second session's samples are merged with the first session's by elapsed time, and
 * derived readings are computed from both. When a group is complete, its newest result is
 * formatted and flagged, the group is attached to a new MeterPackage, and a fresh StructureObject
 * is started.
 */
package pl.zalravik.db;

import bluetooth.BluetoothDeviceInfo;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import model.ByteBlob;
import model.Item;
import model.ItemCollection;

import app.measure4.MeasureTypeText;

import app.util.AppLog;

import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;

import app.pelterio.EntryAxisFormatter;

import app.measure5.RangeTables;

import app.stream.DecodedValue;
import app.stream.ResultParser;

import app.data.Attribute;

import app.limits.InsulationLimits;

/**
 * Keeps no Realm state between calls; each persist() call gets its own default Realm instance and
 * closes it before returning or rethrowing.
 */
public class LinearDataPersister {

    private static final String TAG = "LinearDataPersister";

    /**
     * Banks are walked in order by persist(). The pairing counters restart for each bank, but the
     * current StructureObject and the first-session sample map carry over to the next bank when a
     * group was left open.
     */
    private final ArrayList<ItemCollection> mDataBanks;
    /**
     * Prefix of every MeterPackage name; it is followed by "_" and the measure type key of the
     * item that closed the group.
     */
    private final String mPackageName;
    /**
     * Supplies the meter name and firmware written to each package. Its hasStreamingData() decides
     * whether items are read as sample series or as single results, and whether a measure date is
     * stored.
     */
    private BluetoothDeviceInfo mDevice;


    /**
     * Stores the given list reference as it is, so any change the caller makes to that list before
     * persist() is seen by persist().
     */
    public LinearDataPersister(ArrayList<ItemCollection> mDataBanks, String mPackageName, BluetoothDeviceInfo mDevice) {
        this.mDataBanks = mDataBanks;
        this.mPackageName = mPackageName;
        this.mDevice = mDevice;
    }

    /**
     * Dispatches on the sub-type chosen in persist(): 1 goes to the Iso variant, 2 to Total, 3 to
     * Vol, 4 to Surf and 5 to Sv. Any other value adds nothing, for example the 0 that a complex
     * item gets when attribute 6711 holds 0.
     */
    private void addAdditionalResults(MeasurementCurrentResult newestResult, Item item, float riLimit, int meaType) {
        switch (meaType) {
            case 1:
                addAdditionalResultsIso(newestResult, item, riLimit);
                break;
            case 2:
                addAdditionalResultsTotal(newestResult, item, riLimit);
                break;
            case 3:
                addAdditionalResultsVol(newestResult, item, riLimit);
                break;
            case 4:
                addAdditionalResultsSurf(newestResult, item, riLimit);
                break;
            case 5:
                addAdditionalResultsSv(newestResult, item, riLimit);
                break;
        }
    }

    /**
     * Builds three readings from attributes 683, 689 and 695, each clamped to limit with Math.min,
     * so a reading at or above the limit is stored as the limit itself and flagged by value >=
     * limit. With limit 10, a raw 12 becomes 10 with the flag set, while 7 stays 7 unflagged. The
     * presence of attribute 711 picks ratio type codes 8 and 9 instead of 6 and 7.
     */
    private void addAdditionalResultsIso(MeasurementCurrentResult newest, Item item, float limit) {
        // The set flags 6713 to 6715 and the three value attributes are dereferenced without a
        // null check, so the item must carry them.
        boolean isSet1 = item.attributes.get(6713).boolValue;
        boolean isSet2 = item.attributes.get(6714).boolValue;
        boolean isSet3 = item.attributes.get(6715).boolValue;
        float value1 = Math.min(item.attributes.get(683).asFloat(), limit);
        float value2 = Math.min(item.attributes.get(689).asFloat(), limit);
        float value3 = Math.min(item.attributes.get(695).asFloat(), limit);

        Attribute attr711 = item.attributes.get(711);
        int typeRt2Rt1 = attr711 != null ? 8 : 6;
        int typeRt3Rt2 = attr711 != null ? 9 : 7;

        DecodedValue rt1 = new DecodedValue(value1, 1, 3, 24, isSet1, value1 >= limit, false);
        DecodedValue rt2 = new DecodedValue(value2, 2, 3, 24, isSet2, value2 >= limit, false);
        DecodedValue rt3 = new DecodedValue(value3, 3, 3, 24, isSet3, value3 >= limit, false);
        //checks if it is necessary to show results
        boolean showRt2Rt1 = isSet1 && isSet2 && rt1.exact && rt2.exact && item.type != 10;
        // A ratio is shown only when both of its readings are set and exact, and never for item
        // type 10.
        boolean showRt3Rt2 = isSet2 && isSet3 && rt2.exact && rt3.exact && item.type != 10;
        // The ratio divides the clamped values: with limit 10 and raw readings 4 and 12 it is 10 /
        // 4 = 2.5, and the sixth argument is true (first reading below the limit, second at it);
        // the seventh argument marks the opposite case. A zero first reading yields an infinite or
        // NaN float rather than an exception.
        DecodedValue rt2Div1 = new DecodedValue(value2 / value1, typeRt2Rt1, 3, 0, showRt2Rt1, value1 < limit && value2 >= limit, value1 >= limit && value2 < limit);
        DecodedValue rt3Div2 = new DecodedValue(value3 / value2, typeRt3Rt2, 3, 0, showRt3Rt2, value2 < limit && value3 >= limit, value2 >= limit && value3 < limit);

        // ResultParser writes the three readings and two ratios into newest, which persist()
        // passes as the last entry of the list.
        ResultParser.fillAdditionalResults(newest, rt1, rt2, rt3, rt2Div1, rt3Div2);
    }

    /**
     * Follows the same steps as addAdditionalResultsIso, but uses reading codes 17 to 19 and ratio
     * codes 20 to 23, and has no item type 10 exclusion.
     */
    private void addAdditionalResultsSurf(MeasurementCurrentResult newest, Item item, float limit) {
        boolean isSet1 = item.attributes.get(6713).boolValue;
        boolean isSet2 = item.attributes.get(6714).boolValue;
        boolean isSet3 = item.attributes.get(6715).boolValue;
        float value1 = Math.min(item.attributes.get(683).asFloat(), limit);
        float value2 = Math.min(item.attributes.get(689).asFloat(), limit);
        float value3 = Math.min(item.attributes.get(695).asFloat(), limit);

        Attribute attr711 = item.attributes.get(711);
        int typeRt2Rt1 = attr711 != null ? 22 : 20;
        int typeRt3Rt2 = attr711 != null ? 23 : 21;

        DecodedValue rt1 = new DecodedValue(value1, 17, 3, 24, isSet1, value1 >= limit, false);
        DecodedValue rt2 = new DecodedValue(value2, 18, 3, 24, isSet2, value2 >= limit, false);
        DecodedValue rt3 = new DecodedValue(value3, 19, 3, 24, isSet3, value3 >= limit, false);
        //checks if it is necessary to show results
        boolean showRt2Rt1 = isSet1 && isSet2 && rt1.exact && rt2.exact;
        boolean showRt3Rt2 = isSet2 && isSet3 && rt2.exact && rt3.exact;
        DecodedValue rt2Div1 = new DecodedValue(value2 / value1, typeRt2Rt1, 3, 0, showRt2Rt1, value1 < limit && value2 >= limit, value1 >= limit && value2 < limit);
        DecodedValue rt3Div2 = new DecodedValue(value3 / value2, typeRt3Rt2, 3, 0, showRt3Rt2, value2 < limit && value3 >= limit, value2 >= limit && value3 < limit);

        ResultParser.fillAdditionalResults(newest, rt1, rt2, rt3, rt2Div1, rt3Div2);
    }

    /**
     * Derives the readings from two stored results instead of item attributes, as t * v / |v - t|;
     * for example 2 and 6 give 12 / 4 = 3. Equal inputs divide by zero and give an infinite or NaN
     * float. Unlike the item-based methods, these values are not clamped; they are only compared
     * with riLimit to set the flags.
     */
    private void addAdditionalResultsSurfFromTotalAndVol(MeasurementCurrentResult newest, MeasurementCurrentResult total, MeasurementCurrentResult vol, float riLimit) {
        // The isSet flags come from the total argument only.
        boolean isSet1 = total.realmGet$rt1().realmGet$isSet();
        boolean isSet2 = total.realmGet$rt2().realmGet$isSet();
        boolean isSet3 = total.realmGet$rt3().realmGet$isSet();
        float value1 = total.realmGet$rt1().realmGet$value() * vol.realmGet$rt1().realmGet$value() / Math.abs(vol.realmGet$rt1().realmGet$value() - total.realmGet$rt1().realmGet$value());
        float value2 = total.realmGet$rt2().realmGet$value() * vol.realmGet$rt2().realmGet$value() / Math.abs(vol.realmGet$rt2().realmGet$value() - total.realmGet$rt2().realmGet$value());
        float value3 = total.realmGet$rt3().realmGet$value() * vol.realmGet$rt3().realmGet$value() / Math.abs(vol.realmGet$rt3().realmGet$value() - total.realmGet$rt3().realmGet$value());

        // Codes 29 and 30 are the ratio codes addAdditionalResultsVol picks when attribute 711 is
        // present, so this check carries that choice over to the surf codes 22 and 23.
        int typeRt2Rt1 = total.realmGet$additional1().realmGet$type() == 29 ? 22 : 20;
        int typeRt3Rt2 = total.realmGet$additional2().realmGet$type() == 30 ? 23 : 21;

        DecodedValue rt1 = new DecodedValue(value1, 17, 3, 24, isSet1, value1 >= riLimit, false);
        DecodedValue rt2 = new DecodedValue(value2, 18, 3, 24, isSet2, value2 >= riLimit, false);
        DecodedValue rt3 = new DecodedValue(value3, 19, 3, 24, isSet3, value3 >= riLimit, false);
        //checks if it is necessary to show results
        boolean showRt2Rt1 = isSet1 && isSet2 && rt1.exact && rt2.exact;
        boolean showRt3Rt2 = isSet2 && isSet3 && rt2.exact && rt3.exact;
        DecodedValue rt2Div1 = new DecodedValue(value2 / value1, typeRt2Rt1, 3, 0, showRt2Rt1, value1 < riLimit && value2 >= riLimit, value1 >= riLimit && value2 < riLimit);
        DecodedValue rt3Div2 = new DecodedValue(value3 / value2, typeRt3Rt2, 3, 0, showRt3Rt2, value2 < riLimit && value3 >= riLimit, value2 >= riLimit && value3 < riLimit);

        ResultParser.fillAdditionalResults(newest, rt1, rt2, rt3, rt2Div1, rt3Div2);
    }

    /**
     * Produces five clamped readings, adding attributes 701 and 707 with set flags 6716 and 6717,
     * and no ratios. The fourth and fifth slots of fillAdditionalResults therefore receive
     * readings instead of ratios.
     */
    private void addAdditionalResultsSv(MeasurementCurrentResult newest, Item item, float limit) {
        boolean isSet1 = item.attributes.get(6713).boolValue;
        boolean isSet2 = item.attributes.get(6714).boolValue;
        boolean isSet3 = item.attributes.get(6715).boolValue;
        boolean isSet4 = item.attributes.get(6716).boolValue;
        boolean isSet5 = item.attributes.get(6717).boolValue;
        float value1 = Math.min(item.attributes.get(683).asFloat(), limit);
        float value2 = Math.min(item.attributes.get(689).asFloat(), limit);
        float value3 = Math.min(item.attributes.get(695).asFloat(), limit);
        float value4 = Math.min(item.attributes.get(701).asFloat(), limit);
        float value5 = Math.min(item.attributes.get(707).asFloat(), limit);

        DecodedValue rt1 = new DecodedValue(value1, 1, 3, 24, isSet1, value1 >= limit, false);
        DecodedValue rt2 = new DecodedValue(value2, 2, 3, 24, isSet2, value2 >= limit, false);
        DecodedValue rt3 = new DecodedValue(value3, 3, 3, 24, isSet3, value3 >= limit, false);
        DecodedValue rt4 = new DecodedValue(value4, 4, 3, 24, isSet4, value4 >= limit, false);
        DecodedValue rt5 = new DecodedValue(value5, 5, 3, 24, isSet5, value5 >= limit, false);

        ResultParser.fillAdditionalResults(newest, rt1, rt2, rt3, rt4, rt5);
    }

    /**
     * Follows the same steps as addAdditionalResultsIso, but uses reading codes 10 to 12 and ratio
     * codes 13 to 16, and has no item type 10 exclusion.
     */
    private void addAdditionalResultsTotal(MeasurementCurrentResult newest, Item item, float limit) {
        boolean isSet1 = item.attributes.get(6713).boolValue;
        boolean isSet2 = item.attributes.get(6714).boolValue;
        boolean isSet3 = item.attributes.get(6715).boolValue;
        float value1 = Math.min(item.attributes.get(683).asFloat(), limit);
        float value2 = Math.min(item.attributes.get(689).asFloat(), limit);
        float value3 = Math.min(item.attributes.get(695).asFloat(), limit);

        Attribute attr711 = item.attributes.get(711);
        int typeRt2Rt1 = attr711 != null ? 15 : 13;
        int typeRt3Rt2 = attr711 != null ? 16 : 14;

        DecodedValue rt1 = new DecodedValue(value1, 10, 3, 24, isSet1, value1 >= limit, false);
        DecodedValue rt2 = new DecodedValue(value2, 11, 3, 24, isSet2, value2 >= limit, false);
        DecodedValue rt3 = new DecodedValue(value3, 12, 3, 24, isSet3, value3 >= limit, false);
        //checks if it is necessary to show results
        boolean showRt2Rt1 = isSet1 && isSet2 && rt1.exact && rt2.exact;
        boolean showRt3Rt2 = isSet2 && isSet3 && rt2.exact && rt3.exact;
        DecodedValue rt2Div1 = new DecodedValue(value2 / value1, typeRt2Rt1, 3, 0, showRt2Rt1, value1 < limit && value2 >= limit, value1 >= limit && value2 < limit);
        DecodedValue rt3Div2 = new DecodedValue(value3 / value2, typeRt3Rt2, 3, 0, showRt3Rt2, value2 < limit && value3 >= limit, value2 >= limit && value3 < limit);

        ResultParser.fillAdditionalResults(newest, rt1, rt2, rt3, rt2Div1, rt3Div2);
    }

    /**
     * Combines two stored results as s * v / (s + v); for example 3 and 6 give 18 / 9 = 2, which
     * is smaller than either input. Two zero inputs give 0 / 0, which is NaN. The same 29/30 test
     * as in addAdditionalResultsSurfFromTotalAndVol selects ratio codes 15 and 16 instead of 13
     * and 14.
     */
    private void addAdditionalResultsTotalFromSurfAndVol(MeasurementCurrentResult newest, MeasurementCurrentResult surf, MeasurementCurrentResult vol, float riLimit) {
        boolean isSet1 = surf.realmGet$rt1().realmGet$isSet();
        boolean isSet2 = surf.realmGet$rt2().realmGet$isSet();
        boolean isSet3 = surf.realmGet$rt3().realmGet$isSet();
        float value1 = surf.realmGet$rt1().realmGet$value() * vol.realmGet$rt1().realmGet$value() / (surf.realmGet$rt1().realmGet$value() + vol.realmGet$rt1().realmGet$value());
        float value2 = surf.realmGet$rt2().realmGet$value() * vol.realmGet$rt2().realmGet$value() / (surf.realmGet$rt2().realmGet$value() + vol.realmGet$rt2().realmGet$value());
        float value3 = surf.realmGet$rt3().realmGet$value() * vol.realmGet$rt3().realmGet$value() / (surf.realmGet$rt3().realmGet$value() + vol.realmGet$rt3().realmGet$value());

        int typeRt2Rt1 = surf.realmGet$additional1().realmGet$type() == 29 ? 15 : 13;
        int typeRt3Rt2 = surf.realmGet$additional2().realmGet$type() == 30 ? 16 : 14;

        DecodedValue rt1 = new DecodedValue(value1, 10, 3, 24, isSet1, value1 >= riLimit, false);
        DecodedValue rt2 = new DecodedValue(value2, 11, 3, 24, isSet2, value2 >= riLimit, false);
        DecodedValue rt3 = new DecodedValue(value3, 12, 3, 24, isSet3, value3 >= riLimit, false);
        //checks if it is necessary to show results
        boolean showRt2Rt1 = isSet1 && isSet2 && rt1.exact && rt2.exact;
        boolean showRt3Rt2 = isSet2 && isSet3 && rt2.exact && rt3.exact;
        DecodedValue rt2Div1 = new DecodedValue(value2 / value1, typeRt2Rt1, 3, 0, showRt2Rt1, value1 < riLimit && value2 >= riLimit, value1 >= riLimit && value2 < riLimit);
        DecodedValue rt3Div2 = new DecodedValue(value3 / value2, typeRt3Rt2, 3, 0, showRt3Rt2, value2 < riLimit && value3 >= riLimit, value2 >= riLimit && value3 < riLimit);

        ResultParser.fillAdditionalResults(newest, rt1, rt2, rt3, rt2Div1, rt3Div2);
    }

    /**
     * Follows the same steps as addAdditionalResultsIso, with reading codes 24 to 26 and ratio
     * codes 27 to 30. The 29 and 30 chosen here are the codes that both derived-result methods
     * test for later.
     */
    private void addAdditionalResultsVol(MeasurementCurrentResult newest, Item item, float limit) {
        boolean isSet1 = item.attributes.get(6713).boolValue;
        boolean isSet2 = item.attributes.get(6714).boolValue;
        boolean isSet3 = item.attributes.get(6715).boolValue;
        float value1 = Math.min(item.attributes.get(683).asFloat(), limit);
        float value2 = Math.min(item.attributes.get(689).asFloat(), limit);
        float value3 = Math.min(item.attributes.get(695).asFloat(), limit);

        Attribute attr711 = item.attributes.get(711);
        int typeRt2Rt1 = attr711 != null ? 29 : 27;
        int typeRt3Rt2 = attr711 != null ? 30 : 28;

        DecodedValue rt1 = new DecodedValue(value1, 24, 3, 24, isSet1, value1 >= limit, false);
        DecodedValue rt2 = new DecodedValue(value2, 25, 3, 24, isSet2, value2 >= limit, false);
        DecodedValue rt3 = new DecodedValue(value3, 26, 3, 24, isSet3, value3 >= limit, false);
        //checks if it is necessary to show results
        boolean showRt2Rt1 = isSet1 && isSet2 && rt1.exact && rt2.exact;
        boolean showRt3Rt2 = isSet2 && isSet3 && rt2.exact && rt3.exact;
        DecodedValue rt2Div1 = new DecodedValue(value2 / value1, typeRt2Rt1, 3, 0, showRt2Rt1, value1 < limit && value2 >= limit, value1 >= limit && value2 < limit);
        DecodedValue rt3Div2 = new DecodedValue(value3 / value2, typeRt3Rt2, 3, 0, showRt3Rt2, value2 < limit && value3 >= limit, value2 >= limit && value3 < limit);

        ResultParser.fillAdditionalResults(newest, rt1, rt2, rt3, rt2Div1, rt3Div2);
    }

    /**
     * Builds an all-zero sample at elapsed time 0 and appends it to list. It is dated
     * measureTotalTime seconds before the block date (milliseconds divided by 1000 give seconds),
     * and its DD result and capacity are NaN.
     */
    private void addEmptySample(ByteBlob block, RealmList<MeasurementCurrentResult> list, int un, int measureTotalTime) {
        MeasurementCurrentResult emptySample = new MeasurementCurrentResult();
        emptySample.realmSet$elapsedTime(0);
        emptySample.realmSet$totalElapsedTime(emptySample.realmGet$elapsedTime());
        emptySample.realmSet$date((block.date.getTime() / 1000) - measureTotalTime + (emptySample.realmGet$elapsedTime() / 1000));
        emptySample.realmSet$riso(0.0f);
        emptySample.realmSet$iiso(0.0f);
        emptySample.realmSet$uiso(0.0f);
        emptySample.realmSet$hfcnt(0.0f);
        emptySample.realmSet$hfiso(0.0f);
        emptySample.realmSet$resultDD(Float.NaN);
        emptySample.realmSet$capacity(Float.NaN);
        emptySample.realmSet$un(un);
        emptySample.setFlag(1, 0);
        emptySample.setFlag(4, 1);
        list.add(emptySample);
    }

    /**
     * Moves only the last sample to the measurement's end time, so the series ends exactly at the
     * measurement time; an empty list is left unchanged.
     */
    private void alignTimeOnChartToMeaTime(RealmList<MeasurementCurrentResult> list, long timeInMs) {
        if (list.isEmpty()) return;
        MeasurementCurrentResult lastSample = list.last();
        lastSample.realmSet$elapsedTime(timeInMs);
        lastSample.realmSet$totalElapsedTime(timeInMs);
    }

    /**
     * Used when the device has no streaming data. Builds one result from attributes 676, 194 and
     * 1039, placed at the end of the measurement (measureTotalTime seconds expressed as
     * milliseconds) and dated with the current time in seconds.
     */
    private void appendMainResult(StructureObject result, Item item, int un, int measureTotalTime) {
        MeasurementCurrentResult measureResult = new MeasurementCurrentResult();
        measureResult.realmSet$type(item.type);
        measureResult.realmSet$elapsedTime(measureTotalTime * 1000);
        measureResult.realmSet$totalElapsedTime(measureResult.realmGet$elapsedTime());
        measureResult.realmSet$un(un);
        measureResult.realmSet$riso(item.attributes.get(676).asFloat());
        measureResult.realmSet$uiso(item.attributes.get(194).asFloat());
        measureResult.realmSet$iiso(item.attributes.get(1039).asFloat());
        measureResult.realmSet$date(new Date().getTime() / 1000);
        measureResult.setFlag(4, 1);
        measureResult.setFlag(1, 0);
        measureResult.setFlag(9, 0);
        measureResult.setFlag(0, 1);
        // Type 15 additionally carries rcont, its limit and two limit flags, taken from attributes
        // 720, 731, 724 and 6712.
        if (measureResult.realmGet$type() == 15) {
            measureResult.setFlag(7, 0);
            measureResult.realmSet$rcont(item.attributes.get(720).asFloat());
            measureResult.realmSet$rcontLimit(item.attributes.get(731).asFloat());
            measureResult.realmSet$isLimitExceeded(item.attributes.get(724).boolValue);
            measureResult.realmSet$isLimitEnabled(item.attributes.get(6712).boolValue);
        }
        // Appending to the current StructureObject's list lets the newest-date search in persist()
        // consider this result.
        result.realmGet$measuresValuesMic15k1().add(measureResult);
    }

    /**
     * Sets the flag only when the attribute exists; an absent attribute leaves the flag at
     * whatever value it already has.
     */
    private void copyFlagToMeaResult(Item item, int key, MeasurementCurrentResult mainResult, int flagId) {
        if (item.attributes.get(key) != null) mainResult.setFlag(flagId, 1);
    }

    /**
     * Must run inside the open transaction, because copyToRealm returns the managed package whose
     * id becomes the result's packageId and parentId. The result itself is never copied directly;
     * it reaches the database only by being added to the managed package's clients list at the
     * end.
     */
    private void createMeterPackage(Realm realm, StructureObject result, Item item) {
        MeterPackage meterPackage = new MeterPackage();
        meterPackage.realmSet$createDate(new Date());
        meterPackage.realmSet$name(mPackageName + "_" + MeasureTypeText.getMeasureTypeKey(item.type));
        meterPackage.realmSet$meterName(mDevice.getName());
        meterPackage.realmSet$firmwareVersion(mDevice.getFirmwareVersion());

        MeterPackage meterPackageFromRealm = realm.copyToRealm(meterPackage);

        result.realmSet$type(4);
        result.realmSet$description(null);
        result.realmSet$packageId(meterPackageFromRealm.realmGet$id());
        result.realmSet$parentId(meterPackageFromRealm.realmGet$id());
        // Only streaming devices store the blob date; other results get a null measure date.
        result.realmSet$measureDate(mDevice.hasStreamingData() ? item.blob.date : null);
        result.realmSet$measureType(item.type);
        result.realmGet$measureAttachments().add(new Attachment(4, MeasureTypeText.getMeasureTypeKey(item.type)));

        meterPackageFromRealm.realmGet$clients().add(result);
    }

    /**
     * Formats current and voltage with their range tables, then clamps riso to limit and marks it
     * with a leading ">". With limit 10, a riso of 15 is stored as 10 and shown as ">" followed by
     * the formatted 10. This changes the stored riso value, not only its text.
     */
    private void formatResult(MeasurementCurrentResult result, float limit) {
        result.formattedIiso = new EntryAxisFormatter(RangeTables.currentRanges).formatEntry(result.realmGet$iiso());
        result.formattedUiso = new EntryAxisFormatter(RangeTables.voltageRanges).formatEntry(result.realmGet$uiso());
        boolean limitExceeded = false;
        if (result.realmGet$riso() >= limit) {
            limitExceeded = true;
            result.realmSet$riso(limit);
        }
        result.formattedRiso = new EntryAxisFormatter(RangeTables.resistanceRanges).formatEntry(result.realmGet$riso());
        if (limitExceeded) result.formattedRiso = ">" + result.formattedRiso;
    }

    /**
     * Turns the blob's samples into results appended to list. In the first session of a pair (the
     * map is empty on entry), each kept sample is also indexed in firstSessionSamples by elapsed
     * time for the later merge in persist().
     */
    private void generateStreamingData(Item item, RealmList<MeasurementCurrentResult> list, HashMap<Long, MeasurementCurrentResult> firstSessionSamples, int un, int measureTotalTime) {
        boolean isComplexMeasure = isComplex(item);
        boolean isFirstSession = firstSessionSamples.isEmpty();
        // Replaces a zero sampling time with 1000 ms on the item itself, so the divisions by
        // samplingTime below never divide by zero.
        if (item.blob.samplingTime == 0) {
            item.blob.samplingTime = 1000;
        }
        float insulationLimit = InsulationLimits.getLimit(un);

        //index of the first sample to store; types 9, 10 and complex measurements start from the beginning
        int sampleNumber = item.type == 9 || item.type == 10 || isComplexMeasure
                ? 0
                : Math.abs((int) (item.blob.totalTime / item.blob.samplingTime) - ((measureTotalTime * 1000) / item.blob.samplingTime));

        // Ensures that only the first sample past the end time copies riso and realigns the
        // series.
        boolean timeAlignedToMeaTime = false;

        // Counts from 1, so the first kept sample sits one sampling interval after the start,
        // whatever blob index i it came from.
        int localSampleNumber = 1;
        // For a non-complex item that is not type 9 or 10, with totalTime 65000, samplingTime 1000
        // and measureTotalTime 60, the start index is |65 - 60| = 5, so the first five blob
        // samples are skipped.
        for (int i = sampleNumber; i < item.blob.samples.size(); i++) {
            MeasurementCurrentResult sample = new MeasurementCurrentResult();
            sample.realmSet$un(un);
            sample.realmSet$elapsedTime((long) item.blob.samplingTime * localSampleNumber);
            sample.realmSet$totalElapsedTime(sample.realmGet$elapsedTime());
            // The date is in seconds: elapsed 3000 ms with measureTotalTime 60 gives the blob date
            // in seconds minus 57.
            sample.realmSet$date((item.blob.date.getTime() / 1000) - measureTotalTime + (sample.realmGet$elapsedTime() / 1000));
            sample.setFlag(1, 0);
            sample.setFlag(4, 1);
            sample.realmSet$uiso(Math.abs(item.blob.samples.get(i).uiso));
            sample.realmSet$iiso(item.blob.samples.get(i).iiso);
            // A zero current gives riso 0 instead of a division by zero.
            sample.realmSet$riso(sample.realmGet$iiso() != 0 ? sample.realmGet$uiso() / sample.realmGet$iiso() : 0);
            // A sample is an edge when the next sample's time would pass totalTime. With
            // samplingTime 1000 and totalTime 60000, the sample at 60000 ms is the first edge
            // (61000 > 60000), and every later sample is an edge too.
            boolean streamingTimeEdge = (long) ++localSampleNumber * item.blob.samplingTime > item.blob.totalTime && !isComplexMeasure;
            // This uses the counter already advanced above. Complex measurements are only marked
            // here in a second session, when firstSessionSamples already holds samples.
            boolean complexStreamingTimeEdge = (long) localSampleNumber * item.blob.samplingTime > item.blob.totalTime && isComplexMeasure && !isFirstSession;
            if (streamingTimeEdge || complexStreamingTimeEdge) {
                //flag of last measured value in group
                sample.setFlag(9, 1);
                // Runs only on the first edge. This sample takes the riso of the previously
                // appended sample, and that previous sample, not this one (which is not in the
                // list yet), is moved to measureTotalTime.
                if (!timeAlignedToMeaTime) {
                    if (!list.isEmpty()) {
                        sample.realmSet$riso(list.last().realmGet$riso());
                    }
                    alignTimeOnChartToMeaTime(list, measureTotalTime * 1000L);
                    timeAlignedToMeaTime = true;
                }
            } else {
                //flag of last measured value in group
                sample.setFlag(9, 0);
            }
            formatResult(sample, insulationLimit);
            // Samples whose formatted text contains "OFL" are dropped before they reach list or
            // firstSessionSamples. A dropped edge sample still counts as the alignment being done.
            if (sample.formattedIiso.contains("OFL") ||
                    sample.formattedUiso.contains("OFL") ||
                    sample.formattedRiso.contains("OFL"))
                continue;
            sample.realmSet$hfiso(item.blob.samples.get(i).hfiso);
            sample.realmSet$hfcnt(item.blob.samples.get(i).hfcnt);

            sample.realmSet$resultDD(Float.NaN);
            sample.realmSet$capacity(Float.NaN);
            if (isFirstSession)
                firstSessionSamples.put(sample.realmGet$elapsedTime(), sample);
            // Only first sessions fill the map, because isFirstSession is fixed on entry from
            // whether the map was empty.
            list.add(sample);
        }
        // A non-complex series that never reached an edge still ends at measureTotalTime. Complex
        // series are aligned only through the edge branch, and only in a second session.
        if (!isComplexMeasure && !timeAlignedToMeaTime)
            alignTimeOnChartToMeaTime(list, measureTotalTime * 1000L);
    }

    /**
     * Types 129 to 135 inclusive are the complex measurements that persist() handles as paired
     * sessions.
     */
    private boolean isComplex(Item item) {
        return item.type >= 129 && item.type <= 135;
    }

    /**
     * Capacity comes from attribute 1047 when that attribute is present. For type 8 with a
     * non-zero capacity, resultDD = |attr6705 * 1000 / (un * capacity)|; for example 2, un 500 and
     * capacity 4 give 2000 / 2000 = 1. A NaN capacity, left on streaming samples when 1047 is
     * absent, passes the != 0 test and yields NaN.
     */
    private void setCapacityAndDDResult(Item item, MeasurementCurrentResult mainResult, int un) {
        Attribute attr1047 = item.attributes.get(1047);
        if (attr1047 != null) mainResult.realmSet$capacity(attr1047.asFloat());

        if (item.type == 8 && mainResult.realmGet$capacity() != 0)
            mainResult.realmSet$resultDD(Math.abs((item.attributes.get(6705).asFloat() * 1000) / (un * mainResult.realmGet$capacity())));
    }

    /**
     * Each attribute that is present turns on its matching result flag; absent attributes leave
     * flags unchanged.
     */
    private void setMeasurementFlags(Item item, MeasurementCurrentResult mainResult) {
        //sets a result flag for each device attribute that is present
        copyFlagToMeaResult(item, 6710, mainResult, 11);
        copyFlagToMeaResult(item, 680, mainResult, 7);
        copyFlagToMeaResult(item, 191, mainResult, 5);
        copyFlagToMeaResult(item, 6706, mainResult, 10);
        copyFlagToMeaResult(item, 6707, mainResult, 8);
        copyFlagToMeaResult(item, 6708, mainResult, 6);
    }

    /**
     * Writes every bank in one transaction: all groups are saved together at the final commit, or
     * none is saved if a RuntimeException escapes.
     */
    public void persist() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        try {
            StructureObject result = new StructureObject();

            // measureOrder flips from 1 to 0 on the first session of a complex pair and back to 1
            // on the second, and a group is saved only when it is non-zero. measuresStartIndex
            // marks where the second session's samples begin in the list, and lastMeaType
            // remembers the first session's sub-type.
            int measureOrder, lastMeaType;
            int measuresStartIndex = 0;

            // Holds the samples of a first session, keyed by elapsed time in ms.
            // generateStreamingData fills it, and it is emptied each time a group is saved.
            HashMap<Long, MeasurementCurrentResult> firstSessionSamples = new HashMap<>();

            for (ItemCollection bank : mDataBanks) {
                measureOrder = 1;
                lastMeaType = 0;
                measuresStartIndex = 0;
                for (int i = 0; i < bank.items.size(); i++) {

                    Item item = bank.items.get(i);

                    // Attributes 675 and 678 are read without a null check, so every item must
                    // carry them; un selects the insulation limit used for clamping.
                    int un = item.attributes.get(675).asInt();
                    float limit = InsulationLimits.getLimit(un);

                    //measure total time
                    int measureTotalTime = item.attributes.get(678).asInt();

                    Attribute attr6711 = item.attributes.get(6711);

                    if (mDevice.hasStreamingData()) {
                        // A streaming item whose attribute 6711 equals 0 adds no samples; an item
                        // without 6711 still generates them.
                        if (attr6711 == null || attr6711.asInt() != 0)
                            generateStreamingData(item, result.realmGet$measuresValuesMic15k1(), firstSessionSamples, un, measureTotalTime);

                    } else {
                        appendMainResult(result, item, un, measureTotalTime);
                    }

                    int secondSubType;
                    // Complex items take their session sub-type from attribute 6711 and toggle the
                    // pairing counter.
                    if (isComplex(item) && attr6711 != null) {
                        secondSubType = attr6711.asInt();
                        measureOrder ^= 1;

                        // On the first session the list size is recorded after that session's
                        // samples were added, so index measuresStartIndex is where the next
                        // session's samples begin.
                        if (measureOrder == 0) {
                            measuresStartIndex = result.realmGet$measuresValuesMic15k1().size();
                            lastMeaType = secondSubType;
                        }
                        switch (secondSubType) {
                            case 3:
                                // Each second-session sample is paired with the first-session sample
                                // of the same elapsedTime from firstSessionSamples. This needs a
                                // first session to have set lastMeaType.
                                if (lastMeaType != 0 && !result.realmGet$measuresValuesMic15k1().isEmpty())
                                    for (int j = measuresStartIndex; j < result.realmGet$measuresValuesMic15k1().size(); j++) {
                                        // Flag 10 is cleared on every second-session sample,
                                        // whereas sub-types 2 and 4 set it on all samples in the
                                        // list.
                                        MeasurementCurrentResult vol = result.realmGet$measuresValuesMic15k1().get(j);
                                        vol.setFlag(10, 0);
                                        MeasurementCurrentResult mapped = firstSessionSamples.get(vol.realmGet$elapsedTime());
                                        if (mapped != null) {
                                            vol.realmSet$risoVol(vol.realmGet$riso());
                                            if (lastMeaType == 4) {
                                                // Combines the two riso values in parallel: 3 and 6
                                                // give 18 / 9 = 2. The first-session sample takes
                                                // the same riso and the sum of both currents.
                                                vol.realmSet$riso(mapped.realmGet$riso() * vol.realmGet$riso() / (mapped.realmGet$riso() + vol.realmGet$riso()));
                                                mapped.realmSet$riso(vol.realmGet$riso());
                                                mapped.realmSet$iiso(mapped.realmGet$iiso() + vol.realmGet$iiso());
                                            } else {
                                                // For any other first-session type, the merged
                                                // sample shows the first session's riso; its own
                                                // value was already saved in risoVol.
                                                vol.realmSet$riso(mapped.realmGet$riso());
                                            }
                                            // uisoVol and iisoVol take the first-session values
                                            // after any update above, so for type 4 iisoVol is the
                                            // summed current.
                                            vol.realmSet$uisoVol(mapped.realmGet$uiso());
                                            vol.realmSet$iisoVol(mapped.realmGet$iiso());
                                        } else {
                                            // Removes a sample that has no first-session partner
                                            // at the same elapsed time; j-- makes the loop test
                                            // the element that moved into slot j.
                                            result.realmGet$measuresValuesMic15k1().remove(j);
                                            j--;
                                        }
                                        vol.realmSet$isItRisoVol(vol.isRisoVolInProgress());
                                    }
                                break;
                            case 2:
                                // Sets flag 10 on every sample in the list, including samples from
                                // earlier items of the same group.
                                for (MeasurementCurrentResult vol : result.realmGet$measuresValuesMic15k1()) {
                                    vol.setFlag(10, 1);
                                    vol.realmSet$isItRisoVol(vol.isRisoVolInProgress());
                                }
                                break;
                            case 4:
                                for (MeasurementCurrentResult surf : result.realmGet$measuresValuesMic15k1()) {
                                    surf.setFlag(10, 1);
                                    surf.realmSet$isItRisoVol(surf.isRisoVolInProgress());
                                }
                                break;
                        }
                    } else {
                        // Non-complex items use sub-type 5 for type 9 and 1 otherwise. Resetting
                        // measureOrder to 1 makes each such item close its group on its own.
                        secondSubType = item.type == 9 ? 5 : 1;
                        measureOrder = 1;
                    }

                    // Additional results go to the last list entry, which may belong to an earlier
                    // item if this item appended nothing.
                    if (!result.realmGet$measuresValuesMic15k1().isEmpty())
                        addAdditionalResults(result.realmGet$measuresValuesMic15k1().last(), item, limit, secondSubType);

                    // A first session that stored no samples leaves nothing at measuresStartIndex - 1.
                    if (secondSubType == 3 && measuresStartIndex > 0 && !result.realmGet$measuresValuesMic15k1().isEmpty()) {
                        // The derived readings are written into the second-to-last entry, or into
                        // entry 0 when only one entry exists.
                        int searchPosition = 0;
                        if (result.realmGet$measuresValuesMic15k1().size() > 1)
                            searchPosition = result.realmGet$measuresValuesMic15k1().size() - 2;
                        // Combines the last entry, which has just received the Vol results, with
                        // entry measuresStartIndex - 1, the last sample kept from the first
                        // session. First-session type 4 uses s * v / (s + v), type 2 uses t * v /
                        // |v - t|, and any other type adds nothing.
                        if (lastMeaType == 4)
                            addAdditionalResultsTotalFromSurfAndVol(result.realmGet$measuresValuesMic15k1().get(searchPosition), result.realmGet$measuresValuesMic15k1().last(), result.realmGet$measuresValuesMic15k1().get(measuresStartIndex - 1), limit);
                        else if (lastMeaType == 2)
                            addAdditionalResultsSurfFromTotalAndVol(result.realmGet$measuresValuesMic15k1().get(searchPosition), result.realmGet$measuresValuesMic15k1().last(), result.realmGet$measuresValuesMic15k1().get(measuresStartIndex - 1), limit);
                    }
                    // A group is closed only when measureOrder is non-zero and the list is not
                    // empty; otherwise result keeps collecting entries for the next item.
                    if (measureOrder != 0) if (!result.realmGet$measuresValuesMic15k1().isEmpty()) {
                        MeasurementCurrentResult mainResult = result.realmGet$measuresValuesMic15k1().first();

                        // The main result is the entry with the latest date; because the
                        // comparison is strict, the earliest such entry wins ties.
                        for (MeasurementCurrentResult measurementCurrentResult : result.realmGet$measuresValuesMic15k1()) {
                            if (measurementCurrentResult.realmGet$date() > mainResult.realmGet$date())
                                mainResult = measurementCurrentResult;
                        }

                        // formatResult clamps the main result's riso to this item's limit before
                        // the flags and capacity are set.
                        formatResult(mainResult, limit);

                        setMeasurementFlags(item, mainResult);

                        setCapacityAndDDResult(item, mainResult, un);

                        createMeterPackage(realm, result, item);

                        // Clearing the map and starting a new StructureObject keep this group's
                        // samples out of the next group's merge and list.
                        firstSessionSamples.clear();

                        result = new StructureObject();
                    }
                }
            }
        } catch (RuntimeException e) {
            // A failed item stores nothing: the transaction is cancelled and the instance closed.
            realm.cancelTransaction();
            realm.close();
            throw e;
        }
        // Reached only when every item was processed; the commit then writes all packages and
        // their results at once.
        AppLog.log(TAG, "Save structure to db ....");
        realm.commitTransaction();
        realm.close();
    }


}
