/*
 * Marker annotation for methods, kept at run time so reflection can read it; it declares no
 * members.
 */
package com.welnetra.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DoNotObfuscateM {

}
