// Stand-in for Realm Java's io.realm.Sort, see README
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
