/*
 * Lets the user edit the teams of a season context through working copies. getTeam loads a team
 * and its aliases from the context, copies them and stores the copies in teams under the names the
 * context uses, and every setter changes only these copies. commit writes the copies back,
 * reconciles alias links and saves the context, while reset discards them. The selected team's
 * names in teamNames drive the browser filter in accept, the white row highlight in the standings
 * table, and the record shown at the tree root. Displayed names pass through the copies, so
 * renames show up before commit.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.component.TeamsComponent;
import de.fenravex.resultmanager.elements.AbstractPersistableContainer;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Emblem;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Season;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.elements.Team;
import de.fenravex.resultmanager.procs.HierarchyBrowser;
import de.fenravex.util.Logger;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Strings;

import java.awt.Color;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * A viewer for the teams component.
 */
public class TeamsViewer extends AbstractViewer implements TeamsComponent.Viewer, HierarchyBrowser.Filter {

    /**
     * Upper length bound for both a team name and a nationality.
     */
    private static final int MAX_TEAM_LENGTH = 40;

    /**
     * Empty championship that the standings table shows whenever the parent viewer is not at
     * contest level.
     */
    private static final Championship DUMMY = new Championship();

    /**
     * The tree component uses this same browser, and the constructor installs this viewer as its
     * filter.
     */
    private HierarchyBrowser browser = HierarchyBrowser.getInstance(getContext());

    /**
     * Working copies keyed by the name the context uses for a team or an alias. A key stays
     * unchanged after its copy is renamed.
     */
    private Map<String, Team> teams;

    /**
     * Selected working copy or null. The getters return null without a selection, but
     * setNationality, setEmblem and setDetails dereference it directly and so need a team to be
     * selected first.
     */
    private Team team;

    /**
     * Keys of teams whose copy equals the selected team, meaning every context name that stands
     * for it. While this is empty, accept shows everything.
     */
    private Collection<String> teamNames;

    /**
     * Viewer of the team component.
     * 
     * @param viewer the parent viewer
     */
    public TeamsViewer(AbstractViewer viewer) {

        super(viewer, Hierarchy.Position.context);

        browser.setFilter(this);

        teams = new PoolMap<>();

        teamNames = new HashSet<>();
    }

    @Override
    protected Collection<ComponentViewer> createComponentViewers() {

        Collection<ComponentViewer> viewers = new Pool<>();

        // browser component

        viewers.add(new AbstractTreeViewer(this) {

            /* ********************************************************
             * TreeViewer
             */

            @Override
            public HierarchyBrowser getBrowser() {

                return browser;
            }

            /* ********************************************************
             * TreeViewer
             */

            @Override
            public void setSelectedNode(TreeNode node) {

                // A null selection is ignored, so the previous node stays selected.
                if (node == null) {

                    return;
                }

                super.setSelectedNode(node);
            }

            /* ********************************************************
             * TreeViewer
             */

            @Override
            public String getDisplay(TreeNode node) {

                Team team = TeamsViewer.this.team;

                String nodeName = ((HierarchyBrowser.TreeNode) node).getHierarchy().getName();

                // Only the root has no parent; while a team is selected it shows the node name
                // followed by the record in parentheses.
                if (team != null && node.getParent() == null) {

                    return nodeName + " (" + getRecord() + ")";
                }

                return isErroneous(node) ? StringConstants.get("error") : nodeName;
            }
        });

        // team membership component

        viewers.add(new AbstractStandingsViewer(this) {

            /* ********************************************************
             * AbstractStandingsViewer
             */

            @Override
            protected Championship getChampionship() {

                // Without contest level there is no owner championship, so the shared empty DUMMY
                // is used instead.
                return owner.has(Hierarchy.Position.contest) ? owner.getChampionship() : DUMMY;
            }

            /* ********************************************************
             * StandingsViewer
             */

            @Override
            public String getData(int columnKey, int row) {

                String data = super.getData(columnKey, row);

                // overlay team name with alias to display correct results

                if (columnKey == 3) {

                    // Column 3 holds the team name as stored in the context. If that name is a key
                    // of teams, the copy's current name is shown instead, such as a rename not yet
                    // committed.
                    Team team = TeamsViewer.this.teams.get(data);

                    if (team != null) {

                        return team.getName();
                    }
                }

                return data;
            }

            /* ********************************************************
             * StandingsViewer
             */

            @Override
            public boolean isViewVisible(int view) {

                // Views 4 and 5 are hidden, and nothing in this table can be edited or pressed.
                return view != 5 && view != 4;
            }

            /* ********************************************************
             * StandingsViewer
             */

            @Override
            public boolean isEditable(int columnKey) {

                return false;
            }

            @Override
            public boolean isHeaderEditable() {

                return false;
            }

            @Override
            public boolean isButtonCapable(int columnKey) {

                return false;
            }

            /* ********************************************************
             * StandingsViewer
             */

            @Override
            public Icon getEmblem(int row) {

                return null;
            }

            /* ********************************************************
             * StandingsViewer
             */

            @Override
            public Color getRowColor(int row) {

                // Uses the raw column value rather than the overlaid name from getData, because
                // teamNames holds context names. Rows of the selected team and its aliases turn
                // white; all others keep the default colour.
                return teamNames.contains(super.getData(3, row)) ? Color.white : null;
            }

        });

        // viewer component

        viewers.add(this);

        return viewers;
    }

    /* ********************************************************
     * ComponentViewer
     */

    @Override
    public String getTitle() {

        return StringConstants.get("teams_title") + " " + getName(Hierarchy.Position.context);
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public Collection<String> getTeams() {

        // The TreeSet sorts the names and drops duplicates, so several context names whose copies
        // share one name appear once.
        Collection<String> teams = new TreeSet<>();

        for (String teamName : getContext().getTeams()) {

            // omit teams without appearance

            try {

                // Teams without appearances are skipped. If the lookup fails, the error is only
                // logged and the team is still listed.
                if (getContext().getTeam(teamName).getAppearances() == 0) {

                    continue;
                }
            }

            catch (IOException ex) {

                Logger.getInstance().error(this, "Cannot get team " + teamName, ex);
            }

            // use potential aliases

            Team team = this.teams.get(teamName);

            teams.add(team == null ? teamName : team.getName());
        }

        return teams;
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public Collection<String> getNationalities() {

        // The blank entry always sorts first in the TreeSet and lets the user choose no
        // nationality.
        Collection<String> nationalities = new TreeSet<>();

        // empty nationality

        nationalities.add("");

        // known nationalities

        for (String teamName : getContext().getTeams()) {

            try {

                // A loaded copy wins over the context team, so unsaved nationality edits already
                // count.
                Team team = this.teams.get(teamName);

                if (team == null) {

                    team = getContext().getTeam(teamName);
                }

                String nationality = team.getNationality();

                if (!Strings.isEmpty(nationality)) {

                    nationalities.add(nationality);
                }
            }

            catch (IOException ex) {

                Logger.getInstance().error(this, "Cannot get team " + teamName, ex);
            }
        }

        return nationalities;
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public void setSelectedTeam(String teamName) {

        // getTeam may load the team and its aliases into teams. Afterwards teamNames is rebuilt
        // from every key whose copy equals the new selection.
        team = getTeam(teamName);

        browser.setRoot(getContext());

        teamNames.clear();

        for (Map.Entry<String, Team> entry : teams.entrySet()) {

            if (entry.getValue().equals(team)) {

                teamNames.add(entry.getKey());
            }
        }
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public void renameTeam(String newName) {

        // Over-long names are refused with a localized message that states the limit.
        if (newName.length() > MAX_TEAM_LENGTH) {

            throw new IllegalArgumentException(StringConstants.get("invalid_length",
                    new String[] { StringConstants.get("teams_title"), String.valueOf(MAX_TEAM_LENGTH) }));
        }

        // If a context team already carries the new name, getTeam puts a working copy of it into
        // teams, unless some copy already has that name. The returned team is not used.
        if (getContext().getTeams().contains(newName)) {

            getTeam(newName);
        }

        team.setName(newName);
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public String getRecord() {

        StringBuilder record = new StringBuilder();

        // count seasons and championships

        SeasonContext context = getContext();

        // The season count is the number of children of the browser root.
        int seasonCount = browser.getRoot().getChildCount();

        int championshipCount = 0;

        // Appearances are summed over every context name mapped to the selected team. Example: a
        // team with 3 appearances and one alias with 2 gives 5. With one season the text reads 1
        // plus the singular season label, then 5 plus the plural championship label.
        for (Map.Entry<String, Team> entry : teams.entrySet()) {

            if (entry.getValue().equals(team)) {

                try {

                    championshipCount += context.getTeam(entry.getKey()).getAppearances();
                }

                catch (Exception ex) {

                    Logger.getInstance().error(this, "Cannot get team " + entry.getKey(), ex);
                }
            }
        }

        // create record

        record.append(seasonCount).append(" ").append(StringConstants.get(seasonCount == 1 ? "season" : "seasons_title"))
                .append(", ").append(championshipCount).append(" ")
                .append(StringConstants.get(championshipCount == 1 ? "championship" : "championships_title"));

        return record.toString();
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public String getNationality() {

        return team == null ? null : team.getNationality();
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public void setNationality(String nationality) {

        // Same length limit as for team names.
        if (nationality.length() > MAX_TEAM_LENGTH) {

            throw new IllegalArgumentException(StringConstants.get("invalid_length",
                    new String[] { StringConstants.get("nationality_label"), String.valueOf(MAX_TEAM_LENGTH) }));
        }

        team.setNationality(nationality);
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public Icon getEmblem() {

        return team == null ? null : team.getEmblem();
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public void setEmblem(ImageIcon emblem) {

        // A null icon clears the emblem; otherwise its image is wrapped in a new Emblem.
        team.setEmblem(emblem == null ? null : new Emblem(emblem.getImage()));
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public String getDetails() {

        return team == null ? null : team.getDetails();
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public void setDetails(String details) {

        team.setDetails(details);
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public Collection<String> getAliases() {

        if (team == null) {

            return Collections.emptySet();
        }

        return new Pool<>(team.getAliases());
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public void addAlias(String alias) {

        try {

            // getTeam first loads the alias team and its own aliases into teams, then links it to
            // the selection. Failures are rethrown as IllegalArgumentException carrying the
            // cause's message.
            team.addAlias(getTeam(alias));
        }

        catch (Exception ex) {

            throw new IllegalArgumentException("Cannot add alias " + alias + " to team " + team.getName() + ": "
                    + ex.getMessage(), ex);
        }
    }

    /* ********************************************************
     * Viewer
     */

    @Override
    public void removeAlias(String alias) {

        try {

            // This drops every alias link held by the alias's copy, not just its link to the
            // selected team.
            getTeam(alias).removeAliases();
        }

        catch (Exception ex) {

            throw new IllegalArgumentException("Cannot remove aliases of " + alias + ": " + ex.getMessage(), ex);
        }
    }

    @Override
    public void commit() throws Exception {

        SeasonContext context = getContext();

        // commit all properties

        for (Map.Entry<String, Team> entry : teams.entrySet()) {

            // First pass: each copy's name, nationality, details and emblem are written onto the
            // context team stored under the same key, and that team is saved.
            Team orig = context.getTeam(entry.getKey());

            Team team = entry.getValue();

            orig.setName(team.getName());

            orig.setNationality(team.getNationality());

            orig.setDetails(team.getDetails());

            orig.setEmblem(team.getEmblem());

            orig.save();
        }

        // replace aliases to maintain consistency

        for (Map.Entry<String, Team> entry : teams.entrySet()) {

            Team team = entry.getValue();

            // Second pass: the original is looked up by the copy's current name, after the first
            // pass may have renamed it. oldAliases is taken into a separate Pool before any link
            // changes.
            Team orig = context.getTeam(team.getName());

            Collection<String> oldAliases = new Pool<>(orig.getAliases());

            Collection<String> newAliases = team.getAliases();

            // Aliases no longer listed lose all their links, and newly listed ones are linked to
            // the original. Any exception propagates out of commit before context.save.
            for (String alias : oldAliases) {

                if (!newAliases.contains(alias)) {

                    context.getTeam(alias).removeAliases();
                }
            }

            for (String alias : newAliases) {

                if (!oldAliases.contains(alias)) {

                    orig.addAlias(context.getTeam(alias));
                }
            }
        }

        // save new context state

        context.save();
    }

    @Override
    public boolean isHallOfFameEnabled() {

        // The hall of fame requires an attached expander that implements the inner Expander
        // interface.
        return containsExpander(Expander.class);
    }

    @Override
    public void enterHallOfFame() {

        getExpander(Expander.class).enterHallOfFame();
    }

    /**
     * Resets the viewer state.
     */
    public void reset() {

        // Discards all unsaved copies. The selection survives only if a context team still has its
        // name, and in that case it is reloaded as a fresh copy.
        teams.clear();

        if (team != null) {

            String name = team.getName();

            if (getContext().containsTeam(name)) {

                setSelectedTeam(name);
            }

            else {

                team = null;
            }
        }
    }

    /**
     * Get the team name used as alias or null.
     * 
     * @param teamName name of the team as displayed
     * @return name used to reference the team within this context (alias)
     */
    public String getOrigTeamName(String teamName) {

        // Reverse of the display overlay. It returns the first key, in the map's iteration order,
        // whose copy carries the given name, or null when none matches.
        for (Map.Entry<String, Team> entry : teams.entrySet()) {

            if (entry.getValue().getName().equals(teamName)) {

                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Copies are searched by their current name first, so a renamed team is found under its new
     * name. Otherwise the context team is copied and stored under teamName, and each alias copy
     * from getAlias is stored under its alias name. Example: team A with alias A2 adds the keys A
     * and A2. Any failure becomes an IllegalArgumentException.
     */
    private synchronized Team getTeam(String teamName) {

        // first search for alias in stored teams

        for (Team team : teams.values()) {

            if (team.getName().equals(teamName)) {

                return team;
            }
        }

        try {

            // get team and associated aliases

            Team orig = getContext().getTeam(teamName);

            Team team = orig.copy();

            teams.put(teamName, team);

            for (String aliasName : team.getAliases()) {

                Team alias = team.getAlias(aliasName);

                teams.put(aliasName, alias);
            }

            return team;
        }

        catch (Exception ex) {

            throw new IllegalArgumentException("Cannot find team " + teamName + ": " + ex.getMessage(), ex);
        }
    }

    /* ********************************************************
     * Filter
     */

    @Override
    public boolean accept(Hierarchy parent, String child) {

        // arbitrary elements should be displayed

        if (!parent.getPosition().isAbove(Hierarchy.Position.contest) || teamNames.isEmpty()) {

            // Filtering applies only to parents above contest level and only while a team is
            // selected.
            return true;
        }

        // check members of parent

        AbstractPersistableContainer container = (AbstractPersistableContainer) parent;

        Collection<String> content = Collections.emptySet();

        // context

        if (parent.getPosition() == Hierarchy.Position.context) {

            try {

                // A season child is kept when its members' content shares a name with teamNames.
                // For a season parent, the child championship's own member content is checked
                // instead. Any other parent position keeps an empty content and is rejected.
                content = ((Season) container.getMember(child)).getMembersContent();
            }

            catch (IOException ex) {

                Logger.getInstance().error(this, "Cannot get member " + child + " of " + parent.getName(), ex);
            }
        }

        // season

        else if (parent.getPosition() == Hierarchy.Position.season) {

            content = container.getMemberContent(child);
        }

        // Example: with teamNames holding A and A2, a championship that lists only A2 is still
        // shown.
        return !Collections.disjoint(content, teamNames);
    }

    /**
     * Expanded teams viewers have to handle the hall of fame issues, too.
     */
    public static interface Expander extends de.fenravex.resultmanager.viewer.Expander {

        /**
         * Respond to users hall of fame request.
         */
        void enterHallOfFame();
    }
}
