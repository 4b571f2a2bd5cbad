package qualifier;

import meta.BoundKind;
import meta.ExplicitBounds;
import meta.QualifierForBound;
import meta.SubtypeOf;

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
@QualifierForBound(BoundKind.LOWER_BOUND)
@SubtypeOf(HierarchyQualifier.class)
@ExplicitBounds({
    // Both explicit bound kinds are listed, so it may be written on either bound, not only the
    // lower one.
    BoundKind.EXPLICIT_LOWER_BOUND,
    BoundKind.EXPLICIT_UPPER_BOUND
})
public @interface WildcardBound {
    
}
