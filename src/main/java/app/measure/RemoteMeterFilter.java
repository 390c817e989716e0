/*
 * Package-list variant that accepts packages with an empty meter name, one of several exact names,
 * or any name containing "Remote". It reports demo mode on and export mode 0.
 */
package app.measure;

import android.text.TextUtils;

import pl.zalravik.db.models.MeterPackage;

public class RemoteMeterFilter extends PackageListFragment {

    @Override
    protected boolean isPackageEligible(MeterPackage mp) {
        // TextUtils.isEmpty also catches null, so the calls that follow never see a null name.
        return TextUtils.isEmpty(mp.realmGet$meterName()) ||
                mp.realmGet$meterName().equals("MIC-10k1") || mp.realmGet$meterName().contains("Remote")
                || mp.realmGet$meterName().equals("MIC-5050") || mp.realmGet$meterName().equals("MIC-10s1")
                || mp.realmGet$meterName().equals("MIC-05s1") || mp.realmGet$meterName().equals("MIC-5s1")
                ;
    }


    @Override
    public boolean isDemoMode() {
        return true;
    }

    @Override
    protected int getExportMode() {
        return 0;
    }


}
