/*
 * Shows one championship as a toolbar viewer with two component viewers: a contest table of
 * matches and a standings table. The contest viewer turns edited table rows into Match changes. It
 * checks text lengths, parses the result and date, and reinserts the edited match into the
 * inherited matches list at the position the active comparator gives it. setMatchData and update
 * share the doUpdate flag, so the refresh that follows an edit is skipped once. Most edit and
 * button checks are refused once the championship is closed, and the standings viewer loads team
 * emblems from the context.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.comparators.MatchComparator;
import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.resultmanager.elements.DateFormat;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.procs.ResultParser;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;

public class ChampionshipViewer extends AbstractToolBarViewer {

	/**
	 * Upper length limits checked by setMatchData; a longer round, team or result text throws
	 * IllegalArgumentException with the "invalid_length" message naming the column and the limit.
	 */
	private static final int MAX_ROUND_LENGTH = 40;

	private static final int MAX_TEAM_LENGTH = 40;

	private static final int MAX_RESULT_LENGTH = 30;

	public ChampionshipViewer(AbstractViewer owner) {
		super(owner);
	}

	@Override
    protected Collection<ComponentViewer> createComponentViewers() {
		Collection<ComponentViewer> viewers = new Pool<ComponentViewer>();
		viewers.add(new ContestViewer());
		viewers.add(new StandingsViewer());
		return viewers;
	}

	@Override
	public String getTitle() {
		String title = getName(Hierarchy.Position.contest) + "  " + getName(Hierarchy.Position.season);
		title = Strings.isEmpty(title) ? StringConstants.get("unknown_championship") : title;
		return title;
	}

	@Override
	public int getCurrentLevel() {
		// Level of the position of the element the viewer currently holds, as returned by get().
		return get().getPosition().level();
	}

	//inner classes
	protected class ContestViewer extends AbstractContestViewer {

		/**
		 * Team names of the context, sorted; rebuilt by update and set to an empty list when there
		 * is no context.
		 */
		private List<String> comparisons;

		private boolean doUpdate = true;

		public ContestViewer() {
			super(ChampionshipViewer.this);
		}

		@Override
		public Collection<String> getTeamComparisons() {
			return comparisons;
		}

		@Override
		public String getHeader(int columnKey) {
			// Header names come from the contest column look, indexed by where the header constant
			// sits in CHOOSABLE_CONTEST_COLUMNS, so the two lists must stay aligned.
			String[] columnNames = ChampionshipViewer.this.getChampionship().getLookConfig()
					.getContestColumnLook().getColumnNames();
			// Only keys 2, 3 and 7 have renamable headers; other keys return null, which
			// isColumnVisible treats as always visible.
			switch (columnKey) {
			case 2:
				return columnNames[ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS.indexOf(ChampionshipLookConfiguration.DATE_HEADER)];
			case 3:
				return columnNames[ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS.indexOf(ChampionshipLookConfiguration.ROUND_HEADER)];
			case 7:
				return columnNames[ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS.indexOf(ChampionshipLookConfiguration.RESULT_HEADER)];
			default:
				return null;
			}
		}

		public boolean isHeaderEditable() {
			return !ChampionshipViewer.this.getChampionship().isClosed();
		}

		public void setHeader(String oldHeader, String newHeader) {
            ChampionshipViewer.this.getChampionship().getLookConfig().getContestColumnLook()
            .changeColumnName(oldHeader, newHeader);			
		}

		public void update() {
			//doUpdate is turned off by setMatchData, so the next update is skipped once
			if (doUpdate) {
				super.update();
				if (ChampionshipViewer.this.has(Hierarchy.Position.context)) {
					// Wraps the context teams in a new PoolList and sorts that list, so the
					// context's own collection is not sorted here.
					comparisons = new PoolList<String>(ChampionshipViewer.this.getContext().getTeams());
					Collections.sort(comparisons);
				} else {
					comparisons = Collections.emptyList();
				}
			} else {
				doUpdate = true;
			}
		}

		/**
		 * returns a sorted copy!!!
		 */
		@Override
		protected List<Match> getMatches() {
			return new PoolList<Match>(ChampionshipViewer.this.getChampionship().getSortedMatches());
		}

		/**
		 * Writes one table row into a match and returns the row the match ends up in. round, date
		 * and result are dereferenced, so they must not be null. Changes are applied step by step,
		 * so a later exception leaves the earlier ones in place.
		 */
		public int setMatchData(int index, String date, String round, String teamA, String teamB,
				String result) throws IOException {
			Championship championship = ChampionshipViewer.this.getChampionship();
			if (round != null && round.length() > MAX_ROUND_LENGTH) {
				throw new IllegalArgumentException(StringConstants.get("invalid_length", new String[] {
						ChampionshipLookConfiguration.ROUND_HEADER, String.valueOf(MAX_ROUND_LENGTH) }));
			}
			if (teamA != null && teamA.length() > MAX_TEAM_LENGTH || teamB != null && teamB.length() > MAX_TEAM_LENGTH) {
				throw new IllegalArgumentException(StringConstants.get("invalid_length", new String[] {
						StringConstants.get("teams_title"), String.valueOf(MAX_TEAM_LENGTH) }));
			}
			if (result.length() > MAX_RESULT_LENGTH) {
				throw new IllegalArgumentException(StringConstants.get("invalid_length", new String[] {
						ChampionshipLookConfiguration.RESULT_HEADER, String.valueOf(MAX_RESULT_LENGTH) }));
			}
			// The suffix parsed from the result is kept only if the points configuration knows it;
			// otherwise the suffix is cleared.
			String suffix = ResultParser.getSuffix(result);
			Match match;
			// An index below the data count edits an existing row; any other index makes the
			// championship create a new match.
			if (index < getDataCount()) {
				match = getMatch(index);
				//reset teams from table
				match.setTeam(teamA, Match.HOME);
				match.setTeam(teamB, Match.AWAY);
				//set new result
				match.setResult(ResultParser.getHomeResult(result), ResultParser.getAwayResult(result));
			} else {
				match = championship.addMatch(teamA, teamB, ResultParser.getHomeResult(result),
						ResultParser.getAwayResult(result));
			}
			match.setSuffix(championship.getPointsConfig().suffixExists(suffix) ? suffix : "");
			//round
			String oldRound = Strings.preventNull(match.getProperty("round"));
			if (!round.equals(oldRound)) {
				match.setProperty("round", round);
			}
			//date
			DateFormat dateFormat = championship.getLookConfig().getDateFormat();
			dateFormat = dateFormat == null ? DateFormat.DEFAULT_FORMAT : dateFormat;
			Date oldDate = (Date)match.getProperty("date");
			// The stored date is formatted with the same format, so the comparison below is text
			// against text, and unchanged text leaves the stored Date alone.
			String oldDateString = dateFormat != null && oldDate != null ? dateFormat.format(oldDate) : "";
			if (!date.equals(oldDateString)) {
				// Empty text clears the date to null; other text must be parsable by the format,
				// otherwise an IOException is thrown.
				if (date.equals("") || date.equals(oldDateString) || dateFormat.isParsable(date)) {
					match.setProperty("date", date.equals("") ? null : dateFormat.parse(date));
				} else {
					throw new IOException(StringConstants.get("date_not_parsable"));
				}
			}
			//result
			String oldResult = Strings.preventNull(match.getProperty("result"));
			if (!result.equals(oldResult)) {
				match.setProperty("result", result);
			}
			//check result after date property !!!  
			if (!Strings.isEmpty(result) && !result.equals(oldResult) && !ResultParser.isParsable(result)) {
				throw new IOException(StringConstants.get("result_not_parsable_exception"));
			}
			// The viewer's own comparator takes precedence over the championship's.
			MatchComparator comparator = matchComparator != null ? 
					matchComparator : championship.getMatchComparator();
			if (comparator != null) {
				//binary search for the insert position of the match
				List<Match> toSort = Arrays.asList(new Match[] { null, null });
				// Removing the match first keeps it from being compared with itself and makes liml
				// count only the other matches.
				matches.remove(match);
				//[liml, limr[
				int liml = 0;
				int limr = matches.size();
				int cind;
				while (liml != limr) {
					// Example with 4 other matches: cind 2, match before it so limr becomes 2;
					// cind 1, match not before it so liml becomes 2; loop ends and index is 2.
					cind = (limr + liml ) / 2;
					toSort.set(0, match);
					toSort.set(1, matches.get(cind));
					if (comparator.sort(toSort).getPosition(match) == 1) {
						limr= cind;
					} else {
						liml = cind + 1;
					}
				}
				index = liml;
				matches.add(index, match);
			} else if (index == matches.size()) {
				matches.add(match);
			}
			//skip the next update
			doUpdate = false;
			return index;
		}

		/**
		 * Action 0 moves the match at from to position to, and equal positions throw. Other
		 * actions run on every row from min to max inclusive. 1 removes the match, 9 toggles the
		 * mark, 8 toggles neutral, and 10 selects the match and opens its details.
		 */
		public void performAction(int actionKey, int from, int to) {
			Championship championship = ChampionshipViewer.this.getChampionship();
			if (actionKey == 0) {
				if (from == to) {
					throw new IllegalStateException(StringConstants.get("err_invalid_move"));
				}
				Match match = getMatch(from);
				championship.removeMatch(match);
				championship.insertMatch(match, to);
			} else {
				//all actions are for multiselection
				for (int index = Math.min(from, to); index <= Math.max(from, to); index++) {
					Match match = getMatch(index);
					switch (actionKey) {
					case 1: 
						championship.removeMatch(match);
						break;

					case 9: 
						if (match.isMarked()) {
							match.unmark();
						} else {
							match.mark();
						}
						break;

					case 8:
						match.setNeutral(!match.isNeutral());
						break;

					case 10:
						// The match is set on the outer viewer before showMatchDetails, so the
						// expander can read it as the current element.
						ChampionshipViewer.this.set(match);
						if (ChampionshipViewer.this.containsExpander(ChampionshipViewer.Expander.class)) {
							ChampionshipViewer.this.getExpander(ChampionshipViewer.Expander.class).showMatchDetails();
						}
						break;

					default:
						break;
					}
				}
			}
		}

		public int getPage(int rowNumber) {
			return ChampionshipViewer.this.getChampionship().getLookConfig().getContestPager().getPage(rowNumber);
		}

		public int getRow(int pageNumber) {
			return ChampionshipViewer.this.getChampionship().getLookConfig().getContestPager().getRow(pageNumber);
		}

		public int getRowCount(int pageNumber) {
			return ChampionshipViewer.this.getChampionship().getLookConfig().getContestPager().getRowCount(pageNumber);
		}

		public boolean isColumnVisible(String header) {
			return header == null || ChampionshipViewer.this.getChampionship().getLookConfig().getContestColumnLook().isColumnVisible(header);
		}

		@Override
		public boolean isButtonCapable(int key) {
			// Key 10 needs a registered Expander, key 1 needs an open championship, and key 0
			// (move) is offered only while open and while no comparator orders the matches.
			if (key == 10) {
				return ChampionshipViewer.this.containsExpander(ChampionshipViewer.Expander.class);
			} else if (key == 1) {
				return !ChampionshipViewer.this.getChampionship().isClosed();
			} else if (key == 0) {
				return !ChampionshipViewer.this.getChampionship().isClosed() && ChampionshipViewer.this.getChampionship().getMatchComparator() == null && matchComparator == null;
			} else {
				return true;
			}
		}

		@Override
		public boolean isEditable(int key) {
			return !ChampionshipViewer.this.getChampionship().isClosed();
		}

	}

	protected class StandingsViewer extends AbstractStandingsViewer {

		public StandingsViewer() {
			super(ChampionshipViewer.this);
		}

		public boolean isHeaderEditable() {
			return !getChampionship().isClosed();
		}

		@Override
		public boolean isEditable(int columnKey) {
			// View 4 and a closed championship make every column read-only. Column 2 is editable
			// only when auto placing is off, and column 3 is editable whenever the championship is
			// open.
			if (view.intValue() != 4 && !getChampionship().isClosed()) {
				return (columnKey == 2) && !getChampionship().isAutoPlaceSet()
				|| (columnKey == 3);
			} else {
				return false;
			}
		}

		@Override
		public boolean isButtonCapable(int columnKey) {
			// Key 18 is always available; all other buttons need a context.
			return columnKey == 18 || ChampionshipViewer.this.has(Hierarchy.Position.context);
		}

		public Icon getEmblem(int row) {
			try {
				// The emblem is looked up by the team name in column 3 of the row; any exception
				// during the lookup yields null, so the row shows no emblem.
				return ChampionshipViewer.this.getContext().getTeam(getData(3, row)).getEmblem();
			} catch (Exception ex) {
				return null;
			}
		}

	}

	//expander interface
	public static interface Expander extends de.fenravex.resultmanager.viewer.Expander {

		/**
		 * Called by contest action 10 after the selected match has been set on the viewer.
		 */
		public void showMatchDetails();

	}

}
