/*
 * Checks that collection wrappers keep their rules: a read-only navigable set, a sorted map that
 * admits only entries passing a predicate, and a stack with bounded and read-only buffer views.
 * refused runs a change and passes only if one of the expected exceptions is thrown.
 */
package collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.BufferOverflowException;
import org.apache.commons.collections.BufferUnderflowException;
import org.apache.commons.collections.Predicate;
import org.junit.Test;
import tortalio.CollectionOps;
import tortalio.ObjectStack;
import tortalio.ValueFactory;
import util.collections.PredicatedSortedMap;

public class CollectionViewsTest {

    /**
     * Fails when the change returns normally. Any exception other than the three caught ones
     * propagates and fails the test too.
     */
    private static void refused(Runnable change) {
        try {
            change.run();
            fail("change was not refused");
        } catch (UnsupportedOperationException | IllegalArgumentException | BufferOverflowException expected) {
        }
    }

    @Test
    public void unmodifiableSetRefusesChangesThroughEveryView() {
        NavigableSet<Integer> set = UnmodifiableNavigableSet.wrap(new TreeSet<>(Arrays.asList(1, 2, 3)));
        refused(() -> set.add(4));
        refused(() -> set.remove(1));
        // Views taken from the wrapped set, such as head, descending and iterator views, refuse
        // changes as well.
        refused(() -> set.headSet(3).clear());
        refused(() -> set.descendingSet().pollFirst());
        Iterator<Integer> it = set.iterator();
        it.next();
        refused(it::remove);
        assertEquals(3, set.size());
        // Wrapping an already wrapped set still compares equal by content.
        assertEquals(set, UnmodifiableNavigableSet.wrap(set));
    }

    @Test
    public void predicatedMapRefusesEntriesThatFailAndKeepsTheRuleInSubMaps() {
        // The same predicate checks keys and values, so both must be positive Integers.
        Predicate positive = o -> o instanceof Integer && (Integer) o > 0;
        SortedMap map = PredicatedSortedMap.create(new TreeMap(), positive, positive);
        map.put(5, 1);
        refused(() -> map.put(-1, 1));
        // The head map keeps the rule: key 3 passes, but value -2 is refused.
        refused(() -> map.headMap(10).put(3, -2));
        // One entry left shows that neither refused put changed the map.
        assertEquals(1, map.size());
    }

    @Test
    public void stackAndBufferViewsKeepTheirLimits() {
        ObjectStack stack = new ObjectStack();
        stack.push("a");
        stack.push("b");
        // The stack is LIFO: get reads the top without removing it, and remove pops it.
        assertEquals("b", stack.get());
        assertEquals("b", stack.remove());
        // A bound of 1 lets one add through and refuses the second.
        Buffer bounded = CollectionOps.withCount(new ObjectStack(), 1);
        bounded.add("x");
        refused(() -> bounded.add("y"));
        Buffer readOnly = CollectionOps.unmodifiable(stack);
        refused(() -> readOnly.add("c"));
        // Pops "a", the last element, so the next remove finds the stack empty.
        stack.remove();
        try {
            stack.remove();
            fail();
        } catch (BufferUnderflowException expected) {
        }
        assertEquals("v", ValueFactory.valueOf("v").create());
        // createInstance builds a new object on each create call, so two results are never the
        // same instance.
        assertFalse(ValueFactory.createInstance(StringBuilder.class).create() == ValueFactory.createInstance(StringBuilder.class).create());
    }
}
