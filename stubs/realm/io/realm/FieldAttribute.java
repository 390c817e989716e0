// Stand-in for Realm Java's io.realm.FieldAttribute, see README
package io.realm;

public enum FieldAttribute {
    REQUIRED
}
