/*
 * Checker Framework qualifier placed directly below HierarchyQualifier in the hierarchy. It is
 * applied by default wherever a lower bound appears, including bounds not written in source.
 */
package qualifier;

import org.checkerframework.framework.qual.TypeUseLocation;
import org.checkerframework.framework.qual.TargetLocations;
import org.checkerframework.framework.qual.DefaultFor;
import org.checkerframework.framework.qual.SubtypeOf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Qualifier applied to lower bounds, usable on explicit lower and upper bounds.
 */
@Documented
@Target({ ElementType.TYPE_USE, ElementType.TYPE_PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
@DefaultFor(TypeUseLocation.LOWER_BOUND)
@SubtypeOf(HierarchyQualifier.class)
@TargetLocations({
    // Only these two locations accept the qualifier when written by hand, so the Checker Framework
    // reports it as an error anywhere else.
    TypeUseLocation.EXPLICIT_LOWER_BOUND,
    TypeUseLocation.EXPLICIT_UPPER_BOUND
})
public @interface WildcardBound {
    
}
