// Stand-in for the proxy interface Realm's annotation processor generates for StructureObject, see README
package io.realm;

import java.util.Date;

import pl.zalravik.db.models.Attachment;
import pl.zalravik.db.models.MeasurementCurrentResult;
import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;

public interface pl_zalravik_db_models_StructureObjectRealmProxyInterface {
    String realmGet$clientAddress();
    String realmGet$description();
    String realmGet$id();
    RealmList<Attachment> realmGet$measureAttachments();
    Date realmGet$measureDate();
    byte[] realmGet$measureRawFrame();
    int realmGet$measureType();
    int realmGet$measurementsCount();
    RealmList<MeasurementValue> realmGet$measuresValues();
    RealmList<MeasurementCurrentResult> realmGet$measuresValuesMic15k1();
    int realmGet$nr();
    String realmGet$packageId();
    RealmResults<MeterPackage> realmGet$packages();
    String realmGet$parentId();
    RealmResults<StructureObject> realmGet$parents();
    String realmGet$path();
    RealmList<StructureObject> realmGet$subObjects();
    int realmGet$subObjectsCount();
    int realmGet$type();
    void realmSet$clientAddress(String value);
    void realmSet$description(String value);
    void realmSet$id(String value);
    void realmSet$measureAttachments(RealmList value);
    void realmSet$measureDate(Date value);
    void realmSet$measureRawFrame(byte[] value);
    void realmSet$measureType(int value);
    void realmSet$measurementsCount(int value);
    void realmSet$measuresValues(RealmList value);
    void realmSet$measuresValuesMic15k1(RealmList value);
    void realmSet$nr(int value);
    void realmSet$packageId(String value);
    void realmSet$parentId(String value);
    void realmSet$path(String value);
    void realmSet$subObjects(RealmList value);
    void realmSet$subObjectsCount(int value);
    void realmSet$type(int value);
}
