/*
 * Package-list variant that accepts only three exact meter names, with demo mode off and export
 * mode 1.
 */
package app.measure;

import pl.zalravik.db.models.MeterPackage;

public class StandardMeterFilter extends PackageListFragment {

    @Override
    protected boolean isPackageEligible(MeterPackage mp) {
        // Only exact, case-sensitive matches count; there is no empty-name or substring rule as in
        // RemoteMeterFilter.
        return mp.realmGet$meterName().equals("MIC-15k1") || mp.realmGet$meterName().equals("MIC-5010")
                || mp.realmGet$meterName().equals("MIC-5005")
                ;
    }

    @Override
    public boolean isDemoMode() {
        return false;
    }

    @Override
    protected int getExportMode() {
        return 1;
    }

}
