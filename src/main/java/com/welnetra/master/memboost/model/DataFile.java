/*
 * Annotation readable at run time on types that carries a file name and a directory, with
 * "t/memoryboost" as the default directory.
 */
package com.welnetra.master.memboost.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataFile {
	String name() default "";
	String dir() default "t/memoryboost";
}
