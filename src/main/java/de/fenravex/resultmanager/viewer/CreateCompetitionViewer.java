/*
 * Builds a schedule in which every entered team meets the others, and adds its matches to the
 * current championship. The dialog first asks for defaults: no preset teams, one period, style 0,
 * no round pattern and no shuffling. createCompetition then repeats the Competition's rounds for
 * each period. In style 1 the period count is doubled and odd periods swap home and away. Each
 * match can get a round label taken from the pattern.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.CreateCompetitionComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.util.Competition;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CreateCompetitionViewer extends AbstractViewer implements CreateCompetitionComponent.Viewer {

    /**
     * The limit is checked only when a team is added to the list.
     */
    private static final int MAX_TEAM_LENGTH = 40;
    private static final char ROUND_PATTERN_VARIABLE = '$';
    
    public CreateCompetitionViewer(AbstractViewer viewer) {
        super(viewer);
    }

    @Override
    protected Collection<ComponentViewer> createComponentViewers() {
        return Collections.singleton((ComponentViewer) this);
    }

    @Override
    public String getTitle() {
        StringBuffer title = new StringBuffer();
        title.append(StringConstants.get("create_competition"));
        if (!Strings.isEmpty(getName(Hierarchy.Position.contest)))
            title.append(" ").append(getName(Hierarchy.Position.contest));
        if (!Strings.isEmpty(getName(Hierarchy.Position.season)))
            title.append(" ").append(getName(Hierarchy.Position.season));
        return title.toString();
    }

    @Override
    public boolean isItemEditable() {
        return true;
    }

    @Override
    public boolean isItemValid(String item) {
        return !Strings.isEmpty(item);
    }

    @Override
    public boolean isItemSelectable() {
        // Existing teams are offered for selection only when the championship already has teams.
        return getChampionship().getTeamCount() > 0;
    }

    @Override
    public Collection<String> getSelectableItems() {
        List<String> items = new PoolList<String>(has(Hierarchy.Position.context) ? getContext().getTeams() : getChampionship().getTeams());
        // An empty entry is added, and natural ordering sorts it first.
        items.add("");
        Collections.sort(items);
        return items;
    }

    @Override
    public Collection<String> getInitialListItems() {
        return Collections.emptySet();
    }

    @Override
    public void selectionChanged(List<String> items, String item, boolean added) {
        if (added && item.length() > MAX_TEAM_LENGTH)
            throw new IllegalArgumentException(
                    StringConstants.get("invalid_length", new String[]{StringConstants.get("teams_title"), String.valueOf(MAX_TEAM_LENGTH)}));        
    }

    @Override
    public boolean isButtonVisible(String button) {
        return true;
    }

    @Override
    public int getPeriodOrder() {
        return 1;
    }

    @Override
    public int getPeriodStyle() {
        return 0;
    }

    @Override
    public boolean isRoundPatternSelected() {
        return false;
    }

    @Override
    public String getRoundPattern() {
        return StringConstants.get("round_pattern"); 
    }

    @Override
    public boolean isShuffleSelected() {
        return false;
    }

    @Override
    public void createCompetition(Collection<String> teamNames, int periodStyle, int periodOrder, String roundPattern, boolean shuffle)
            throws Exception {
        Competition<String> competition = new Competition<String>(teamNames);
        if (shuffle)
            competition.shuffle();
        int roundsOrder = competition.getRoundsOrder();
        int matchesPerRound = competition.getMatchesPerRound();
        // Style 1 plays each period twice. For example, periodOrder 1 becomes 2 passes, and the
        // second pass has the venues swapped.
        if (periodStyle == 1)
            periodOrder *= 2;
        Championship championship = getChampionship();
        for (int i = 0; i < periodOrder; i++) {
            for (int j = 0; j < roundsOrder; j++) {
                for (int k = 0; k < matchesPerRound; k++) {
                    // Venues are swapped only on odd passes in style 1.
                    boolean changeLocation = i % 2 == 1 && periodStyle == 1;
                    String homeTeam = competition.getMatch(j, k).getHomeObject(), awayTeam = competition.getMatch(j, k).getAwayObject();
                    Match match = championship.addMatch(changeLocation ? awayTeam : homeTeam, changeLocation ? homeTeam : awayTeam);
                    // Without a pattern, matches get no round property.
                    if (roundPattern != null) {
                        // Round numbers continue across passes. For example, with 5 rounds per
                        // pass, pass 1 round 0 becomes round 6, and that number is substituted for
                        // ROUND_PATTERN_VARIABLE in the pattern.
                        String round = Strings.replace(ROUND_PATTERN_VARIABLE, roundPattern, String.valueOf(i * roundsOrder + j + 1));
                        match.setProperty("round", round);
                    }
                }
            }
        }
    }

}
