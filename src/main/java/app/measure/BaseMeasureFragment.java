/*
 * Base for measurement-screen fragments: once the view exists, the host activity's title is set
 * from the subclass's getTitleText.
 */
package app.measure;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import pl.zalravik.micmobile.activities.AbstractActivity;

public abstract class BaseMeasureFragment extends Fragment {

    public static final String TAG = BaseMeasureFragment.class.getSimpleName();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getTitleText());
    }

    /**
     * Casts the host activity, so this fails with a ClassCastException if the fragment runs in any
     * other activity.
     */
    public AbstractActivity getAbstractActivity() {
        return (AbstractActivity) getActivity();
    }

    public abstract String getTitleText();

    /**
     * Does nothing by default, so subclasses override it only when they react to content changes.
     */
    public void onContentUpdated() {
    }
}
