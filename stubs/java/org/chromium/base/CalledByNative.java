// Stand-in for org.chromium.base.CalledByNative (Chromium's base library, which no registry serves
// as a plain jar): a marker for Java methods that native code calls. It has no behaviour.
package org.chromium.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNative {
    String value() default "";
}
