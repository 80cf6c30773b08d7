/*
 * Lets the user choose teams, championships and seasons, collects the matching matches from the
 * season context, and shows them as a table that can be sorted. Keys 0, 2 and 3 list teams (or
 * nationalities), championship names and season names; key 1 is the one free-text list.
 * selectionChanged records the chosen teams, which selectMatches needs before it runs.
 * selectMatches runs a MatchProcessor for each season and championship pair, stores a round label
 * per match, applies the nationality and required-team filters, merges the result with earlier
 * results and sorts it. The table methods read that list by index, and sortMatches swaps the
 * comparator and reorders the list in place.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.comparators.EmptyMatchComparator;
import de.fenravex.resultmanager.comparators.MatchByPropertyComparator;
import de.fenravex.resultmanager.comparators.MatchByTeamComparator;
import de.fenravex.resultmanager.comparators.MatchComparator;
import de.fenravex.resultmanager.comparators.NumberComparator;
import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.MatchSelectionComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.ChampionshipConfiguration;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.resultmanager.elements.ColumnLook;
import de.fenravex.resultmanager.elements.DateFormat;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.Season;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.procs.MatchProcessor;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Progressable;
import de.fenravex.util.Strings;

import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the viewer of a match selection component.
 */
public class MatchSelectionViewer extends AbstractViewer implements
        MatchSelectionComponent.Viewer {

	/**
	 * Marks "everything" in the lists; selectMatches expands it to all seasons or championships
	 * and drops the round filter.
	 */
	private static final String ALL_ITEM = StringConstants.get("all_item");

	/**
	 * Default order: date ascending, followed by comparators by home team and by away team.
	 */
	private static final MatchComparator MATCH_COMPARATOR = new MatchByPropertyComparator("date",
			EmptyMatchComparator.Order.asc);
	static {
		MATCH_COMPARATOR.setNext(new MatchByTeamComparator(Match.HOME, EmptyMatchComparator.Order.asc))
				.setNext(new MatchByTeamComparator(Match.AWAY, EmptyMatchComparator.Order.asc));
	}

	/**
	 * 0 lists team names for key 0; any other value lists nationalities instead, but
	 * selectionChanged expands a picked nationality only when the value is 1.
	 */
	private int attributeOption;
	private boolean modifyRounds;
	/**
	 * Filled by selectMatches with "season, championship, round" labels and read by getRound when
	 * modifyRounds is on.
	 */
	private Map<Match, String> matchRounds;
	private List<Match> matches;
	/**
	 * Empty until selectionChanged runs for key 0; selectMatches throws while it is empty.
	 */
	private Collection<String> selectedTeams = Collections.emptySet();
	private ChampionshipConfiguration config;
	private MatchComparator comparator = MATCH_COMPARATOR;

	/**
	 * Creates a new match selection viewer from the given parent viewer.
	 * 
	 * @param parent the parent viewer
	 */
	public MatchSelectionViewer(AbstractViewer parent) {
		this(parent, parent.get().getPosition());
	}

	/**
	 * Creates a new match selection viewer from the given parent viewer. The hierarchy is
	 * stripped to the passed position.
	 * 
	 * @param navigator the parent viewer
	 * @param upperBound the position to strip to
	 */
	public MatchSelectionViewer(final AbstractViewer navigator, final Hierarchy.Position upperBound) {
		// The configuration takes the championship's settings only when the hierarchy reaches a
		// contest; otherwise the defaults feed getMatchHeader.
		super(navigator, upperBound);
		matches = Collections.emptyList();
		matchRounds = new PoolMap<Match, String>();
		config = new ChampionshipConfiguration();
		if (has(Hierarchy.Position.contest)) {
			config.accept(getChampionship());
		}
	}

	@Override
	protected Collection<ComponentViewer> createComponentViewers() {
		return Collections.singleton((ComponentViewer) this);
	}

	@Override
	public String getTitle() {
		return StringConstants.get("match_selection");
	}

	@Override
	public boolean isItemEditable(int key) {
		// Key 1 is the only editable list, the only one not selectable, and the only one whose
		// items isItemValid checks for emptiness.
		return key == 1;
	}

	@Override
	public boolean isItemValid(final String item, int key) {
		return !isItemEditable(key) || !Strings.isEmpty(item);
	}

	@Override
	public boolean isItemSelectable(int key) {
		return key != 1;
	}

	@Override
	public Collection<String> getSelectableItems(final int key) {
		Collection<String> data;
		switch (key) {
		case 0:
			Collection<String> teams = getContext().getTeams();
			data = teams;
			// Teams with zero appearances are dropped from the collection getTeams returned; if a
			// team lookup fails, it is logged and the team is kept.
			if (attributeOption == 0) {
				for (Iterator<String> it = data.iterator(); it.hasNext();) {
					try {
						if (getContext().getTeam(it.next()).getAppearances() == 0) {
							it.remove();
						}
					} catch (Exception ex) {
						Logger.getInstance().error(this, "Cannot get team instance", ex);
					}
				}
			} else {
				// Collects each distinct, non-empty nationality of teams that are not selected
				// yet.
				data = new HashSet<String>();
				for (String team : teams) {
					try {
						if (!selectedTeams.contains(team)) {
							String nationality = getContext().getTeam(team).getNationality();
							if (!Strings.isEmpty(nationality) && !data.contains(nationality)) {
								// pad nationalities that collide with a team name
								while (teams.contains(nationality)) {
									nationality += " ";
								}
								// Example: if a team is named "Italy", the nationality "Italy" is
								// added as "Italy " so both entries stay apart; selectionChanged
								// trims it back.
								data.add(nationality);
							}
						}
					} catch (Exception ex) {
						Logger.getInstance().error(this,
								"Cannot get team instance for team " + team, ex);
					}
				}
			}
			data = new PoolList<String>(data);
			// A German collator sorts umlauts by German rules and not by character code.
			Collections.sort((List<String>) data, Collator.getInstance(Locale.GERMANY));
			return data;
		case 2:
			data = new PoolList<String>(getContext().getMembersContent());
			// Championship names use natural string order, while season names below use
			// NumberComparator.
			Collections.sort((List<String>) data);
			return data;
		case 3:
			data = new PoolList<String>(getContext().getMembers());
			Collections.sort((List<String>) data, NumberComparator.INSTANCE);
			return data;
		default:
			return Collections.emptyList();
		}
	}

	@Override
	public Collection<String> getInitialListItems(final int key) {
		switch (key) {
		case 1:
			// The editable list starts with ALL_ITEM only.
			return Collections.singleton(ALL_ITEM);
		case 2:
			// With no season, every championship name from the context; with a season but no
			// contest, that season's members; otherwise only the current contest, or nothing if
			// its name is empty.
			if (!has(Hierarchy.Position.season)) {
				return getContext().getMembersContent();
			} else if (!has(Hierarchy.Position.contest)) {
				return getSeason().getMembers();
			}
			return Strings.isEmpty(getName(Hierarchy.Position.contest)) ? Collections
					.<String> emptySet() : Collections.singleton(getName(Hierarchy.Position.contest));
		case 3:
			return !has(Hierarchy.Position.season) ? getContext().getMembers() : Collections
					.singleton(getName(Hierarchy.Position.season));
		default:
			return Collections.emptySet();
		}
	}

	@Override
	public void selectionChanged(final List<String> items, String item, final boolean added,
			int key) {
		if (key == 0) {
			// A picked nationality entry is removed, trimmed, and replaced by every team of that
			// nationality not already listed, and the list is then sorted. The caller's list
			// itself becomes selectedTeams, so later changes to it show up here.
			if (added && attributeOption == 1) {
				items.remove(item);
				item = item.trim();
				for (String team : getContext().getTeams()) {
					try {
						if (getContext().getTeam(team).getNationality().equals(item)
								&& !items.contains(team)) {
							items.add(team);
						}
					} catch (Exception ex) {
						Logger.getInstance().error(this,
								"Cannot get team instance for team " + team, ex);
					}
				}
				Collections.sort(items);
			}
			selectedTeams = items;
		} else {
			// Keeps ALL_ITEM exclusive: an emptied list gets it back, and picking a real item
			// removes it, e.g. [ALL_ITEM, "2010"] becomes ["2010"].
			if (items.isEmpty()) {
				items.add(ALL_ITEM);
			} else if (items.size() > 1) {
				items.remove(ALL_ITEM);
			}
		}
	}

	@Override
	public boolean isRoundsModificationSelectable() {
		return true;
	}

	@Override
	public void setModifyRounds(boolean value) {
		modifyRounds = value;
	}

	/**
	 * Gets the round of a match.
	 * 
	 * @param match the match
	 * @return the round name
	 */
	public String getRound(Match match) {
		// A match that did not pass through selectMatches has no entry, so this returns null when
		// modifyRounds is on.
		return modifyRounds ? matchRounds.get(match) : (String) match.getProperty("round");
	}

	/**
	 * Gets the selected championship configuration.
	 * 
	 * @return the configuration
	 */
	public ChampionshipConfiguration getConfig() {
		return config;
	}

	/**
	 * Returns the {@link List} of {@link Match} containing all currently selected matches.
	 * 
	 * @return the matches
	 */
	public List<Match> getMatches() {
		return matches;
	}

	@Override
	public void setTeamAttribute(final int value) {
		attributeOption = value;
	}

	@Override
	public int selectMatches(final Collection<String> rounds,
			Collection<String> championships, Collection<String> seasons, int mode,
			String reqTeam, final boolean diffNat, final boolean ignoreAliases,
			Progressable progressable) throws Exception {
		if (selectedTeams.isEmpty()) {
			throw new IllegalStateException(StringConstants.get("err_missing",
					StringConstants.get("team")));
		}
		// The HashSet drops matches found more than once; basket is cleared and reused for each
		// pair.
		Collection<Match> matches = new HashSet<Match>(), basket = new PoolList<Match>();
		if (seasons.contains(ALL_ITEM)) {
			seasons = getSelectableItems(3);
		}
		if (championships.contains(ALL_ITEM)) {
			championships = getSelectableItems(2);
		}
		progressable.setMinimum(0);
		progressable.setValue(0);
		// One step per season and championship pair, e.g. 3 seasons and 4 championships give 12; a
		// season missing from the context advances by its whole row so the bar still reaches the
		// maximum.
		progressable.setMaximum(seasons.size() * championships.size());
		SeasonContext context = getContext();
		MatchProcessor.Filter filter = new MatchProcessor.Filter();
		Collection<String> teams = new HashSet<String>(selectedTeams);
		// Unless ignoreAliases is set, each selected team's aliases are matched as well.
		if (!ignoreAliases) {
			for (String teamName : selectedTeams) {
				teams.addAll(context.getTeam(teamName).getAliases());
			}
		}
		filter.setTeams(teams);
		// Mode 0 becomes filter mode 1, and every other mode becomes 0.
		filter.setMode(mode == 0 ? 1 : 0);
		// Round filtering applies only when ALL_ITEM is not selected.
		if (!rounds.contains(ALL_ITEM)) {
			filter.setMatchProperties("round", rounds);
		}
		Season season;
		MatchProcessor proc;
		String round;
		for (String seasonName : seasons) {
			if (!context.containsMember(seasonName)) {
				progressable.setValue(progressable.getValue() + championships.size());
				continue;
			}
			season = context.getMember(seasonName);
			for (String championship : championships) {
				basket.clear();
				proc = MatchProcessor.getInstance(season, Collections.singleton(championship));
				for (Match match : proc.getMatches(basket, filter)) {
					// Example: season "2010", championship "Cup" and round "Final" give "2010,
					// Cup, Final"; trim strips trailing whitespace.
					round = new StringBuffer().append(season.getName())
							.append(", ").append(championship).append(", ")
							.append(Strings.preventNull(match.getProperty("round"))).toString()
							.trim();
					// If the same match comes up again, its label is overwritten by the later
					// pair.
					matchRounds.put(match, round);
				}
				matches.addAll(basket);
				progressable.setValue(progressable.getValue() + 1);
			}
		}
		// Drops every match whose home and away teams have the same nationality.
		if (diffNat) {
			Match match;
			for (Iterator<Match> it = matches.iterator(); it.hasNext();) {
				match = it.next();
				if (context.getTeam(match.getTeam(Match.HOME)).getNationality().equals(
						context.getTeam(match.getTeam(Match.AWAY)).getNationality())) {
					it.remove();
				}
			}
		}
		// A second pass in ONE_TEAM_MODE keeps only matches that involve reqTeam or, unless
		// ignoreAliases is set, one of its aliases.
		if (reqTeam != null) {
			Collection<String> reqTeams = new HashSet<String>(ignoreAliases ? Collections.<String> emptySet() : context.getTeam(reqTeam).getAliases());
			reqTeams.add(reqTeam);
			filter.setTeams(reqTeams);
			filter.setMode(MatchProcessor.ONE_TEAM_MODE);
			matches = MatchProcessor.getInstance(matches).getMatches(new HashSet<Match>(), filter);
		}
		// Matches from earlier calls are merged in, so each selection adds to the list and does
		// not replace it.
		matches.addAll(this.matches);
		// Sorted with the comparator currently chosen by sortMatches, then copied into a new list.
		this.matches = new PoolList<Match>(comparator.sort(new PoolList<Match>(matches)).elements());
		// The progress bar is reset once the work is done.
		progressable.setValue(0);
		return matches.size();
	}

	@Override
	public String getMatchData(int columnKey, final int index) {
		// The index must be valid for the current list; columns not handled below give "".
		Match match = matches.get(index);
		switch (columnKey) {
		case 2:
			Date date = (Date) match.getProperty("date");
			if (date == null) {
				return "";
			}
			// The contest's look configuration supplies the date format when there is one;
			// otherwise DEFAULT_FORMAT is used.
			DateFormat dateFormat = null;
			if (has(Hierarchy.Position.contest)) {
				dateFormat = getChampionship().getLookConfig().getDateFormat();
			}
			if (dateFormat == null) {
				dateFormat = DateFormat.DEFAULT_FORMAT;
			}
			return dateFormat.format(date);
		case 3:
			return modifyRounds ? getRound(match) : Strings.preventNull(match.getProperty("round"));
		case 4:
			return match.getTeam(Match.HOME);
		case 6:
			return match.getTeam(Match.AWAY);
		case 7:
			return Strings.preventNull(match.getProperty("result"));
		default:
			return "";
		}
	}

	@Override
	public String getMatchHeader(int columnKey) {
		// Header text comes from the configuration's contest column names, at the position of the
		// header in CHOOSABLE_CONTEST_COLUMNS; other columns give null.
		ColumnLook contestColumnLook = config.getLookConfiguration().getContestColumnLook();
		switch (columnKey) {
		case 2:
			return contestColumnLook.getColumnNames()[ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS
					.indexOf(ChampionshipLookConfiguration.DATE_HEADER)];
		case 3:
			return contestColumnLook.getColumnNames()[ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS
					.indexOf(ChampionshipLookConfiguration.ROUND_HEADER)];
		case 7:
			return contestColumnLook.getColumnNames()[ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS
					.indexOf(ChampionshipLookConfiguration.RESULT_HEADER)];
		default:
			return null;
		}
	}

	@Override
	public int deleteMatch(final int index) throws Exception {
		// Removes by position, and the new size is returned to the table.
		matches.remove(index);
		return matches.size();
	}

	@Override
	public boolean isMatchNeutral(final int index) {
		return matches.get(index).isNeutral();
	}

	@Override
	public boolean isMatchDetailed(final int index) {
		// Details are offered only when an Expander is attached and the match has non-empty
		// details.
		return containsExpander(Expander.class) && !Strings.isEmpty(matches.get(index).getDetails());
	}

	@Override
	public void sortMatches(final int keys) {
		// An unknown key falls back to the default order.
		comparator = AbstractContestViewer.COMPARATORS.containsKey(keys)
				? AbstractContestViewer.COMPARATORS.get(keys) : MATCH_COMPARATOR;
		sortMatches();
	}

	@Override
	public void unsortMatches(final int keys) {
		comparator = MATCH_COMPARATOR;
		sortMatches();
	}

	/**
	 * Sorts the matches according to the current {@link #comparator}.
	 */
	private void sortMatches() {
		int index = 0;
		// The sorted elements are written back into the same list, so references to matches held
		// elsewhere see the new order.
		for (Match match : comparator.sort(matches).elements())
			matches.set(index++, match);
	}

	@Override
	public void showMatchDetails(final int index) {
		getExpander(Expander.class).showMatchDetails(index);
	}

	@Override
	public boolean isMatchSeparationEnabled() {
		return containsExpander(Expander.class);
	}

	@Override
	public void separateMatches() {
		getExpander(Expander.class).separateMatches();
	}

	/**
	 * Optional Expander interface to extend this class. It brings the method showMatchDetails() to
	 * a subclass that allows expansion.
	 */
	public static interface Expander extends de.fenravex.resultmanager.viewer.Expander {
		/**
		 * Shows the details of the selected match.
		 * 
		 * @param index the index of the match to show the details for
		 */
		void showMatchDetails(final int index);

		/**
		 * Separates the selected matches.
		 */
		void separateMatches();
	}

}
