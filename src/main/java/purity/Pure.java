/*
 * Marker annotation for methods and constructors, kept at run time for reflection and shown in
 * Javadoc.
 */
package purity;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.RUNTIME)
public @interface Pure {
    
    // Kind is only a nested type with two constants; the annotation declares no element of it, so
    // @Pure takes no arguments.
    public enum Kind {
        SIDE_EFFECT_FREE,
        DETERMINISTIC;
    }
}
