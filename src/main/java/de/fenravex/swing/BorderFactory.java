/*
 * Hands out two compound bevel borders. Each is built on first request and cached in a shared
 * Hashtable under a fixed key, so later calls return the same instance.
 */
package de.fenravex.swing;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.border.Border;

public class BorderFactory {

	private static Map borders = new Hashtable();
	
	private BorderFactory() { }
	
	public static Border createSmallRaisedBevelBorder() {
		Border border = (Border) borders.get("smallRaisedBevelBorder");
		if (border == null) {
			// The outer empty border has insets of -1 on every side, which reduces the combined
			// insets of the compound border by one pixel per edge.
			border = javax.swing.BorderFactory.createCompoundBorder(
				javax.swing.BorderFactory.createEmptyBorder(-1, -1, -1, -1), javax.swing.BorderFactory.createRaisedBevelBorder());
			borders.put("smallRaisedBevelBorder", border);
		}
		return border;
	}
	
	public static Border createSmallLoweredBevelBorder() {
		Border border = (Border) borders.get("smallLoweredBevelBorder");
		if (border == null) {
			border = javax.swing.BorderFactory.createCompoundBorder(
			javax.swing.BorderFactory.createEmptyBorder(-1, -1, -1, -1), javax.swing.BorderFactory.createLoweredBevelBorder());
			borders.put("smallLoweredBevelBorder", border);
		}
		return border;
	}

}
