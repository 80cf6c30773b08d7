package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.CreateCompetitionComponent;
import de.fenravex.resultmanager.viewer.AbstractViewer;

/**
 * Controlls the creation of Championships.
 */
public class CreateCompetitionController extends AbstractController<CreateCompetitionComponent> {

	/**
	 * Constructs CreateCompetitionController
	 * @param viewer application model.
	 */
	public CreateCompetitionController(AbstractViewer viewer) {
		super(viewer, false);
	}
	
	/**
	 * Constructs CreateCompetitionController
	 * @param viewer application model.
	 * @param owner owner of this dialog.
	 */
	public CreateCompetitionController(AbstractViewer viewer, AbstractController owner) {
		// Both flags are false here, while most owned dialogs in this package pass true first.
		super(viewer, owner, false, false);
	}
	
	@Override
	protected CreateCompetitionComponent createCenterComponent() {
		// The component reads its state through the viewer's CreateCompetitionComponent viewer.
		return new CreateCompetitionComponent(viewer.getComponentViewer(CreateCompetitionComponent.Viewer.class));
	}
}
