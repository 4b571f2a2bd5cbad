package tortalio;

import views.Copier;
import views.CountLimiter;
import views.Mapper;
import views.PredicateFilter;
import views.ReadOnly;
import views.Synchronized;
import views.TypeFilter;

/**
 * Static shortcuts, each delegating to one class in the views package.
 */
public class CollectionOps {

    /**
     * One instance shared by every caller: a capacity-one ObjectStack passed through
     * Synchronized.synchronize.
     */
    public static final ObjectCollection EMPTY_STACK = Synchronized.synchronize(new ObjectStack(1));

    public static ObjectCollection copy(ObjectCollection collection) {
        return Copier.copy(collection);
    }

    public static ObjectCollection withTimeout(ObjectCollection collection, long timeout) {
        return Copier.withTimeout(collection, timeout);
    }

    public static ObjectCollection withCount(ObjectCollection collection, int count) {
        return CountLimiter.withCount(collection, count);
    }

    /**
     * Applies both limits in one CountLimiter call, not by stacking withCount and withTimeout.
     */
    public static ObjectCollection withCountAndTimeout(ObjectCollection collection, int count, long timeout) {
        return CountLimiter.withCountAndTimeout(collection, count, timeout);
    }

    public static ObjectCollection withPredicate(ObjectCollection collection, ObjectPredicate predicate) {
        return PredicateFilter.withPredicate(collection, predicate);
    }

    public static ObjectCollection unmodifiable(ObjectCollection collection) {
        return ReadOnly.unmodifiable(collection);
    }

    public static ObjectCollection withMapper(ObjectCollection collection, ObjectMapper mapper) {
        return Mapper.withMapper(collection, mapper);
    }

    public static ObjectCollection filterByType(ObjectCollection collection, Class type) {
        return TypeFilter.filterByType(collection, type);
    }

    /**
     * Same wrapper EMPTY_STACK is built with.
     */
    public static ObjectCollection synchronizedView(ObjectCollection collection) {
        return Synchronized.synchronize(collection);
    }

}
