/*
 * Supplies the table data for a list of matches. update reloads the matches from the subclass's
 * getMatches and, if a sort column is active, reorders them with that column's comparator chain;
 * getData formats each cell by column number. sort picks a chain from COMPARATORS and remembers it
 * so later updates keep the order, while unsort drops it and reloads the list as delivered.
 * matches is null until update or unsort has run, so getDataCount and getData need one of them
 * first.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.comparators.EmptyMatchComparator;
import de.fenravex.resultmanager.comparators.MatchByIndexComparator;
import de.fenravex.resultmanager.comparators.MatchByPropertyComparator;
import de.fenravex.resultmanager.comparators.MatchByResultComparator;
import de.fenravex.resultmanager.comparators.MatchByRoundComparator;
import de.fenravex.resultmanager.comparators.MatchByTeamComparator;
import de.fenravex.resultmanager.comparators.MatchComparator;
import de.fenravex.resultmanager.component.ContestComponent;
import de.fenravex.resultmanager.elements.DateFormat;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Strings;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>Viewer für das Anzeigen von Spielbegegnungen</p>
 *
 */
public abstract class AbstractContestViewer implements ContestComponent.Viewer {
	
	/**
	 * Comparator chains keyed by table column; every chain except column 3 (round only) ends with
	 * the index comparator as the last tie-break.
	 */
	protected static final Map<Integer,MatchComparator>COMPARATORS=new PoolMap<Integer,MatchComparator>();
	
	// Spaltenschlüssel: 2 Datum, 3 Runde, 4 Heim, 6 Gast, 7 Ergebnis
	static {
		// Date column: by date, ties broken by index.
		MatchComparator comp=new MatchByPropertyComparator("date",EmptyMatchComparator.Order.asc);
		comp.setNext(new MatchByIndexComparator(EmptyMatchComparator.Order.asc));
		COMPARATORS.put(2,comp);
		COMPARATORS.put(3,new MatchByRoundComparator(EmptyMatchComparator.Order.asc));
		// Home column sorts by home team, then away team, then index; the away column below uses
		// the reverse team order.
		comp=new MatchByTeamComparator(Match.HOME,EmptyMatchComparator.Order.asc);
		comp.setNext(new MatchByTeamComparator(Match.AWAY,EmptyMatchComparator.Order.asc))
			.setNext(new MatchByIndexComparator(EmptyMatchComparator.Order.asc));
		COMPARATORS.put(4,comp);
		comp=new MatchByTeamComparator(Match.AWAY,EmptyMatchComparator.Order.asc);
		comp.setNext(new MatchByTeamComparator(Match.HOME,EmptyMatchComparator.Order.asc))
			.setNext(new MatchByIndexComparator(EmptyMatchComparator.Order.asc));
		COMPARATORS.put(6,comp);
		// Result column: home-side result descending, then away-side result ascending, then index.
		comp=new MatchByResultComparator(Match.HOME,EmptyMatchComparator.Order.desc);
		comp.setNext(new MatchByResultComparator(Match.AWAY,EmptyMatchComparator.Order.asc))
			.setNext(new MatchByIndexComparator(EmptyMatchComparator.Order.asc));
		COMPARATORS.put(7,comp);
	}

	/**
	 * <p>Besitzende Ansicht</p>
	 */
	protected AbstractViewer owner;
	/**
	 * <p>Aktuelle Partien</p>
	 */
	protected List<Match> matches;
	/**
	 * <p>Aktueller Spieltagsvergleicher</p>
	 */
	protected MatchComparator matchComparator;
	
	/**
	 * <p>Konstruktor
	 * @param creator besitzende Ansicht</p>
	 */
	protected AbstractContestViewer(AbstractViewer creator) {
		owner=creator;
	}
	
	/**
	 * <p>Liefert die Liste aller Spielbegegnungen als Basis für die Tabellenansicht</p>
	 * @return
	 */
	protected abstract List<Match> getMatches();
	
	public int getDataCount() {
		return matches.size();
	}
	
	/**
	 * <p>Liefert die Partie an der übergebenen Position</p>
	 * @param row
	 * @return
	 */
	protected Match getMatch(int row) {
		return matches.get(row);
	}
	
	/**
	 * The sorted elements are written back position by position, so the list returned by
	 * getMatches has to accept set.
	 */
	public void update() {
		matches=getMatches();
		if(matchComparator!=null) {
			int position=0;
			for(Match match:matchComparator.sort(matches).elements())
				matches.set(position++,match);
		}
	}
	
	public String getData(int column, int row) {
		Match match=getMatch(row);
		switch(column) {
		case 2: { // Datum
			Date date=(Date)match.getProperty("date");
			if(date==null) return "";
			DateFormat format=null;
			// The championship's own date format is used only when the owner is positioned at
			// contest level; otherwise, or if none is configured, DEFAULT_FORMAT applies.
			if(owner.has(Hierarchy.Position.contest))
				format=owner.getChampionship().getLookConfig().getDateFormat();
			if(format==null)
				format=DateFormat.DEFAULT_FORMAT;
			return format.format(date);
		}
		case 3: // Runde
			return Strings.preventNull(match.getProperty("round"));
		case 4: // Heim
			return match.getTeam(Match.HOME);
		case 6: // Gast
			return match.getTeam(Match.AWAY);
		case 7: // Ergebnis
			return Strings.preventNull(match.getProperty("result"));
		// Columns without match data, such as 0, 1 and 5, stay blank.
		default:
			return "";
		}
	}
	
	public boolean isMatchNeutral(int row) {
		return getMatch(row).isNeutral();
	}

	public boolean isMatchMarked(int row) {
		return getMatch(row).isMarked();
	}
	
	public boolean isMatchDetailed(int row) {
		return !Strings.isEmpty(getMatch(row).getDetails());
	}

	/**
	 * Exactly the five columns that have entries in COMPARATORS; sort should only be called for
	 * these.
	 */
	public boolean isSortable(int column) {
		return column==2
			|| column==3
			|| column==4
			|| column==6
			|| column==7; 
	}

	public void sort(int column) {
		int position=0;
		// matchComparator is assigned in the loop header so that update reapplies the same
		// ordering after reloading.
		for(Match match:(matchComparator=COMPARATORS.get(column)).sort(matches).elements())
			matches.set(position++,match);
	}

	/**
	 * column is ignored; calling getMatches again restores the order the subclass delivers.
	 */
	public void unsort(int column) {
		matchComparator=null;
		matches=getMatches();
	}
	
}
