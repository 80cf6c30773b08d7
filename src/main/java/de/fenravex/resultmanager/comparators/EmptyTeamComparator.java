package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Standings;

/**
 * Implementation of the TeamComparator interface<p>
 * extends the {@link AbstractComparatorChain}
 * To implement the actual comparator you have to create a new implementing
 * class and overwrite the {@link #compare(Standings, Standings.State, String, String)} method.<p>
 * Calling one of the sort() methods with this class then simply sorts the teams in the
 * order as they appear in the standings.
 * 
 * @see TeamComparator
 * @see MatchComparator
 * 
 * @see AbstractComparatorChain
 */
public class EmptyTeamComparator extends AbstractComparatorChain<String> implements TeamComparator {

	/**
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = -3361033381883353996L;

	/**
	 * stores temporary data required by the compare() method<p>
	 * is kept thread specific so that sorts on different threads
	 * don't interfere with each other
	 */
	protected static de.fenravex.util.ThreadLocal<MetaData> metaData =
		new de.fenravex.util.ThreadLocal<MetaData>();
		
	/**
	 * packaged class for {@link #metaData}
	 */
	protected static class MetaData {
		protected Standings standings;
		protected Standings.State state;
		protected Standings partialStandings;
	}

	/**
	 * sorts the teams of the given standings<p>
	 * This method stores the values required by the compare() method in {@link #metaData}
	 * for the duration of the sort and redirects the request to
	 * {@link AbstractComparatorChain#sort(java.util.List)}.
	 * 
	 * @param standings the standings to be sorted
	 * @param state the standings state for the comparator
	 */
	public synchronized Sort<String> sort(Standings standings, Standings.State state) {
		MetaData metaData = new MetaData();
		metaData.standings = standings;
		metaData.state = state;
		// partialStandings starts out as the full standings.
		metaData.partialStandings = standings;
		// Set before sorting, because compareLink reads it on this thread during Collections.sort.
		EmptyTeamComparator.metaData.set(metaData); 
		try {
			// A null standings throws NullPointerException here. metaData is still removed in the
			// finally block.
			return sort(standings.getTeams());
		} finally {
			// Removed in finally, so the thread keeps no standings after the sort or after an
			// exception.
			EmptyTeamComparator.metaData.remove();
		}
	}
	
	/**
	 * compares two teams
	 * @param first a first team
	 * @param second a second team
	 * @return 0 if they were evaluated as identical<br>
	 * a positive integer if the first team is larger<br>
	 * a negative integer if the second team is larger
	 */
	@Override
	protected int compareLink(String first, String second) {
		MetaData metaData = EmptyTeamComparator.metaData.get();
		// Passes null standings and state when no sort(Standings, State) is running on this
		// thread.
		return compare(metaData == null ? null : metaData.standings, metaData == null ? null: metaData.state, first, second);
	}

	/**
	 * compares two teams
	 * @param standings the current complete standings
	 * @param state the current standings state
	 * @param first a first team
	 * @param second a second team
	 * @return 0 if they were evaluated identical<br>
	 * a positive integer if the first team is larger<br>
	 * a negative integer if the second team is larger
	 */
	protected int compare(Standings standings, Standings.State state, String first, String second) {
		// Ties every pair, so the stable Collections.sort keeps the order of getTeams.
		return 0;
	}
}
