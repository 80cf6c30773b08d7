/*
 * Orders two teams by the first configured group of place labels that contains either team's place
 * in the standings. Only the raw definition string is stored and compared. It is parsed into
 * groups on first use and reparsed after setPlaces clears the cache. getExplanation yields one
 * line per group.
 */
package de.fenravex.resultmanager.comparators;

import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This comparator takes groups of places given by the parameter (groups enclosed in braces, places 
 * separated by semicolons) and orders a team whose place is found in an earlier group before a team 
 * whose place is found only in a later group or in none. 
 * 
 */
public class TeamByPlaceComparator extends StandingsComparator {

    static final long serialVersionUID = 7284524154184800240L;
    
    private String placesString;
    /**
     * Transient cache, so after deserialization it is null and getPlaces rebuilds it from
     * placesString.
     */
    private transient List<Collection<String>> places;
    
    /**
     * Detailed constructor.
     * 
     * @param placesString the parameter definition as described at class level.
     */
    public TeamByPlaceComparator(String placesString) {
        setPlaces(placesString);
    }
    
    public void setPlaces(String placesString) {
        this.placesString = placesString;
        this.places = null;
    }
    
    private synchronized List<Collection<String>> getPlaces() {
        if (places == null) {
            places = new PoolList<Collection<String>>();
            // For example, "{1;2}{3}" yields groups [1, 2] and [3]. StringTokenizer skips empty
            // tokens, so "{}" adds no group.
            StringTokenizer outer = new StringTokenizer(Strings.preventNull(placesString), "{}");
            while(outer.hasMoreTokens()) {
                Collection<String> currentPlaces = new Pool<String>();
                places.add(currentPlaces);
                StringTokenizer inner = new StringTokenizer(outer.nextToken(), ";");
                while(inner.hasMoreTokens()) {
                    currentPlaces.add(inner.nextToken());
                }
            }
        }
        return places;
    }
    
    @Override
    protected int compare(Standings standings, Standings.State fixState, String firstTeam,
            String secondTeam) {
        // Without standings, or with automatically set places, every pair ties.
        if (standings == null || standings.isAutoPlaceSet()) {
            return 0;
        }
        for (Collection<String> currentPlaces : getPlaces()) {
	        boolean firstTeamContained = currentPlaces.contains(standings.getPlace(firstTeam, fixState));
            boolean secondTeamContained = currentPlaces.contains(standings.getPlace(secondTeam, fixState));
            // With groups [1, 2] and [3]: places "2" and "3" give -1 at the first group, "3" and
            // "5" give 1 at the second, and "5" and "6" fall through to 0.
            if (firstTeamContained) {
                return secondTeamContained ? 0 : -1;
            }
            if (secondTeamContained) {
                return 1;
            }
        }
        return 0; // All places are equal
    }

    @Override
    public List<String> getExplanation() {
        List<String> explanation = new PoolList<String>();
        for (Collection<String> currentPlaces : getPlaces()) {
            StringBuffer buf = new StringBuffer();
            buf.append(Comparisons.getString("place")).append(" ");
            int index = 0;
            for (String place : currentPlaces) {
                // Labels within one group are quoted and joined by commas.
                buf.append(index++ == 0 ? "" : ",").append("'").append(place).append("'");
            }
            explanation.add(buf.toString());
        }
        return explanation;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        TeamByPlaceComparator other = (TeamByPlaceComparator) obj;
        // Equality uses the raw string, so "{1;2}" and "{2;1}" are unequal although they name the
        // same labels.
        return placesString == null ? other.placesString == null : placesString.equals(other.placesString);
    }
    
    @Override
    public int hashCode() {
        return super.hashCode() + (placesString == null ? 0 : placesString.hashCode());
    }

}
