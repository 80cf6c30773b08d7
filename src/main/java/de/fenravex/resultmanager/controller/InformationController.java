/*
 * Opens a non-resizable information dialog sized from its content.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.InformationComponent;
import de.fenravex.resultmanager.viewer.AbstractViewer;

import java.awt.Dimension;

/**
 * Controlls information of the application.
 */
public class InformationController extends AbstractController<InformationComponent> {

	/**
	 * Constructs InformationController.
	 * @param viewerModel application viewerModel.
	 * @param owner instance calling this controller.
	 */
	public InformationController(AbstractViewer viewerModel, AbstractController owner) {
		super(viewerModel, owner, true, false);
		// Resizing is switched off, so the size from getPreferredSize stays fixed.
		setResizable(false);
	}
	
	@Override
	protected InformationComponent createCenterComponent() {
		return new InformationComponent(viewer.getComponentViewer(InformationComponent.Viewer.class));
	}
	
	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		Dimension pref = getContentPane().getPreferredSize();
		// Adds a tenth to the content pane's preferred size on each axis and drops fractions, so
		// 400 by 250 becomes 440 by 275.
		dim.width = (int) (1.1 * pref.width);
		dim.height = (int) (1.1 * pref.height);
		return dim;
	}	
}
