/*
 * Runs the DatabaseProcessor consistency check, writing its report to the given Writer and its
 * progress to the Progressable. When the scan ends, an optional Expander registered on the viewer
 * is notified. The viewer serves as its own single component viewer with a fixed title.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.ScanDatabaseComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.procs.DatabaseProcessor;
import de.fenravex.util.Progressable;

import java.io.Writer;
import java.util.Collection;
import java.util.Collections;

/**
 * Viewer for scanning database.
 *
 */
public class ScanDatabaseViewer extends AbstractViewer
	implements ScanDatabaseComponent.Viewer {

	private static final String SCAN_DATABASE = StringConstants.get("scan_database");
	
	public ScanDatabaseViewer(AbstractViewer source) {
		super(source);
	}

	@Override
	protected Collection<ComponentViewer> createComponentViewers() {
		return Collections.<ComponentViewer>singleton(this);
	}

	@Override
	public String getTitle() {
		return SCAN_DATABASE;
	}

	@Override
	public void scanDatabase(Progressable progressable, Writer out) throws Exception {
		// The completion line is written only when check returns. The finally block resets
		// progress to its minimum and notifies the expander even if check throws.
		try {
			DatabaseProcessor.getInstance().check(out, progressable);
			out.write("Checking completed");
		} finally {
			progressable.setValue(progressable.getMinimum());
			if (containsExpander(Expander.class)) {
				Expander expander = getExpander(Expander.class);
				expander.scannedDatabase();
			}
		}
	}
	
	/**
	 * Callback that receives scannedDatabase after every scan, successful or not.
	 */
	public interface Expander extends de.fenravex.resultmanager.viewer.Expander {
		
		public void scannedDatabase();
	}
}
