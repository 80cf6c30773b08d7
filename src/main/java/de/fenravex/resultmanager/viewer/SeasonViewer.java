/*
 * Season-level variant of ChampionshipViewer that shows a contest selector and standings for the
 * season's championships. When no championship is selected, getChampionship selects the first name
 * in sorted order through the selector, which changes this viewer's element. If the season has no
 * championships, it returns a shared placeholder with an empty name that is closed. Buttons are
 * disabled while that placeholder is in use, and selecting its name is ignored.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.SeasonComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Viewer for all season components in application frame.
 *
 */
public class SeasonViewer extends ChampionshipViewer {

	private static final String DEFAULT_SEASON_TITLE =
		StringConstants.get("default_season_title");
	private static final String SEASON =
		StringConstants.get("season");
	/**
	 * The shared placeholder is closed in the static block below and recognised by identity in
	 * isButtonCapable.
	 */
	private static final Championship DEFAULT_CHAMPIONSHIP = new Championship("");
	
	static {
		DEFAULT_CHAMPIONSHIP.setClosed(true);
	}
	
	public SeasonViewer(AbstractViewer source) {
		super(source);
	}

	@Override
	protected Collection<ComponentViewer> createComponentViewers() {
		Collection<ComponentViewer> viewers = new Pool<ComponentViewer>();
		viewers.add(new MultiContestViewer());
		viewers.add(new StandingsViewer());
		return viewers;
	}

	@Override
	public String getTitle() {
		return Strings.isEmpty(getName(Hierarchy.Position.season)) ? DEFAULT_SEASON_TITLE :
			SEASON + " " + getName(Hierarchy.Position.season);
	}

	@Override
	public int getCurrentLevel() {
		// For a missing or empty season this is the viewed element's level. Otherwise it is the
		// season level, even while a championship is selected.
		return isSeasonEmpty() ? get().getPosition().level() :
			Hierarchy.Position.season.level();
	}
	
	@Override
	public Championship getChampionship() {
		if (has(Hierarchy.Position.contest)) {
			return super.getChampionship();
		}
		
		SeasonComponent.Viewer viewer =
			getComponentViewer(SeasonComponent.Viewer.class);
		Iterator<String> championships =
			viewer.getSelectableContests().iterator();
		// setSelectedContest sets this viewer to that championship, so the superclass call then
		// finds it.
		if (championships.hasNext()) {
			viewer.setSelectedContest(championships.next());
			return super.getChampionship();
		}
		return DEFAULT_CHAMPIONSHIP;
	}
	
	public boolean isSeasonEmpty() {
		return !has(Hierarchy.Position.season) || getSeason().isEmpty();
	}
	
	protected class MultiContestViewer extends ChampionshipViewer.ContestViewer
		implements SeasonComponent.Viewer {

		public MultiContestViewer() {
		}

		@Override
		public Collection<String> getSelectableContests() {
			// Returns a copy sorted in natural string order, which also decides the default
			// selection.
			List<String> contests = new PoolList<String>(SeasonViewer.this.getSeason().getMembers());
			Collections.sort(contests);
			return contests;
		}

		@Override
		public String getSelectedContest() {
			return SeasonViewer.this.getChampionship().getName();
		}

		@Override
		public void setSelectedContest(String contest) {
			// Selecting the placeholder's empty name changes nothing. Any other name must exist,
			// and a read failure is rethrown as IllegalArgumentException.
			if (!contest.equals(DEFAULT_CHAMPIONSHIP.getName())) {
				try {
					SeasonViewer.this.set(SeasonViewer.this.getSeason().getMember(contest));
				} catch (IOException ex) {
					throw new IllegalArgumentException("Cannot get member " +
						contest, ex);
				}
			}
		}

		@Override
		public boolean isButtonCapable(int which) {
			if (SeasonViewer.this.getChampionship() == DEFAULT_CHAMPIONSHIP) {
				return false;
			}
			return super.isButtonCapable(which);
		}

		@Override
		public Collection<String> getComparisons() {
			// Comparisons come from the context's members' content, or from nothing when no
			// context is present.
			if (!SeasonViewer.this.has(Hierarchy.Position.context)) {
				return Collections.emptyList();
			}
			return new PoolList<String>(SeasonViewer.this.getContext().getMembersContent());
		}
	}
}
