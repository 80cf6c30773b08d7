/*
 * Shows help topics in a dialog, choosing the topic from the class of the calling controller or of
 * its viewer. The static initialize must run before any HelpController is built. It loads the help
 * set, fills the shared map from viewer and controller classes to topic ids, and creates the
 * shared stack of reusable HelpComponents. createCenterComponent takes a component from that stack
 * when one is available, and finalize pushes this controller's component back onto it.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.HelpComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.viewer.ChampionshipDefaultStandingsViewer;
import de.fenravex.resultmanager.viewer.ChampionshipDetailInformationViewer;
import de.fenravex.resultmanager.viewer.ChampionshipPrintPreviewViewer;
import de.fenravex.resultmanager.viewer.DateFormatBuilderViewer;
import de.fenravex.resultmanager.viewer.HallOfFameViewer;
import de.fenravex.resultmanager.viewer.HelpViewer;
import de.fenravex.resultmanager.viewer.HistoricViewer;
import de.fenravex.resultmanager.viewer.MatchComparatorBuilderViewer;
import de.fenravex.resultmanager.viewer.TeamComparatorBuilderViewer;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Stack;

import java.awt.Dimension;
import java.util.Map;

/**
 * Controlls the help for the application.
 */
public class HelpController extends AbstractController<HelpComponent> {

	/**
	 * Pool of HelpComponents shared by all instances; finalize adds to it and
	 * createCenterComponent takes from it.
	 */
	private static Stack<HelpComponent> components;
	private static Map<Class, String> topicIds;
	
	/**
	 * Initializes HelpController.
	 * @throws Exception if no helpsystem is available.
	 */
	public static void initialize() throws Exception {
		// Each step is guarded, so repeated calls leave the help set, the pool and the map as they
		// are.
		if (!HelpComponent.isHelpSetInitialized()) {
			HelpComponent.initializeHelpSet("help/helpSet.hs");
		}
		if (components == null) {
			components = new Stack<HelpComponent>();
		}
		if (topicIds == null) {
			topicIds = new PoolMap<Class, String>();
			topicIds.put(ChampionshipDefaultStandingsViewer.class, "configuration.defaultStandings");
			topicIds.put(ChampionshipDetailInformationViewer.class, "extras.championshipDetails");
			topicIds.put(DateFormatBuilderViewer.class, "extras.createDateFormat");
			topicIds.put(MatchComparatorBuilderViewer.class, "extras.createMatchComparator");
			topicIds.put(TeamComparatorBuilderViewer.class, "extras.createTeamComparator");
			topicIds.put(ChampionshipPrintPreviewViewer.class, "extras.printChampionship");
			topicIds.put(HistoricViewer.class, "extras.historic");
			topicIds.put(HallOfFameViewer.class, "extras.hallOfFame");
			topicIds.put(ChampionshipConfigurationController.class, "configuration.configureChampionship");
			topicIds.put(CreateCompetitionController.class, "extras.createCompetition");
			topicIds.put(MatchDetailController.class, "datainput.createMatch");
			topicIds.put(MatchSelectionController.class, "extras.selectMatches");
			topicIds.put(TeamsController.class, "datainput.manageTeams");
			topicIds.put(ScanDatabaseController.class, "database.repair");
			topicIds.put(StatisticController.class, "extras.charts");
			topicIds.put(DetailInformationController.class, "extras.information");
		}
	}
	
	private String topicID;
	
	/**
	 * Constructs HelpController.
	 * @param viewerModel application viewerModel.
	 * @param owner instance calling this controller.
	 */
	public HelpController(HelpViewer viewerModel, AbstractController owner) {
		super(viewerModel, owner, false, false);
		// When the dialog is opened from another help dialog, topicID stays null, so setAndShow
		// does nothing.
		if (owner instanceof HelpController) {
			return;
		}
		checkInitialize();
		// The owner's viewer class is looked up first, then the owner's own class, and otherwise
		// the intro topic is used. For example, an owner whose viewer is a HistoricViewer gets
		// extras.historic even if its controller class is also mapped.
		if (owner.viewer != null && topicIds.containsKey(owner.viewer.getClass())) {
			this.topicID = topicIds.get(owner.viewer.getClass());
		} else if (topicIds.containsKey(owner.getClass())) {
			this.topicID = topicIds.get(owner.getClass());
		} else {
			this.topicID = "intro";
		}
		getCenterComponent().setTopicID(topicID);
	}
	
	@Override
	protected HelpComponent createCenterComponent() {
		// Throws IllegalStateException if initialize has not loaded the help set.
		checkInitialize();
		return components.isEmpty() ? new HelpComponent() : components.pop();
	}
	
	@Override
	protected Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		dim.width = 900;
		dim.height = 600;
		return dim;
	}
	
	/** {@inheritDoc} */
	public void setAndShow(boolean centralized) {
		// Skipped when topicID is null, which happens only when the owner is a HelpController.
		if (topicID != null) {
			super.setAndShow(centralized);
		}
	}
	
	/**
	 * Checks initialize of HelpComponent.
	 * @throws IllegalStateException if HelpComponent is not initialized
	 */
	private void checkInitialize() {
		if (!HelpComponent.isHelpSetInitialized()) {
			throw new IllegalStateException(StringConstants.get("no_help_available"));
		}		
	}

	/** {@inheritDoc} */
	@Override
	protected void finalize() {
		components.push(getCenterComponent());
	}
}
