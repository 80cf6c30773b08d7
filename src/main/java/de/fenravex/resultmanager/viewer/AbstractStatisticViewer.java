package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.AbstractStatisticComponent;
import de.fenravex.resultmanager.elements.Hierarchy;

import java.awt.print.Pageable;

/**
 * <p>Viewer für Statistiken.</p>
 * 
 *
 */
public abstract class AbstractStatisticViewer extends PrintPreviewViewer implements AbstractStatisticComponent.Viewer {

	/**
	 * <p>Grundkonstruktor</p>
	 */
	protected AbstractStatisticViewer(AbstractViewer owner) {
		super(owner);
	}

	/**
	 * <p>Konstruktor
	 * @param owner zu montierender Viewer
	 * @param position Montagepunkt des Viewers</p>
	 */
	protected AbstractStatisticViewer(AbstractViewer owner, Hierarchy.Position position) {
		super(owner,position);
	}
	
	public boolean isPrintPreviewEnabled() {
		// Preview is enabled only while a statistic Expander is mounted.
		return containsExpander(Expander.class);
	}
	
	/**
	 * <p>Leitet den Druckertask an {@link Expander} weiter.</p>
	 */
	public void printPreview(Pageable pageable) {
		// Call this only when isPrintPreviewEnabled returns true, since it relies on the Expander
		// being present.
		getExpander(Expander.class).printPreview(pageable);
	}
	
	/**
	 * <p>Interface zur Einhaltung der Expander eines AbstractStatisticViewer.
	 */
	public interface Expander extends de.fenravex.resultmanager.viewer.Expander {

		void printPreview(Pageable pageable);

	}

}
