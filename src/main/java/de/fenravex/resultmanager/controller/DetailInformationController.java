/*
 * Opens a dialog showing detail information, with a DetailInformationComponent built from the
 * viewer's component viewer and a fixed window size.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.DetailInformationComponent;
import de.fenravex.resultmanager.viewer.AbstractViewer;

import java.awt.Dimension;

/**
 * Controlls the viewing of championship details.
 */
public class DetailInformationController extends AbstractController<DetailInformationComponent> {

	/**
	 * Constructs DetailInformationController.
	 * @param viewerModel application viewerModel.
	 */
	public DetailInformationController(AbstractViewer viewerModel) {
		super(viewerModel, false);
	}
	
	/**
	 * Constructs DetailInformationController.
	 * @param viewerModel application viewerModel.
	 */
	public DetailInformationController(AbstractViewer viewerModel, AbstractController owner) {
		// Calls the same superclass constructor as the one-argument form, so the dialog is built
		// the same way whichever constructor is used.
		super(viewerModel, false);
	}
	
	@Override
	protected DetailInformationComponent createCenterComponent() {
		return new DetailInformationComponent(viewer.getComponentViewer(DetailInformationComponent.Viewer.class));
	}
	
	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// A fixed size of 633 by 563 replaces what the superclass computed.
		dim.width = 633;
		dim.height = 563;
		return dim;
	}
}
