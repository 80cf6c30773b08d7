package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Match;

/**
 * This interface represents the general type of of Match comparators.
 * 
 *
 */
public interface MatchComparator extends ComparatorChain<Match> {
    // Currently no additional methods besides super type are defined.
}
