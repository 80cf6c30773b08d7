/*
 * Opens the print preview dialog, sized from its content, with focus on the first button of the
 * preview's button panel.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.PrintPreviewComponent;
import de.fenravex.resultmanager.viewer.AbstractViewer;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Controlls the preview for the print of the Championship.
 */
public class PrintPreviewController extends AbstractController<PrintPreviewComponent> {

	/**
	 * Constructs PrintPreviewController.
	 * @param viewer application model.
	 * @param owner owner of this dialog.
	 */
	public PrintPreviewController(AbstractViewer viewer, AbstractController owner) {
		super(viewer, owner, true, false);
		// The button panel must hold at least one button, because the iterator's next throws
		// NoSuchElementException otherwise.
		setDefaultFocusComponent((Component) getCenterComponent().getButtonPanel().getButtons().iterator().next());
	}
	
	@Override
	protected PrintPreviewComponent createCenterComponent() {
		return new PrintPreviewComponent(viewer.getComponentViewer(PrintPreviewComponent.Viewer.class));
	}

	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		Dimension pref = getContentPane().getPreferredSize();
		// Both sides are 1.6 times the content's preferred size with fractions dropped, so 500 by
		// 400 gives 800 by 640.
		dim.width = (int) (1.6 * pref.width);
		dim.height = (int) (1.6 * pref.height);		
		return dim;
	}
}
