// Stand-in for Realm Java's annotation io.realm.annotations.LinkingObjects, see README
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LinkingObjects {
    /** Name of the link field in the source class. */
    String value();
}
