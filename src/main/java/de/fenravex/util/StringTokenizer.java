package de.fenravex.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The <code>StringTokenizer</code> class allows an application to break a
 * string into tokens. A token is returned by the <code>nextToken</code> method.
 * 
 */
public class StringTokenizer implements Iterable<String> {

	/**
	 * String containing the default delimiter characters.
	 */
	public static final String DELIMITER = "\t\n\f\r ";

	/**
	 * Must stay at -3 or below: hasMoreTokens turns it into a search start of -2, which
	 * getNextBreak answers with -1, a virtual delimiter before position 0. With -1 the first token
	 * would be skipped, and with -2 the search would not run at all.
	 */
	private static final int RESET_INDEX = -3;

	private String string;

	private String delimiter;

	private boolean ignoreEmptyTokens;

	private int currentIndex;

	/**
	 * Delimiter position before the pending token, -1 at the start of the string; RESET_INDEX
	 * means the next token has not been looked up yet.
	 */
	private int firstBreak;

	/**
	 * Delimiter position after the pending token, or the string length for the last token; -1 once
	 * no token is left.
	 */
	private int secondBreak;

	/**
	 * Constructs a string tokenizer for the specified string. The tokenizer
	 * uses the default delimiter set, which is TAB, New Line, Form Feed,
	 * Carriage Return and space. Empty tokens are ignored.
	 * 
	 * @param string
	 *            a string to be parsed.
	 * @exception IllegalArgumentException
	 *                if string is <CODE>null</CODE>
	 */
	public StringTokenizer(final String string) {
		this(string, DELIMITER);
	}

	/**
	 * Constructs a string tokenizer for the specified string. All characters in
	 * the <code>delimiter</code> argument are the delimiters for separating
	 * tokens. Empty tokens are ignored.
	 * 
	 * @param string
	 *            a string to be parsed.
	 * @param delimiter
	 *            the delimiters.
	 * @exception IllegalArgumentException
	 *                if string or delimiter is <CODE>null</CODE>
	 */
	public StringTokenizer(final String string, final String delimiter) {
		this(string, delimiter, true);
	}

	/**
	 * Constructs a string tokenizer for the specified string. All characters in
	 * the <code>delimiter</code> argument are the delimiters for separating
	 * tokens.
	 * 
	 * @param string
	 *            a string to be parsed.
	 * @param delimiter
	 *            the delimiters.
	 * @param ignoreEmptyTokens
	 *            flag indicating whether empty tokens between adjacent
	 *            delimiters are skipped.
	 * @exception IllegalArgumentException
	 *                if string or delimiter is <CODE>null</CODE>
	 */
	public StringTokenizer(final String string, final String delimiter,
			boolean ignoreEmptyTokens) {
		if (string == null) {
			throw new IllegalArgumentException("Invalid string " + string);
		}
		if (delimiter == null) {
			throw new IllegalArgumentException("Invalid delimiter " + delimiter);
		}
		this.string = string;
		this.delimiter = delimiter;
		this.ignoreEmptyTokens = ignoreEmptyTokens;
		reset();
	}

	/**
	 * Restarts tokenizing from the beginning. Iterators share this state, so a second pass needs a
	 * reset first.
	 */
	public void reset() {
		this.currentIndex = RESET_INDEX;
		this.firstBreak = RESET_INDEX;
		this.secondBreak = RESET_INDEX;
	}

	/**
	 * Tests if there are more tokens available from this tokenizer's string. If
	 * this method returns <tt>true</tt>, then a subsequent call to
	 * <tt>nextToken</tt> with no argument will successfully return a token.
	 * 
	 * @return <code>true</code> if and only if there is at least one token in
	 *         the string after the current position; <code>false</code>
	 *         otherwise.
	 */
	public boolean hasMoreTokens() {
		// The lookahead runs once per token; repeated calls return the cached result until
		// nextToken clears firstBreak.
		if (this.firstBreak == RESET_INDEX) {
			this.firstBreak = this.currentIndex;
			this.secondBreak = (this.secondBreak == this.string.length()) ? -1
					: this.firstBreak + 1;
			if (this.secondBreak != -1) {
				// Skips adjacent delimiters when empty tokens are ignored; the length check stops
				// the skipping at the end of the string.
				do {
					this.firstBreak = getNextBreak(this.secondBreak);
					// A delimiter in the last position ends tokenizing, so "a," yields only "a"
					// even when empty tokens are kept.
					if (this.firstBreak < this.currentIndex
							|| this.firstBreak >= this.string.length() - 1) {
						this.secondBreak = -1;
						break;
					}
					int i = getNextBreak(this.firstBreak + 1);
					this.secondBreak = i == -1 ? this.string.length() : i;
				} while (this.secondBreak == this.firstBreak + 1
						&& this.ignoreEmptyTokens
						&& this.secondBreak != this.string.length());
			}
		}
		return this.secondBreak != -1;
	}

	/**
	 * Returns the next token from this string tokenizer.
	 * 
	 * @return the next token from this string tokenizer.
	 * @exception NoSuchElementException
	 *                if there are no more tokens in this tokenizer's string.
	 */
	public String nextToken() {
		if (!hasMoreTokens()) {
			throw new NoSuchElementException();
		}
		String s = this.string.substring(this.firstBreak + 1, this.secondBreak);
		// With empty tokens kept, the position stays on the leading delimiter, so the next search
		// starts at the token and finds its closing delimiter.
		this.currentIndex = this.firstBreak + (this.ignoreEmptyTokens ? 1 : 0);
		this.firstBreak = RESET_INDEX;
		return s;
	}

	/**
	 * Calculates the number of tokens in this tokenizer's whole string. The
	 * current position is not advanced.
	 * 
	 * @return the number of tokens in the string using the current delimiter
	 *         set.
	 * @see de.fenravex.util.StringTokenizer#nextToken()
	 */
	public int countTokens() {
		// Scans independently of the current position. With "," as delimiter, "a,,b" counts 3 when
		// empty tokens are kept and 2 when they are ignored; "" counts 0.
		int l = 0;
		int i = -1;
		int j;
		while ((j = getNextBreak(i + 1)) != -1) {
			if (!this.ignoreEmptyTokens || j > i + 1) {
				l++;
			}
			i = j;
		}
		if (i < this.string.length() - 1) {
			l++;
		}
		return l;
	}

	/**
	 * Return the current token index.
	 * 
	 * @return current token index, -1 if no token has been read yet.
	 */
	public int getCurrentIndex() {
		// -1 before the first token; afterwards this is a character position inside the string.
		return this.currentIndex == RESET_INDEX ? -1 : this.currentIndex;
	}

	/**
	 * Return the next separator position.
	 * 
	 * @param index
	 *            the position to start searching from
	 * @return the position of the next delimiter, -1 if there is none
	 */
	private int getNextBreak(int index) {
		// A negative start returns -1 at once, which the RESET_INDEX lookahead relies on.
		while (index >= 0 && index < this.string.length()) {
			char character = this.string.charAt(index);
			if (this.delimiter.indexOf(character) != -1) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/**
	 * Collects only the tokens not yet read and leaves the tokenizer exhausted.
	 */
	public List<String> toList() {
		@SuppressWarnings("unchecked")
		List<String> list = new PoolList<String>(countTokens());
		while (hasMoreTokens()) {
			list.add(nextToken());
		}
		return list;
	}

	@Override
	public Iterator<String> iterator() {
		// The iterator reads this tokenizer directly, so it shares its position with any other
		// iterator and cannot restart without reset.
		return new Iterator<String>() {

			@Override
			public boolean hasNext() {
				return hasMoreTokens();
			}

			@Override
			public String next() {
				return nextToken();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Cannot remove tokens");
			}

		};
	}

}
