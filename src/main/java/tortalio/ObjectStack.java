/*
 * A last-in-first-out stack kept in an ArrayList whose end is the top, also usable as a
 * commons-collections Buffer. push appends to the end, while pop and the Buffer remove take from
 * it. Iteration and index access run from bottom to top.
 */
package tortalio;

import java.util.ArrayList;
import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.BufferUnderflowException;
import java.util.EmptyStackException;

public class ObjectStack
        extends ArrayList
        implements Buffer {

    private static final long serialVersionUID = 2130079159931574599L;

    public ObjectStack() {
    }

    public ObjectStack(int i) {
        super(i);
    }

    public boolean empty() {
        return isEmpty();
    }

    /**
     * Empty stack throws BufferUnderflowException here and in remove(), but EmptyStackException in
     * peek and pop.
     */
    public Object get() {
        int i = size();
        if (i == 0) {
            throw new BufferUnderflowException();
        }
        return get(i - 1);
    }

    public Object peek() throws EmptyStackException {
        int i = size();
        if (i <= 0) {
            throw new EmptyStackException();
        }
        return get(i - 1);
    }

    /**
     * i counts down from the top: with three items, peekAt(0) reads index 2, and peekAt(3) maps to
     * -1 and throws. A negative i passes the check and fails in ArrayList.get instead.
     */
    public Object peekAt(int i) throws EmptyStackException {
        i = size() - i - 1;
        if (i < 0) {
            throw new EmptyStackException();
        }
        return get(i);
    }

    public Object pop() throws EmptyStackException {
        int i = size();
        if (i <= 0) {
            throw new EmptyStackException();
        }
        return remove(i - 1);
    }

    /**
     * Returns its argument, so a push can be used inline.
     */
    public Object push(Object obj) {
        add(obj);
        return obj;
    }

    public Object remove() {
        int i = size();
        if (i == 0) {
            throw new BufferUnderflowException();
        }
        // This calls ArrayList's remove(int), so the top element is taken off, the same as pop.
        return remove(i - 1);
    }

    /**
     * Gives the 1-based distance from the top and matches null to null. After pushing a, b and c,
     * search(c) is 1 and search(a) is 3; an absent object gives -1.
     */
    public int search(Object obj) {
        int size = size() - 1;
        int i = 1;
        while (size >= 0) {
            Object obj2 = get(size);
            if ((obj == null && obj2 == null) || (obj != null && obj.equals(obj2))) {
                return i;
            }
            size--;
            i++;
        }
        return -1;
    }
}
