/*
 * Stand-in for Firestore's PropertyName annotation: the document field a getter or setter maps to.
 * The stand-in's toObject maps through Gson, so it does not read this.
 */
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface PropertyName {
    String value();
}
