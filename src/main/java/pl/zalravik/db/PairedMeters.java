/*
 * Wraps one default Realm instance, opened in the constructor and kept until closeDb, for reading
 * and writing PairedMeter rows keyed by MAC address. Each write runs between a begin and a commit
 * on that instance. Reads return live objects and results tied to the instance, so they can be
 * used only while it is open and on its thread.
 */
package pl.zalravik.db;

import io.realm.Realm;
import io.realm.RealmResults;

import pl.zalravik.db.models.PairedMeter;

public class PairedMeters {

    private final Realm mRealm;

    public PairedMeters() {
        mRealm = Realm.getDefaultInstance();
    }

    public void add(PairedMeter newObject) {
        mRealm.beginTransaction();
        mRealm.copyToRealm(newObject);
        mRealm.commitTransaction();
    }

    public void closeDb(){
        mRealm.close();
    }

    public void delete(String identifier) {
        mRealm.beginTransaction();
        get(identifier).deleteFromRealm();
        mRealm.commitTransaction();
    }

    public boolean exists(String macAddress) {
        return get(macAddress) != null;
    }

    public PairedMeter get(String macAddress) {
        return mRealm.where(PairedMeter.class).equalTo("macAddress", macAddress).findFirst();
    }

    public RealmResults<PairedMeter> getAll() {
        return mRealm.where(PairedMeter.class).findAll();
    }

    public String getDescription(String macAddress) {
        PairedMeter m = mRealm.where(PairedMeter.class)
                .equalTo("macAddress", macAddress)
                .findFirst();
        // An unknown address yields an empty string rather than null.
        return m == null?"":m.realmGet$meterDescription();

    }

    public boolean isClosed(){
        return mRealm.isClosed();
    }

    /**
     * The runnable's changes to managed PairedMeter objects are saved when the commit runs.
     */
    public void update(Runnable runnable) {
        mRealm.beginTransaction();
        runnable.run();
        mRealm.commitTransaction();
    }



}
