/*
 * A JLabel that also implements Textable; each constructor passes its icon or text straight to
 * JLabel.
 */
package de.fenravex.swing;

import javax.swing.Icon;
import javax.swing.JLabel;

public class Label extends JLabel implements Textable {

	public Label() {
		super();
	}

	/**
	 * @param icon
	 */
	public Label(Icon icon) {
		super(icon);
	}

	/**
	 * @param text
	 */
	public Label(String text) {
		super(text);
	}
}
