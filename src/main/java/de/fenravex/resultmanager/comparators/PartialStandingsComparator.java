package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.procs.MatchProcessor;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This comparator sort teams as far as a standings difference can be found inside the equivalence
 * class passed over from the previous comparator. The idea is to first build a partial table based
 * on the equivalence classes and then to sort all corresponding teams based on that table.
 * 
 *
 */
public class PartialStandingsComparator extends EmptyTeamComparator {

    static final long serialVersionUID = 3635168664581761289L;

    @Override
    protected Sort<String> postSort(List<String> preSorted) {
        // Without equivalence classes from the previous comparator, or without a next comparator
        // to split them, there is nothing to refine here.
        if (equals == null || getNext() == null) {
            return super.postSort(preSorted);
        }
        MetaData metaData = EmptyTeamComparator.metaData.get();
        // The direct-competition table comes from the metadata of the current sort; without it no
        // partial ranking is possible.
        if (metaData == null || metaData.partialStandings == null) {
            return super.postSort(preSorted);
        }
        // In simple cases it's possible to inline the process and prevent from unnecessary 
        // processing of matches.
        if (equals.size() == 1) {
            Collection<String> eqClass = equals.iterator().next();
            // A single class spanning every team of the partial standings already matches that
            // table, so the next comparator sorts it directly and no matches are processed.
            if (eqClass.size() == metaData.partialStandings.getTeamCount()) {
                return getNext().sort(new PoolList<String>(eqClass));
            }
        }
        Sort<String> postSorted = new Sort<String>(preSorted.size());
        Standings partialStandings = metaData.partialStandings;
        int pos = 0;
        // Resort the pre-sorted list based on partial standings
        for (String team : preSorted) {
            // pos is the 1-based position in preSorted and also advances for skipped teams, so
            // each class starts at the position of its first member.
            ++pos;
            // Members of a class already placed through an earlier member are skipped.
            if (postSorted.contains(team)) {
                continue;
            }
            Collection<String> eqClass = getEqClass(team);
            if (eqClass == null) {
                postSorted.add(team, pos);
                continue;
            }
            List<String> partialTeams = new PoolList<String>(eqClass);
            MatchProcessor.Filter filter = new MatchProcessor.Filter();
            filter.setTeams(partialTeams);
            filter.setMode(MatchProcessor.TWO_TEAMS_MODE);
            try {
                // The metadata table is replaced by one built only from matches between class
                // members, with the original points config; the next comparator reads it, while
                // partialStandings keeps the source for match selection.
                metaData.partialStandings = new Standings();
                metaData.partialStandings.getPointsConfig().accept(partialStandings.getPointsConfig());
                metaData.partialStandings.addMatches(MatchProcessor.getInstance(partialStandings).getMatches(new Pool<>(), filter));
            } catch (InterruptedException e) {
            }
            // Fill in all teams as byes as those teams might not be connected by any game
            for (String partialTeam : partialTeams) {
                // A team against itself acts as a bye, so every member appears in the table even
                // without a shared match.
                metaData.partialStandings.addMatch(partialTeam, partialTeam);
            }
            // Now sort the involved teams having the same standing and also add them into final list
            for (Map.Entry<String, Integer> partialTeam : getNext().sort(partialTeams)) {
                // Example: a class first met at pos 4 whose member the next comparator ranks 2nd
                // ends up at position 5.
                postSorted.add(partialTeam.getKey(), partialTeam.getValue() + pos - 1);
            }
        }
        return postSorted;
    }

    @Override
    protected AbstractComparatorChain<String> eoc() {
        return this;
    }

    @Override
    public List<String> getExplanation() {
        return Collections.singletonList(Comparisons.getString("build_direct_competition"));
    }


}
