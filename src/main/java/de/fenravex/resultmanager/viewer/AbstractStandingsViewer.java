/*
 * Provides the standings table for the owner's championship, either per team in one of several
 * result views or grouped by team nationality. view selects a Standings.State through
 * VIEW_2_STATE; getData, getDataCount and setData look rows up in the championship's sorted team
 * list for that state. View 4 instead reads natStandings, a flat list in which each nationality
 * entry carrying summed StandingsProperties is followed by entries for its teams. Headers, column
 * visibility, paging and row colours are read from and written to the championship's look
 * configuration, and team selection is passed on to an Expander registered with the owner.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.comparators.Sort;
import de.fenravex.resultmanager.component.StandingsComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.elements.StandingsProperties;
import de.fenravex.resultmanager.elements.Team;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Strings;

import java.awt.Color;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * <p>Viewer für Punktetabellen.</p>
 * 
 *
 */
public abstract class AbstractStandingsViewer implements StandingsComponent.Viewer {

	private static final int MAX_TEAM_LENGTH=40;
	private static final int MAX_PLACE_LENGTH=5;
	private static final Color NAT_BGCOLOR=new Color(240,240,240);
	/**
	 * Maps view index to the state used for sorting and figures: view 4 (nations) reuses
	 * allResult, and view 5 maps to null, which is passed on as is.
	 */
	private static final Map<Integer,Standings.State> VIEW_2_STATE=new PoolMap<Integer,Standings.State>();
	
	static {
		VIEW_2_STATE.put(0,Standings.State.allResult);
		VIEW_2_STATE.put(1,Standings.State.homeResult);
		VIEW_2_STATE.put(2,Standings.State.awayResult);
		VIEW_2_STATE.put(3,Standings.State.neutralResult);
		VIEW_2_STATE.put(4,Standings.State.allResult);
		VIEW_2_STATE.put(5,null);
	}
	
	/**
	 * <p>Besitzende Ansicht</p>
	 */
	protected AbstractViewer owner;
	/**
	 * <p>Aktuelle Tabellenansicht: Accumulated Results, Home Results, Away Results, Neutral Results,
	 * Nations (falls im Modus Context)</p>
	 */
	protected Integer view=0; // ALL_RESULTS
	/**
	 * <p>Länderweise Bildung der Punktetabelle</p>
	 */
	private List<Map.Entry<String,StandingsProperties>>natStandings;
	/**
	 * <p>Konsistenzprüfung der aktuellen Punktetabelle</p>
	 */
	private int sortStamp;
	
	/**
	 * <p>Konstruktor</p>
	 * @param creator Ansicht des Komponentenexpanders
	 */
	protected AbstractStandingsViewer(AbstractViewer creator) {
		owner=creator;
	}
	
	/**
	 * <p>Liefert den Inhalt einer Zelle.</p>
	 * @param column gewünschte Spalte
	 * @param row gewünschte Reihe
	 * @return darzustellender Inhalt
	 */
	public String getData(int column, int row) {
		Championship championship=getChampionship();
		Standings.State state=VIEW_2_STATE.get(view);
		// In view 4 the row indexes the flat nationality list, so team holds either a nationality
		// name (header row, props set) or a team name (team row, props null, figures read from the
		// championship).
		String team=view==4
		 	? getNatStandings().get(row).getKey()
			: championship.getSortedTeams(state).elements().get(row);
		StandingsProperties props=view==4
		 	? getNatStandings().get(row).getValue()
			: null; 
		switch(column) {
		// Nationality rows have no place; team rows show the place stored in the championship.
		case 2: // Platz
			return props!=null
				? ""
				: Strings.preventNull(championship.getPlace(team,state));
		case 3: // Team
			return team;
		case 4: // Spiele
			return String.valueOf(props!=null
				? props.getGames()
				: championship.getGames(team,state));
		case 5: // Siege
			return String.valueOf(props!=null
				? props.getWin()
				: championship.getWin(team,state));
		case 6: // Unentschieden
			return String.valueOf(props!=null
				? props.getDraw()
				: championship.getDraw(team,state));
		case 7: // Niederlagen
			return String.valueOf(props!=null
				? props.getLost()
				: championship.getLost(team,state));
		case 8: // erzielte Treffer
			return String.valueOf(props!=null
				? props.getResultFor()
				: championship.getResultFor(team,state));
		case 10: // Gegentreffer
			return String.valueOf(props!=null
				? props.getResultAgainst()
				: championship.getResultAgainst(team,state));
		case 11: { // Differenz
			int diff=props!=null
				? props.getDiff()
				: championship.getDiff(team,state);
			// Positive differences get a leading plus: 5 becomes "+5", while 0 and -3 stay "0" and
			// "-3".
			return (diff>0 ? "+" : "")+String.valueOf(diff); 
		}
		case 12: // Pluspunkte
			return String.valueOf(props!=null
				? props.getPointsFor()
				: championship.getPointsFor(team,state));
		case 14: // Minuspunkte
			return String.valueOf(props!=null
				? props.getPointsAgainst()
				: championship.getPointsAgainst(team,state));
		case 16: { // Prozent
			// The percent format of the default locale scales by 100, so 0.75 is shown as 75%.
			NumberFormat formatter=NumberFormat.getPercentInstance();
			return formatter.format(props!=null
				? (double)props.getPercent()
				: championship.getPercent(team,state));
		}
		// Remaining columns, such as 9, 13 and 15, carry no data.
		default:
			return "";
		}
	}
	
	public String getHeader(int column) {
		// Each header is the configured name at the position its constant has in
		// CHOOSABLE_STANDINGS_COLUMNS; columns such as 3, 10 and 14 return null, which
		// isColumnVisible treats as visible.
		String[] look=getChampionship().getLookConfig().getStandingsColumnLook().getColumnNames();
		switch(column) {
		case 2:
			return look[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.PLACE_HEADER)];
		case 4:
			return look[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.GAMES_HEADER)];
		case 5:
			return look[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.WIN_HEADER)];
		case 6:
			return look[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.DRAW_HEADER)];
		case 7:
			return look[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.LOST_HEADER)];
		case 8:
			return look[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.RESULTS_HEADER)];
		case 11:
			return look[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.DIFF_HEADER)];
		case 12:
			return look[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.POINTS_FOR_HEADER)];
		case 16:
			return look[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.PERCENT_HEADER)];
		case 15:
			return look[ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.POINTS_HEADER)];
		default:
			return null;
		}
	}
	
	public void setHeader(String oldHeader, String newHeader) {
		getChampionship().getLookConfig().getStandingsColumnLook().changeColumnName(oldHeader,newHeader);
	}

	/**
	 * Nothing to refresh here; getNatStandings checks for changes itself on every access.
	 */
	public void update() {
	}

	public int getDataCount() {
		// View 5 counts the teams sorted for a null state, view 4 counts nationality plus team
		// rows, and every other view uses the championship's team count.
		if(view==5)
			return getChampionship().getSortedTeams(VIEW_2_STATE.get(view)).size();
		else if(view==4)
			return getNatStandings().size();
		return getChampionship().getTeamCount();
	}
	
	/**
	 * Teams are visited in sorted order; each is inserted after its nationality's header and after
	 * the teams already placed under it, and teams without a nationality are left out. Example
	 * with A(de), B(fr), C(de): A adds header de and gives [de,A]; B adds fr, giving [de,A,fr,B];
	 * C finds de at 0, skips past A to index 2 and gives [de,A,C,fr,B].
	 */
	private List<Map.Entry<String,StandingsProperties>> getNatStandings() {
		if(natStandings==null) natStandings=new PoolList<Map.Entry<String,StandingsProperties>>();
		Championship championship=getChampionship();
		Standings.State state=VIEW_2_STATE.get(view);
		Sort<String> teams=championship.getSortedTeams(state);
		// The hash of the sorted team list is compared with the one stored at the last rebuild; an
		// equal hash skips the rebuild.
		if(sortStamp!=teams.hashCode()) {
			sortStamp=teams.hashCode();
			natStandings.clear();
			for(String team:teams.elements()) {
				try {
					Team contextTeam=owner.getContext().getTeam(team);
					String nat=contextTeam.getNationality();
					if(Strings.isEmpty(nat)) continue;
					int pos=0;
					// Only header entries (non-null value) are matched, so a team whose name
					// equals a nationality string is not taken for a header.
					for(pos=0;pos<natStandings.size();pos++)
						if(natStandings.get(pos).getValue()!=null
						 && nat.equals(natStandings.get(pos).getKey()))
							break;
					StandingsProperties props=null;
					// New nationality: its header is appended at the end and the team goes right
					// after it.
					if(pos==natStandings.size()) {
						props=new StandingsProperties();
						natStandings.add(new PoolMap.Entry(nat,props));
						pos++;
					}
					else {
						// Known nationality: move past the header and over the team rows already
						// under it.
						props=natStandings.get(pos++).getValue();
						while(pos<natStandings.size()
						 && natStandings.get(pos).getValue()==null)pos++;
					}
					// The team's figures are added to the nationality's sums.
					props.rollWin(championship.getWin(team,state));
					props.rollDraw(championship.getDraw(team,state));
					props.rollLost(championship.getLost(team,state));
					props.rollResultFor(championship.getResultFor(team,state));
					props.rollResultAgainst(championship.getResultAgainst(team,state));
					props.rollPointsFor(championship.getPointsFor(team,state));
					props.rollPointsAgainst(championship.getPointsAgainst(team,state));
					// Team rows are the key-only entries; getRowColor and isTeamSelectable tell
					// them apart from headers by their null value.
					natStandings.add(pos,new PoolMap.Entry(team));
				}
				catch(Exception ex) {
					Logger.getInstance().error(this, "Cannot get team "+team+" from context", ex);
					// A failed lookup discards everything gathered so far; the loop then continues
					// with the remaining teams.
					natStandings.clear();
				}
			}
		}
		return natStandings;
	}
	
	public int getPage(int row) {
		return getChampionship().getLookConfig().getStandingsPager().getPage(row);
	}

	public int getRow(int page) {
		return getChampionship().getLookConfig().getStandingsPager().getRow(page);
	}
	
	public int getRowCount(int page) {
		return getChampionship().getLookConfig().getStandingsPager().getRowCount(page);
	}
	
	public boolean isColumnVisible(String name) {
		return name==null || getChampionship().getLookConfig().getStandingsColumnLook().isColumnVisible(name);
	}

	public boolean isSortable(int column) {
		return false;
	}

	public void setData(int column, int row, String value) throws IOException {
		Championship championship=getChampionship();
		// The row indexes the current state's sorted team list; only place (at most 5 characters)
		// and team name (at most 40) can be edited, and other columns are ignored.
		String team=championship.getSortedTeams(VIEW_2_STATE.get(view)).elements().get(row); 
		switch(column) {
		case 2: // Platz
			if(value.length()>MAX_PLACE_LENGTH)
				throw new IllegalArgumentException(StringConstants.get("invalid_length", new String[]{StringConstants.get("place"),String.valueOf(MAX_PLACE_LENGTH)}));
			championship.setPlace(team,value);
			break;
		case 3: // Team
			if(value.length()>MAX_TEAM_LENGTH)
				throw new IllegalArgumentException(StringConstants.get("invalid_length", new String[]{StringConstants.get("teams_title"),String.valueOf(MAX_TEAM_LENGTH)}));
			championship.renameTeam(team,value);
		}
	}

	public void changeView(int view) {
		this.view=view;
	}

	public boolean isViewVisible(int view) {
		// The nations view is offered only when the owner is positioned at context level, where
		// getNatStandings looks up team nationalities.
		return view!=4 || owner.has(Hierarchy.Position.context);
	}

	public void sort(int column) {
	}
	
	public void unsort(int column) {
	}
	
	public Color getRowColor(int row) {
		// In view 4, nationality headers get the light grey background and team rows get none.
		if(view==4)
			return getNatStandings().get(row).getValue()==null ? null : NAT_BGCOLOR;
		// Otherwise the colour is configured per place text from column 2, so rows showing the
		// same place string share a colour.
		return getChampionship().getLookConfig().getStandingsRowColor(getData(2,row));
	}

	public void setRowColor(int row, Color color) {
		getChampionship().getLookConfig().setStandingsRowColor(getData(2,row),color);
	}
	
	protected Championship getChampionship() {
		return owner.getChampionship();
	}
	
	public boolean isTeamSelectable(int row) {
		// Selection needs an Expander on the owner; in view 4 only team rows, not nationality
		// headers, can be selected.
		if(!owner.containsExpander(Expander.class))
			return false;
		if(view!=4) return true;
		return getNatStandings().get(row).getValue()==null;
	}

	public void teamSelected(int row) {
		// Passes the team name shown in column 3 of that row.
		owner.getExpander(Expander.class).teamSelected(getData(3,row));
	}
	
	/**
	 * <p>Interface zur Einhaltung der Expander eines AbstractStandingsViewer
	 * 
	 *
	 */
	public interface Expander extends de.fenravex.resultmanager.viewer.Expander {

		void teamSelected(String team);

	}

}
