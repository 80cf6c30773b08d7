/*
 * Shows and edits each team's default standings for a championship as a table. update() captures
 * the team names in alphabetical order and one StandingsProperties object per team in two parallel
 * structures. getData and setData address these by row index and integer column key, and commit()
 * writes the edited values back to the championship. update must run before getData, getDataCount,
 * setData or commit, since teamNames is unset until then. Headers, paging and column visibility
 * come from the championship's standings look configuration, while sorting, row colors, view
 * switching and team selection are switched off.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.ConfirmableStandingsComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.resultmanager.elements.ColumnLook;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.StandingsProperties;
import de.fenravex.util.PoolList;

import java.awt.Color;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * Viewer showing the default standings of a championship.
 */
public class ChampionshipDefaultStandingsViewer extends AbstractViewer implements ConfirmableStandingsComponent.Viewer {

	private static final String DEFAULT_STANDINGS = StringConstants.get("default_standings");
	private static final String IS_NOT_NUMERIC = StringConstants.get("is_not_numeric");

	/** The sorted team names. */
	private List<String> teamNames;
	/**
	 * Parallel to teamNames: entry i holds the editable standings of team i and is only written to
	 * the championship by commit.
	 */
	private StandingsProperties[] defaultStandings;

	public ChampionshipDefaultStandingsViewer(final AbstractViewer source) {
		super(source);
	}

	@Override
	protected Collection<ComponentViewer> createComponentViewers() {
		return Collections.singleton((ComponentViewer) this);
	}

	public String getTitle() {
		return DEFAULT_STANDINGS + " " + getName(Hierarchy.Position.contest) + "  " + getName(Hierarchy.Position.season);
	}

	public String getData(final int columnKey, final int row) {
		switch (columnKey) {
		case 3:
			// Key 3 is the team name. Keys without a case, such as 9 or 13, give an empty cell.
			return this.teamNames.get(row);
		case 4:
			return String.valueOf(this.defaultStandings[row].getGames());
		case 5:
			return String.valueOf(this.defaultStandings[row].getWin());
		case 6:
			return String.valueOf(this.defaultStandings[row].getDraw());
		case 7:
			return String.valueOf(this.defaultStandings[row].getLost());
		case 8:
			return String.valueOf(this.defaultStandings[row].getResultFor());
		case 10:
			return String.valueOf(this.defaultStandings[row].getResultAgainst());
		case 11:
			final int diff = this.defaultStandings[row].getDiff();
			// Only positive differences get a sign, so 5 shows as "+5", -3 as "-3" and 0 as "0".
			return (diff > 0 ? "+" : "") + String.valueOf(diff);
		case 12:
			return String.valueOf(this.defaultStandings[row].getPointsFor());
		case 14:
			return String.valueOf(this.defaultStandings[row].getPointsAgainst());
		case 16:
			// Uses the default locale's percent format.
			final NumberFormat formatter = NumberFormat.getPercentInstance();
			return formatter.format(this.defaultStandings[row].getPercent());
		default:
			return "";
		}
	}

	public Icon getEmblem(final int row) {
		try {
			// Any exception while resolving the team or its emblem means no emblem is shown.
			return getContext().getTeam(this.teamNames.get(row)).getEmblem();
		} catch (final Exception ex) {
			return null;
		}
	}

	public String getHeader(final int columnKey) {
		// Each header is the current column name at the position of the matching constant in
		// CHOOSABLE_STANDINGS_COLUMNS, so renamed columns show their new names. Unlisted keys give
		// null.
		final String[] columnNames = getChampionship().getLookConfig().getStandingsColumnLook().getColumnNames();
		switch (columnKey) {
		case 2:
			return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.PLACE_HEADER)];
		case 4:
			return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.GAMES_HEADER)];
		case 5:
			return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.WIN_HEADER)];
		case 6:
			return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.DRAW_HEADER)];
		case 7:
			return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.LOST_HEADER)];
		case 8:
			return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.RESULTS_HEADER)];
		case 11:
			return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.DIFF_HEADER)];
		case 12:
			return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.POINTS_FOR_HEADER)];
		case 15:
			return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.POINTS_HEADER)];
		case 16:
			return columnNames[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.PERCENT_HEADER)];
		default:
			return null;
		}
	}

	public boolean isHeaderEditable() {
		// Headers are reported as read-only here, although setHeader would rename a column in the
		// standings look.
		return false;
	}

	public void setHeader(final String oldHeader, final String newHeader) {
		getChampionship().getLookConfig().getStandingsColumnLook().changeColumnName(oldHeader, newHeader);
	}

	public void update() {
		final Championship championship = getChampionship();
		// Sorting fixes the row order, and update, setData and commit all rely on the same index
		// for a team.
		this.teamNames = new PoolList<String>(championship.getTeams());
		Collections.sort(this.teamNames);

		this.defaultStandings = new StandingsProperties[this.teamNames.size()];
		// Each row gets a new StandingsProperties filled from the championship's defaults, so
		// edits stay in this viewer until commit.
		for (int i = 0; i < this.teamNames.size(); i++) {
			this.defaultStandings[i] = new StandingsProperties();
			this.defaultStandings[i].accept(championship.getDefaultStandings(this.teamNames.get(i)));
		}
	}

	public int getDataCount() {
		return this.teamNames.size();
	}

	// VISUALIZATION
	public int getPage(final int rowNumber) {
		// Paging is delegated to the standings pager, the same one whose rows per page the
		// configuration viewer sets with key 5.
		return getChampionship().getLookConfig().getStandingsPager().getPage(rowNumber);
	}

	/**
	 * Get the topmost row index for specified page number.
	 * 
	 * @param pageNumber
	 *            a page number
	 * @return the topmost index
	 */
	public int getRow(final int pageNumber) {
		return getChampionship().getLookConfig().getStandingsPager().getRow(pageNumber);
	}

	/**
	 * Get the number of rows contained in specified page.
	 * 
	 * @param pageNumber
	 *            a page number
	 * @return the rows contained
	 */
	public int getRowCount(final int pageNumber) {
		return getChampionship().getLookConfig().getStandingsPager().getRowCount(pageNumber);
	}

	public boolean isColumnVisible(final String header) {
		final ColumnLook standingsColumnLook = getChampionship().getLookConfig().getStandingsColumnLook();
		// Because && binds tighter than ||, a null header is always visible, the place column is
		// always hidden, and any other column is visible when the column look says so.
		return header == null
				|| !header.equals(standingsColumnLook.getColumnNames()[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.PLACE_HEADER)])
				&& standingsColumnLook.isColumnVisible(header);
	}

	/**
	 * Once the championship is closed, no column can be edited.
	 */
	public boolean isEditable(final int columnKey) {
		// team, games, diff and percent columns are not editable
		return !getChampionship().isClosed() && columnKey != 3
				&& columnKey != 4
				&& columnKey != 11
				&& columnKey != 16;
	}

	public void setData(final int columnKey, final int row, final String value) throws IOException {
		int intVal;
		try {
			// The value is parsed before the key is checked, so a non-numeric value fails even for
			// a column setData would ignore; the message quotes the rejected text.
			intVal = Integer.parseInt(value);
		} catch (final NumberFormatException ex) {
			throw new IOException("'" + value + "' " + IS_NOT_NUMERIC);
		}

		// Keys without a case, including games, diff and percent, are ignored.
		switch (columnKey) {
		case 5:
			this.defaultStandings[row].setWin(intVal);
			break;
		case 6:
			this.defaultStandings[row].setDraw(intVal);
			break;
		case 7:
			this.defaultStandings[row].setLost(intVal);
			break;
		case 8:
			this.defaultStandings[row].setResultFor(intVal);
			break;
		case 10:
			this.defaultStandings[row].setResultAgainst(intVal);
			break;
		case 12:
			this.defaultStandings[row].setPointsFor(intVal);
			break;
		case 14:
			this.defaultStandings[row].setPointsAgainst(intVal);
			break;
		}
	}

	public void changeView(final int view) {
		// NOT USED
	}

	public boolean isViewVisible(final int view) {
		return false;
	}

	public boolean isButtonCapable(final int columnKey) {
		// Only column 1 offers a button, and only when a context is available.
		return columnKey == 1 && has(Hierarchy.Position.context);
	}

	public Color getRowColor(final int row) {
		// NOT USED
		return null;
	}

	public void setRowColor(final int row, final Color color) {
		// NOT USED
	}

	public boolean isSortable(final int columnKey) {
		return false;
	}

	public void sort(final int columnKey) {
		// NOT USED
	}

	public void unsort(final int columnKey) {
		// NOT USED
	}

	public void commit() {
		final Championship championship = getChampionship();
		// Values are written into the championship's own standings objects by row index, which
		// assumes the teams have not changed since the last update.
		for (int i = 0; i < this.teamNames.size(); i++) {
			final String team = this.teamNames.get(i);
			championship.getDefaultStandings(team).accept(this.defaultStandings[i]);
		}
	}

	public boolean isTeamSelectable(final int row) {
		// NOT SELECTABLE
		return false;
	}

	public void teamSelected(final int row) {
		// NOT USED
	}
}
