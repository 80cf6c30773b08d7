/*
 * Represents one competition as a set of Standings, adding a name, a generated ID, optional
 * details and a look configuration, and an optional link to the Season that holds it. It overrides
 * the protected notification hooks inherited from Standings. Each override first lets Standings
 * apply the change, then sets the shared isModified flag and tells the registered
 * DataChangedListeners. save and remove pass the work to the season, or do nothing without one.
 * The accept overloads overwrite settings from another championship or a configuration, and copy
 * builds on that. Equality rests only on the ID.
 */
package de.fenravex.resultmanager.elements;

import de.fenravex.resultmanager.comparators.MatchComparator;
import de.fenravex.resultmanager.comparators.TeamComparator;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * This is the major element of every ResultManager
 * file and represents a complete Championship or 
 * any other kind of competition. 
 */
public class Championship extends Standings implements Hierarchy {

    /* must not be changed unless a readObject(ObjectInputStream) is implemented 
    * for handling deserialization of older versions */
    static final long serialVersionUID = 6062471723366241910L;

    private String name;
    /**
     * The ID is generated once per instance and never reassigned. equals and hashCode rely on it
     * alone, so a copy made with copy() gets a fresh ID and is not equal to its source.
     */
    private String id = PersistenceAccess.ID.generateID(this);
    private String details;
    private ChampionshipLookConfiguration lookConfig = new ChampionshipLookConfiguration(this);
    /**
     * Season, the modified flag and the listeners are transient, so none of them is written with
     * the championship; listeners is rebuilt on demand by getListeners.
     */
    private transient Season season;
    private transient boolean isModified = true;
    private transient Collection<DataChangedListener> listeners;

    /** the property for the date column */
    public static final String PROP_DATE = "date";
    /** the property for the round column */
    public static final String PROP_ROUND = "round";
    /** the property for the result column */
    public static final String PROP_RESULT = "result";

    /**
     * Every callback has an empty body, so a subclass overrides only the events it cares about.
     */
    public static abstract class DataChangedListener {
        /** This method is invoked when the name of a team changes. */
        public void teamRenamed(Championship championship, String oldName, String newName) {}
        
        /** This method is invoked when a new Team is found in the championship */
        public void teamAdded(Championship championship, String name) {}

        /** This method is invoked when a Team is removed from the championship */
        public void teamRemoved(Championship championship, String name) {}

        /** This method is invoked when a match was inserted */
        public void matchInserted(Match newMatch) {}

        /**
         * index is the position the removed match had, decoded from the negative update code in
         * notifyMatchChange.
         */
        public void matchRemoved(Championship championship, Match oldMatch, int index) {}
        
        /**
         * property is the raw update code that notifyMatchChange received.
         */
        public void matchUpdated(Match oldMatch, int property, Match newMatch) {}

        /** This method should be invoked when the configuration has been changed */
        public void configChanged(Championship sender) {}
    }

    public Championship() {}
    public Championship(int clusterSize) {
        super(clusterSize);
    }
    public Championship(Collection matches) {
        super(matches);
    }
    /**
     * The name may be null here; getName still returns Strings.preventNull of it.
     */
    public Championship(String name) {
        this.name = name;
    }
    public Championship(Collection matches, String name) {
        super(matches);
        this.name = name;
    }

    public void setName(String name) {
        // An unchanged name returns early, so renaming to the current name neither throws below
        // nor marks the championship modified.
        if (getName().equals(name)) {
            return;
        }
        // Without a season there is no uniqueness check. A name change sets the modified flag but
        // sends no listener event.
        if (season != null && season.containsMember(name)) {
            throw new IllegalArgumentException("The championship name " + name
                + " already exists in season " + season.getName());
        }
        this.name = name;
        setModified();
    }

    public String getName() {
        return Strings.preventNull(name);
    }

    public String getID() {
        return id;
    }

    public void setDetails(String details) {
        boolean isEmpty = Strings.isEmpty(details);
        // A stored null counts as equal to any empty input, and empty input is stored as null.
        // Example: details null, setDetails("") returns without notifying.
        if (this.details == null ? isEmpty : this.details.equals(details)) {
            return;
        }
        this.details = isEmpty ? null : details;
        setModified();
        notifyConfigChange();
    }

    public String getDetails() {
        return Strings.preventNull(details);
    }

    /**
     * The season this championship is part of.
     */
    public Season getSeason() {
        return season;
    }

    protected void setSeason(Season season) {
        this.season = season;
    }

    public ChampionshipLookConfiguration getLookConfig() {
        return lookConfig;
    }

    public void setModified() {
        isModified = true;
    }

    public boolean isModified() {
        return isModified;
    }

    public boolean hasPersistenceAccess() {
        // Without a season getAbove yields NONE, so the answer then comes from NONE.
        return getAbove().hasPersistenceAccess();
    }

    /** Adds a listener to this championship, which will be notified of changes. */
    public void addDataChangedListener(DataChangedListener listener) {
        getListeners().add(listener);
    }

    /** Removes a listener from the listener list. */
    public boolean removeDataChangedListener(DataChangedListener listener) {
        return getListeners().remove(listener);
    }

    private Collection<DataChangedListener> getListeners() {
        if (listeners == null) {
            // A HashSet ignores a listener added twice and gives no fixed notification order.
            listeners = new HashSet<DataChangedListener>();
        }
        return listeners;
    }

    protected void notifyMatchChange(Match match, int update, Match changes) {
        // checkMatch is the state after the change (changes when given, else match). Its teams are
        // tested for addition, while the teams of match are tested for removal.
        Match checkMatch = changes == null ? match : changes;

        // This must be computed before super applies the change, or a newly introduced team would
        // already be contained.
        boolean teamHomeAdded = !containsTeam(checkMatch.getTeam(Match.HOME));
        boolean teamAwayAdded = !containsTeam(checkMatch.getTeam(Match.AWAY));

        super.notifyMatchChange(match, update, changes);

        // This is computed after the change: a team of the old match that is no longer contained
        // was removed along with it.
        boolean teamHomeRemoved = !containsTeam(match.getTeam(Match.HOME));
        boolean teamAwayRemoved = !containsTeam(match.getTeam(Match.AWAY));

        // When Match.isUpdated(MARK_UPDATED, update) is true, the modified flag is left as it is.
        if (!Match.isUpdated(Match.MARK_UPDATED, update)) {
            setModified();
        }
        for (DataChangedListener listener : getListeners()) {
            // negative updates encode the index of a removed match, 1 an insertion
            if (update < 0) {
                // Removals are encoded as -(index+1). Example: update -1 gives index 0, and update
                // -3 gives index 2.
                listener.matchRemoved(this, match, -update - 1);
            } else if (update == 1) {
                // For an insertion, changes is usually null, so checkMatch equals match and the
                // added-team checks use the inserted match.
                listener.matchInserted(match);
            } else {
                listener.matchUpdated(match, update, changes);
            }

            String teamHome = checkMatch.getTeam(Match.HOME);
            String teamAway = checkMatch.getTeam(Match.AWAY);
            if (teamHomeAdded) {
                listener.teamAdded(this, teamHome);
            }
            // When home and away name the same team, only one teamAdded is sent for it.
            if (!teamAway.equals(teamHome)) {// to avoid invocation of teamAdded twice
                if (teamAwayAdded) {
                    listener.teamAdded(this, teamAway);
                }
            }

            teamHome = match.getTeam(Match.HOME);
            teamAway = match.getTeam(Match.AWAY);
            if (teamHomeRemoved) {
                listener.teamRemoved(this, teamHome);
            }
            if (!teamAway.equals(teamHome)) {// to avoid invocation of teamRemoved twice
                if (teamAwayRemoved) {
                    listener.teamRemoved(this, teamAway);
                }
            }
        }
    }

    protected void notifyConfigChange() {
        // Every configuration notification also marks the championship modified, so callers of
        // notifyConfigChange need not do it.
        setModified();
        for (DataChangedListener listener : getListeners()) {
            listener.configChanged(this);
        }
    }

    protected void notifyTeamPropChange(String team, String key, Serializable property) {
        super.notifyTeamPropChange(team, key, property);
        // After Standings records the team property, the change is reported to listeners as a
        // configuration change.
        notifyConfigChange();
    }

    protected void notifyPointsChange(String suffix, int winPoints, int drawPoints, int lostPoints) {
        super.notifyPointsChange(suffix, winPoints, drawPoints, lostPoints);
        notifyConfigChange();
    }

    public void setAutoPlaceSet(boolean autoPlaceSet) {
        // The equality guards here and in setClosed keep listeners from seeing a configChanged
        // when nothing changed.
        if (autoPlaceSet == isAutoPlaceSet()) {
            return;
        }
        super.setAutoPlaceSet(autoPlaceSet);
        notifyConfigChange();
    }

    public void setClosed(boolean isClosed) {
        if (isClosed == isClosed()) {
            return;
        }
        super.setClosed(isClosed);
        notifyConfigChange();
    }

    public void setMatchComparator(MatchComparator comparator) {
        // Unlike the boolean setters, there is no equality guard, so listeners are notified even
        // when the same comparator is set again.
        super.setMatchComparator(comparator);
        notifyConfigChange();
    }

    public void setTeamComparator(TeamComparator comparator) {
        super.setTeamComparator(comparator);
        notifyConfigChange();
    }

    public void setPreferredNeutral(boolean preferredNeutral) {
        if (preferredNeutral == isPreferredNeutral()) {
            return;
        }
        // This setting marks the championship modified but sends no configChanged event.
        super.setPreferredNeutral(preferredNeutral);
        setModified();
    }

    public void renameTeam(String oldTeamName, String newTeamName) {
        if (newTeamName.equals(oldTeamName)) {
            return;
        }
        // This must be checked before super.renameTeam, since afterwards newTeamName exists in
        // every case.
        boolean alreadyExists = getTeams().contains(newTeamName);

        super.renameTeam(oldTeamName, newTeamName);
        setModified();

        // When the new name was already a team, the teams are merged and no teamRenamed is sent;
        // the modified flag is set anyway.
        if (!alreadyExists) {
            for (DataChangedListener listener : getListeners()) {
                listener.teamRenamed(this, oldTeamName, newTeamName);
            }
        }
    }

    /**
     * Persists this championship through its season.
     * Does nothing if the championship belongs to no season.
     */
    public void save() throws IOException {
        if (season == null) {
            return;
        }
        // If season.save throws, the flag below is not cleared and the championship stays
        // modified.
        season.save(this);
        isModified = false;
    }

    /**
     * Removes this championship from its season.
     * Does nothing if the championship belongs to no season.
     */
    public void remove() throws IOException {
        if (season == null) {
            return;
        }
        // The season identifies the entry by this class and the ID, not by name.
        season.remove(getClass(), getID());
    }

    /** Accepts all settings of the provided championship overwriting all own settings. */
    public void accept(Championship championship, boolean includeMatches) {
        if (championship == null || championship == this) {
            return;
        }

        List<Match> matches;
        if (includeMatches) {
            // Existing matches are cleared only when matches are copied. Otherwise the own matches
            // stay and only settings are overwritten.
            resetMatches();
            matches = championship.getMatches();
        } else {
            matches = Collections.emptyList();
        }

        // Every own points suffix is removed before the source configuration is accepted, so the
        // result holds exactly the source's suffixes rather than a merge.
        for (String suffix : getPointsConfig().getSuffixes()) {
            getPointsConfig().removePoints(suffix);
        }
        getPointsConfig().accept(championship.getPointsConfig());

        // Matches are added before the standings step below, because getTeams lists only teams
        // found in the matches.
        for (Match match : matches) {
            addMatch(match);
        }
        
        lookConfig.accept(championship.getLookConfig());
        setPreferredNeutral(championship.isPreferredNeutral());
        // Each of these setters fires its own notifications, so listeners may get several
        // configChanged calls from one accept.
        setAutoPlaceSet(championship.isAutoPlaceSet());
        setMatchComparator(championship.getMatchComparator());
        setTeamComparator(championship.getTeamComparator());

        if (includeMatches) {
            for (String team : getTeams()) {
                if (championship.containsTeam(team)) {
                    getDefaultStandings(team).accept(championship.getDefaultStandings(team));
                    // isAutoPlaceSet was already copied from the source above, so places are
                    // copied only when the source sets them by hand.
                    if (!isAutoPlaceSet()) {
                        setPlace(team, championship.getPlace(team, State.allResult));
                    }
                }
            }
        }

        // neither the name nor the closed state of the championship is accepted
    }

    public void accept(ChampionshipConfiguration config) {
        if (config == null) {
            return;
        }
        lookConfig.accept(config.getLookConfiguration());
        setMatchComparator(config.getMatchComparator());
        setTeamComparator(config.getTeamComparator());
        setPreferredNeutral(config.isPreferredNeutral());
        setAutoPlaceSet(config.isAutoPlaceSet());
        // Unlike accept(Championship, boolean), existing suffixes are kept; setPoints only
        // overwrites or adds the suffixes the configuration lists.
        for (String suffix : config.getSuffixes()) {
            getPointsConfig().setPoints(suffix, config.getPoints(suffix, Match.WIN),
                config.getPoints(suffix, Match.DRAW), config.getPoints(suffix, Match.LOST));
        }
    }

    public void accept(ChampionshipLookConfiguration config) {
        lookConfig.accept(config);
    }

    public void accept(PointsConfiguration config) {
        getPointsConfig().accept(config);
    }

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof Championship) {
            // Two championships with the same ID are equal whatever their names, matches or
            // settings.
            return id.equals(((Championship) object).id);
        }
        return false;
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return getClass().getName() + "@" + System.identityHashCode(this) + ": " + getName() + " -> "
            + getAbove();
    }

    public Hierarchy getAbove() {
        // NONE stands in when there is no season, so callers of getAbove never get null from here.
        return season != null ? season : NONE;
    }

    public Position getPosition() {
        return Position.contest;
    }

    public Championship copy() {
        // The copy takes its name from the constructor and everything else from accept with
        // matches. Its closed state and season are not copied, so save and remove on it do
        // nothing.
        Championship copy = new Championship(getName());
        copy.accept(this, true);
        return copy;
    }

}
