package de.fenravex.resultmanager.comparators;

import java.util.ResourceBundle;

/**
 * localized string constants for this package
 */
class Comparisons {
	
	/**
	 * localized string constants from resources
	 */
	private static final ResourceBundle stringConstants =
		ResourceBundle.getBundle(Comparisons.class.getPackage().getName() +
			".StringConstants");
	
	/**
	 * @param key the key of the requested string
	 * @return the key's value
	 */
	static String getString(String key) {
		// Throws MissingResourceException for an unknown key. The bundle is loaded once when the
		// class initializes.
		return stringConstants.getString(key);
	}
}
