/*
 * Runtime-retained annotation on a data class that names its storage file and the directory it
 * lives in, which defaults to "t/fileclean".
 */
package com.welnetra.master.fileclean.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataFile {
    String name() default "";

    String dir() default "t/fileclean";
}
