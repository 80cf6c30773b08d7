/*
 * Gathers season statistics into three one-column blocks: common counts, the team count per
 * championship, and the top five teams by matches. update() rebuilds both maps and the row header
 * lists from the season's championships, and every block getter reads from these. rowHeaders stays
 * null until the first update, so getRowCount, getRowHeader and getInformation depend on update
 * having run.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.DetailInformationComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Season;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.util.Counter;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Viewer for season information.
 *
 */
public class SeasonDetailInformationViewer extends AbstractViewer
	implements DetailInformationComponent.Viewer {

	private static final List<String> COMMON_ROW_HEADERS =
		Arrays.asList(StringConstants.get("championships_title"),
			StringConstants.get("teams_title"));
	
	/**
	 * Kept in a TreeMap, so block 1 rows come out in championship name order.
	 */
	private Map<String, Integer> championship2teamCount = new TreeMap<String, Integer>();
	/**
	 * Per team, index 0 counts championships and index 1 counts matches.
	 */
	private Map<String, Counter[]> team2appearances = new PoolMap<String, Counter[]>();
	
	private List<String>[] rowHeaders;

	public SeasonDetailInformationViewer(AbstractViewer source) {
		super(source, Hierarchy.Position.season);
	}

	@Override
	protected Collection<ComponentViewer> createComponentViewers() {
		return Collections.<ComponentViewer>singleton(this);
	}

	@Override
	public String getTitle() {
		return StringConstants.get("information_label") +
			"  " + getName(Hierarchy.Position.season);
	}

	@Override
	public int getBlockCount() {
		return 3;
	}

	@Override
	public int getColumnCount(int block) {
		return 1;
	}

	@Override
	public String getBlockTitle(int block) {
		switch (block) {
			case 0:
				return StringConstants.get("common_label");
			case 1:
				return StringConstants.get("championships_title");
			case 2:
				// The number shown is capped at five. With 3 teams the title reads "top 3".
				return StringConstants.get("top") + " " +
					Math.min(5, team2appearances.size()) + " " +
					StringConstants.get("teams_title");
			default:
				return "";
		}
	}

	@Override
	public int getRowCount(int block) {
		return rowHeaders[block].size();
	}

	@Override
	public String getRowHeader(int block, int row, int column) {
		return rowHeaders[block].get(row);
	}

	@Override
	public String getInformation(int block, int row, int column) {
		String rowHeader = getRowHeader(block, row, column);
		switch (block) {
			case 0:
				// Block 0 has two rows, distinguished by comparing the header text.
				if (rowHeader.equals(StringConstants.get("championships_title"))) {
					return String.valueOf(championship2teamCount.size());
				} else {
					return String.valueOf(team2appearances.size());
				}
			case 1:
				return championship2teamCount.get(rowHeader) + "  " +
					StringConstants.get("teams_title");
			case 2:
				Counter [] counters = team2appearances.get(rowHeader);
				return counters[1].getValue() + "  " +
					StringConstants.get(counters[1].getValue() == 1 ? "match" : "matches") +
						"\t" + "\t" + counters[0].getValue() + "  " +
					StringConstants.get(counters[0].getValue() == 1 ? "championship" : "championships_title");
			default:
				return "";
		}
	}

	@Override
	public String getDetails() {
		return getSeason().getDetails();
	}

	@Override
	public void setDetails(String details) {
		getSeason().setDetails(details);
	}

	@Override
	public void update() throws Exception {
		// Both maps are cleared first, so repeated updates do not accumulate counts.
		championship2teamCount.clear();
		team2appearances.clear();
		Season season = getSeason();
		for (String championshipName : season.getMembers()) {
			Championship championship = season.getMember(championshipName);
			championship2teamCount.put(championshipName, championship.getTeamCount());
			for (String team : championship.getTeams()) {
				Counter [] counters = team2appearances.get(team);
				if (counters == null) {
					counters = new Counter[] {
						new Counter(), new Counter()
					};
					team2appearances.put(team, counters);
				}
				counters[0].inc();
				// Feeds roll with the team's games over all results minus the games in its default
				// standings.
				counters[1].roll(championship.getGames(team, Standings.State.allResult)
					- championship.getDefaultStandings(team).getGames());
			}
		}
		// Block 0 shares the constant header list, and blocks 1 and 2 get fresh copies of the map
		// keys.
		rowHeaders = new List[3];
		rowHeaders[0] = COMMON_ROW_HEADERS;
		rowHeaders[1] = new PoolList<String>(championship2teamCount.keySet());
		List<String> teams = new PoolList<String>(team2appearances.keySet());
		// most matches first, then most championships, then by name
		Collections.sort(teams, new Comparator<String> () {
			
			@Override
			public int compare(String t1, String t2) {
				// Example: A has 10 matches and 2 championships, B has 10 and 3. The match counts
				// tie, so B sorts first. Equal counts fall back to name order.
				Counter [] c1 = team2appearances.get(t1);
				Counter [] c2 = team2appearances.get(t2);
				int diff = c2[1].getValue() - c1[1].getValue();
				if (diff != 0) {
					return diff;
				}
				diff = c2[0].getValue() - c1[0].getValue();
				if (diff != 0) {
					return diff;
				}
				return t1.compareTo(t2);
			}
		});
		// The sublist keeps at most the first five sorted teams.
		rowHeaders[2] = teams.subList(0, Math.min(5, teams.size()));
	}
}
