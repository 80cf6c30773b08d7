package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Standings;

/**
 * This comparator implements an enabler for persistence for any standard comparator . 
 * 
 *
 */
public class PersistableTeamComparator extends AbstractPersistableComparator<String> implements TeamComparator {

    static final long serialVersionUID = 4323287142799246242L;
    
    /**
     * Transient and created lazily, so it is not serialized and is recreated on the first sort
     * after deserialization.
     */
    private transient TeamComparator helper;

    /**
     * Default constructor.
     */
    public PersistableTeamComparator() {
        super();
    }

    /**
     * Detailed constructor.
     * 
     * @param key the persistence key to be used
     */
    public PersistableTeamComparator(String key) {
        super(key);
    }
    
    /**
     * Synchronized so concurrent first calls create only one helper; the actual sorting is
     * delegated to a plain EmptyTeamComparator.
     */
    public synchronized Sort<String> sort(Standings standings, Standings.State fixState) {
        if (helper == null) {
            helper = new EmptyTeamComparator();
        }
        return helper.sort(standings, fixState);
    }

}
