package de.fenravex.swing;

import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * A borderless, read-only text area that takes its colours and font from a Label.
 */
public class LabelTextArea extends JTextArea {

	/**
	 * One Label is shared by all instances. It is used only to read look-and-feel defaults.
	 */
	private final static Label label = new Label();

	public LabelTextArea() {
		super();
		initialize();
	}

	/**
	 * @param document
	 */
	public LabelTextArea(Document document) {
		super(document);
		initialize();
	}

	/**
	 * @param document
	 * @param text
	 * @param rows
	 * @param columns
	 */
	public LabelTextArea(Document document, String text, int rows, int columns) {
		super(document, text, rows, columns);
		initialize();
	}

	/**
	 * @param rows
	 * @param columns
	 */
	public LabelTextArea(int rows, int columns) {
		super(rows, columns);
		initialize();
	}

	/**
	 * @param text
	 */
	public LabelTextArea(String text) {
		super(text);
		initialize();
	}

	/**
	 * @param text
	 * @param rows
	 * @param columns
	 */
	public LabelTextArea(String text, int rows, int columns) {
		super(text, rows, columns);
		initialize();
	}

	private void initialize() {
		setBorder(null);
		setEditable(false);
	}

	/**
	 * 
	 * @see javax.swing.JComponent#updateUI()
	 */
	@Override
	public void updateUI() {
		// super.updateUI installs look-and-feel defaults, so the label values must be applied
		// after it or they would be overwritten.
		super.updateUI();

		label.updateUI();
		setBackground(label.getBackground());
		setForeground(label.getForeground());
		setFont(label.getFont());
	}
}
