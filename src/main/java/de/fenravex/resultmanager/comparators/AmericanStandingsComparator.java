package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Standings;

import java.util.Arrays;
import java.util.List;

/**
 * This is an implementation of the TeamComparator interface<p>
 * This represents American Sports standings: descending win percentage,
 * then ascending number of games
 * 
 * @see TeamComparator
 */
public class AmericanStandingsComparator extends StandingsComparator {
	
	/**
	 * @see java.io.Serializable
	 */
	static final long serialVersionUID = 7227017782799800241L;
	
	/**
	 * explanation for this class
	 */
	private static final String[] EXPLANATION = {
		Comparisons.getString("descending") + " " +
			Comparisons.getString("win_percent"),
		Comparisons.getString("ascending") + " " +
			Comparisons.getString("games")
	};
	
	/**
	 * compares two teams
	 * @param standings the standings to be compared
	 * @param state the standing's state
	 * @param firstTeam a first team
	 * @param secondTeam a second team
	 * @return 0 if the teams were evaluated identical<br>
	 * a positive integer if the first team is larger<br>
	 * a negative integer if the second team is larger
	 */
	@Override
	protected int compare(Standings standings, Standings.State state, String firstTeam, String secondTeam) {
		// Without standings, for example when sort(List) is called directly, all teams tie on this
		// link.
		if(standings == null)
			return 0;
		float firstPercent = standings.getPercent(firstTeam, state);
		float secondPercent = standings.getPercent(secondTeam, state);
		// Second minus first, so the higher percentage sorts first. For example, 0.6 against 0.4
		// gives a negative sign, which puts the first team ahead.
		int diff = de.fenravex.math.Math.sgn(secondPercent - firstPercent);
		// On equal percentages, the team with fewer games sorts first.
		return diff != 0 ?
				diff :
				standings.getGames(firstTeam, state) -
					standings.getGames(secondTeam, state);
	}
	
	/**
	 * @return the explanation of this class
	 */
	public List<String> getExplanation() {
		// Fixed-size list. getChainExplanation copies it before inserting.
		return Arrays.asList(EXPLANATION);
	}
}
