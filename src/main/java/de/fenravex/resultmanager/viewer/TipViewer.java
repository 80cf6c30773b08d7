/*
 * Supplies the tip-of-the-day content. The first construction loads the numbered tip strings once
 * into a shared, shuffled array, and later calls hand them out in rotation. The "skip on start"
 * choice is kept as whether a file exists under the rm.root directory.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.component.TipComponent;
import de.fenravex.util.PoolList;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;

public class TipViewer extends AbstractViewer implements TipComponent.Viewer {
	
	private static final String TITLE = StringConstants.get("tip_of_the_day_title");
	private static final String DEFAULT_TIP = StringConstants.get("default_tip");
	private static final File SKIP_FILE = new File(System.getProperty("rm.root"), "skip.cfg");
	private static String[] tips;
	private static int tipNumber = 0;	
	
	public TipViewer() {
		if (tips == null) {
			// Keys are read as tip_of_the_day_0, tip_of_the_day_1, and so on, using the list size
			// as the next index. The loop ends only when a lookup throws MissingResourceException.
			List tipsList = new PoolList();
			try {
				// read numbered tips until the first missing key
				while (true)
					tipsList.add(StringConstants.get("tip_of_the_day_" + tipsList.size()));
			}
			catch (MissingResourceException ex) {
				Collections.shuffle(tipsList);
				tips = (String[]) tipsList.toArray(new String[tipsList.size()]);
			}
		}
	}
	
	protected Collection<ComponentViewer> createComponentViewers() {
		return Collections.singleton(this);
	}

	public String getTitle() {
		return TITLE;
	}

	public boolean isSkipOnStart() {
		return SKIP_FILE.exists();
	}

	public void setSkipOnStart(boolean skipOnStart) {
		if (skipOnStart == isSkipOnStart()) return;
		if (skipOnStart) {
			try {
				SKIP_FILE.createNewFile();
			}
			catch (IOException ex) {
				throw new IllegalStateException("Cannot set skip on start");
			}
		}
		else {
			SKIP_FILE.delete();
		}
	}

	public String getNextTip() {
		// The counter is pre-incremented, so with three tips the calls return tips[1], tips[2],
		// tips[0]. With no tips, DEFAULT_TIP is returned instead of taking a modulo by zero.
		return tips.length == 0 ? DEFAULT_TIP : tips[++tipNumber%tips.length];
	}

}
