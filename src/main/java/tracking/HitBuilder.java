package tracking;

import analytics2.Hit;

/**
 * A {@link Hit} built step by step by its callers.
 */
public class HitBuilder extends Hit {
}
