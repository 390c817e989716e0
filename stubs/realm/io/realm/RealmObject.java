// Stand-in for Realm Java's io.realm.RealmObject, see README
package io.realm;

/**
 * Base of the models. A managed object is the one instance the shared store keeps for a row; its
 * public fields are the stored values.
 */
public abstract class RealmObject {

    transient Store realmStore;

    public boolean isManaged() {
        return realmStore != null;
    }

    public void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realmStore.delete(this);
    }

    public Realm getRealm() {
        return realmStore == null ? null : Realm.forStore(realmStore);
    }
}
