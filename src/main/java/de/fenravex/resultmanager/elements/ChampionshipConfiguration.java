/*
 * Holds a championship's settings apart from any championship: look, match and team comparators,
 * the preferred-neutral and auto-place flags, and points per suffix. It is filled from a
 * championship or another configuration through accept, and applied back through
 * Championship.accept(ChampionshipConfiguration). Its look configuration comes from the
 * no-argument constructor and so has no championship, which means changes made here notify no
 * listeners.
 */
package de.fenravex.resultmanager.elements;

import de.fenravex.resultmanager.comparators.MatchComparator;
import de.fenravex.resultmanager.comparators.TeamComparator;

import java.io.Serializable;
import java.util.Set;

/**
 * This class contains all possible configuration settings of a championship.
 * Settings are taken from a championship by accept(Championship) and applied
 * to a championship by Championship.accept(ChampionshipConfiguration).
 */
public class ChampionshipConfiguration implements Serializable {

    /* must not be changed unless a readObject(ObjectInputStream) is implemented 
    * for handling deserialization of older versions */
    static final long serialVersionUID = 7381295832377477L;

    private ChampionshipLookConfiguration lookConfig = new ChampionshipLookConfiguration();
    private MatchComparator matchComparator;
    private TeamComparator teamComparator;
    /**
     * Backs isPreferredNeutral and setPreferredNeutral, and defaults to false.
     */
    private boolean setNeutral;
    private PointsConfiguration pointsConfig = new PointsConfiguration();
    /**
     * Auto place setting is on by default, unlike the preferred-neutral flag.
     */
    private boolean autoPlaceSet = true;

    public ChampionshipLookConfiguration getLookConfiguration() {
        return lookConfig;
    }

    public Set<String> getSuffixes() {
        return pointsConfig.getSuffixes();
    }

    public void setPoints(String suffix, int winPoints, int drawPoints, int lostPoints) {
        pointsConfig.setPoints(suffix, winPoints, drawPoints, lostPoints);
    }

    public void removePoints(String suffix) {
        pointsConfig.removePoints(suffix);
    }

    /**
     * winState takes the Match.WIN, Match.DRAW or Match.LOST constants, as
     * Championship.accept(ChampionshipConfiguration) uses them.
     */
    public int getPoints(String suffix, int winState) {
        return pointsConfig.getPoints(suffix, winState);
    }

    public void setAutoPlaceSet(boolean autoPlaceSet) {
        this.autoPlaceSet = autoPlaceSet;
    }

    public boolean isAutoPlaceSet() {
        return autoPlaceSet;
    }

    public MatchComparator getMatchComparator() {
        return matchComparator;
    }

    public void setMatchComparator(MatchComparator matchComparator) {
        this.matchComparator = matchComparator;
    }

    public TeamComparator getTeamComparator() {
        return teamComparator;
    }

    public void setTeamComparator(TeamComparator teamComparator) {
        this.teamComparator = teamComparator;
    }

    public boolean isPreferredNeutral() {
        return setNeutral;
    }

    public void setPreferredNeutral(boolean setNeutral) {
        this.setNeutral = setNeutral;
    }

    /** 
     * Accepts all settings of the provided championship overwriting all own settings. 
     */
    public void accept(Championship championship) {
        if (championship == null) {
            return;
        }
        matchComparator = championship.getMatchComparator();
        teamComparator = championship.getTeamComparator();
        setNeutral = championship.isPreferredNeutral();
        autoPlaceSet = championship.isAutoPlaceSet();
        // A fresh PointsConfiguration drops suffixes left from earlier settings before the
        // championship's points are copied in.
        pointsConfig = new PointsConfiguration();
        // The look configuration is updated in place rather than replaced, and because it has no
        // championship, this fires no notifications.
        lookConfig.accept(championship.getLookConfig());
        pointsConfig.accept(championship.getPointsConfig());
    }

    /** 
     * Accepts all settings of the provided configuration overwriting all own settings. 
     */
    public void accept(ChampionshipConfiguration config) {
        if (config == null) {
            return;
        }
        lookConfig.accept(config.lookConfig);
        // Points are accepted into the existing PointsConfiguration without replacing it first,
        // unlike accept(Championship).
        pointsConfig.accept(config.pointsConfig);
        matchComparator = config.matchComparator;
        teamComparator = config.teamComparator;
        setNeutral = config.setNeutral;
        autoPlaceSet = config.autoPlaceSet;
    }

}
