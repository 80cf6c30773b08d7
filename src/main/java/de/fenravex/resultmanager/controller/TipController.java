/*
 * Shows the tip view of a single matchday in a fixed 440 by 300 window that cannot be resized,
 * always owned by a root controller.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.TipComponent;
import de.fenravex.resultmanager.viewer.TipViewer;

import java.awt.Dimension;

/**
 * Steuerung der Tippansicht eines einzelnen Spieltags
 *
 */
public class TipController extends AbstractController<TipComponent> {

	/**
	 * Erzeugt einen TipController.
	 *
	 * 
	 * @param viewer TipViewer
	 * @param root AbstractController
	 */
	public TipController(TipViewer viewer, AbstractController root) {
		super(viewer, root, true, false);
		// Resizing is turned off after the superclass has set up the window.
		setResizable(false);
	}
	
	@Override
	protected TipComponent createCenterComponent() {
		return new TipComponent(viewer.getComponentViewer(TipComponent.Viewer.class));
	}
	
	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		dim.width = 440;
		dim.height = 300;
		return dim;
	}

}
