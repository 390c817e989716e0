/*
 * Fragment base that must react to panel state changes.
 */
package app.measurement.detail;

import androidx.fragment.app.Fragment;

public abstract class MeasFragmentBase extends Fragment
{
    public abstract void onPanelStateChange( int state );
}
