// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): on a class, keys in the data
// with no property in the class are passed over silently (otherwise a warning is logged).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
