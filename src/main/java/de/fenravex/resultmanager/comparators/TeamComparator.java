package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Standings;

/**
 * This interface represents the general type of of Team comparators.
 * 
 *
 */
public interface TeamComparator extends ComparatorChain<String> {
    
    /**
     * Creates an effective ordering of the given teams based on the standings and state combination.
     * 
     * @param standings the standings to be used for comparison
     * @param fixState the state to be used for comparison or null if the 'current' state is to be used
     * @return the effective ordering of the given teams
     */
    Sort<String> sort(Standings standings, Standings.State fixState);

}
