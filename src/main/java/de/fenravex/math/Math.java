package de.fenravex.math;

/**
 * Small arithmetic helpers that <code>java.lang.Math</code> lacks.
 */
public class Math {

	/**
	 * this class isn't meant for instantiation
	 */
	private Math() {
	}

	/**
	 * @return -1, 0 or 1 for a negative, zero or positive value
	 */
	public static int sgn(int value) {
		return value < 0 ? -1 : value > 0 ? 1 : 0;
	}

	/**
	 * @see #sgn(int)
	 */
	public static int sgn(double value) {
		return value < 0 ? -1 : value > 0 ? 1 : 0;
	}

	public static boolean isEven(int value) {
		return value % 2 == 0;
	}

	public static boolean isOdd(int value) {
		return !isEven(value);
	}
}
