/*
 * A JProgressBar offered under the Progressable interface. Each constructor passes its arguments
 * unchanged to the matching JProgressBar constructor, and no state is added.
 */
package de.fenravex.swing;

import de.fenravex.util.Progressable;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

public class ProgressBar extends JProgressBar implements Progressable {

	public ProgressBar() {
		super();
	}

	public ProgressBar(BoundedRangeModel newModel) {
		super(newModel);
	}

	public ProgressBar(int orient) {
		super(orient);
	}

	public ProgressBar(int min, int max) {
		super(min, max);
	}

	public ProgressBar(int orient, int min, int max) {
		super(orient, min, max);
	}
}
