// Stand-in for LitePal's @Column (not served here): per-field column options read by the DataSupport stand-in.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /** Whether values of the column must differ between rows. */
    boolean unique() default false;

    /** SQL default of the column; empty for none. */
    String defaultValue() default "";
}
