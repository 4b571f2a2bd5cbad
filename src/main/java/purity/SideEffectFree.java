/*
 * Marker annotation with no elements for methods and constructors, kept at run time for reflection
 * and shown in Javadoc.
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
public @interface SideEffectFree {
    
}
