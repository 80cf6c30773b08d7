package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.SaveAsComponent;
import de.fenravex.resultmanager.viewer.AbstractViewer;

import java.awt.Dimension;

/**
 * Controlls save of a file of the ChampionshipModell.
 */
public class SaveAsController extends AbstractController<SaveAsComponent> {

	/**
	 * Constructs SaveAsController.
	 * @param viewer application model.
	 */
	public SaveAsController(AbstractViewer viewer) {
		super(viewer, false);
	}

	/**
	 * Constructs SaveAsController.
	 * @param viewer application model.
	 * @param owner owner of this dialog.
	 */
	public SaveAsController(AbstractViewer viewer, AbstractController owner) {
		// The owned form passes true as its first flag; the no-owner form passes only false.
		super(viewer, owner, true, false);
	}

	@Override
	protected SaveAsComponent createCenterComponent() {
		return new SaveAsComponent(viewer.getComponentViewer(SaveAsComponent.Viewer.class));
	}
	
	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		Dimension pref = getContentPane().getPreferredSize();
		// Double the width and 40% more height. For example, 300x200 content gives 600x280.
		dim.width = (int) (2.0 * pref.width);
		dim.height = (int) (1.4 * pref.height);
		return dim;
	}
}
