package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Match;

/**
 * This comparator implements an enabler for persistence for any standard comparator . 
 * 
 * 
 */
public class PersistableMatchComparator extends AbstractPersistableComparator<Match> implements MatchComparator {

    /**
     * Keep this value fixed so serialized instances stay readable; change it only when the
     * serialized form changes.
     */
    static final long serialVersionUID = 4323287142799246241L;

    /**
     * Default constructor.
     */
    public PersistableMatchComparator() {
        super();
    }

    /**
     * Detailed constructor.
     * 
     * @param key the persistence key to be used
     */
    public PersistableMatchComparator(String key) {
        super(key);
    }

}
