/*
 * Saves a tree of client, structure and measurement nodes in the default Realm as one MeterPackage
 * with nested StructureObject rows. persist opens a transaction, stores the package, and turns
 * each type-1 child of the root into a client object. Each client's subtree is built by the
 * recursive processObject, which copies measurement attributes into MeasurementValue rows and adds
 * sub-object and measurement counts upward. The whole build is committed at once, or cancelled on
 * a runtime exception. After the commit, the stored tree is written to the debug log through
 * printStructure and the Realm instance is closed.
 */
package pl.zalravik.db;

import io.realm.Realm;

import app.data.Attribute;
import app.data.TreeNode;

import app.util.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.data.ConfigItem;

import pl.zalravik.db.models.MeasurementValue;
import pl.zalravik.db.models.MeterPackage;
import pl.zalravik.db.models.StructureObject;

public class TreeDataPersister {

    private final static String TAG = TreeDataPersister.class.getSimpleName();

    // passed data
    private final TreeNode mTreeNode;
    /**
     * Becomes the stored package's name; its meterName and firmwareVersion are left empty.
     */
    private final String mPackageName;

    /**
     * Only stores its arguments; nothing is read or written until persist is called.
     */
    public TreeDataPersister(TreeNode node, String packageName) {
        mTreeNode = node;
        mPackageName = packageName;
    }

    /**
     * Measurement (4) and sub-measurement (5) objects print as single leaf lines and their
     * children are not visited. Any other type prints its counts and recurses with the prefix two
     * spaces deeper. For type 5, any exception while building the line is caught, and a fallback
     * line without the prefix is logged instead.
     */
    private void printStructure(StructureObject o, String pre) {
        // type 4: measurement, type 5: sub-measurement, other types: structure objects
        if (o.realmGet$type() == 4) {
            AppLog.debug(TAG, pre + "| \"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(o.realmGet$measureDate()) + "\" \"" + o.realmGet$path() + "\" [" + o.realmGet$type() + "](" + o.realmGet$measureType() + "), " + o.realmGet$measuresValues().size());
        } else if(o.realmGet$type() == 5){
            try{
                AppLog.debug(TAG, pre + "| \"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(o.realmGet$measureDate()) + "\" \"" + o.realmGet$path() + "\" [SubM " + o.realmGet$type() + "](" + o.realmGet$measureType() + "), " + o.realmGet$measuresValues().size());
            }catch(Exception ex){
                AppLog.debug(TAG, "SubMeasurement:  [SubM " + o.realmGet$type() + "](" + o.realmGet$measureType() + ")->" + o.realmGet$measureDate() + "_" + ex.getMessage());
            }
        }else {
            AppLog.debug(TAG, pre + "| \"" + o.realmGet$description() + "\" (" + o.realmGet$nr() + ") \"" + o.realmGet$path() + "\" [" + o.realmGet$type() + "], [" + o.realmGet$subObjectsCount() + ", " + o.realmGet$measurementsCount() + "]");

            for (StructureObject child : o.realmGet$subObjects()) {
                printStructure(child, pre + "  ");
            }
        }
    }

    /**
     * Builds an unmanaged StructureObject for node and its whole subtree. The new object's id
     * becomes the parentId of each child, and every object carries the same packageId.
     */
    private StructureObject processObject(String parentPackageId, String parentId, final TreeNode node) {
        StructureObject object = new StructureObject(parentId);
        object.realmSet$type(node.getType());
        object.realmSet$description(node.getValue().toString());
        object.realmSet$path(node.getLabel());
        object.realmSet$packageId(parentPackageId);

        // Measurement and sub-measurement nodes keep the node value as their description. Other
        // nodes take their Name and a numeric ID from JSON; a non-numeric ID throws
        // NumberFormatException, which persist answers by cancelling the transaction.
        if (object.realmGet$type() != 4 && object.realmGet$type() != 5) {
            object.realmSet$description(node.getJsonValue("Name"));
            object.realmSet$nr(Integer.parseInt(node.getJsonValue("ID")));
        }


        // process list of children
        for (int i = 0; i < node.getChildren().size(); i++) {
            final TreeNode childNode = node.getChildren().get(i);

            // The child's whole subtree is built first, so its own counts are final before they
            // are added into this object's counts.
            StructureObject o = processObject(parentPackageId, object.realmGet$id(), childNode);
            o.realmSet$path(childNode.getLabel());
            o.realmSet$type(childNode.getType());
            o.realmSet$packageId(parentPackageId);

            // measurements store their values, other nodes are counted as sub objects
            if (o.realmGet$type() == 4) {
                // Cleared so that a measurement without a tag-22 attribute ends with no
                // description; if several tag-22 attributes are present, the last one's text wins.
                o.realmSet$description(null);

                // A measurement counts once toward its parent's measurementsCount and adds nothing
                // to subObjectsCount.
                object.realmSet$measurementsCount(object.realmGet$measurementsCount() + 1);

                ConfigItem measure = childNode.getMeasure();
                o.realmSet$measureType(measure.tab);
                // id is the measurement time in milliseconds since the epoch.
                o.realmSet$measureDate(new Date(measure.id));

                // storing all values and getting description
                for (int ii = 0; ii < measure.attributes.size(); ii++) {
                    final Attribute attribute = measure.attributes.get(ii);
                    // Each attribute keeps its tag code and text plus its double, boolean and long
                    // forms, whichever of them are meaningful.
                    final MeasurementValue value = new MeasurementValue(attribute.tagCode, attribute.text);
                    value.realmSet$floatValue(attribute.doubleValue);
                    value.realmSet$booleanValue(attribute.boolValue);
                    value.realmSet$longValue(attribute.longValue);

                    // tag 22 holds the measurement description
                    if (attribute.tagCode == 22) {
                        o.realmSet$description(attribute.text);
                    }

                    // add to list
                    o.realmGet$measuresValues().add(value);
                }

            }else if(o.realmGet$type() == 5){
                // Sub-measurements copy their attributes the same way as measurements, but the
                // continue skips all counting, so neither of the parent's counts includes them.
                o.realmSet$description(null);

                ConfigItem measureMeas = childNode.getMeasure();
                o.realmSet$measureType(measureMeas.tab);
                o.realmSet$measureDate(new Date(measureMeas.id));

                // storing all values and getting description
                for (int ii = 0; ii < measureMeas.attributes.size(); ii++) {
                    final Attribute attribute = measureMeas.attributes.get(ii);
                    final MeasurementValue value = new MeasurementValue(attribute.tagCode, attribute.text);
                    value.realmSet$floatValue(attribute.doubleValue);
                    value.realmSet$booleanValue(attribute.boolValue);
                    value.realmSet$longValue(attribute.longValue);

                    if (attribute.tagCode == 22) {
                        o.realmSet$description(attribute.text);
                    }
                    // add to list
                    o.realmGet$measuresValues().add(value);
                }

                object.realmGet$subObjects().add(o);
                continue;
            }else {
                o.realmSet$description(childNode.getJsonValue("Name"));
                o.realmSet$nr(Integer.parseInt(childNode.getJsonValue("ID")));

                // A structure child counts once itself; its own descendants are added just below.
                object.realmSet$subObjectsCount(object.realmGet$subObjectsCount() + 1);
            }

            object.realmGet$subObjects().add(o);
            // Example: a folder holding two measurements and one sub-folder with one measurement
            // ends with subObjectsCount 1 (the sub-folder) and measurementsCount 3 (2 direct plus
            // 1 from the sub-folder).
            object.realmSet$subObjectsCount(object.realmGet$subObjectsCount() + o.realmGet$subObjectsCount());
            object.realmSet$measurementsCount(object.realmGet$measurementsCount() + o.realmGet$measurementsCount());

        }

        // The returned tree is unmanaged; it is stored only when persist adds its client to the
        // managed package list.
        return object;
    }

    /**
     * Store structure data into database!
     */
    public void persist() {
        // store this object
        final Realm realm = Realm.getDefaultInstance();
        // Package creation and the whole client tree share this single transaction, so a failure
        // stores no partial package.
        realm.beginTransaction();

        MeterPackage mPackage = new MeterPackage();
        try {
            mPackage.realmSet$createDate(new Date());
            mPackage.realmSet$name(mPackageName);
            mPackage.realmSet$meterName("");
            mPackage.realmSet$firmwareVersion("");

            // Reassigned to the managed copy, because its id and its clients list are read below,
            // including after the commit.
            mPackage = realm.copyToRealm(mPackage);

            // Clients are numbered 0, 1, 2 … in the order the type-1 children are returned.
            int clientNo = 0;
            // type 1: client nodes
            for (final TreeNode clientNode : mTreeNode.getChildrenOfType(1)) {

                StructureObject object = new StructureObject();
                object.realmSet$type(1);
                object.realmSet$parentId(mPackage.realmGet$id());
                object.realmSet$packageId(mPackage.realmGet$id());
                object.realmSet$description(clientNode.getJsonValue("Name"));
                // Clients keep the node value as their address, while their description comes from
                // the JSON Name.
                object.realmSet$clientAddress(clientNode.getValue().toString());
                object.realmSet$nr(clientNo);


                // process list of children
                for (int x = 0; x < clientNode.getChildren().size(); x++) {
                    TreeNode childNode = clientNode.getChildren().get(x);

                    // The subtree's parentId is the client's id, and its packageId is the stored
                    // package's id.
                    StructureObject o = processObject(mPackage.realmGet$id(), object.realmGet$id(), childNode);
                    object.realmSet$packageId(mPackage.realmGet$id());
                    object.realmSet$subObjectsCount(object.realmGet$subObjectsCount() + o.realmGet$subObjectsCount());
                    object.realmSet$measurementsCount(object.realmGet$measurementsCount() + o.realmGet$measurementsCount());

                    object.realmGet$subObjects().add(o);
                    // Each direct child of a client counts as one sub-object whatever its type.
                    // Example: a single folder child with subObjectsCount 1 and measurementsCount
                    // 3 gives the client 2 and 3.
                    object.realmSet$subObjectsCount(object.realmGet$subObjectsCount() + 1);
                }

                // Adding the unmanaged client to the managed list copies it, with its whole
                // subtree, into the Realm.
                mPackage.realmGet$clients().add(object);
                clientNo++;
            }
        } catch (RuntimeException e) {
            // A failed build stores nothing: the transaction is cancelled and the instance closed.
            realm.cancelTransaction();
            realm.close();
            // Rethrown so the caller sees that nothing was saved.
            throw e;
        }

        // Save
        AppLog.info(TAG, "Save structure to db ....");
        realm.commitTransaction();

        // Print structure
        AppLog.info(TAG, "Print structure to db ....");
        // Reads the committed rows back through the managed package, so the log shows what was
        // actually stored.
        for (StructureObject c : mPackage.realmGet$clients()) {
            AppLog.debug(TAG, "C>" + c.realmGet$description() + " [" + c.realmGet$nr() + "] [" + c.realmGet$subObjectsCount() + ", " + c.realmGet$measurementsCount() + "] address: " + c.realmGet$clientAddress());

            for (StructureObject o : c.realmGet$subObjects()) {
                printStructure(o, " ");
            }
        }
        AppLog.info(TAG, "Print structure to db  END");
        // Closed only after logging, because the logged objects are live objects of this instance.
        realm.close();
    }
}
