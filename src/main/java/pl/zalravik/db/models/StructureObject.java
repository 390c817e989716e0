/*
 * Realm model for one node in a tree of objects that belong to a meter package, holding both tree
 * links and measurement data. Each constructor chains to the no-argument one, so every new
 * instance gets a random UUID id and empty, non-null lists. The realmGet$/realmSet$ methods
 * implement the proxy interface by reading and writing the plain fields. The two backlinks,
 * packages and parents, are answered by store queries once the object is managed. Equality and
 * hashing depend on the id alone.
 */
package pl.zalravik.db.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.pl_zalravik_db_models_StructureObjectRealmProxyInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The unchecked warnings come from the setters that take raw RealmList parameters.
 */
@SuppressWarnings({"unchecked", "RedundantSuppression"})
public class StructureObject extends RealmObject implements pl_zalravik_db_models_StructureObjectRealmProxyInterface {

    // Field names as strings for Realm queries such as equalTo(C_ID, ...); each value must match
    // the field it names exactly, or the query fails at run time.
    public final static String C_ID = "id";
    public final static String C_PARENT_ID = "parentId";
    public final static String C_PACKAGE_ID = "packageId";
    public final static String C_PATH = "path";
    public final static String C_NR = "nr";
    public final static String C_TYPE = "type";
    public final static String C_DESCRIPTION = "description";
    public final static String C_DATE = "measureDate";
    public final static String C_CLIENT_ADDRESS = "clientAddress";
    public final static String C_SUB_OBJECTS_COUNT = "subObjectsCount";
    public final static String C_MEAS_COUNT = "measurementsCount";
    public final static String R_ATTACHMENTS = "measureAttachments";
    public final static String R_SUB_OBJECTS = "subObjects";

    // Backlink that Realm fills from MeterPackage lists named "clients". The annotation requires
    // the field to be final, so it is declared null; realmGet$packages() answers managed objects.
    @LinkingObjects("clients")
    public final RealmResults<MeterPackage> packages = null;

    public String packageId;

    public int type;

    public String path;

    @PrimaryKey
    public String id;

    public String parentId;


    // Backlink from other StructureObjects whose subObjects list holds this one;
    // realmGet$parents() answers it by query when the object is managed.
    @LinkingObjects(StructureObject.R_SUB_OBJECTS)
    public final RealmResults<StructureObject> parents = null;

    public int nr;

    public String description;

    // A stored count set through its setter; nothing in this class recomputes it from subObjects.
    public int subObjectsCount;

    // Also stored as given; it is not derived from measuresValues.
    public int measurementsCount;

    public Date measureDate;

    public byte[] measureRawFrame;

    public int measureType;

    public String clientAddress;

    // Child nodes; holding a child here is what makes this object appear in that child's parents.
    public RealmList<StructureObject> subObjects;

    public RealmList<Attachment> measureAttachments;

    public RealmList<MeasurementValue> measuresValues;
    // A second result list, separate from measuresValues and holding MeasurementCurrentResult
    // items.
    public RealmList<MeasurementCurrentResult> measuresValuesMic15k1;

    // Realm does not store ignored fields, so this value lives only in this Java instance and is
    // lost on reload.
    @Ignore()
    public String packageNameCopy;

    /**
     * Default constructor
     */
    public StructureObject() {
        // Lists are created up front so callers can add to an unmanaged object without null
        // checks.
        realmSet$measureAttachments(new RealmList<>());
        realmSet$measuresValues(new RealmList<>());
        realmSet$measuresValuesMic15k1(new RealmList<>());
        // generate unique id
        realmSet$id(UUID.randomUUID().toString());
        realmSet$subObjects(new RealmList<>());
    }

    // The argument is stored as the parent id; nr and type keep their default of 0.
    public StructureObject(String measurementId) {
        this();
        realmSet$parentId(measurementId);
    }


    // The first argument becomes nr.
    public StructureObject(int i, int type) {
        this();
        realmSet$nr(i);
        realmSet$type(type);
    }


    public StructureObject(int i, int type, byte[] rawFrame) {
        this();
        realmSet$nr(i);
        realmSet$type(type);
        // The array reference is kept as given.
        this.realmSet$measureRawFrame(rawFrame);
    }

    // Two instances with the same id are equal even if every other field differs, which matches
    // one managed row and its unmanaged copy.
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StructureObject) || obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        StructureObject that = (StructureObject) obj;
        return this.realmGet$id().equals(that.realmGet$id());
    }

    // Hashes the id, as equals compares it.
    @Override
    public int hashCode() {
        return realmGet$id().hashCode();
    }

    @Override
    public String toString() {
        // Example: nr 3, parentId "p", id "x", type 2, no date gives "nr: 3, parentId: p,id: x,
        // type: 2, measureDate: ".
        return StructureObject.C_NR + ": " + realmGet$nr() + ", "
                + StructureObject.C_PARENT_ID + ": " + realmGet$parentId() + ","
                + StructureObject.C_ID + ": " + realmGet$id() + ", "
                + StructureObject.C_TYPE + ": " + realmGet$type() + ", "
                + StructureObject.C_DATE + ": " + (realmGet$measureDate() != null ? new SimpleDateFormat("yyyy MM dd hh:mm:ss", Locale.getDefault()).format(realmGet$measureDate()) : "");
    }

    // In this class each getter returns its field and each setter assigns it, with no other work.
    @Override
    public String realmGet$clientAddress() {
        return clientAddress;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public RealmList<Attachment> realmGet$measureAttachments() {
        return measureAttachments;
    }

    @Override
    public Date realmGet$measureDate() {
        return measureDate;
    }

    @Override
    public byte[] realmGet$measureRawFrame() {
        return measureRawFrame;
    }

    @Override
    public int realmGet$measureType() {
        return measureType;
    }

    @Override
    public int realmGet$measurementsCount() {
        return measurementsCount;
    }

    @Override
    public RealmList<MeasurementValue> realmGet$measuresValues() {
        return measuresValues;
    }

    @Override
    public RealmList<MeasurementCurrentResult> realmGet$measuresValuesMic15k1() {
        return measuresValuesMic15k1;
    }

    @Override
    public int realmGet$nr() {
        return nr;
    }

    @Override
    public String realmGet$packageId() {
        return packageId;
    }

    @Override
    public RealmResults<MeterPackage> realmGet$packages() {
        // A managed object answers the backlink from the store; the field itself stays null.
        return isManaged() ? getRealm().where(MeterPackage.class).equalTo("clients.id", realmGet$id()).findAll() : packages;
    }

    @Override
    public String realmGet$parentId() {
        return parentId;
    }

    @Override
    public RealmResults<StructureObject> realmGet$parents() {
        // Example: when a managed parent P lists this object in subObjects, the query on
        // subObjects.id returns P; an unmanaged object returns the null field.
        return isManaged() ? getRealm().where(StructureObject.class).equalTo("subObjects.id", realmGet$id()).findAll() : parents;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public RealmList<StructureObject> realmGet$subObjects() {
        return subObjects;
    }

    @Override
    public int realmGet$subObjectsCount() {
        return subObjectsCount;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$clientAddress(String clientAddress) {
        this.clientAddress = clientAddress;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    // The raw parameter type is accepted and stored without a check of its element type.
    @Override
    public void realmSet$measureAttachments(RealmList measureAttachments) {
        this.measureAttachments = measureAttachments;
    }

    @Override
    public void realmSet$measureDate(Date measureDate) {
        this.measureDate = measureDate;
    }

    @Override
    public void realmSet$measureRawFrame(byte[] measureRawFrame) {
        this.measureRawFrame = measureRawFrame;
    }

    @Override
    public void realmSet$measureType(int measureType) {
        this.measureType = measureType;
    }

    @Override
    public void realmSet$measurementsCount(int measurementsCount) {
        this.measurementsCount = measurementsCount;
    }

    @Override
    public void realmSet$measuresValues(RealmList measuresValues) {
        this.measuresValues = measuresValues;
    }

    @Override
    public void realmSet$measuresValuesMic15k1(RealmList measuresValuesMic15k1) {
        this.measuresValuesMic15k1 = measuresValuesMic15k1;
    }

    @Override
    public void realmSet$nr(int nr) {
        this.nr = nr;
    }

    @Override
    public void realmSet$packageId(String packageId) {
        this.packageId = packageId;
    }

    @Override
    public void realmSet$parentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public void realmSet$subObjects(RealmList subObjects) {
        this.subObjects = subObjects;
    }

    @Override
    public void realmSet$subObjectsCount(int subObjectsCount) {
        this.subObjectsCount = subObjectsCount;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

}
