/*
 * Feeds a match-detail component with the current match of a championship: date, round, both
 * teams, result, the points each side earns, free-text details and team emblems. Every accessor
 * calls getMatch() and getChampionship() at call time, so its values follow whichever match the
 * parent context currently holds. Type indexes 2 and 3 mean the home and away team in both
 * getMatchData and getEmblem. Details can be edited only while the championship is not closed.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.MatchDetailComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.DateFormat;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.util.Logger;
import de.fenravex.util.Strings;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import javax.swing.Icon;

/**
 * {@link MatchDetailComponent.Viewer} that views into the context of a
 * {@link Championship}.
 * 
 * Provides the data and details of the current match.
 */
public class ChampionshipMatchDetailViewer extends AbstractViewer implements MatchDetailComponent.Viewer {

    /**
     * Constructor.
     *
     * @param mainViewer  The parent viewer
     */
    public ChampionshipMatchDetailViewer(AbstractViewer mainViewer) {
        super(mainViewer);
    }

    /**
     * {@inheritDoc}
     *
     * Returns a collection with just this detail match viewer inside!
     */
    @Override
    protected Collection<ComponentViewer> createComponentViewers() {
        return Collections.singleton((ComponentViewer) this);
    }

    @Override
    public String getTitle() {
        return StringConstants.get("detail_view") + "  "
            + getName(Hierarchy.Position.contest) + "  "
            + getName(Hierarchy.Position.season);
    }

    @Override
    public String getMatchData(int typeIndex) {
        Match match = getMatch();
        Championship championship = getChampionship();
        // Indexes 0 to 5 select date, round, home team, away team, result and points; any other
        // index gives an empty string.
        switch (typeIndex) {
            case 0:
                // return date of match
                DateFormat dateFormat = championship.getLookConfig().getDateFormat();
                Date date = (Date)match.getProperty("date");
                // The date is formatted only when both a configured format and a date property
                // exist; otherwise the cell stays empty.
                return (dateFormat != null && date != null)
                    ? dateFormat.format(date)
                    : "";
            case 1:
                // return round of match
                return Strings.preventNull(match.getProperty("round"));

            case 2:
                // first team
                return match.getTeam(Match.HOME);

            case 3:
                // second team
                return match.getTeam(Match.AWAY);

            case 4:
                // return result of match
                return Strings.preventNull(match.getProperty("result"));

            case 5:
                // calculate match points and return them
                String suffix = match.getSuffix();
                // Each side's points come from the points configuration, keyed by the match suffix
                // and that side's win state, and are joined as home:away, for example 3:0.
                return new StringBuffer()
                    .append(championship.getPointsConfig().getPoints(suffix, match.getWinState(Match.HOME))).append(":")
                    .append(championship.getPointsConfig().getPoints(suffix, match.getWinState(Match.AWAY))).toString();

            default:
                return "";
        }
    }

    @Override
    public String getMatchDetails() {
        return Strings.preventNull(getMatch().getDetails());
    }

    @Override
    public Icon getEmblem(int type) {
        // Without a context no team can be looked up, so null means no emblem is shown.
        if (!has(Hierarchy.Position.context)) {
            return null;
        }
        switch (type) {
            case 2:
                // Any exception during the lookup, for example for a team name the context does
                // not know, is logged and turned into null so the view keeps rendering.
                try {
                    return getContext().getTeam(getMatch().getTeam(Match.HOME)).getEmblem();
                } catch (Exception ex) {
                    Logger.getInstance().error(this, "Cannot get team " + getMatch().getTeam(Match.HOME), ex);
                    return null;
                }
            case 3:
                try {
                    return getContext().getTeam(getMatch().getTeam(Match.AWAY)).getEmblem();
                } catch (Exception ex) {
                    Logger.getInstance().error(this, "Cannot get team " + getMatch().getTeam(Match.AWAY), ex);
                    return null;
                }
            default:
                return null;
        }
    }

    @Override
    public boolean isEditable() {
        return !getChampionship().isClosed();
    }

    @Override
    public void setMatchDetails(String details) {
        getMatch().setDetails(details);
    }
}
