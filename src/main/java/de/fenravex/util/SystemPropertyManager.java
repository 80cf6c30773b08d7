package de.fenravex.util;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * <tt>SystemPropertyManager</tt> helps to initialize the system.props at the
 * starup of the jvm and to print out all the Systems properties.
 * 
 * 
 */
public class SystemPropertyManager {

	/**
	 * Uses the resource underground to find system properties.
	 * 
	 * @param filename
	 *            the name of the basefile to load the system props from.
	 */
	public static void addProperties(String filename) {
		// Any failure, including a missing bundle, prints the message and ends the JVM with status
		// 1.
		try {
			// load the system properties
			ResourceBundle systemProperties = ResourceBundle
					.getBundle(filename);
			// walk through all the property names
			Enumeration<String> enumerator = systemProperties.getKeys();
			while (enumerator.hasMoreElements()) {
				String key = enumerator.nextElement();
				// Existing properties are overwritten. setProperty returns the previous value,
				// which triggers the notice below.
				String oldValue = System.setProperty(key, systemProperties
						.getString(key));
				// print out if we overwrite an system property
				if (oldValue != null) {
					System.out.println("overwriting System property " + key
							+ " from " + oldValue + " to "
							+ systemProperties.getString(key));
				}
			}

		} catch (Exception ex) {
			System.out.println(ex.getLocalizedMessage());
			System.exit(1);
		}
	}

	/**
	 * Prints out all the Systems properties.
	 */
	public static void printOutProperties() {
		System.out.println("---------- System properties ----------");
		Enumeration<?> enumerator = System.getProperties()
				.propertyNames();
		while (enumerator.hasMoreElements()) {
			// propertyNames also lists default properties; the cast assumes every key is a String.
			String key = (String) enumerator.nextElement();
			System.out.println(key + " = " + System.getProperty(key));
		}
	}

}
