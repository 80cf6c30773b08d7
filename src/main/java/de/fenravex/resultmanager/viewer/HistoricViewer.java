/*
 * Shows the historic records of one championship as printable pages of tables, either for the
 * whole context or for one selected team, filtered by a standings state. The user picks
 * championship, team and state through three selectors; setSelectedItem reports whether a new
 * calculation is needed, and calculate then obtains a HistoricProcessor and refreshes every view.
 * The inner views share this viewer's histProc, state, team and calcTeam fields and read their
 * rows from the processor. Each view is rebuilt through updateViews after a calculation or after a
 * change of state alone. A set of page titles records which pages are chosen for printing.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.HistoricComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.resultmanager.elements.DateFormat;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.elements.Team;
import de.fenravex.resultmanager.procs.HistoricProcessor;
import de.fenravex.resultmanager.procs.HistoricProcessor.Record;
import de.fenravex.resultmanager.procs.HistoricProcessor.Series;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.Progressable;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/** 
 * Handles the historical records of a team in different championships.
 * It is a statistic view but contains only one component and couples it with calculation behavior.
 */
public class HistoricViewer extends AbstractStatisticViewer implements HistoricComponent.Viewer {
	
	/**
	 * Positions of the three selectors: championship name, team name (with the all-teams entry
	 * first) and standings state.
	 */
	private static final int CHAMPIONSHIP_INDEX = 0;
	private static final int TEAM_INDEX = 1;
	private static final int STANDINGS_STATE_INDEX = 2;
	
	/**
	 * Label of the first team entry; selecting it sets team to null, which means the records are
	 * calculated for the whole context rather than one team.
	 */
	private static final String ALL_TEAMS = StringConstants.get("all_teams");
	/**
	 * All defined standings states.
	 */
	private static final List<Standings.State> STATES = Arrays.asList(new Standings.State[] {
		Standings.State.allResult, 
		Standings.State.homeResult, 
		Standings.State.awayResult, 
		Standings.State.neutralResult});
	/**
	 * Write out all defined standings states.
	 */
	private static final List<String> STATE_NAMES = Arrays.asList(new String[] {
		StringConstants.get("total"), 
		StringConstants.get("home"), 
		StringConstants.get("away"), 
		StringConstants.get("neutral")});
	
	/**
	 * Processor of the last successful calculate, null until then; every view treats null as
	 * having no data.
	 */
	private HistoricProcessor histProc = null;
	private Team team = null;
	/**
	 * Team and championship that histProc was calculated for; setSelectedItem compares the current
	 * selection with them to decide whether a recalculation is needed.
	 */
	private Team calcTeam;
	private String chpshpName;
	private String calcChpshpName;
	/**
	 * Current standings state, starting as allResult and passed to the processor by each view's
	 * update.
	 */
	private Standings.State state;

	/**
	 * Sorted choices for the championship and team selectors, rebuilt from the context by
	 * updateSelectables.
	 */
	private List<String> chpshpNames;
	private List<String> teamNames;

	/**
	 * View mapped by page title.
	 */
	private Map<String, List<HistoricComponent.View>> pageMap;
	/**
	 * Selected pages to print.
	 */
	private Set<String> print;

	/**
	 * Takes the contest name of the given viewer as the initial championship and builds the pages
	 * in display order; the LinkedHashMap keeps that order for getViews and getPrintItems.
	 */
	public HistoricViewer(AbstractViewer viewer) {
		super(viewer, Hierarchy.Position.context);
		chpshpName = viewer.getName(Hierarchy.Position.contest);
		state = Standings.State.allResult;

		// Must run before any getSelectedItem call, because that method reads these lists.
		updateSelectables();

		pageMap = new LinkedHashMap<String, List<HistoricComponent.View>>();
		List<HistoricComponent.View> views = new PoolList<HistoricComponent.View>();
		views.add(new CommonsView());
		views.add(new TeamsView(StringConstants.get("attendances")));
		views.add(new PlacesView());
		views.add(new TeamsView(StringConstants.get("opponents")));
		pageMap.put(StringConstants.get("overview"), views);
		views = new PoolList<HistoricComponent.View>();
		views.add(new TeamsView(StringConstants.get("tops_flops")));
		pageMap.put(StringConstants.get("tops_flops"), views);
		views = new PoolList<HistoricComponent.View>();
		// The four record views differ only in the count they rank by; lost and result-against are
		// negated so that, with compare's descending order, fewer of them rank higher, while
		// getData shows the absolute value.
		views.add(new RecordsView(StringConstants.get("win")) {
			@Override
			public int getCounts(Record record) {
				return record.getWin();
			}
		});
		views.add(new RecordsView(StringConstants.get("lost")) {
			@Override
			public int getCounts(Record record) {
				return -record.getLost();
			}
		});
		views.add(new RecordsView(StringConstants.get("result_for")) {
			@Override
			public int getCounts(Record record) {
				return record.getResultFor();
			}
		});
		views.add(new RecordsView(StringConstants.get("result_against")) {
			@Override
			public int getCounts(Record record) {
				return -record.getResultAgainst();
			}
		});
		pageMap.put(StringConstants.get("matches_and_result"), views);
		views = new PoolList<HistoricComponent.View>();
		views.add(new SeriesView(Match.WIN));
		views.add(new SeriesView(Match.DRAW));
		views.add(new SeriesView(Match.LOST));
		pageMap.put(StringConstants.get("series"), views);
		views = new PoolList<HistoricComponent.View>();
		// The flag is forwarded to getHistoricMatches and also selects the title and whether
		// isPositive colours the rows.
		views.add(new MatchView(true));
		views.add(new MatchView(false));
		pageMap.put(StringConstants.get("results"), views);

		// Every page starts selected for printing; setPrint adds or removes titles afterwards.
		print = new HashSet<String>(pageMap.keySet());
	}

	/**
	 * Sorts the names first and then inserts the all-teams label at index 0, so it stays the first
	 * entry.
	 */
	private void updateSelectables() {
		chpshpNames = new PoolList<String>(getContext().getMembersContent());
		Collections.sort(chpshpNames);
		teamNames = new PoolList<String>(getContext().getTeams());
		Collections.sort(teamNames);
		teamNames.add(0, ALL_TEAMS);
	}

	/**
	 * The viewer itself is its only component viewer.
	 */
	protected Collection<ComponentViewer> createComponentViewers() {
		return Collections.singleton((ComponentViewer) this);
	}

	public String getTitle() {
		return StringConstants.get("historic") + "  " + getName(Hierarchy.Position.context);
	}

	public int getSelectablesCount() {
		return 3;
	}

	public boolean isSelectableEnabled(int index) {
		return true;
	}

	public List<String> getSelectableItems(int index) {
		if (index == 0) {
			return chpshpNames;
		}
		if (index == 1) {
			return teamNames;
		}
		return STATE_NAMES;
	}

	/**
	 * Besides reporting the selection, this repairs stale values: a team that is no longer listed
	 * is reset to null, and an empty or missing championship falls back to the first sorted name,
	 * or null when there is none. calculate relies on this to detect an invalid selection.
	 */
	public String getSelectedItem(int index) {
		if (index == 2) {
			return STATE_NAMES.get(STATES.indexOf(state));
		}
		if (index == 1) {
			if (team != null && teamNames.contains(team.getName())) {
				return team.getName();
			}
			team = null;
			return ALL_TEAMS;
		}
		// Example: names [A, B] with chpshpName C gives A.
		if (Strings.isEmpty(chpshpName) || !chpshpNames.contains(chpshpName)) {
			chpshpName = (!chpshpNames.isEmpty()) ? chpshpNames.get(0) : null;
		}
		return chpshpName;
	}

	/**
	 * Stores the selection and returns true when the caller must run calculate. Before the first
	 * calculation it always returns true; afterwards, a change of state alone refreshes the views
	 * in place and returns false, since the views fetch state-specific data from the existing
	 * processor.
	 */
	public boolean setSelectedItem(int index, String item) {
		if (index == 0) {
			chpshpName = item;
		} else {
			if (index == 1) {
				try {
					// The all-teams label maps to null; a failed lookup is logged and also falls
					// back to all teams.
					team = item.equals(ALL_TEAMS) ? null : getContext().getTeam(item);
				} catch (IOException ex) {
					Logger.getInstance().error(this, "Cannot get team " + item, ex);
					team = null;
				}
			} else {
				// The position of the state name in STATE_NAMES gives the matching entry in
				// STATES.
				state = STATES.get(STATE_NAMES.indexOf(item));
			}
		}
		if (histProc == null) {
			return true;
		}
		// The team check is null-aware: both null counts as unchanged.
		boolean recalc = !chpshpName.equals(calcChpshpName) || (team == null ? calcTeam != null : !team.equals(calcTeam));
		if (!recalc) {
			updateViews();
		}
		return recalc;
	}

	@Override
	public Map<String, List<HistoricComponent.View>> getViews() {
		return pageMap;
	}

	/**
	 * Page print flags all belong to the single print selector 0.
	 */
	public boolean isPrint(String pageTitle) {
		return isPrint(0, pageTitle);
	}

	/**
	 * The check below compares the fields with getSelectedItem, which may reset them; since the
	 * field is read before the call, a championship that vanished makes the comparison fail and
	 * nothing is calculated.
	 */
	public void calculate(Progressable progressable) throws Exception {
		updateSelectables();
		if (chpshpName == null || !chpshpName.equals(getSelectedItem(CHAMPIONSHIP_INDEX)) || (team != null && !team.getName().equals(getSelectedItem(TEAM_INDEX))) ) {
			return;
		}

		// No team selected means the processor covers the whole context; otherwise it is built for
		// the single team, both with the progress callback.
		if (team == null) {
			histProc = HistoricProcessor.getInstance(getContext(), chpshpName, progressable);
		} else {
			histProc = HistoricProcessor.getInstance(team, chpshpName, progressable);
		}

		// Views are refreshed before the calculated selection is recorded, so calcChpshpName and
		// calcTeam are only updated once updateViews has finished.
		updateViews();
		calcChpshpName = chpshpName;
		calcTeam = team;
	}
	
	/**
	 * The cast holds because the constructor only adds AbstractView subclasses.
	 */
	private void updateViews() {
		for (Map.Entry<String, List<HistoricComponent.View>> page : pageMap.entrySet()) {
			for (HistoricComponent.View view : page.getValue()) {
				((AbstractView) view).update();
			}
		}

	}

	public int getPrintCount() {
		return 1; // defines pages to print only
	}

	/**
	 * Offers only pages with at least one view that has rows; the break adds each page title once.
	 */
	public Collection<String> getPrintItems(int index) {
		Collection<String> printItems = new PoolList<String>();
		for (Map.Entry<String, List<HistoricComponent.View>> entry : pageMap.entrySet()) {
			for (HistoricComponent.View view : entry.getValue()) {
				if (view.getRowCount() > 0) {
					printItems.add(entry.getKey());
					break;
				}
			}
		}
		return printItems;
	}

	public boolean isMultiSelectable(int index) {
		return true;
	}

	/**
	 * The index is ignored because there is only one print selector.
	 */
	public boolean isPrint(int index, String item) {
		return print.contains(item);
	}

	public void setPrint(int index, String item, boolean print) {
		if (print) {
			this.print.add(item);
		} else {
			this.print.remove(item);
		}
	}

	
	/**
	 * Base of every view here; update is called only through updateViews, which runs only once
	 * histProc is set.
	 */
	private static abstract class AbstractView implements HistoricComponent.View {
		public abstract void update();
	}

	
	/**
	 * Four summary counts, shown only for an all-teams calculation; getRowCount is zero when the
	 * processor was built for a team.
	 */
	private class CommonsView extends AbstractView implements HistoricComponent.RowHeaderView {

		private CommonsView() {
		}

		private String[] rowHeaders = new String[] {
				StringConstants.get("arrangements"),
				StringConstants.get("matches"),
				StringConstants.get("teams_title"),
				StringConstants.get("result_for")
		};

		private int arrangements;
		private int matchCount;
		private int teamCount;
		private int resultForCount;

		public String getTitle() {
			return StringConstants.get("common_label");
		}

		public int getRowCount() {
			return histProc != null && histProc.getTeam() == null ? rowHeaders.length : 0;
		}

		public int getColumnCount() {
			return 1;
		}

		public String getRowHeader(int row, int column) {
			return rowHeaders[row];
		}

		/**
		 * Rows are matched by their header text; any other header falls through to the result
		 * total.
		 */
		public String getData(int row, int column) {
			String rowHeader = getRowHeader(row, column);
			if (rowHeader.equals(StringConstants.get("arrangements"))) {
				return String.valueOf(arrangements);
			}
			if (rowHeader.equals(StringConstants.get("matches"))) {
				return String.valueOf(matchCount);
			}
			if (rowHeader.equals(StringConstants.get("teams_title"))) {
				return String.valueOf(teamCount);
			}
			return String.valueOf(resultForCount);
		}

		public void update() {
			arrangements = histProc.getTotalArrangements();
			matchCount = histProc.getTotalMatchCount();
			// The team count is the number of total records for the current state.
			teamCount = histProc.getTotalRecords(state).size();
			resultForCount = histProc.getTotalResult();
		}
	}

	
	/**
	 * One class serves the attendances, tops_flops and opponents lists, choosing its behaviour by
	 * title. Column keys map to standings columns, and keys without a header or data return null.
	 */
	private class TeamsView extends AbstractView implements HistoricComponent.StandingsColumnHeaderView {

		private String title;
		private List<Record> records;

		public TeamsView(String title) {
			this.title = title;
		}

		/**
		 * Headers are the championship's configured names, found through the position of each
		 * header constant in CHOOSABLE_STANDINGS_COLUMNS.
		 */
		public String getColumnHeader(int columnKey) {
			if (records == null) {
				return null;
			}
			String[] columnNames = histProc.getLookConfig().getStandingsColumnLook().getColumnNames();
			switch (columnKey) {
				case 4 : return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.GAMES_HEADER)];
				case 5 : return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.WIN_HEADER)];
				case 6 : return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.DRAW_HEADER)];
				case 7 : return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.LOST_HEADER)];
				case 8 : return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.RESULTS_HEADER)];
				case 11 : return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.DIFF_HEADER)];
				case 12 : return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.POINTS_FOR_HEADER)];
				case 15 : return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.POINTS_HEADER)];
				case 16 : return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.PERCENT_HEADER)];
				default : return null;
			}
		}

		public boolean isColumnVisible(String header) {
			// Columns without a header are always visible; the others follow the look
			// configuration of the calculated championship.
			return Strings.isEmpty(header) || histProc != null && histProc.getLookConfig().getStandingsColumnLook().isColumnVisible(header);
		}

		/**
		 * Attendance rows are always positive; other rows are positive when the scale is at least
		 * 500. The opponents list shows the scale divided by 10, so 500 appears as 50.0.
		 */
		public boolean isPositive(int row) {
			if (title.equals(StringConstants.get("attendances"))) {
				return true;
			}
			return records.get(row).getScale() >= 500;
		}

		public String getTitle() {
			return title;
		}

		public int getRowCount() {
			return records == null ? 0 : records.size();
		}

		public String getData(int row, int column) {
			if (records == null) {
				return null;
			}
			Record record = records.get(row);
			switch (column) {
				// The place column depends on the title: attendances show a count followed by the
				// times word, tops_flops show season/place, and opponents show the scale in
				// tenths, e.g. 625 gives 62.5.
				case 2 : // place
					if (title.equals(StringConstants.get("attendances"))) {
						return record.getPlace() + " " + StringConstants.get("times");
					}
					if (title.equals(StringConstants.get("tops_flops"))) {
						return record.getSeason() + "/" + record.getPlace();
					}
					if (title.equals(StringConstants.get("opponents"))) {
						return String.valueOf(record.getScale() / 10f);
					}
					return record.getPlace();
				case 3 : // Teamname
					return record.getTeam().getName();
				case 4 : // Games
					return String.valueOf(record.getGames());
				case 5 : // Win
					return String.valueOf(record.getWin());
				case 6 : // Draw
					return String.valueOf(record.getDraw());
				case 7 : // Lost
					return String.valueOf(record.getLost());
				case 8 : // ResultsFor
					return String.valueOf(record.getResultFor());
				case 10 : // ResultsAgainst
					return String.valueOf(record.getResultAgainst());
				case 11 : // Diff
					int diff = record.getDiff();
					// Positive differences get a plus sign, e.g. 3 gives +3, while 0 and -2 print
					// unchanged.
					return (diff > 0 ? "+" : "") + String.valueOf(diff);
				case 12 : // PointsFor
					return String.valueOf(record.getPointsFor());
				case 14 : // PointsAgainst
					return String.valueOf(record.getPointsAgainst());
				case 15 : // Points
					return String.valueOf(record.getPointsFor());
				case 16 : // Percent
					return String.valueOf(record.getPercent());
				default :
					return null;
			}
		}

		/**
		 * Emblems appear on the attendance list, and on tops_flops only when the last calculation
		 * covered all teams.
		 */
		public boolean showEmblems() {
			return title.equals(StringConstants.get("attendances")) || (title.equals(StringConstants.get("tops_flops")) && calcTeam == null);
		}

		public Icon getEmblem(int row) {
			return records.get(row).getTeam().getEmblem();
		}

		/**
		 * Loads the list for this title. For opponents, home and away are swapped so the records
		 * are taken from the other side of each match, while total and neutral stay unchanged.
		 */
		public void update() {
			if (title.equals(StringConstants.get("attendances"))) {
				records = histProc.getTotalRecords(state);
			} else if (title.equals(StringConstants.get("tops_flops"))) {
				records = histProc.getHistoricRecords(state);
			} else if (title.equals(StringConstants.get("opponents"))) {
				Standings.State oppState = state;
				if (state == Standings.State.homeResult) {
					oppState = Standings.State.awayResult;
				} else if (state == Standings.State.awayResult) {
					oppState = Standings.State.homeResult;
				}
				records = histProc.getOpponents(oppState);
			}
		}

	}

	
	/**
	 * Ranks historic records by the count from getCounts and shows them in two columns: column 0
	 * best first, column 1 the same list reversed. It serves as its own comparator and caches the
	 * sorted lists until update clears them.
	 */
	private abstract class RecordsView extends AbstractView implements HistoricComponent.RowHeaderView, Comparator<Record> {

        private String title;
		private List<Record>[] histRecs;

		private RecordsView(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public int getRowCount() {
			// Both columns hold the same records, so the size of the first list is the row count.
			return getHistoricalRecords()[0].size();
		}

		public int getColumnCount() {
			return 2;
		}

		public String getRowHeader(int row, int column) {
			Record record = getHistoricalRecords()[column].get(row);
			return record.getSeason() + "\t" + "\t" + record.getPlace() + "\t" + record.getTeam().getName();
		}

		
		public String getData(int row, int column) {
			Record record = getHistoricalRecords()[column].get(row);
			int games = record.getGames();
			// Shows the magnitude, then the game count with the singular or plural word; e.g. a
			// count of -4 over 10 games gives 4 and then 10 with the matches word.
			return Math.abs(getCounts(record)) + "\t" + "(" + String.valueOf(games) + " "
					+ StringConstants.get(games == 1 ? "match" : "matches") + ")";
		}

		/**
		 * Calculate from the given record the quantity to compare.
		 *
		 * @param record
		 * @return counts
		 */
		protected abstract int getCounts(Record record);

		/**
		 * Orders by count per game, highest first, and breaks ties by the larger absolute count.
		 * Example: 6 of 10 (60%) ranks before 5 of 10 (50%); between 4 of 8 and 5 of 10, both 50%,
		 * the 5 comes first.
		 */
		public int compare(Record first, Record second) {
			int firstCount = getCounts(first);
			int secondCount = getCounts(second);
			// compare by percents first
			int diff = (int) Math.signum(100.0 * secondCount / second.getGames() - 100.0 * firstCount / first.getGames());
			return diff != 0 ? diff : Math.abs(secondCount) - Math.abs(firstCount);
		}

		@SuppressWarnings("unchecked")
		private List<Record>[] getHistoricalRecords() {
			// Builds the lists on first use after update; without a processor both columns are
			// empty, so getRowCount returns zero.
			if (histRecs == null) {
				if (histProc == null) {
					histRecs = new List[] { Collections.<Record>emptyList(), Collections.<Record>emptyList() };
				} else {
					List<Record> records = histProc.getHistoricRecords(state);
					histRecs = new List[2];
					// The sorted column is a new list built from the processor's records, and the
					// reversed column is a second list built from the sorted one.
					histRecs[0] = new PoolList<Record>(records);
					Collections.sort(histRecs[0], this);
					histRecs[1] = new PoolList<Record>(histRecs[0]);
					Collections.reverse(histRecs[1]);
				}
			}
			return histRecs;
		}

		public void update() {
			// Clearing the cache makes the next access sort again with the current state.
			histRecs = null;
		}
	}

	
	/**
	 * Lists each place with the seasons it was reached in; places keeps the processor's key order
	 * from the last update.
	 */
	private class PlacesView extends AbstractView implements HistoricComponent.RowHeaderView {

        private List<String> places;

		public String getTitle() {
			return StringConstants.get("places");
		}

		public int getRowCount() {
			// The row count is read from the processor on each call, while places is only set by
			// update.
			return histProc == null ? 0 : histProc.getPlacesCount(state).size();
		}

		public int getColumnCount() {
			return 1;
		}

		public String getRowHeader(int row, int column) {
			StringBuffer data = new StringBuffer();
			data.append(places.get(row)).append("\t");
			// The seasons follow the place, each preceded by two tabs.
			for (String season : histProc.getPlacesCount(state).get(places.get(row))) {
				data.append("\t").append("\t").append(season);
			}
			return data.toString();
		}

		public String getData(int row, int column) {
			// Example: a place reached in three seasons shows 3 followed by the times word.
			return histProc.getPlacesCount(state).get(places.get(row)).size() + " "
					+ StringConstants.get("times");
		}

		public void update() {
			places = new PoolList<String>(histProc.getPlacesCount(state).keySet());
		}

	}

	
	/**
	 * Lists notable matches from getHistoricMatches, ranked either by the difference flag or by
	 * result, with date, round, both teams and result as columns.
	 */
	private class MatchView extends AbstractView implements HistoricComponent.ContestColumnHeaderView {

		private boolean byDiff;
		private List<Match> records;
		
		public MatchView(boolean byDiff) {
			this.byDiff = byDiff;
		}

		public String getColumnHeader(int columnKey) {
			if (records == null) {
				return null;
			}
			// Headers are found through each constant's position in CHOOSABLE_CONTEST_COLUMNS.
			String[] columnNames = histProc.getLookConfig().getContestColumnLook().getColumnNames();
			switch (columnKey) {
				case 2 : return columnNames[ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS.indexOf(ChampionshipLookConfiguration.DATE_HEADER)];
				case 3 : return columnNames[ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS.indexOf(ChampionshipLookConfiguration.ROUND_HEADER)];
				case 7 : return columnNames[ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS.indexOf(ChampionshipLookConfiguration.RESULT_HEADER)];
				default : return null;
			}
		}

		public boolean isColumnVisible(String header) {
			return Strings.isEmpty(header) || histProc != null && histProc.getLookConfig().getContestColumnLook().isColumnVisible(header);
		}

		/**
		 * Rows are coloured only on the difference list with one team selected. The team's side
		 * comes from comparing it with the home team, and the row is positive unless getWinState
		 * for that side returns 2. A failed lookup is logged and counts as positive.
		 */
		public boolean isPositive(int row) {
			if (team == null || !byDiff) {
				return true;
			}
			Match match = records.get(row);
			try {
				boolean isHome = team.equals(getContext().getTeam(match.getTeam(Match.HOME)));
				return match.getWinState(isHome ? 0 : 1) != 2;
			} catch (IOException ex) {
				Logger.getInstance().error(this, "Problems while getting team " + match.getTeam(Match.HOME), ex);
				return true;
			}
		}

		public String getTitle() {
			return byDiff
					? StringConstants.get("high_win")
					: StringConstants.get("high_result");
		}

		public int getRowCount() {
			return records == null ? 0 : records.size();
		}

		/**
		 * A match without a date shows an empty cell; otherwise the configured date format is
		 * used, or the default format when none is set.
		 */
		public String getData(int row, int column) {
			if (records == null) {
				return null;
			}
			Match match = records.get(row);
			switch (column) {
				case 2 : // Datum
					Date date = (Date) match.getProperty("date");
					if (date == null) {
						return "";
					}
					DateFormat dateFormat = null;
					dateFormat = histProc.getLookConfig().getDateFormat();
					if (dateFormat == null) {
						dateFormat = DateFormat.DEFAULT_FORMAT;
					}
					return dateFormat.format(date);
				case 3 : // Round
					return Strings.preventNull(match.getProperty("round"));
				case 4 : // Team1
					return match.getTeam(Match.HOME);
				case 6 : // Team2
					return match.getTeam(Match.AWAY);
				case 7 : // Result
					return Strings.preventNull(match.getProperty("result"));
				default :
					return null;
			}
		}

		public void update() {
			records = histProc.getHistoricMatches(state, byDiff);
		}

	}

	
	/**
	 * Lists streaks of one win state from getHistoricSeries; the title maps 0 to win, 1 to draw
	 * and any other value to lost.
	 */
	private class SeriesView extends AbstractView implements HistoricComponent.RowHeaderView {

		private int winState;
		private List<Series> series;

		private SeriesView(int winState) {
			this.winState = winState;
		}

		public String getTitle() {
			if (winState == 0) {
				return StringConstants.get("win");
			}
			if (winState == 1) {
				return StringConstants.get("draw");
			}
			return StringConstants.get("lost");
		}

		public int getRowCount() {
			return series == null ? 0 : series.size();
		}

		public int getColumnCount() {
			return 1;
		}

		public String getRowHeader(int row, int column) {
			Series s = series.get(row);
			// Example: a streak of length 5 shows 5 and the times word, then a tab and the team
			// name.
			return s.getLength() + " " + StringConstants.get("times") + "\t" + s.getTeam().getName();
		}

		/**
		 * Describes the first and last match of the streak, labelled from and to, each with its
		 * date in the configured or default format, or its Season property when it has no date,
		 * then its round.
		 */
		public String getData(int row, int column) {
			Series s = series.get(row);
			StringBuffer data = new StringBuffer();
			for (Match m : new Match[] { s.getStart(), s.getEnd() }) {
				data.append(StringConstants.get(m == s.getStart() ? "from" : "to")).append("\t");
				Date date = (Date) m.getProperty("date");
				if (date == null) {
					data.append(m.getProperty("Season"));
				} else {
					DateFormat dateFormat = null;
					dateFormat = histProc.getLookConfig().getDateFormat();
					if (dateFormat == null) {
						dateFormat = DateFormat.DEFAULT_FORMAT;
					}
					data.append(dateFormat.format(date));
				}
				data.append("\t").append(
						Strings.preventNull(m.getProperty("round"))).append("\t").append("\t");
			}
			return data.toString();
		}

		/**
		 * Reloads the streaks for the current state and this view's win state.
		 */
		public void update() {
			series = histProc.getHistoricSeries(state, winState);
		}

	}

}
