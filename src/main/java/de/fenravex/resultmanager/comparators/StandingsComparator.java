package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Standings;

/**
 * This class is the base class of all comparisons using the standings to decide their arrangement.
 * 
 *
 */
public class StandingsComparator extends EmptyTeamComparator {

    static final long serialVersionUID = -3361033381883353998L;

    /**
     * When true and partial standings exist, comparisons use the direct-competition table instead
     * of the full standings.
     */
    private boolean sortPartial;
    
    private Standings.State fixState;
    
    /**
     * Protection of empty constructor.
     */
    protected StandingsComparator() {}
    
    public boolean isSortPartial() {
        return sortPartial;
    }

    /**
     * Defines where the comparison of teams applies to the whole set of matches or just to the ones 
     * listed in the equivalent classes of the previous comparison. 
     * 
     * @param sortPartial if true, sorting is applied to equivalent classes, to all matches otherwise
     */
    public void setSortPartial(boolean sortPartial) {
        this.sortPartial = sortPartial;
    }

    public Standings.State getFixState() {
        return fixState;
    }
    
    /**
     * Defines the state to be the fixed, the default is the state determined by the 'current' state.
     * 
     * @param fixState the state to be the fixed one
     */
    public void setFixState(Standings.State fixState) {
        this.fixState = fixState;
    }

    @Override
    protected int compareLink(String firstTeam, String secondTeam) {
        MetaData metaData = EmptyTeamComparator.metaData.get();
        // Partial standings are used only when sortPartial is set and the metadata provides them.
        // An explicit fixState overrides the metadata state. Without metadata both arguments are
        // null, which the shown subclasses treat as equal.
        return compare(metaData == null ? null : sortPartial && metaData.partialStandings != null ? metaData.partialStandings : metaData.standings, fixState != null ? fixState : (metaData != null ? metaData.state : null), firstTeam, secondTeam);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        StandingsComparator other = (StandingsComparator) obj;
        // Equality adds the partial flag and fixed state to the inherited fields, and hashCode
        // below uses the same fields.
        return sortPartial == other.sortPartial && fixState == other.fixState;
    }
    
    @Override
    public int hashCode() {
        return super.hashCode() + (sortPartial ? 1 : 0) + (fixState == null ? 0 : fixState.hashCode());
    }

}
