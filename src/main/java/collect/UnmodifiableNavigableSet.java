/*
 * Presents a NavigableSet as read-only by forwarding to a set held by the Commons Collections
 * decorator base class. Mutators, including pollFirst and pollLast, throw
 * UnsupportedOperationException instead of forwarding. Iterators and range views are handed back
 * inside read-only wrappers. Reads go straight to the delegate, so changes made to it directly
 * show through this view.
 */
package collect;

import org.apache.commons.collections4.Unmodifiable;
import org.apache.commons.collections4.set.AbstractNavigableSetDecorator;
import org.apache.commons.collections4.set.UnmodifiableSortedSet;

import org.apache.commons.collections4.iterators.UnmodifiableIterator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.SortedSet;

public final class UnmodifiableNavigableSet<E> extends AbstractNavigableSetDecorator<E> implements Unmodifiable {

	private static final long serialVersionUID = 20150528L;

	/**
	 * Wraps the given set without checking it, so passing a set that is already read-only adds a
	 * second layer; wrap avoids that.
	 */
	public UnmodifiableNavigableSet(NavigableSet<E> delegate) {
		super(delegate);
	}

	public static <E> NavigableSet<E> wrap(NavigableSet<E> navigableSet) {
		// A set that already implements Unmodifiable comes back unchanged, so wrapping never
		// nests: wrap(wrap(s)) returns the very object wrap(s) did.
		if ((navigableSet instanceof Unmodifiable)) {
			return navigableSet;
		} else {
			return new UnmodifiableNavigableSet<E>(navigableSet);
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// Serialization Support
	// ---------------------------------------------------------------------------------------------------------------

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Reads back the decorated set that writeObject stored after the default fields; the two
		// methods must read and write in the same order.
		in.defaultReadObject();
		super.setCollection((Collection<E>) in.readObject());
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(super.decorated());
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	// Unmodifiable NavigableSet
	// ---------------------------------------------------------------------------------------------------------------

	@Override
	public boolean add(E e) {
		// Rejects add, addAll and clear at once, whatever the argument, instead of passing them to
		// the delegate.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterator<E> descendingIterator() {
		// UnmodifiableIterator makes remove throw, so Iterator.remove cannot reach the delegate
		// through this path.
		return UnmodifiableIterator.unmodifiableIterator(super.decorated().descendingIterator());
	}

	@Override
	public NavigableSet<E> descendingSet() {
		// Each view is live over the delegate, so it goes through wrap again; it gets a new
		// wrapper unless the view itself implements Unmodifiable.
		return wrap(super.decorated().descendingSet());
	}

	@Override
	public NavigableSet<E> headSet(E toElement, boolean inclusive) {
		return wrap(super.decorated().headSet(toElement, inclusive));
	}

	@Override
	public SortedSet<E> headSet(E toElement) {
		// The one-argument range methods return SortedSet rather than NavigableSet, so they use
		// the SortedSet wrapper instead of wrap.
		return UnmodifiableSortedSet.unmodifiableSortedSet(super.decorated().headSet(toElement));
	}

	@Override
	public Iterator<E> iterator() {
		return UnmodifiableIterator.unmodifiableIterator(super.decorated().iterator());
	}

	@Override
	public E pollFirst() {
		// pollFirst and pollLast remove the element they return, so they count as mutators and
		// throw like add.
		throw new UnsupportedOperationException();
	}

	@Override
	public E pollLast() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean remove(Object object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NavigableSet<E> subSet(E fromElement, boolean fromInclusive, E toElement, boolean toInclusive) {
		// Bounds and inclusive flags pass through unchanged; the delegate checks them, and the
		// result is wrapped the same way as headSet.
		return wrap(super.decorated().subSet(fromElement, fromInclusive, toElement, toInclusive));
	}

	@Override
	public SortedSet<E> subSet(E fromElement, E toElement) {
		return UnmodifiableSortedSet.unmodifiableSortedSet(super.decorated().subSet(fromElement, toElement));
	}

	@Override
	public NavigableSet<E> tailSet(E fromElement, boolean inclusive) {
		return wrap(super.decorated().tailSet(fromElement, inclusive));
	}

	@Override
	public SortedSet<E> tailSet(E fromElement) {
		return UnmodifiableSortedSet.unmodifiableSortedSet(super.decorated().tailSet(fromElement));
	}

}
