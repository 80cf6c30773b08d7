package de.fenravex.math;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yet another permutation iterator...
 */
public class Permutation {
	
	/**
	 * this class isn't meant for instantiation
	 */
	private Permutation() {
	}

	/**
	 * permutes the given array
	 * @param orig original array
	 * @return an iterator over permutations of the given array, produced by
	 * cyclically swapping adjacent elements until the original order returns
	 */
	public static Iterator permute(char[] orig) {
		// A null array throws NullPointerException here through orig.length. The first next()
		// returns this very array, not a copy.
		return new IteratorImpl(orig, char.class,  orig.length);
	}

	/**
	 * @see #permute(char[])
	 */
	public static Iterator permute(byte[] orig) {
		return new IteratorImpl(orig, byte.class, orig.length);
	}

	/**
	 * @see #permute(char[])
	 */
	public static Iterator permute(int[] orig) {
		return new IteratorImpl(orig, int.class, orig.length);
	}

	/**
	 * @see #permute(char[])
	 */
	public static Iterator permute(long[] orig) {
		return new IteratorImpl(orig, long.class, orig.length);
	}

	/**
	 * @see #permute(char[])
	 */
	public static Iterator permute(float[] orig) {
		return new IteratorImpl(orig, float.class, orig.length);
	}

	/**
	 * @see #permute(char[])
	 */
	public static Iterator permute(double[] orig) {
		return new IteratorImpl(orig, double.class, orig.length);
	}

	/**
	 * @see #permute(char[])
	 */
	public static Iterator permute(boolean[] orig) {
		return new IteratorImpl(orig, boolean.class, orig.length);
	}

	/**
	 * @see #permute(char[])
	 */
	public static Iterator permute(Object[] orig) {
		// Uses the runtime component type, so the copies made in next() have the same element type
		// as orig. For example, a String[] yields String[] results.
		return new IteratorImpl(orig, orig.getClass().getComponentType(),
				orig.length);
	}

	/**
	 *  the iterator implementation class
	 */
	private static class IteratorImpl implements Iterator {
		/** the original array data */
		private Object array;
		/** the component type of the array */
		private Class typeClass;
		/** permutation length,<br>
		 * cached so Array.getLength(array) needn't be called each time
		 */
		private int length;
		/** the current permutation */
		private Object permutation;
		/** position of the next adjacent swap */
		private int index;
		/** flag that states if there's at least one more permutation */
		private boolean hasNext;

		/**
		 * initializes the iterator
		 * @param array the original array
		 * @param typeClass the array's component type
		 * @param length the original array length
		 */
		private IteratorImpl(Object array, Class typeClass, int length) {
			this.array = array;
			this.typeClass = typeClass;
			this.length = length;
			// The iterator starts on the caller's array itself. Each later permutation is a fresh
			// array, so the caller's array is never swapped.
			this.permutation = array;
			this.index = 0;
			// An empty array yields no permutation at all.
			this.hasNext = length > 0;
		}

		/**
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			// hasNext is false after every next(). It becomes true again only while the current
			// order differs from the original in some position, compared with equals and
			// null-aware. So iteration ends when the original order returns. Duplicates end it
			// early: {a, a} yields one permutation.
			if(!hasNext) {
				for(int i= 0; i < length && !hasNext; i++)
					hasNext = Array.get(permutation, i) == null ?
							Array.get(array, i) != null :
							!Array.get(permutation, i).equals
								(Array.get(array, i));
			}
			return hasNext;
		}

		/**
		 * @see java.util.Iterator#next()
		 */
		public Object next() {
			if(!hasNext())
				throw new NoSuchElementException
					("No next permutation exists");
			// Builds the following permutation in a new array, so the array handed out is not
			// changed by later swaps.
			Object oldPermutation = permutation;
			permutation = Array.newInstance(typeClass, length);
			for(int i = 0; i < length; i++)
				Array.set(permutation, i, Array.get(oldPermutation, i));
			// a single element has nothing to swap with
			if(length > 1) {
				// Swaps positions index and index + 1. For {a, b, c} the results are abc, bac,
				// bca, cba, cab, acb, and then abc ends the iteration.
				Array.set(permutation, index + 1,
						Array.get(oldPermutation, index));
				Array.set(permutation, index,
						Array.get(oldPermutation, index + 1));
				// index cycles through 0 .. length - 2. For length 3 that is 0, 1, 0, 1 and so on.
				index = (index + 1) % (length - 1);
			}
			hasNext = false;
			return oldPermutation;
		}

		/**
		 * @see java.util.Iterator#remove()
		 */
		public void remove() {
			throw new UnsupportedOperationException
				("No permutation can be removed");
		}
	}
}
