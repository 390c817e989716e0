/*
 * Shows the stored details of one measurement node, looked up by the "NODE_ID" argument. onCreate
 * opens a Realm and loads the StructureObject. onViewCreated wires the fold button and then calls
 * bindDetails, which subclasses extend to fill text views from the object's measure values. Cable
 * subclasses also call bindCableDetails, then startLoadingMeasures, which builds one SvSectionView
 * per conductor on a background thread into measureRows and posts finishLoading back to the UI
 * thread. The fold listener installed by setupFoldButton attaches those sections to fold_sections
 * the first time they are expanded.
 */
package app.measure.details;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.measure3.CountValueFormatter;
import app.measure3.MultiRangeValueFormatter;
import app.measure4.SvSectionView;

import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;

import riso.report.RisoConductor;

public abstract class MeasureDetailsFragment extends Fragment implements View.OnClickListener {

     private static final String LOG_TAG = MeasureDetailsFragment.class.getSimpleName();
     /**
      * Its only use is formatMeasureDate, and the static block below pins it to UTC.
      * SimpleDateFormat is not thread-safe, so every caller of that method shares this one
      * instance.
      */
     private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
     /**
      * Filled by loadMeasures in conductor order and read by toggleFoldAndRender. It is null until
      * startLoadingMeasures replaces it with an empty list.
      */
     private ArrayList<SvSectionView> measureRows;

     static {
          // Formatting in UTC means the displayed time does not change with the device's time
          // zone.
          DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
     }

     /**
      * Opened in onCreate and closed in onDestroy. It belongs to the main thread, which is why
      * loadMeasures opens its own instance.
      */
     protected Realm realm;

     /**
      * Null when no object has the given id, because findFirst returns null when nothing matches.
      * The binding methods dereference it without a check.
      */
     protected StructureObject structureObject;

     public static void hide(View view) {
          view.setVisibility(View.GONE);
     }

     public static void show(View view) {
          view.setVisibility(View.VISIBLE);
     }

     @Override
     public void onClick(View v) {

     }

     /**
      * Needs realm to be open already, hence the order in onCreate. A fragment created without
      * arguments fails at once with IllegalArgumentException.
      */
     private void loadStructureObject() {
          if (getArguments() == null) {
               throw new IllegalArgumentException("Intent not found");
          }
          String nodeId = getArguments().getString("NODE_ID");
          structureObject = realm.where(StructureObject.class).equalTo("id", nodeId).findFirst();
     }

      /**
       * Layouts without tap_to_scroll_tip skip all of this. Once the close button stores the
       * preference flag, the tip stays hidden on every later view creation.
       */
      private void setupTapToScrollTip(){
           ViewGroup tapTip = findFragmentView(R.id.tap_to_scroll_tip);
           if (tapTip == null) return;

           SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
           boolean isClosed = sharedPref.getBoolean("prefTipBarIsClosed_1", false);
           if (isClosed){
                tapTip.setVisibility(View.GONE);
                return;
           }
           final View closeButton = findFragmentView(R.id.close);
           closeButton.setOnClickListener(v -> MeasureDetailsFragment.closeTipBar(sharedPref, tapTip, v));
      }

     private static void closeTipBar(SharedPreferences sharedPref, ViewGroup tapTip, View v) {
          // apply writes to disk asynchronously, but the in-memory value changes at once, so the
          // next setupTapToScrollTip already reads true.
          sharedPref.edit().putBoolean("prefTipBarIsClosed_1", true).apply();
          tapTip.setVisibility(View.GONE);
     }

     /**
      * Scrolls to the top and, if the sections are open, collapses them by simulating a tap. The
      * button's own listener then updates its label and expands the app bar, exactly as for a user
      * tap.
      */
     public void collapseIfExpanded(){
          final ViewGroup foldSectionsView = findFragmentView(R.id.fold_sections);
          View container = findActivityView(R.id.fragment_container);
          container.scrollTo(0, 0);
          boolean isExpanded = foldSectionsView.getVisibility() == View.VISIBLE;
          if (isExpanded){
               Button unFoldBtn = findFragmentView(R.id.fold_un_fold);
               unFoldBtn.performClick();
          }
     }

     @Override
     public void onCreate(@Nullable Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // Must come before loadStructureObject, which queries through this instance.
          realm = Realm.getDefaultInstance();
          loadStructureObject();
     }

     @Override
     public void onDestroy() {
          // After close, managed objects read from this Realm, such as structureObject, can no
          // longer be accessed.
          realm.close();
          super.onDestroy();
     }

     @Override
     public void onSaveInstanceState(@NonNull Bundle outState) {
          super.onSaveInstanceState(outState);
          // A page kept on the back stack or off screen has no view when the state is saved.
          if (getView() == null) return;
          Button foldUnfold = findFragmentView(R.id.fold_un_fold);
          // The state is read from the button label, not from visibility. Both toggle methods set
          // the label to "less" exactly when they show the sections.
          boolean isExpanded = foldUnfold.getText().equals(getString(R.string.less));
          outState.putBoolean("IS_EXPANDED", isExpanded);
     }

     @Override
     public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
          super.onViewCreated(view, savedInstanceState);
          Button foldUnfoldBtn = findFragmentView(R.id.fold_un_fold);
          // Layouts without the button skip this. Cable subclasses replace this listener
          // afterwards through setupFoldButton.
          if (foldUnfoldBtn != null) {
               foldUnfoldBtn.setOnClickListener(this::toggleFold);
          }
          // Runs after the listener is wired, so subclass binding can rely on the view being fully
          // created.
          this.bindDetails();
     }

     /**
      * Also makes the view visible, so fields hidden by default in a layout appear once they get a
      * value. An id missing from the layout causes a NullPointerException.
      */
     protected void setTextById(int viewId, String text) {
          TextView view = findFragmentView(viewId);
          view.setVisibility(View.VISIBLE);
          view.setText(text);
     }

     /**
      * Subclasses call super first, so the tip is set up before their fields are filled.
      */
     protected void bindDetails() {
          setupTapToScrollTip();
     }

     /**
      * Runs on a background thread and opens its own Realm, because a Realm instance can only be
      * used on the thread that created it. If anything throws, the error is printed and
      * finishLoading is still posted, with the sections built so far.
      */
     private void loadMeasures(List<RisoConductor> cableConnections, Button foldUnFoldBtn, View mainCard, View progress) {
          // try-with-resources closes this thread's Realm on every exit, including the early
          // return below.
          try (Realm uiRealm = Realm.getDefaultInstance()) {
               // Re-queries by the same NODE_ID, because the UI thread's structureObject cannot be
               // used on this thread.
               StructureObject structureObject = uiRealm.where(StructureObject.class).equalTo("id", getArguments().getString("NODE_ID")).findFirst();
               int sectionNr = 0;
               for (RisoConductor conductor : cableConnections) {
                    sectionNr++;
                    // Stops if the fragment has been detached meanwhile. Sections built so far
                    // stay in measureRows.
                    if (getActivity() == null) break;
                    // sectionNr starts at 1, so the first conductor is section 1, matching the
                    // numbering in bindCableDetails.
                    SvSectionView detailSection = new SvSectionView(getActivity(), getView(), conductor, structureObject.realmGet$measuresValues(), sectionNr);
                    detailSection.bindSection();
                    measureRows.add(detailSection);
               }
               if (getActivity() == null) {
                    return;
               }
               // Views may only be touched on the UI thread, so re-enabling the button and showing
               // the card is posted there.
               getActivity().runOnUiThread(() -> {
                    MeasureDetailsFragment.finishLoading(foldUnFoldBtn, mainCard, progress);
               });
          } catch (Exception e) {
               e.printStackTrace();
               Activity activity = getActivity();
               if (activity != null) {
                    activity.runOnUiThread(() -> MeasureDetailsFragment.finishLoading(foldUnFoldBtn, mainCard, progress));
               }
          }
     }

     /**
      * Default fold listener: it only flips visibility and the label and adds no sections.
      * Collapsing also expands the app bar.
      */
     private void toggleFold(View v) {
          final ViewGroup foldSectionsView = findFragmentView(R.id.fold_sections);
          if (foldSectionsView.getVisibility() == View.GONE){
               MeasureDetailsFragment.show(foldSectionsView);
               ((Button) v).setText(R.string.less);
          } else {
               MeasureDetailsFragment.hide(foldSectionsView);
               ((Button) v).setText(R.string.more);
               this.expandAppBar();
          }
     }

     /**
      * Runs on the UI thread from bindDetails, before startLoadingMeasures begins. Each conductor
      * adds its entry to main_row, then the count and date fields are filled.
      */
     protected void bindCableDetails(List<RisoConductor> cableConnections){
          setTextById(R.id.cable_type, new MultiRangeValueFormatter(getActivity(), this.structureObject.realmGet$measuresValues()).formatCableType());
          int sectionNr = 0;
          for (RisoConductor conn : cableConnections) {
               sectionNr++;
               SvSectionView detailSection = new SvSectionView(getActivity(), this.getView(), conn, this.structureObject.realmGet$measuresValues(), sectionNr);
               detailSection.addMainView(this.findFragmentView(R.id.main_row));
          }
          CountValueFormatter countData = new CountValueFormatter(getActivity(), this.structureObject.realmGet$measuresValues());
          setTextById(R.id.label_DATA_SV, getResources().getString(R.string.measure_label_data_SV, countData.getCount()));
          setTextById(R.id.DATA_SV, formatMeasureDate());
     }

     /**
      * Requires the activity layout to contain the appbar view.
      */
     protected void expandAppBar() {
          AppBarLayout appBarLayout = findActivityView(R.id.appbar);
          appBarLayout.setExpanded(true);
     }

     /**
      * Disables the fold button and hides the main card until finishLoading runs. measureRows is
      * replaced here, so each view creation starts from an empty list.
      */
     protected void startLoadingMeasures(List<RisoConductor> cableConnections, @Nullable Bundle savedInstanceState) {
          Button foldUnFoldBtn = findFragmentView(R.id.fold_un_fold);
          View mainCard = findFragmentView(R.id.main_card);
          View progress = findFragmentView(R.id.progress);
          foldUnFoldBtn.setEnabled(false);
          mainCard.setVisibility(View.GONE);
          this.measureRows = new ArrayList<>();
          View container = findActivityView(R.id.fragment_container);
          container.scrollTo(0, 0);
          new Thread(() -> loadMeasures(cableConnections, foldUnFoldBtn, mainCard, progress)).start();
     }

     /**
      * The return type is an unchecked generic, so a view of the wrong type throws
      * ClassCastException at the caller's assignment.
      */
     protected <T extends View> T findActivityView(int viewId) {
          return getActivity().findViewById(viewId);
     }

     /**
      * Valid only while the fragment has a view; it returns null for ids that are not in the
      * layout.
      */
     protected <T extends View> T findFragmentView(int viewId) {
          return getView().findViewById(viewId);
     }

     /**
      * Pattern: two-digit day and month, four-digit year, then 24-hour hours and minutes, all in
      * UTC.
      */
     protected String formatMeasureDate() {
          return DATE_FORMAT.format(this.structureObject.realmGet$measureDate());
     }

     /**
      * Replaces the listener set in onViewCreated with one that also attaches the loaded sections.
      * Call it after super.onViewCreated.
      */
     protected void setupFoldButton() {
          Button foldUnfold = findFragmentView(R.id.fold_un_fold);
          foldUnfold.setOnClickListener(this::toggleFoldAndRender);
     }

     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
          // Every result is logged at error level, and a result other than OK gets a second log
          // line. No other action is taken.
          Log.e(LOG_TAG, "Result: REQ: " + requestCode + " RES_CODE: " + resultCode);
          if (resultCode != Activity.RESULT_OK) {
               Log.e(LOG_TAG, "onActivityResult not OK");
          }
     }

     /**
      * Static, so the posted runnable holds no reference to the fragment. Exceptions are printed
      * instead of being thrown.
      */
     private static void finishLoading(Button button, View mainCard, View progress) {
          try {
               button.setEnabled(true);
               mainCard.setVisibility(View.VISIBLE);
               progress.setVisibility(View.GONE);
          } catch (Exception e) {
               e.printStackTrace();
          }

     }

     /**
      * Sections stay attached while collapsed. They are attached only when the container is empty,
      * so repeated expand and collapse never adds duplicates.
      */
     private void toggleFoldAndRender(View v) {
          final ViewGroup foldSectionsViews = findFragmentView(R.id.fold_sections);
          if (foldSectionsViews.getVisibility() == View.GONE){
               MeasureDetailsFragment.show(foldSectionsViews);
               ((Button) v).setText(R.string.less);
               LinearLayout foldSectionsView = findFragmentView(R.id.fold_sections);
               if (foldSectionsView.getChildCount() == 0) {
                    for(SvSectionView sectionView : this.measureRows) {
                         sectionView.attachTo(findFragmentView(R.id.fold_sections));
                    }
               }
          } else {
               MeasureDetailsFragment.hide(foldSectionsViews);
               ((Button) v).setText(R.string.more);
               this.expandAppBar();
          }
     }
}
