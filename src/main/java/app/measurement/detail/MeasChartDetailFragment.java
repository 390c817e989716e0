/*
 * Shows the stored details of one measurement. It takes the measurement id from the hosting
 * MeasChartActivity, loads the matching StructureObject and its MeterPackage from Realm, and
 * formats the result frames into labelled fields. After the view is created, bindHeader fills the
 * name and comment, and bindMeasurement fills the results. The measure type chooses the layout: a
 * continuity layout fed from the last frame, or an insulation layout built from discharge-aware
 * frame searches, breakdown data and additional results. All lookups share one lazily opened Realm
 * that is closed in onDestroy, and the same instance is used for the rename transaction and the
 * share export.
 */
package app.measurement.detail;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import app.bluetooth.ui.RenameDialog;
import app.pelterio.EntryAxisFormatter;
import app.measure4.MeasureTypeText;
import app.measure5.RangeTables;
import app.measure5.RangeTables;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.AttachmentFiles;
import app.util.CsvExporter;
import app.util.Stubs;
import app.util.TimeFormatter;

import app.limits.InsulationLimits;
import v3.ExportFileNamer;
import v3.MeterPackageExporter;

import pl.zalravik.db.models.AdditionalResult;
import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;
import pl.zalravik.micmobile.activities.MeasChartActivity;
import pl.zalravik.micmobile.views.HtmlTextView;
import pl.zalravik.micmobile.views.HtmlTextViewWithImages;

/**
 * Every bind and visibility helper reaches its views through rootView, so none of them may run
 * before onCreateView has assigned it.
 */
public class MeasChartDetailFragment extends MeasFragmentBase {

    /**
     * Stays null until the first lookup through getRealm, and is closed in onDestroy.
     */
    private Realm realm;
    private View rootView;
    private TextView commentText;
    private TextView commentLabel;
    private TextView nameText;
    private AppCompatImageButton nameChangeButton;

    /**
     * Bound once when the fragment is constructed; RenameDialog calls it with the text the user
     * entered, which leads to renameMeterPackage.
     */
    private RenameDialog.RenameListener renameCallback = this::renameMeterPackage;

    /**
     * Opens a new default instance when the field is null or the previous instance was closed, so
     * all queries, copies and transactions in this fragment go through one instance.
     */
    private Realm getRealm() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the view itself; the inflated root
        // is kept so later helpers can look up child views.
        rootView = inflater.inflate(R.layout.fragment_meas_chart_detail, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Closing the instance invalidates managed objects read through it, so nothing bound from
        // Realm should be touched after this point.
        closeRealm();
        super.onDestroy();
    }

    private void closeRealm() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    /**
     * GONE removes the breakdown block from layout entirely, instead of only hiding it as
     * INVISIBLE would.
     */
    public void setBreakdownVisible(boolean isBreakdownVisible) {
        if (isBreakdownVisible) {
            rootView.findViewById(R.id.breakdown).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.breakdown).setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These four views are cached because bindHeader and renameMeterPackage update them
        // repeatedly.
        nameText = rootView.findViewById(R.id.measurement_name);
        nameChangeButton = rootView.findViewById(R.id.measurement_name_change_button);
        commentText = rootView.findViewById(R.id.measurement_comment);
        commentLabel = rootView.findViewById(R.id.measurement_comment_label);

        // The share button leads to exportCsv; the clicked view itself is not used.
        rootView.findViewById(R.id.share).setOnClickListener(this::onShareClicked);

        // bindHeader runs first; when the measurement has no type-4 attachment it throws before
        // bindMeasurement is reached. Both methods return quietly when no measurement with the
        // current id exists.
        bindHeader();
        bindMeasurement();

    }

    @Override
    public void onPanelStateChange(int state) {
        // State 1 shows the result views and the rename, share and comment controls; state 0 hides
        // them and puts an in-progress text on the name. Any other value changes nothing.
        switch (state) {
            case 1:
                rootView.findViewById(R.id.meas_results_view).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.measurement_name_change_button).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.share).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.measurement_comment).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.measurement_comment_label).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.measurement_name)).setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.cobalt_gray));
                break;
            case 0:
                rootView.findViewById(R.id.meas_results_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.divider).setVisibility(View.GONE);
                rootView.findViewById(R.id.measurement_name_change_button).setVisibility(View.GONE);
                rootView.findViewById(R.id.share).setVisibility(View.GONE);
                rootView.findViewById(R.id.measurement_comment).setVisibility(View.GONE);
                rootView.findViewById(R.id.measurement_comment_label).setVisibility(View.GONE);
                // In the collapsed state the package name is replaced by the in-progress string,
                // shown in orange.
                TextView name = rootView.findViewById(R.id.measurement_name);
                name.setText(R.string.text_r_cont_in_progress);
                name.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.deep_orange));
                break;
        }
    }

    private void onShareClicked(View view) {
        exportCsv();
    }

    public void bindMeasurement() {
        // Returns without touching any field when no StructureObject has the current id.
        StructureObject measurement = findStructureObject(currentMeasurementId());
        if (measurement == null) {
            return;
        }

        // The type name is bound before the frame checks, so it still shows when the measurement
        // has no frames.
        bindMeasureType(measurement.realmGet$measureType());

        // Later code calls first() and last() on this list without further checks, so it must not
        // be empty and its first element must not be null.
        if (measurement.realmGet$measuresValuesMic15k1() == null ||
                measurement.realmGet$measuresValuesMic15k1().size() == 0 ||
                measurement.realmGet$measuresValuesMic15k1().first() == null) {
            return;
        }

        // type 15: continuity (Rcont) measurement
        if (measurement.realmGet$measureType() == 15) {
            // The continuity layout is driven entirely by the list's last frame, taken in stored
            // list order.
            MeasurementCurrentResult result = measurement.realmGet$measuresValuesMic15k1().last();
            // Only the continuity flag group is shown; the insulation group becomes INVISIBLE, so
            // it keeps its space.
            setFlagVisibility(false, true);
            applyLimitEnabledVisibility(result);
            // The date goes into whichever time row applyLimitEnabledVisibility has just made
            // visible for this limit setting.
            if (result.realmGet$isLimitEnabled()) {
                bindDate(measurement.realmGet$measureDate(), R.id.time_label_rcont, R.id.time_rcont);
            } else {
                bindDate(measurement.realmGet$measureDate(), R.id.time_label, R.id.time);
            }
            bindRcont(result.realmGet$rcont());
            bindLimit(result.realmGet$isLimitEnabled(), result.realmGet$isLimitExceeded(), result.realmGet$isLimitValueNan());
            // isHILE colours the autozero indicator and isNoise colours the fuse indicator.
            setAutozeroActive(result.isHILE());
            setFuseActive(result.isNoise());
        } else {
            // The insulation path takes Un and the filter from the first frame, and the limit
            // flags from the last frame.
            bindDate(measurement.realmGet$measureDate(), R.id.time_label, R.id.time);
            setFlagVisibility(true, false);
            bindResultsForMeasurement(measurement);
            bindUn(measurement.realmGet$measuresValuesMic15k1().first().realmGet$un());
            bindFilteringTime(measurement.realmGet$measuresValuesMic15k1().first().realmGet$filter());

            bindDuration(measurement);
            // Must run after bindResultsForMeasurement, because a breakdown overwrites the Uiso
            // that method wrote.
            bindBreakdownTime(measurement);
            bindAdditionalResults(measurement.realmGet$measuresValuesMic15k1());

            bindLimit(
                    measurement.realmGet$measuresValuesMic15k1().last().realmGet$isLimitEnabled(),
                    measurement.realmGet$measuresValuesMic15k1().last().realmGet$isLimitExceeded(),
                    measurement.realmGet$measuresValuesMic15k1().last().realmGet$isLimitValueNan()
            );
        }
    }

    /**
     * Each of these four setters colours its flag text orange when active and grey otherwise,
     * through setTextColorByState.
     */
    private void setAutozeroActive(boolean isAutozeroActive) {
        setTextColorByState(R.id.autozero, isAutozeroActive);
    }

    private void setFuseActive(boolean isFuseActive) {
        setTextColorByState(R.id.fuse, isFuseActive);
    }

    private void setHileActive(boolean isHileActive) {
        setTextColorByState(R.id.hile, isHileActive);
    }

    private void setUdtActive(boolean isUdtActive) {
        setTextColorByState(R.id.udt, isUdtActive);
    }

    /**
     * INVISIBLE rather than GONE keeps both flag groups' space reserved, so switching groups does
     * not shift the layout.
     */
    private void setFlagVisibility(boolean isRisoVisible, boolean isRcontVisible) {
        rootView.findViewById(R.id.details_flags_rcont).setVisibility(isRcontVisible ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.details_flags_riso).setVisibility(isRisoVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Every frame's five result slots are bound in list order. Rows are chosen by result type, so
     * a later frame with the same type overwrites an earlier one. The sync calls then tidy rows
     * that no result filled.
     */
    private void bindAdditionalResults(RealmList<MeasurementCurrentResult> results) {
        for (MeasurementCurrentResult result : results) {
            bindAdditional(result.realmGet$rt1());
            bindAdditional(result.realmGet$rt2());
            bindAdditional(result.realmGet$rt3());
            bindAdditional(result.realmGet$additional1());
            bindAdditional(result.realmGet$additional2());
        }
        // These calls are ordered: the rt1/rt2 pair is synced before rt2/rt3. Example: rt1 visible
        // with rt2 and rt3 unset; the first call makes rt2 INVISIBLE, so the second sees rt2 as
        // not GONE and makes rt3 INVISIBLE too.
        syncLabelVisibility(R.id.rt1_label, R.id.rt1, R.id.rt2_label, R.id.rt2);
        syncLabelVisibility(R.id.rt1_vol_label, R.id.rt1_vol, R.id.rt2_vol_label, R.id.rt2_vol);
        syncLabelVisibility(R.id.rt1_surf_label, R.id.rt1_surf, R.id.rt2_surf_label, R.id.rt2_surf);

        syncLabelVisibility(R.id.rt2_label, R.id.rt2, R.id.rt3_label, R.id.rt3);
        syncLabelVisibility(R.id.rt2_vol_label, R.id.rt2_vol, R.id.rt3_vol_label, R.id.rt3_vol);
        syncLabelVisibility(R.id.rt2_surf_label, R.id.rt2_surf, R.id.rt3_surf_label, R.id.rt3_surf);

        // The additional rows are synced as three independent pairs, with no chaining between
        // them.
        syncLabelVisibility(R.id.additional1_label, R.id.additional1, R.id.additional2_label, R.id.additional2);
        syncLabelVisibility(R.id.additional3_label, R.id.additional3, R.id.additional4_label, R.id.additional4);
        syncLabelVisibility(R.id.additional5_label, R.id.additional5, R.id.additional6_label, R.id.additional6);
    }

    /**
     * Results without isSet are skipped, so their rows keep whatever visibility they already had.
     */
    private void bindAdditional(AdditionalResult additionalResult) {
        if (additionalResult.realmGet$isSet()) {
            bindAdditionalLabel(additionalResult.realmGet$formattedValue(), additionalResult.realmGet$type());
        }
    }

    /**
     * Maps a result type code to a label text and a label/value row pair. Several codes share a
     * row, for example 4, 6, 8, 13 and 15 all use additional1, so whichever is bound last wins.
     * For an unknown code the label text stays an empty string.
     */
    private void bindAdditionalLabel(String value, int type) {
        // unknown types fall back to the Rt1 row
        int labelType = pl.zalravik.micmobile.R.id.rt1_label;
        int valueType = pl.zalravik.micmobile.R.id.rt1;
        String name = "";
        switch (type) {
            case 1:
                name = getString(R.string.measure_label_R_t1);
                labelType = pl.zalravik.micmobile.R.id.rt1_label;
                valueType = pl.zalravik.micmobile.R.id.rt1;
                break;
            case 2:
                name = getString(R.string.measure_label_R_t2);
                labelType = pl.zalravik.micmobile.R.id.rt2_label;
                valueType = pl.zalravik.micmobile.R.id.rt2;
                break;
            case 3:
                name = getString(R.string.measure_label_R_t3);
                labelType = pl.zalravik.micmobile.R.id.rt3_label;
                valueType = pl.zalravik.micmobile.R.id.rt3;
                break;
            case 4:
                name = getString(R.string.measure_label_R_t4);
                labelType = pl.zalravik.micmobile.R.id.additional1_label;
                valueType = pl.zalravik.micmobile.R.id.additional1;
                break;
            case 5:
                name = getString(R.string.measure_label_R_t5);
                labelType = pl.zalravik.micmobile.R.id.additional2_label;
                valueType = pl.zalravik.micmobile.R.id.additional2;
                break;
            case 6:
                name = getString(R.string.measure_label_AB1);
                labelType = pl.zalravik.micmobile.R.id.additional1_label;
                valueType = pl.zalravik.micmobile.R.id.additional1;
                break;
            case 7:
                name = getString(R.string.measure_label_AB2);
                labelType = pl.zalravik.micmobile.R.id.additional2_label;
                valueType = pl.zalravik.micmobile.R.id.additional2;
                break;
            case 8:
                name = getString(R.string.measure_label_PI);
                labelType = pl.zalravik.micmobile.R.id.additional1_label;
                valueType = pl.zalravik.micmobile.R.id.additional1;
                break;
            case 9:
                name = getString(R.string.measure_label_DAR);
                labelType = pl.zalravik.micmobile.R.id.additional2_label;
                valueType = pl.zalravik.micmobile.R.id.additional2;
                break;

            // Codes 10 to 16 are the total variants and reuse the same rows as codes 1 to 9.
            case 10:
                name = getString(R.string.measure_label_R_t1_total);
                labelType = pl.zalravik.micmobile.R.id.rt1_label;
                valueType = pl.zalravik.micmobile.R.id.rt1;
                break;
            case 11:
                name = getString(R.string.measure_label_R_t2_total);
                labelType = pl.zalravik.micmobile.R.id.rt2_label;
                valueType = pl.zalravik.micmobile.R.id.rt2;
                break;
            case 12:
                name = getString(R.string.measure_label_R_t3_total);
                labelType = pl.zalravik.micmobile.R.id.rt3_label;
                valueType = pl.zalravik.micmobile.R.id.rt3;
                break;
            case 13:
                name = getString(R.string.measure_label_AB1_total);
                labelType = pl.zalravik.micmobile.R.id.additional1_label;
                valueType = pl.zalravik.micmobile.R.id.additional1;
                break;
            case 14:
                name = getString(R.string.measure_label_AB2_total);
                labelType = pl.zalravik.micmobile.R.id.additional2_label;
                valueType = pl.zalravik.micmobile.R.id.additional2;
                break;
            case 15:
                name = getString(R.string.measure_label_PI_total);
                labelType = pl.zalravik.micmobile.R.id.additional1_label;
                valueType = pl.zalravik.micmobile.R.id.additional1;
                break;
            case 16:
                name = getString(R.string.measure_label_DAR_total);
                labelType = pl.zalravik.micmobile.R.id.additional2_label;
                valueType = pl.zalravik.micmobile.R.id.additional2;
                break;

            // Codes 17 to 23 are surface variants, placed in the rt*_surf rows and in additional5
            // and additional6.
            case 17:
                name = getString(R.string.measure_label_R_t1_surf);
                labelType = pl.zalravik.micmobile.R.id.rt1_surf_label;
                valueType = pl.zalravik.micmobile.R.id.rt1_surf;
                break;
            case 18:
                name = getString(R.string.measure_label_R_t2_surf);
                labelType = pl.zalravik.micmobile.R.id.rt2_surf_label;
                valueType = pl.zalravik.micmobile.R.id.rt2_surf;
                break;
            case 19:
                name = getString(R.string.measure_label_R_t3_surf);
                labelType = pl.zalravik.micmobile.R.id.rt3_surf_label;
                valueType = pl.zalravik.micmobile.R.id.rt3_surf;
                break;
            case 20:
                name = getString(R.string.measure_label_AB1_surf);
                labelType = pl.zalravik.micmobile.R.id.additional5_label;
                valueType = pl.zalravik.micmobile.R.id.additional5;
                break;
            case 21:
                name = getString(R.string.measure_label_AB2_surf);
                labelType = pl.zalravik.micmobile.R.id.additional6_label;
                valueType = pl.zalravik.micmobile.R.id.additional6;
                break;
            case 22:
                name = getString(R.string.measure_label_PI_surf);
                labelType = pl.zalravik.micmobile.R.id.additional5_label;
                valueType = pl.zalravik.micmobile.R.id.additional5;
                break;
            case 23:
                name = getString(R.string.measure_label_DAR_surf);
                labelType = pl.zalravik.micmobile.R.id.additional6_label;
                valueType = pl.zalravik.micmobile.R.id.additional6;
                break;


            // Codes 24 to 30 are volume variants, placed in the rt*_vol rows and in additional3
            // and additional4.
            case 24:
                name = getString(R.string.measure_label_R_t1_vol);
                labelType = pl.zalravik.micmobile.R.id.rt1_vol_label;
                valueType = pl.zalravik.micmobile.R.id.rt1_vol;
                break;
            case 25:
                name = getString(R.string.measure_label_R_t2_vol);
                labelType = pl.zalravik.micmobile.R.id.rt2_vol_label;
                valueType = pl.zalravik.micmobile.R.id.rt2_vol;
                break;
            case 26:
                name = getString(R.string.measure_label_R_t3_vol);
                labelType = pl.zalravik.micmobile.R.id.rt3_vol_label;
                valueType = pl.zalravik.micmobile.R.id.rt3_vol;
                break;
            case 27:
                name = getString(R.string.measure_label_AB1_vol);
                labelType = pl.zalravik.micmobile.R.id.additional3_label;
                valueType = pl.zalravik.micmobile.R.id.additional3;
                break;
            case 28:
                name = getString(R.string.measure_label_AB2_vol);
                labelType = pl.zalravik.micmobile.R.id.additional4_label;
                valueType = pl.zalravik.micmobile.R.id.additional4;
                break;
            case 29:
                name = getString(R.string.measure_label_PI_vol);
                labelType = pl.zalravik.micmobile.R.id.additional3_label;
                valueType = pl.zalravik.micmobile.R.id.additional3;
                break;
            case 30:
                name = getString(R.string.measure_label_DAR_vol);
                labelType = pl.zalravik.micmobile.R.id.additional4_label;
                valueType = pl.zalravik.micmobile.R.id.additional4;
                break;

        }
        // Only GONE is promoted to VISIBLE; a row that is INVISIBLE stays INVISIBLE, although its
        // text is still written below.
        if (rootView.findViewById(labelType).getVisibility() == View.GONE) {
            rootView.findViewById(labelType).setVisibility(View.VISIBLE );
        }

        if (rootView.findViewById(valueType).getVisibility() == View.GONE) {
            rootView.findViewById(valueType).setVisibility(View.VISIBLE);
        }
        // A null value leaves the value view's existing text, because setFieldText ignores null.
        setFieldText(labelType, name);
        setFieldText(valueType, value);
    }

    /**
     * When the second row is GONE it follows the first row: it stays GONE if the first is GONE
     * too, and otherwise becomes INVISIBLE so it keeps its grid space beside a filled row. A
     * second row that is not GONE is left as it is.
     */
    private void syncLabelVisibility(int labelId1, int valueId1, int labelId2, int valueId2) {
        if (rootView.findViewById(labelId2).getVisibility() == View.GONE) {
            if (rootView.findViewById(labelId1).getVisibility() == View.GONE) {
                rootView.findViewById(labelId2).setVisibility(View.GONE);
                rootView.findViewById(valueId2).setVisibility(View.GONE);
            } else {
                rootView.findViewById(labelId2).setVisibility(View.INVISIBLE);
                rootView.findViewById(valueId2).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the frame just before the first discharge frame, ordered by elapsedTime. Example:
     * elapsed times 0, 10, 20 (discharge), 30 give the frame at 10. Returns null when the list is
     * empty or the earliest frame is a discharge. Managed objects are sorted by a Realm query;
     * unmanaged ones are copied into an ArrayList first, so the stored list is not reordered.
     */
    public static MeasurementCurrentResult findLastBeforeDischarge(StructureObject measurement) {
        MeasurementCurrentResult result = null;
        List<MeasurementCurrentResult> values;
        if (measurement.isManaged()) {
            values = measurement.realmGet$measuresValuesMic15k1().sort("elapsedTime", Sort.ASCENDING).where().findAll();
        } else {
            values = new ArrayList<>(measurement.realmGet$measuresValuesMic15k1());
            Collections.sort(values, (left, right) -> {
                return Long.compare(left.realmGet$elapsedTime(), right.realmGet$elapsedTime());
            });
        }
        for (MeasurementCurrentResult value : values) {
            if (value.isDischarge()) {
                break;
            }
            result = value;
        }
        return result;
    }

    /**
     * Same search over a plain list. The parameter is copied before sorting, so the caller's list
     * order is preserved; equal elapsed times keep their input order, because Collections.sort is
     * stable.
     */
    public static MeasurementCurrentResult findLastBeforeDischargeInList(List<MeasurementCurrentResult> values) {
        MeasurementCurrentResult result = null;

        values = new ArrayList<>(values);
        Collections.sort(values, (left, right) -> {
            return Long.compare(left.realmGet$elapsedTime(), right.realmGet$elapsedTime());
        });

        for (MeasurementCurrentResult value : values) {
            if (value.isDischarge()) {
                break;
            }
            result = value;
        }
        return result;
    }

    /**
     * Returns the earliest discharge frame by elapsedTime, or null when no frame is a discharge.
     */
    public static MeasurementCurrentResult findDischargeResult(StructureObject measurement) {
        List<MeasurementCurrentResult> values;
        if (measurement.isManaged()) {
            values = measurement.realmGet$measuresValuesMic15k1().sort("elapsedTime", Sort.ASCENDING).where().findAll();
        } else {
            values = new ArrayList<>(measurement.realmGet$measuresValuesMic15k1());
            Collections.sort(values, (left, right) -> {
                return Long.compare(left.realmGet$elapsedTime(), right.realmGet$elapsedTime());
            });
        }
        for (MeasurementCurrentResult value : values) {
            if (value.isDischarge()) {
                return value;
            }
        }
        return null;
    }

    private void bindDuration(StructureObject measurement) {
        // When no frame comes before a discharge, the frame with the largest elapsedTime is used
        // instead.
        MeasurementCurrentResult result = findLastBeforeDischarge(measurement);
        if (result == null) {
            result = measurement.realmGet$measuresValuesMic15k1().sort("elapsedTime", Sort.DESCENDING).first();
            Objects.requireNonNull(result);
            AppLog.debug("FIND", "DURATION TIME No last frame!: " + result.toString());
        } else {
            AppLog.debug("FIND", "DURATION TIME To str: " + result.toString());
        }
        // totalElapsedTime is preferred; zero or a negative value falls back to elapsedTime.
        // Example: total 0 and elapsed 65000 give formatDuration(65000).
        long time = result.realmGet$totalElapsedTime();
        if (time <= 0) {
            time = result.realmGet$elapsedTime();
        }
        setFieldText(R.id.measure_duration, TimeFormatter.formatDuration(time));
    }

    private void bindResultsForMeasurement(StructureObject measurement) {
        // Three views of the frame list: the first discharge frame, the last frame before it, and
        // the list's last frame.
        MeasurementCurrentResult dischargeResult = findDischargeResult(measurement);
        MeasurementCurrentResult lastResult;
        MeasurementCurrentResult lastBeforeDischargeResult = findLastBeforeDischarge(measurement);

        // last() follows stored list order, unlike the two searches above, which order by
        // elapsedTime.
        lastResult = measurement.realmGet$measuresValuesMic15k1().last();

        // Uiso prefers the last frame before discharge, so the reading taken during discharge is
        // not shown.
        if (lastBeforeDischargeResult != null) {
            bindUiso(lastBeforeDischargeResult.realmGet$uiso());
        } else {
            bindUiso(lastResult.realmGet$uiso());
        }

        if (dischargeResult != null) {
            if (lastBeforeDischargeResult != null) {
                // Riso comes from the first discharge frame. Its ceiling is derived from the Un
                // of the last frame before discharge, and from the list's last frame when every
                // frame is a discharge.
                bindRiso(dischargeResult.realmGet$riso(), InsulationLimits.getLimit(lastBeforeDischargeResult.realmGet$un()));
            } else {
                bindRiso(dischargeResult.realmGet$riso(), InsulationLimits.getLimit(lastResult.realmGet$un()));
            }
            // The HILE flag is taken only from a discharge frame; without one, the indicator keeps
            // its current colour.
            setHileActive(dischargeResult.isHILE());
        } else {
            // Without a discharge frame, Riso comes from the list's last frame, and the ceiling
            // still comes from the pre-discharge Un when there is one.
            if (lastBeforeDischargeResult != null) {
                bindRiso(lastResult.realmGet$riso(), InsulationLimits.getLimit(lastBeforeDischargeResult.realmGet$un()));
            } else {
                bindRiso(lastResult.realmGet$riso(), InsulationLimits.getLimit(lastResult.realmGet$un()));
            }
        }

        if (lastResult != null) {
            setUdtActive(lastResult.isUDET());
        }

        // NaN, zero and negative capacities hide both capacity views; only positive values reach
        // bindCapacity.
        if (lastResult == null || Float.isNaN(lastResult.realmGet$capacity()) || lastResult.realmGet$capacity() <= 0.0f) {
            rootView.findViewById(R.id.capacity_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.capacity).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.capacity_label).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.capacity).setVisibility(View.VISIBLE);
            bindCapacity(lastResult.realmGet$capacity());
        }

        // type 8 shows the DD result row
        if (measurement.realmGet$measureType() == 8) {
            // The row is only ever made visible here; for other types it keeps its layout state.
            rootView.findViewById(R.id.dd_result_row).setVisibility(View.VISIBLE);
            if (lastResult != null) {
                bindDdResult(lastResult.realmGet$resultDD(), lastResult.isNoDD());
            }
        }
    }

    private void bindBreakdownTime(StructureObject measurement) {
        // only type 10 reports a breakdown
        if (measurement.realmGet$measureType() == 10) {
            // Scans frames in ascending date order. isFound keeps the first breakdown frame's
            // elapsed time and voltage, even though the loop visits all frames.
            boolean isFound = false;
            long time = 0;
            float uiso = Float.NaN;
            for (MeasurementCurrentResult value : measurement.realmGet$measuresValuesMic15k1().where().sort("date", Sort.ASCENDING).findAll()) {
                if (!isFound && value.isBREAK_DOWN()) {
                    AppLog.debug("FIND", "BRK_DOWN To str: " + value.toString());
                    isFound = true;
                    time = value.realmGet$elapsedTime();
                    uiso = value.realmGet$uiso();
                }
            }
            // For type 10 the warning icon is always shown; showBreakdown then colours it by
            // whether a breakdown was found.
            rootView.findViewById(R.id.warning).setVisibility(View.VISIBLE);
            if (isFound) {
                rootView.findViewById(R.id.breakdown_time_label).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.breakdown_time).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.breakdown_time_label).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.breakdown_time).setVisibility(View.INVISIBLE);
            }
            showBreakdown(isFound, time, uiso);
        } else {
            // For other types the warning icon is removed, while the time views become INVISIBLE
            // and so keep their space.
            rootView.findViewById(R.id.warning).setVisibility(View.GONE);
            rootView.findViewById(R.id.breakdown_time_label).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.breakdown_time).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Colours the warning icon, toggles the breakdown block, and fills the time and voltage, or an
     * undefined text when nothing was found.
     */
    private void showBreakdown(boolean isFound, long time, float uiso) {
        setWarningColor(R.id.warning, isFound);
        setBreakdownVisible(isFound);
        if (isFound) {
            // time is taken as milliseconds and printed as a clock value. Subtracting the raw zone
            // offset cancels the formatter's local zone. Example: offset 3600000 and time 90000
            // format as 00:01:30. Values of 24 hours or more wrap, because HH is the hour of the
            // day.
            final String timeStr = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time - TimeZone.getDefault().getRawOffset());
            setFieldText(R.id.breakdown_time, timeStr);
            // Overwrites the Uiso shown earlier with the voltage measured at breakdown.
            bindUiso(uiso);
            AppLog.info("FIND", "BREAK DOWN info: " + timeStr + " - " + time);
        } else {
            setFieldText(R.id.breakdown_time, requireContext().getString(R.string.state_undefined));
        }
    }

    /**
     * Sets up the continuity layout: insulation-only rows are removed, the duration becomes
     * INVISIBLE, and the limit flag chooses between the standard time row and the continuity time
     * row. Uiso is removed when the limit is on and becomes INVISIBLE otherwise.
     */
    private void applyLimitEnabledVisibility(MeasurementCurrentResult result) {
        rootView.findViewById(R.id.u_n_label).setVisibility(View.GONE);
        rootView.findViewById(R.id.u_n).setVisibility(View.GONE);

        rootView.findViewById(R.id.capacity_label).setVisibility(View.GONE);
        rootView.findViewById(R.id.capacity).setVisibility(View.GONE);

        rootView.findViewById(R.id.filtering_time_label).setVisibility(View.GONE);
        rootView.findViewById(R.id.filtering_time).setVisibility(View.GONE);

        rootView.findViewById(R.id.breakdown_time_label).setVisibility(View.GONE);
        rootView.findViewById(R.id.breakdown_time).setVisibility(View.GONE);

        rootView.findViewById(R.id.measure_duration_label).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.measure_duration).setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.uiso_label).setVisibility(result.realmGet$isLimitEnabled() ? View.GONE : View.INVISIBLE);
        rootView.findViewById(R.id.uiso).setVisibility(result.realmGet$isLimitEnabled() ? View.GONE : View.INVISIBLE);

        rootView.findViewById(R.id.time_label).setVisibility(result.realmGet$isLimitEnabled() ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.time).setVisibility(result.realmGet$isLimitEnabled() ? View.GONE : View.VISIBLE);

        rootView.findViewById(R.id.time_label_rcont).setVisibility(result.realmGet$isLimitEnabled() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.time_rcont).setVisibility(result.realmGet$isLimitEnabled() ? View.VISIBLE : View.GONE);
    }

    private void bindDate(Date date, int labelId, int valueId) {
        // A missing date hides both views but keeps their space.
        if (date == null) {
            rootView.findViewById(labelId).setVisibility(View.INVISIBLE);
            rootView.findViewById(valueId).setVisibility(View.INVISIBLE);
        } else {
            // A present date only sets the value text, as day.month.year and a 24-hour time; the
            // visibility of both views is left unchanged.
            final String timeStr = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(date);
            setFieldText(valueId, timeStr);
        }
    }

    private void bindHeader() {
        // Returns early, leaving the name and comment untouched, when the measurement or its
        // package cannot be found.
        StructureObject measurement = findStructureObject(currentMeasurementId());
        if (measurement == null) {
            return;
        }

        // The package is read through the measurement's own Realm, matched by its packageId.
        MeterPackage meterPackage = measurement.getRealm().where(MeterPackage.class)
                .equalTo("id", measurement.realmGet$packageId())
                .findFirst();

        if (meterPackage == null){
            return;
        }

        nameText.setText(meterPackage.realmGet$name());
        // The click handler captures this managed package; it is used only to prefill the rename
        // dialog.
        nameChangeButton.setOnClickListener((view) -> {
            onRenameClicked(meterPackage, view);
        });

        // attachment type 4 holds the measurement comment
        Attachment attachment = measurement.realmGet$measureAttachments().where().equalTo("type", 4).findFirst();

        // requireNonNull throws NullPointerException when the measurement has no type-4
        // attachment. Null or empty data hides only the label; commentText keeps its current text
        // and visibility.
        String value = Objects.requireNonNull(attachment).realmGet$data();
        if(TextUtils.isEmpty(value)) {
            commentLabel.setVisibility(View.GONE);
        } else {
            commentLabel.setVisibility(View.VISIBLE);
            commentText.setText(value);
        }
    }

    /**
     * The dialog is prefilled with the current package name; the clicked view is not used.
     */
    private void onRenameClicked(MeterPackage meterPackage, View view) {
        RenameDialog.show(getActivity(), Objects.requireNonNull(meterPackage).realmGet$name(), renameCallback);
    }

    /**
     * Looks up the measurement and the package again instead of reusing the object captured by
     * bindHeader, and does nothing if either is missing.
     */
    private void renameMeterPackage(String packageName) {
        StructureObject measurement = findStructureObject(currentMeasurementId());
        if (measurement == null) {
            return;
        }
        MeterPackage meterPackage = findMeterPackage();
        if (meterPackage == null) {
            return;
        }

        // The package comes from findMeterPackage on this same instance, which a write inside this
        // transaction requires.
        getRealm().beginTransaction();
        // Null, empty or whitespace-only input is replaced by a name built from the package's
        // creation date and the measure type. Any other input is stored untrimmed, so a name with
        // spaces around it keeps them.
        if(!TextUtils.isEmpty(packageName) &&
           !TextUtils.isEmpty(packageName.trim())) {
            meterPackage.realmSet$name(packageName);
        } else {
            meterPackage.realmSet$name(AppUtils.buildMeterPackageFileName(getActivity(), meterPackage.realmGet$createDate(), measurement.realmGet$measureType()));
        }
        getRealm().commitTransaction();
        nameText.setText(meterPackage.realmGet$name());

        // Marks the host activity's result as RESULT_OK, so its caller can tell that something
        // changed.
        getActivity().setResult(Activity.RESULT_OK);
    }

    private void bindCapacity(float capacity) {
        // A new formatter is built on each call, with the capacitance ranges choosing the unit and
        // precision.
        EntryAxisFormatter formatter = new EntryAxisFormatter(RangeTables.capacitanceRanges);
        String capacityStr = formatter.formatEntry(capacity);
        // The 1e-9 threshold is 1 nF. This caller never passes zero or negative values, so in
        // practice this covers (0, 1e-9]. "&lt;" is an HTML entity and only renders as "<" in the
        // HTML-aware views that setFieldText handles.
        if (capacity <= 0.000000001f) {
            capacityStr = "&lt;1nF";
        }
        setFieldText(R.id.capacity, capacityStr);
    }

    private void bindDdResult(float nmd, boolean isNoDD) {
        // isNoDD takes priority over the value. Values below 0.001 get a fixed text that uses a
        // comma decimal separator in every locale, for example 0.0005 shows "< 0,001". NaN fails
        // that comparison and goes to the formatter.
        String nmdStr;
        if (isNoDD) {
            nmdStr = requireContext().getString(R.string.state_undefined);
        } else if (nmd < 0.001f) {
            nmdStr = "< 0,001";
        } else {
            EntryAxisFormatter formatter = new EntryAxisFormatter(RangeTables.unitlessRanges);
            nmdStr = formatter.formatEntry(nmd);
        }

        setFieldText(R.id.dd_result, nmdStr);
    }

    /**
     * The view under labelId must be an ImageView, or the cast throws ClassCastException; orange
     * means a breakdown was found.
     */
    private void setWarningColor(int labelId, boolean isFound) {
        int colorId = isFound ? R.color.deep_orange : R.color.cool_grey_2;
        ((ImageView) rootView.findViewById(labelId)).setColorFilter(ContextCompat.getColor(rootView.getContext(), colorId));

    }

    private void bindFilteringTime(int filteringTime) {
        // A filter of 0 shows the undefined text; any other value is inserted into the formatted
        // filter-time string.
        if (filteringTime  == 0) {
            setFieldText(R.id.filtering_time, requireContext().getString(R.string.state_undefined));
        } else {
            String text = getString(R.string.measure_filter_time, filteringTime);
            setFieldText(R.id.filtering_time, text);
        }
    }

    private void bindRcont(float rcont) {
        // The continuity value reuses the Riso row: its label is replaced and the value is
        // formatted with the ohm ranges.
        setFieldText(R.id.r_iso_label, getString(R.string.measure_r_cont_value));

        EntryAxisFormatter formatter = new EntryAxisFormatter(RangeTables.ohmRanges);
        String rcontStr = formatter.formatEntry(rcont);
        setFieldText(R.id.r_iso, rcontStr);
    }

    private void bindRiso(float riso, float limit) {
        EntryAxisFormatter formatter = new EntryAxisFormatter(RangeTables.resistanceRanges);
        String risoStr = formatter.formatEntry(riso);
        // limit is InsulationLimits.getLimit of the nominal voltage. A reading exactly equal to
        // that ceiling gets a leading ">", so a saturated value is marked as "more than".
        if (riso == limit) {
            // The comparison is an exact float equality, so only a reading stored exactly at the
            // ceiling gets the marker.
            risoStr = ">" + risoStr;
        }
        setFieldText(R.id.r_iso, risoStr);
    }

    private void bindUiso(float uiso) {
        // Uiso and Un share the voltage ranges; bindUn's int is widened to float for the
        // formatter.
        EntryAxisFormatter formatter = new EntryAxisFormatter(RangeTables.altVoltageRanges);
        String uisoStr = formatter.formatEntry(uiso);
        setFieldText(R.id.uiso, uisoStr);
    }

    private void bindUn(int un) {
        EntryAxisFormatter formatter = new EntryAxisFormatter(RangeTables.altVoltageRanges);
        String unStr = formatter.formatEntry(un);
        setFieldText(R.id.u_n, unStr);
    }

    /**
     * When the limit is off, the limit row and the continuity time row are removed. When it is on,
     * a NaN limit value takes priority over exceeded; undefined keeps the current text colour,
     * fail is red and pass is green.
     */
    private void bindLimit(boolean isLimitEnabled, boolean isLimitExceeded, boolean isLimitValueNan) {
        if (!isLimitEnabled) {
            rootView.findViewById(R.id.limit_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.limit).setVisibility(View.GONE);

            rootView.findViewById(R.id.time_label_rcont).setVisibility(View.GONE);
            rootView.findViewById(R.id.time_rcont).setVisibility(View.GONE);
        } else {
            if (isLimitValueNan) {
                setFieldText(R.id.limit, getString(R.string.state_undefined));
            } else if (isLimitExceeded) {
                setFieldText(R.id.limit, getString(R.string.limit_fail));
                ((TextView) rootView.findViewById(R.id.limit)).setTextColor(Color.RED);
            } else {
                setFieldText(R.id.limit, getString(R.string.limit_pass));
                ((TextView) rootView.findViewById(R.id.limit)).setTextColor(Color.rgb(0, 153, 51));
            }
        }
    }

    private void bindMeasureType(int measureType) {
        // The name is resolved from the numeric type through MeasureTypeText with the view's
        // context.
        final String name = MeasureTypeText.getMeasureTypeName(rootView.getContext(), measureType);
        setFieldText(R.id.type, name);
    }

    /**
     * The package is copied out of Realm into an unmanaged object for CsvExporter. exportCsvFile
     * is evaluated as an argument, so the package file is written before the exporter is
     * constructed.
     */
    private void exportCsv() {
        // Called before the export with the activity and a string resource.
        Stubs.noOp(getActivity(), R.string.fabric_export_csv);
        List<MeterPackage> packages = new ArrayList<>();
        packages.add(getRealm().copyFromRealm(findMeterPackage()));
        new CsvExporter(getActivity(), packages, exportCsvFile(), null).export();
    }

    private String exportCsvFile() {
        // The directory and file name are joined without a separator, so the attachments directory
        // string must already end with one.
        final String attachmentsDir = AttachmentFiles.getAttachmentsDir();
        String fileName = ExportFileNamer.buildPackageName(getActivity(), findMeterPackage());
        fileName = attachmentsDir + fileName;

        final Uri fileUri = Uri.fromFile(new File(fileName));

        try {
            // The file Uri is opened for writing through the content resolver. An IOException is
            // only printed, and the path is returned whether or not the write succeeded.
            final OutputStream stream = getActivity().getContentResolver().openOutputStream(fileUri);
            // findMeterPackage runs a third time here, giving a managed object from the shared
            // Realm for the exporter.
            final MeterPackage meterPackage = findMeterPackage();
            MeterPackageExporter.export(Arrays.asList(meterPackage), stream, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    private void setTextColorByState(int textViewId, boolean isAutozeroActive) {
        int colorId = isAutozeroActive ? R.color.deep_orange : R.color.cool_grey_2;
        ((TextView) rootView.findViewById(textViewId)).setTextColor(ContextCompat.getColor(rootView.getContext(), colorId));

    }

    /**
     * Null strings are ignored, leaving the view's current text. HTML-capable views are checked
     * first and receive the string through setHtmlText; any other TextView gets plain text. A view
     * of any other type throws ClassCastException, and viewId must exist under rootView.
     */
    private void setFieldText(int viewId, String str) {
        if (str == null) {
            return;
        }

        View view = rootView.findViewById(viewId);
        if (view instanceof HtmlTextView) {
            ((HtmlTextView)rootView.findViewById(viewId)).setHtmlText(str);
        } else if (view instanceof HtmlTextViewWithImages) {
            ((HtmlTextViewWithImages)rootView.findViewById(viewId)).setHtmlText(str);
        } else if (view instanceof TextView) {
            ((TextView)rootView.findViewById(viewId)).setText(str);
        } else {
            throw new ClassCastException("Unknown control type to bind data: " + view.getClass().getName());
        }
    }

    /**
     * Returns the first StructureObject with this id, or null when none matches.
     */
    private StructureObject findStructureObject(final String id) {
        return getRealm().where(StructureObject.class)
                .equalTo("id", id)
                .findFirst();
    }

    private String currentMeasurementId() {
        // The value from getActivity() must be a MeasChartActivity, or the cast throws ClassCastException.
        return ((MeasChartActivity) getActivity()).getMeasureId();
    }

    /**
     * Reads the measurement's packageId without a null check, so the current measurement must
     * exist. Returns null when no package has that id.
     */
    private MeterPackage findMeterPackage() {
        return getRealm().where(MeterPackage.class)
                .equalTo("id", findStructureObject(currentMeasurementId()).realmGet$packageId())
                .findFirst();
    }
}
