/*
 * Ordered multimap from string keys to one or more string values; the LinkedHashMap keeps keys in
 * first-insertion order. The add methods append values to a key, and the set methods replace them.
 * Reads return read-only views, copies or iterators whose remove throws. A Pair wraps the live
 * ValueImpl, so later changes to its key show through it.
 */
package de.evdanor.rritoolkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class KVList
	implements Iterable<KVList.Pair>
{
	private LinkedHashMap<String, ValueImpl> pairs;

	public KVList() {
		pairs = new LinkedHashMap<String, ValueImpl>();
	}

	/**
	 * Creates the key on first use. If a null value is added to a key that holds nothing, the key
	 * remains present with a count of 0.
	 */
	public void add(String key, String value) {
		ValueImpl v = pairs.get(key);
		if (v == null) {
			v = new ValueImpl();
			pairs.put(key, v);
		}
		v.add(value);
	}

	/**
	 * Unlike the single-value add, an empty array returns without creating the key.
	 */
	public void add(String key, String... values) {
		if (values.length == 0)
			return;

		ValueImpl v = pairs.get(key);
		if (v == null) {
			v = new ValueImpl();
			pairs.put(key, v);
		}
		v.add(values);
	}

	public void add(String key, Collection<String> col) {
		if (col.size() == 0)
			return;

		ValueImpl v = pairs.get(key);
		if (v == null) {
			v = new ValueImpl();
			pairs.put(key, v);
		}
		for (String value : col)
			v.add(value);
	}

	/**
	 * Replaces all values of the key with the one given, creating the key if needed.
	 */
	public void set(String key, String value) {
		ValueImpl v = pairs.get(key);
		if (v == null) {
			v = new ValueImpl();
			pairs.put(key, v);
		}
		v.set(value);
	}

	/**
	 * An empty array removes the key instead of leaving it with no values.
	 */
	public void set(String key, String... values) {
		if (values.length == 0) {
			pairs.remove(key);
			return;
		}

		ValueImpl v = pairs.get(key);
		if (v == null) {
			v = new ValueImpl();
			pairs.put(key, v);
		}
		v.set(values);
	}

	public void set(String key, Collection<String> col) {
		if (col.isEmpty()) {
			pairs.remove(key);
			return;
		}

		// An existing ValueImpl is cleared in place rather than replaced, so Pairs already handed
		// out see the new values.
		ValueImpl v = pairs.get(key);
		if (v == null) {
			v = new ValueImpl();
			pairs.put(key, v);
		}
		else
			v.clear();
		for (String value : col)
			v.add(value);
	}

	public void clear(String key) {
		pairs.remove(key);
	}

	public boolean containsKey(String key) {
		return pairs.containsKey(key);
	}

	public int getCount(String key) {
		ValueImpl v = pairs.get(key);
		return (v == null) ? 0 : v.getCount();
	}

	public String getFirst(String key) {
		ValueImpl v = pairs.get(key);
		return (v == null) ? null : v.getFirst();
	}

	/**
	 * Returns null when the key is absent. The array handling is described at ValueImpl.toArray.
	 */
	public String[] getAll(String key, String[] values) {
		ValueImpl v = pairs.get(key);
		return (v == null) ? null : v.toArray(values);
	}

	public String[] getAll(String key) {
		return getAll(key, null);
	}

	public List<String> getList(String key) {
		ValueImpl v = pairs.get(key);
		if (v == null)
			return Collections.emptyList();
		return v.toList();
	}

	public Iterator<String> getIterator(String key) {
		ValueImpl v = pairs.get(key);
		return (v == null) ? new EmptyIterator<String>() : v.iterator();
	}

	/**
	 * Removing through this iterator removes the whole key and its values from the list.
	 */
	public Iterator<String> getKeyIterator() {
		return pairs.keySet().iterator();
	}

	public Iterator<Pair> iterator() {
		return new Iterator<Pair>() {
			private final Iterator<Map.Entry<String, ValueImpl>> i =
				pairs.entrySet().iterator();

			public boolean hasNext() { return i.hasNext(); }
			public Pair next() throws NoSuchElementException {
				Map.Entry<String, ValueImpl> e = i.next();
				return new Pair(e.getKey(), e.getValue());
			}
			public void remove() throws UnsupportedOperationException {
				throw new UnsupportedOperationException();
			}
		};
	}

	public static interface Value
		extends Iterable<String>
	{
		int getCount();
		String getFirst();
		String[] toArray(String[] values);
		List<String> toList();
	}

	public static class Pair
	{
		private String key;
		private Value value;

		public Pair(String theKey, Value theValue) {
			key = theKey;
			value = theValue;
		}

		public String getKey() { return key; }
		public Value getValue() { return value; }
	}

	// keeps a single value in a field and switches to a list once a second one is added
	protected static class ValueImpl
		implements Value
	{
		/**
		 * At most one of value and list is non-null. Once a second value creates the list, it
		 * stays a list until clear, even if it is later read with one element.
		 */
		private String value;
		private List<String> list;

		public ValueImpl() {}
		public ValueImpl(String v) {
			add(v);
		}

		/**
		 * Trace: adding "a" sets value to "a"; adding "b" moves both into a new list [a, b] and
		 * nulls value; a third value is appended to the list.
		 */
		public void add(String v) {
			if (list != null)
				list.add(v);
			else if (value != null) {
				list = new ArrayList<String>();
				list.add(value);
				list.add(v);
				value = null;
			}
			else
				value = v;
		}

		public void add(String[] values) {
			for (String v : values)
				add(v);
		}

		public void clear() {
			value = null;
			list = null;
		}

		public void set(String v) {
			clear();
			add(v);
		}

		public void set(String[] values) {
			clear();
			for (String v : values)
				add(v);
		}

		public int getCount() {
			return (list != null) ? list.size() :
				((value == null) ? 0 : 1);
		}

		public String getFirst() {
			return (list != null) ? list.get(0) : value;
		}

		/**
		 * Reuses the caller's array when it is large enough. For example, a 5-slot array and 2
		 * listed values gives slots 0 and 1 filled and slot 2 set to null by List.toArray. With a
		 * single stored value, only slot 0 is written.
		 */
		public String[] toArray(String[] values) {
			int count = getCount();
			if ((values == null) || (values.length < count))
				values = new String[count];
			if (list != null)
				list.toArray(values);
			else if (value != null)
				values[0] = value;
			return values;
		}

		public List<String> toList() {
			if (list != null)
				return Collections.unmodifiableList(list);
			else if (value != null)
				return Collections.singletonList(value);
			else
				return Collections.emptyList();
		}

		public Iterator<String> iterator() {
			if (list != null)
				return new RemoveDisabledIterator<String>(list.iterator());
			else if (value != null)
				return new SingletonIterator<String>(value);
			else
				return new EmptyIterator<String>();
		}
	}

	/**
	 * Yields its one value once; a second next throws NoSuchElementException.
	 */
	private static class SingletonIterator<E>
		implements Iterator<E>
	{
		private E value;
		private boolean first;
		public SingletonIterator(E v) {
			value = v;
			first = true;
		}
		public boolean hasNext() { return first; }
		public E next() throws NoSuchElementException {
			if (first) {
				first = false;
				return value;
			}
			else
				throw new NoSuchElementException();
		}
		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}
	}

	private static class EmptyIterator<E>
		implements Iterator<E>
	{
		public boolean hasNext() { return false; }
		public E next() throws NoSuchElementException {
			throw new NoSuchElementException();
		}
		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Wraps a list iterator so that callers cannot remove values through it.
	 */
	private static class RemoveDisabledIterator<E>
		implements Iterator<E>
	{
		private Iterator<E> iterator;
		public RemoveDisabledIterator(Iterator<E> i) {
			iterator = i;
		}
		public boolean hasNext() { return iterator.hasNext(); }
		public E next() throws NoSuchElementException {
			return iterator.next();
		}
		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException();
		}
	}
}
