package de.fenravex.resultmanager.component;

import de.fenravex.swing.ActionListener;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Composite component containing <CODE>ContestComponent</CODE> and <CODE>StandingsComponent</CODE>.
 */
public class ChampionshipComponent implements RebuildableComponent
{
	/** Smaller section of the golden ratio (2 minus the golden ratio), used as divider location. */
	public static final double PHI = 2d - (1d + Math.sqrt(5d)) / 2d;
	/** Contest component. */
	private ContestComponent contestComponent;
	/** Standings component. */
	private StandingsComponent standingsComponent;
	/** Split pane containing <CODE>contestComponent</CODE> and <CODE>standingsComponent</CODE>. */
	private JSplitPane splitPane;

	/**
	 * Creates a new championship component instance.
	 *
	 * @param contestViewer Viewer to show a contest
	 * @param standingsViewer Viewer to show standings
	 */
	public ChampionshipComponent(ContestComponent.Viewer contestViewer, StandingsComponent.Viewer standingsViewer)
	{
		contestComponent = new ContestComponent(contestViewer);
		contestComponent.getContentPane().setBorder(null);
		standingsComponent = new StandingsComponent(standingsViewer);
		standingsComponent.getContentPane().setBorder(null);
		initializeContent();
	}
	/**
	 * Creates new content.
	 */
	private void initializeContent()
	{
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, contestComponent.getContentPane(), standingsComponent.getContentPane());
		splitPane.setOneTouchExpandable(true);
		ActionListener.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				splitPane.setDividerLocation(ChampionshipComponent.PHI);
			}
		});
	}
	/**
	 * Returns the contest viewer.
	 *
	 * @return Current contest viewer
	 */
	public ContestComponent.Viewer getContestViewer()
	{
		return contestComponent.getDataViewer();
	}
	/**
	 * Sets a contest viewer.
	 *
	 * @param contestViewer Contest viewer to use
	 */
	public void setContestViewer(ContestComponent.Viewer contestViewer)
	{
		contestComponent.setDataViewer(contestViewer);
	}
	/**
	 * Returns the navigation panel of this component.
	 *
	 * @return Current navigation panel
	 */
	public JPanel getNavigationPanel()
	{
		return contestComponent.getNavigationPanel();
	}
	/**
	 * Returns the current contest page.
	 *
	 * @return Contest page number
	 */
	public int getCurrentContestPage()
	{
		return contestComponent.getCurrentPage();
	}
	/**
	 * Sets the current contest page.
	 *
	 * @param page Page number to show
	 */
	public void setCurrentContestPage(int page)
	{
		contestComponent.setCurrentPage(page);
	}
	/**
	 * Sets a standings viewer.
	 *
	 * @param standingsViewer Standings viewer to use
	 */
	public void setStandingsViewer(StandingsComponent.Viewer standingsViewer)
	{
		standingsComponent.setDataViewer(standingsViewer);
	}
	/**
	 * Returns the standings viewer.
	 *
	 * @return Current standings viewer
	 */
	public StandingsComponent.Viewer getStandingsViewer()
	{
		return standingsComponent.getDataViewer();
	}
	/**
	 * Sets the current view of this component.
	 *
	 * @param currentView Current view index
	 */
	public void setCurrentView(int currentView)
	{
		standingsComponent.setCurrentView(currentView);
	}
	/**
	 * Returns the current view of this component.
	 *
	 * @return Current view index
	 */
	public int getCurrentView()
	{
		return standingsComponent.getCurrentView();
	}
	/**
	 * Returns the current table page.
	 *
	 * @return Index of current table page
	 */
	public int getCurrentStandingsPage()
	{
		return standingsComponent.getCurrentPage();
	}
	/**
	 * Sets the visibility of the view switcher for the standings component.
	 *
	 * @param isVisible Visibility of the view switcher
	 */
	public void setSwitcherVisible(boolean isVisible)
	{
		standingsComponent.setSwitcherVisible(isVisible);
	}
	/**
	 * Returns whether the view switcher is visible.
	 *
	 * @return <CODE>TRUE</CODE> if the view switcher is visible
	 */
	public boolean isSwitcherVisible()
	{
		return standingsComponent.isSwitcherVisible();
	}
	/**
	 * Sets whether the switcher of the view table panel is enabled. If enabled it is possible to select another view.
	 *
	 * @param isEnabled State of the switcher
	 */
	public void setSwitcherEnabled(boolean isEnabled)
	{
		standingsComponent.setSwitcherEnabled(isEnabled);
	}
	/**
	 * Returns whether the switcher of the view table panel is enabled. If enabled it is possible to select another view.
	 *
	 * @return <CODE>TRUE</CODE> if the switcher is enabled
	 */
	public boolean isSwitcherEnabled()
	{
		return standingsComponent.isSwitcherEnabled();
	}
	/**
	 * Shows the specified page.
	 *
	 * @param page Index of page to show
	 */
	public void setCurrentStandingsPage(int page)
	{
		standingsComponent.setCurrentPage(page);
	}
	/* (non-Javadoc)
	 * @see de.fenravex.swing.RebuildableComponent#rebuild()
	 */
	@Override
	public void rebuild()
	{
		contestComponent.rebuild();
		standingsComponent.rebuild();
	}
	/* (non-Javadoc)
	 * @see de.fenravex.swing.RebuildableComponent#getContentPane()
	 */
	@Override
	public JComponent getContentPane()
	{
		return splitPane;
	}
	/* (non-Javadoc)
	 * @see de.fenravex.swing.RebuildableComponent#setMessenger(de.fenravex.swing.Messenger)
	 */
	@Override
	public void setMessenger(Messenger messenger)
	{
		contestComponent.setMessenger(messenger);
		standingsComponent.setMessenger(messenger);
	}
	/* (non-Javadoc)
	 * @see de.fenravex.swing.RebuildableComponent#getMessenger()
	 */
	@Override
	public Messenger getMessenger()
	{
		return contestComponent.getMessenger();
	}
}
