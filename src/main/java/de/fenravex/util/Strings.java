/*
 * Static string helpers: a blank test, null-to-empty conversion, single-character replacement,
 * word capitalization, extraction of the first digit run as a long, and gathering every value of a
 * resource bundle into an array. The methods are independent, except that extractNumber first
 * passes its input through preventNull, so a null input behaves like an empty string.
 */
package de.fenravex.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.ResourceBundle;

public class Strings {
	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	public static boolean isEmpty(String string) {
		// Whitespace-only input counts as empty, e.g. "  \t" trims to "".
		return string == null || string.trim().equals("");
	}

	public static String preventNull(Object string) {
		if (string == null) {
			return "";
		}
		return String.valueOf(string);
	}

	public static String replace(char aChar, String aString, String modifier) {
		StringBuffer buffer = new StringBuffer(aString);
		int charIndex = 0;
		while ((charIndex = buffer.toString().indexOf(aChar, charIndex)) != -1) {
			buffer.replace(charIndex, charIndex + 1, modifier);
			// Skipping past the inserted text keeps the search out of modifier; replacing 'a' with
			// "aa" would otherwise loop forever.
			charIndex += modifier.length();
		}
		return buffer.toString();
	}

	public static String capitalize(String string) {
		StringBuffer buffer = new StringBuffer(string.length());
		boolean isLastCharLetter = false;
		for (int iChar = 0; iChar < string.length(); iChar++) {
			char character = string.charAt(iChar);
			// A character is lowercased only after a letter, so "hELLO wORLD" becomes "Hello
			// World".
			buffer.append(isLastCharLetter ? Character.toLowerCase(character)
					: Character.toUpperCase(character));
			isLastCharLetter = Character.isLetter(character);
		}
		return buffer.toString();
	}

	public static long extractNumber(String string) {
		string = preventNull(string);
		int length = string.length();
		int firstDigitIndex = 0;
		while (firstDigitIndex < length
				&& !Character.isDigit(string.charAt(firstDigitIndex))) {
			firstDigitIndex++;
		}
		// Only the first digit run is read: "ab12c34" gives 12, and input with no digit gives -1.
		if (firstDigitIndex != length) {
			long number = 0;
			while (firstDigitIndex < length
					&& Character.isDigit(string.charAt(firstDigitIndex))) {
				number *= 10;
				number += Character.getNumericValue(string
						.charAt(firstDigitIndex));
				firstDigitIndex++;
			}
			return number;
		} else {
			return -1;
		}
	}

	public static String[] getFromResource(String resource) {
		Collection<String> values = new Pool<String>();
		ResourceBundle rb = ResourceBundle.getBundle(resource);
		Enumeration<?> enu = rb.getKeys();
		while (enu.hasMoreElements()) {
			// Values follow the bundle's key enumeration, whose order ResourceBundle does not
			// define.
			values.add(rb.getString(enu.nextElement().toString()));
		}
		return values.toArray(new String[values.size()]);
	}

}
