/*
 * Runtime-visible annotation for types that carries a name and a directory, with "t/base" as the
 * default directory and an empty default name.
 */
package com.welnetra.master.base.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataFile {
    String name() default "";
    String dir() default "t/base";
}
