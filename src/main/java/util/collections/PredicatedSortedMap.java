package util.collections;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.map.PredicatedMap;

import java.util.Comparator;
import java.util.SortedMap;

/**
 * Decorates another <code>SortedMap</code> with a key predicate and a
 * value predicate.
 * <p>
 * The sub map views are decorated with the same predicates.
 */
public class PredicatedSortedMap extends PredicatedMap implements SortedMap {

    /**
     * Keep this unchanged so that instances serialized earlier can still be read.
     */
    private static final long serialVersionUID = 3359846175935304332L;

    /**
     * Factory method to create a predicated (validating) sorted map.
     * 
     * @param map  the sorted map to decorate
     * @param keyPredicate  predicate for the key
     * @param valuePredicate  predicate for the value
     */
    public static SortedMap create(SortedMap map,
            Predicate keyPredicate, Predicate valuePredicate) {
        // The given map stays live, and writes made directly to it skip the predicates.
        return new PredicatedSortedMap(map, keyPredicate, valuePredicate);
    }

    /**
     * Constructor that wraps (not copies) the SortedMap and specifies the 
     * predicates to use.
     * 
     * @param map  the map to decorate
     * @param keyPredicate  the predicate to validate the keys
     * @param valuePredicate  the predicate to validate to values
     */
    public PredicatedSortedMap(SortedMap map,
            Predicate keyPredicate, Predicate valuePredicate) {
        super(map, keyPredicate, valuePredicate);
    }

    /**
     * Gets the sorted map being decorated.
     * 
     * @return the decorated sorted map
     */
    public SortedMap getSortedMap() {
        // The constructor only takes a SortedMap, so decorated holds one.
        return (SortedMap) map;
    }

    // SortedMap
    //-----------------------------------------------------------------------
    /**
     * Gets the comparator for the map.
     * 
     * @return the comparator
     */
    @Override
    public Comparator comparator() {
        // A null comparator means the keys' natural ordering.
        return getSortedMap().comparator();
    }

    /**
     * Gets the first key currently in the map.
     * 
     * @return the first key
     */
    @Override
    public Object firstKey() {
        // On an empty map this throws NoSuchElementException, as SortedMap requires, and lastKey
        // does the same.
        return getSortedMap().firstKey();
    }

    /**
     * Gets a view of this map up to a specified key.
     * <p>
     * The returned map is a decorated map from the underlying map.
     * 
     * @param toKey  the exclusive upper key of the subset
     * @return a decorated subset view of the map
     * @throws IllegalArgumentException if the toKey is invalid for the map
     */
    @Override
    public SortedMap headMap(Object toKey) {
        SortedMap map = getSortedMap().headMap(toKey);
        // The view is backed by the underlying map and wrapped again with the same predicates, so
        // puts through it are checked too.
        return new PredicatedSortedMap(map, keyPredicate, valuePredicate);
    }

    /**
     * Gets the last key currently in the map.
     * 
     * @return the last key
     */
    @Override
    public Object lastKey() {
        return getSortedMap().lastKey();
    }

    /**
     * Gets a view of this map from one key to another.
     * <p>
     * The returned map is a decorated map from the underlying map.
     * 
     * @param fromKey  the inclusive lower key of the subset
     * @param toKey  the exclusive upper key of the subset
     * @return a decorated subset view of the map
     * @throws IllegalArgumentException if the keys are invalid for the map 
     */
    @Override
    public SortedMap subMap(Object fromKey, Object toKey) {
        // A fromKey above toKey throws IllegalArgumentException, and the view rejects puts of keys
        // outside its range.
        SortedMap map = getSortedMap().subMap(fromKey, toKey);
        return new PredicatedSortedMap(
            map, keyPredicate, valuePredicate);
    }

    /**
     * Gets a view of this map from one key onwards.
     * <p>
     * The returned map is a decorated map from the underlying map.
     * 
     * @param fromKey  the inclusive lower key of the subset
     * @return a decorated subset view of the map
     * @throws IllegalArgumentException if the lower key is invalid for the map 
     */
    @Override
    public SortedMap tailMap(Object fromKey) {
        SortedMap map = getSortedMap().tailMap(fromKey);
        return new PredicatedSortedMap(map, keyPredicate, valuePredicate);
    }

}
