/*
 * Calculates hall-of-fame tables for one season context and serves them to a hall-of-fame
 * component through four views: one team's placements, champions per season, and per-team
 * placement or attendance counts for one championship. Selector 0 switches the view, selector 1
 * picks the team, nationality or championship, and selector 2 chooses grouping by team name or by
 * nationality. Each view keeps its own selection and results, so switching back to a view shows
 * its earlier table. setSelectedItem reports whether the view's selection hash differs from the
 * one stored by the last calculate, telling the caller that a recalculation is due. getData then
 * reads the stored table using 1-based places.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.comparators.NumberComparator;
import de.fenravex.resultmanager.comparators.Sort;
import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.HallOfFameComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Season;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.elements.Team;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.Progressable;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Hall Of Fame Viewer.
 */
public class HallOfFameViewer extends AbstractStatisticViewer implements HallOfFameComponent.Viewer {

  /**
   * Positions of the three selectors handled by getSelectableItems, getSelectedItem and
   * setSelectedItem.
   */
  private static final int VIEW_INDEX = 0;
  private static final int ITEM_INDEX = 1;
  private static final int TEAM_BY_INDEX = 2;
  /**
   * The order must match the order in which the constructor adds the views, because views and
   * names are mapped to each other by their list index.
   */
  private static final List<String> VIEW_NAMES = Arrays.asList(
          StringConstants.get("team"),
          StringConstants.get("championship") + " (" + StringConstants.get("season") + ")",
          StringConstants.get("championship") + " (" + StringConstants.get("team") + ")",
          StringConstants.get("championship") + " (" + StringConstants.get("attendances") + ")");
  /**
   * Index 0 means grouping by team name and any other index means grouping by nationality;
   * teamByName is mapped to and from this list by its index.
   */
  private static final List<String> TEAM_BY_SELECT = Arrays.asList(
          StringConstants.get("by") + " " + StringConstants.get("team_name"),
          StringConstants.get("by") + " " + StringConstants.get("nationality_label"));

  /**
   * The view currently shown; the constructor fills views and sets view, so it is never null after
   * construction.
   */
  private List<View> views = new PoolList<View>();
  private View view;

  /**
   * Creates a new instance of HallOfFameViewer.
   * 
   * @param parent parent viewer
   */
  public HallOfFameViewer(AbstractViewer parent) {
    super(parent, Hierarchy.Position.context);
    views.add(new TeamView());
    views.add(new ChampionshipBySeasonView());
    views.add(new ChampionshipByTeamView(false));
    views.add(new ChampionshipByTeamView(true));
    view = views.get(0);
  }

  @Override
  protected Collection<ComponentViewer> createComponentViewers() {
    return Collections.singleton((ComponentViewer) this);
  }

  @Override
  public String getTitle() {
    return StringConstants.get("hall_of_fame") + "   " + getName(Hierarchy.Position.context);
  }

  @Override
  public boolean showDataCount() {
    // The champions-by-season table has one cell per place rather than counts, so no data count is
    // shown for it.
    return !(view instanceof ChampionshipBySeasonView);
  }

  @Override
  public int getSelectablesCount() {
    return 3;
  }

  @Override
  public List<String> getSelectableItems(int index) {
    if (index == VIEW_INDEX) {
      return VIEW_NAMES;
    } else if (index == TEAM_BY_INDEX) {
      return TEAM_BY_SELECT;
    }
    // Selector 1 lists the items of the current view: team names or nationalities for the team
    // view, and championship names for the others.
    if (view != null) {
      return view.getSelectableItems();
    } else {
      return Collections.emptyList();
    }
  }

  @Override
  public boolean isSelectableEnabled(int index) {
    return true;
  }

  @Override
  public String getSelectedItem(int index) {
    if (index == ITEM_INDEX) {
      return view.item;
    }
    if (index == TEAM_BY_INDEX) {
      // The selector shows the current view's own grouping, since each view stores teamByName
      // separately.
      return TEAM_BY_SELECT.get(view.teamByName ? 0 : 1);
    }
    return VIEW_NAMES.get(views.indexOf(view));
  }

  public void selectTeamView(String team) {
    // The view has to be switched first, because selecting an item writes it into whichever view
    // is current.
    setSelectedItem(VIEW_INDEX, VIEW_NAMES.get(0));
    setSelectedItem(ITEM_INDEX, team);
  }

  @Override
  public boolean setSelectedItem(int index, String item) {
    if (index == VIEW_INDEX) {
      // The view is found through the index of its display name, which relies on VIEW_NAMES and
      // views being in the same order.
      view = views.get(VIEW_NAMES.indexOf(item));
    } else if (index == TEAM_BY_INDEX) {
      view.teamByName = TEAM_BY_SELECT.indexOf(item) == 0;
      // Each view reacts in its own way: the by-season view drops its cached table, the by-team
      // view regroups its results at once, and the team view rebuilds its item list and resets the
      // item.
      view.teamByNameChanged();
    } else {
      view.item = item;
    }
    // Compares the hash stored by the last calculate with the hash of the new selection; true
    // means the shown data no longer matches the selection.
    return view.calcHash != view.calcHash();
  }

  @Override
  public int getMaximumPlaces() {
    return view.getMaximumPlaces();
  }

  @Override
  public void calculate(Progressable progressable) throws Exception {
    // Without a selected item nothing is calculated, but the hash is still stored so the empty
    // state counts as up to date.
    if (view.item != null) {
      view.calculate(progressable);
    }
    view.calcHash = view.calcHash();
  }

  @Override
  public List<String> getDataNames() {
    if (view != null) {
      return view.getDataNames();
    }
    return Collections.emptyList();
  }

  @Override
  public String getData(String dataName, int place) {
    List<String> viewData = view.getData().get(dataName);
    // Places are 1-based, so place 3 reads list index 2; a place beyond the list, or a data name
    // without an entry, gives an empty string.
    if(viewData == null || viewData.size() < place) {
      return "";
    } else {
      return Strings.preventNull(viewData.get(place - 1));
    }
  }

  @Override
  public boolean isSingleDataRow() {
    return view.isSingleDataRow();
  }

  /**
   * Abstract hall of fame list view.
   */
  private static abstract class View {

    /** Selected view item. */
    protected String item;
    /** Show data by team name. */
    protected boolean teamByName = true;
    /** Helper for caching calculated values. */
    private double calcHash = 0;

    /**
     * Constructor of View.
     */
    protected View() {
      // This runs while the subclass is still being constructed, before its field initializers.
      // The subclasses cache their item lists in fields without an initializer, so the list stored
      // during this call is kept.
      List<String> items = getSelectableItems();
      item = !items.isEmpty() ? items.get(0) : null;
    }

    /**
     * Returns the data.
     * 
     * @return data
     */
    public abstract Map<String, List<String>> getData();

    /**
     * Returns the list names.
     * 
     * @return data names
     */
    public abstract List<String> getDataNames();

    /**
     * Returns true if each data (list of values with data names) holds only one row.
     * 
     * @return true if single row
     */
    public abstract boolean isSingleDataRow();

    /**
     * Returns the selectable items.
     * 
     * @return selectable items
     */
    public abstract List<String> getSelectableItems();

    /**
     * Called if show data by team name changes.
     */
    public abstract void teamByNameChanged();

    /**
     * Returns the maximum result place to calculate.
     * 
     * @return The maximum place.
     */
    public int getMaximumPlaces() {
      // By default the first four places are collected.
      return 4;
    }

    /**
     * Calculate report data.
     * 
     * @param progressable - {@link Progressable} to indicate the progress
     * @throws InterruptedException Job has been interrupted by user
     * @throws IOException Error calculating result
     */
    public abstract void calculate(Progressable progressable) throws InterruptedException, IOException;

    /**
     * Returns the current hash code used for caching calculated values.
     * 
     * @return hash code
     */
    public abstract double calcHash();

  }

  /**
   * Champions lists, rows: seasons, columns: teams.
   */
  public class ChampionshipBySeasonView extends View {

    /** Map of seasons and list of teams divided by places. */
    private Map<String, List<List<String>>> season2Teams = new HashMap<String, List<List<String>>>();
    /** data map. */
    private Map<String, List<String>> dataMap = null;
    /** List of seasons. */
    private List<String> seasonNames = Collections.emptyList();
    /** List of championships. */
    private List<String> championshipNames;

    @Override
    public Map<String, List<String>> getData() {
      // The table is built lazily from season2Teams and is dropped by calculate and by a change of
      // grouping. Each season maps to one cell per place, in which every non-empty name is
      // followed by a NUL separator. For example, ranks A=1, B=1 and C=3 give the cells "A\0B\0",
      // "" and "C\0".
      if (dataMap == null) {
        dataMap = new HashMap<String, List<String>>();
        SeasonContext context = getContext();
        int maximumPlaces = getMaximumPlaces();
        for (Map.Entry<String, List<List<String>>> entry : season2Teams.entrySet()) {
          List<String> data = new PoolList<String>(maximumPlaces);
          dataMap.put(entry.getKey(), data);
          for (List<String> teamNames : entry.getValue()) {
            StringBuilder names = new StringBuilder();
            for (String teamName : teamNames) {
              try {
                // In nationality mode a team's nationality stands in for its name; empty
                // nationalities are skipped, and teams that cannot be loaded are logged and left
                // out.
                String name = teamByName ? teamName : context.getTeam(teamName).getNationality();
                if (!Strings.isEmpty(name)) {
                  names.append(name).append("\0");
                }
              } catch (IOException ex) {
                Logger.getInstance().error(this, "Cannot get team " + teamName + " from season context " + context.getName(), ex);
              }
            }
            // The cell is added even when it is empty, so that list index place-1 keeps matching
            // the place.
            data.add(names.toString());
          }
        }
      }
      return dataMap;
    }

    @Override
    public List<String> getDataNames() {
      return seasonNames;
    }

    @Override
    public boolean isSingleDataRow() {
      return true;
    }

    @Override
    public List<String> getSelectableItems() {
      // The championship names are read from the context once, sorted, and cached for the lifetime
      // of the view.
      if (championshipNames == null) {
        championshipNames = new PoolList<String>(getContext().getMembersContent());
        Collections.sort(championshipNames);
      }
      return championshipNames;
    }

    @Override
    public void teamByNameChanged() {
      dataMap = null;
    }

    @Override
    public void calculate(Progressable progressable) throws InterruptedException, IOException {
      Thread currentThread = Thread.currentThread();

      SeasonContext context = getContext();
      Collection<String> seasons = context.getMembers();

      progressable.setMinimum(0);
      progressable.setValue(0);
      progressable.setMaximum(seasons.size());

      season2Teams.clear();

      int maximumPlaces = getMaximumPlaces();

      for (String seasonName : seasons) {
        // Interruption of the calculating thread is checked once per season and aborts the
        // calculation with InterruptedException.
        synchronized (currentThread) {
          if (currentThread.isInterrupted()) {
            throw new InterruptedException("Process aborted");
          }
        }
        // Only seasons that contain the selected championship, and only championships that are
        // closed, contribute a row.
        if (context.getMemberContent(seasonName).contains(item)) {
          Championship champ = context.getMember(seasonName).getMember(item);
          if (champ.isClosed()) {
            Sort<String> currentTeams = champ.getSortedTeams();
            List<List<String>> teams2Place = new PoolList<List<String>>();
            season2Teams.put(seasonName, teams2Place);
            for (Map.Entry<String, Integer> currentTeam : currentTeams) {
              int place = currentTeam.getValue();
              // The loop stops at the first team ranked beyond maximumPlaces, so it relies on the
              // sorted teams coming in ascending place order.
              if (place > maximumPlaces) {
                break;
              }
              // Places that nobody holds, such as place 2 after a tie for first, get an empty list
              // so that later places land at index place-1.
              while (place > teams2Place.size()) {
                teams2Place.add(new PoolList<String>());
              }
              teams2Place.get(place - 1).add(currentTeam.getKey());
            }
          }
        }
        progressable.setValue(progressable.getValue() + 1);
      }

      seasonNames = new PoolList<String>(season2Teams.keySet());
      // Collections.sort is stable, so seasons that NumberComparator ranks as equal keep the
      // alphabetical order from the first sort.
      Collections.sort(seasonNames);
      Collections.sort(seasonNames, NumberComparator.INSTANCE);
      // The cached table is dropped so that getData rebuilds it from the new results.
      dataMap = null;
      progressable.setValue(0);
    }

    @Override
    public double calcHash() {
      // The selected item's hash is divided by this view's own hashCode, so equal items in
      // different views give different values. Grouping is not part of the hash, because
      // regrouping reuses the existing results.
      return 1. * (item == null ? 0 : item.hashCode()) / hashCode();
    }

  }

  /**
   * Champions lists, rows: teams, columns: places.
   */
  public class ChampionshipByTeamView extends View {

    /** Map of teams and seasons divided by places. */
    private Map<Team, List<String>> teams2Season = new HashMap<Team, List<String>>();
    /** Data map. */
    private Map<String, List<String>> dataMap = null;
    /** List of team names or nationalities. */
    private List<String> teamNames = Collections.emptyList();
    /** List of championships. */
    private List<String> championshipNames;
    /** Whether to count all attendances instead of the places. */
    private boolean calculateByAttendance;

    /**
     * Constructor of ChampionshipByTeamView.
     * 
     * @param assessByAttendance whether to count attendances
     */
    public ChampionshipByTeamView(boolean assessByAttendance) {
      super();
      this.calculateByAttendance = assessByAttendance;
    }

    @Override
    public List<String> getDataNames() {
      return teamNames;
    }

    @Override
    public boolean isSingleDataRow() {
      return false;
    }

    @Override
    public List<String> getSelectableItems() {
      if (championshipNames == null) {
        championshipNames = new PoolList<String>(getContext().getMembersContent());
        Collections.sort(championshipNames);
      }
      return championshipNames;
    }

    @Override
    public Map<String, List<String>> getData() {
      if (dataMap == null) {
        dataMap = new HashMap<String, List<String>>();
        // Results are merged by display key: the team name followed by its aliases, or the
        // nationality, with teams that have no nationality left out. Teams that share a key have
        // their seasons concatenated slot by slot.
        for (Map.Entry<Team, List<String>> entry : teams2Season.entrySet()) {
          Team team = entry.getKey();
          String dataKey;
          if (teamByName) {
            dataKey = team.getName();
            for (String alias : team.getAliases()) {
              dataKey += "\0" + alias;
            }
          } else {
            dataKey = team.getNationality();
            if (Strings.isEmpty(dataKey)) {
              continue;
            }
          }
          List<String> append = entry.getValue();
          List<String> data = dataMap.get(dataKey);
          if (data == null) {
            // The first list for a key is copied, so merging later teams into it does not change
            // the lists in teams2Season.
            dataMap.put(dataKey, new PoolList<String>(append));
          } else {
            for (int i = 0; i < append.size(); ++i) {
              if (append.get(i) != null) {
                data.set(i, Strings.preventNull(data.get(i)) + "\0" + append.get(i));
              }
            }
          }
        }

        // Sort by number of placements, best places first
        teamNames = new PoolList<String>(dataMap.keySet());
        // Teams are ordered by how many seasons they hold in each slot, from the first place down.
        // StringTokenizer skips the empty token before the leading NUL, so "\0S1\0S2" counts as 2.
        // A team with two titles therefore ranks ahead of one with one title and five second
        // places.
        Collections.sort(teamNames, new Comparator<String>() {

          @Override
          public int compare(String first, String second) {
            List<String> firstData = dataMap.get(first);
            List<String> secondData = dataMap.get(second);
            for (int i = 0; i < firstData.size(); ++i) {
              int diff = (firstData.get(i) == null ? 0 : new StringTokenizer(firstData.get(i), "\0").countTokens())
                      - (secondData.get(i) == null ? 0 : new StringTokenizer(secondData.get(i), "\0").countTokens());
              if (diff != 0) {
                return -diff;
              }
            }
            return 0;
          }
        });
      }
      return dataMap;
    }

    @Override
    public int getMaximumPlaces() {
      // In attendance mode a single slot collects every season in which the team took part.
      return calculateByAttendance ? 1 : 4;
    }

    @Override
    public void teamByNameChanged() {
      dataMap = null;
      // The table is rebuilt at once because teamNames, which getDataNames returns, is only set by
      // getData.
      getData();
    }

    @Override
    public void calculate(Progressable progressable) throws InterruptedException, IOException {
      Thread currentThread = Thread.currentThread();

      SeasonContext context = getContext();
      Collection<String> seasons = context.getMembers();

      progressable.setMinimum(0);
      progressable.setValue(0);
      progressable.setMaximum(seasons.size());

      teams2Season.clear();

      for (String seasonName : seasons) {
        synchronized (currentThread) {
          if (currentThread.isInterrupted()) {
            throw new InterruptedException("Process aborted");
          }
        }
        if (context.getMemberContent(seasonName).contains(item)) {
          Championship champ = context.getMember(seasonName).getMember(item);
          if (champ.isClosed()) {
            Sort<String> currentTeams = champ.getSortedTeams();
            // The number of counted places cannot exceed the number of teams in the championship.
            int maxPlaceIndex = Math.min(getMaximumPlaces(), currentTeams.size());
            for (Map.Entry<String, Integer> currentTeam : currentTeams) {
              int placeIndex;
              if (calculateByAttendance) {
                // Attendance counts every team regardless of place and never leaves the loop
                // early.
                placeIndex = 0;
              } else {
                placeIndex = currentTeam.getValue() - 1;
                if (placeIndex >= maxPlaceIndex) {
                  break;
                }
              }
              // Results are keyed by Team object; grouping by alias or nationality happens later
              // in getData.
              Team team = context.getTeam(currentTeam.getKey());
              List<String> teamData = teams2Season.get(team);
              if (teamData == null) {
                // The list is backed by a fixed-size array of nulls, which allows set but not add.
                teamData = Arrays.asList(new String[getMaximumPlaces()]);
                teams2Season.put(team, teamData);
              }
              teamData.set(placeIndex, Strings.preventNull(teamData.get(placeIndex)) + "\0" + seasonName);
            }
          }
        }
        progressable.setValue(progressable.getValue() + 1);
      }

      // Regroups the fresh results so that the table and the data names match them.
      teamByNameChanged();
      progressable.setValue(0);
    }

    @Override
    public double calcHash() {
      // As in the by-season view, grouping is not part of the hash because regrouping needs no
      // recalculation.
      return 1. * (item == null ? 0 : item.hashCode()) / hashCode();
    }

  }

  /**
   * Placements of one team, rows: championships, columns: places.
   */
  public class TeamView extends View {

    /** Map of championships and seasons divided by places. */
    private Map<String, List<String>> dataMap = new HashMap<String, List<String>>();
    /** List of championships. */
    private List<String> championshipNames = Collections.emptyList();
    /** List of selectable team names or nationalities. */
    private List<String> teamNames;

    @Override
    public Map<String, List<String>> getData() {
      return dataMap;
    }

    @Override
    public List<String> getDataNames() {
      return championshipNames;
    }

    @Override
    public boolean isSingleDataRow() {
      return false;
    }

    @Override
    public List<String> getSelectableItems() {
      if (teamNames == null) {
        // The item list depends on the grouping: team names, or the distinct nationalities with
        // the empty one removed.
        if (teamByName) {
          teamNames = new PoolList<String>(getContext().getTeams());
        } else {
          Set<String> nationalities = new HashSet<String>();
          for (String teamName : getContext().getTeams()) {
            try {
              nationalities.add(getContext().getTeam(teamName).getNationality());
            } catch (IOException ex) {
              Logger.getInstance().error(this, "Cannot get team for name " + teamName, ex);
            }
          }
          nationalities.remove("");
          teamNames = new PoolList<String>(nationalities);
        }
        Collections.sort(teamNames);
        // Each rebuild of the list also resets the selected item to its first entry, or to null
        // when the list is empty.
        item = teamNames.isEmpty() ? null : teamNames.get(0);
      }
      return teamNames;
    }

    @Override
    public void teamByNameChanged() {
      teamNames = null;
      // Changing the grouping rebuilds the item list at once, and with it resets the selected
      // item.
      getSelectableItems();
    }

    @Override
    public void calculate(Progressable progressable) throws InterruptedException, IOException {
      Thread currentThread = Thread.currentThread();

      Collection<String> seasonNames = getContext().getMembers();
      int maximumPlace = getMaximumPlaces();

      progressable.setMinimum(0);
      progressable.setValue(0);
      // Each season is worth 10 progress units, which are spread over its championships.
      progressable.setMaximum(10 * seasonNames.size());

      dataMap = new TreeMap<String, List<String>>();

      SeasonContext context = getContext();
      // The names to look for are the selected team and its aliases, or every team with the
      // selected nationality together with its aliases.
      Collection<String> teamNames = new HashSet<String>();
      if (teamByName) {
        teamNames.add(item);
        teamNames.addAll(context.getTeam(item).getAliases());
      } else {
        for (String teamName : context.getTeams()) {
          Team team = context.getTeam(teamName);
          if (item.equals(team.getNationality())) {
            teamNames.add(team.getName());
            teamNames.addAll(team.getAliases());
          }
        }
      }

      int sind = 0;
      for (String seasonName : seasonNames) {
        Season season = context.getMember(seasonName);
        int cind = 0;
        for (String championshipName : season.getMembers()) {
          synchronized (currentThread) {
            if (currentThread.isInterrupted()) {
              throw new InterruptedException("Process aborted");
            }
          }
          Collection<String> championshipContent = season.getMemberContent(championshipName);
          for (String teamName : teamNames) {
            if (!championshipContent.contains(teamName)) {
              continue;
            }
            Championship championship = season.getMember(championshipName);
            if (!championship.isClosed()) {
              // An unclosed championship is skipped for all remaining names, because none of them
              // has a final place there.
              break;
            }
            int place = championship.getSortedTeams().getPosition(teamName) - 1;
            // The position is 1-based and place is 0-based, so only positions up to maximumPlace
            // are stored.
            if (place < maximumPlace) {
              List<String> data = dataMap.get(championshipName);
              if (data == null) {
                data = Arrays.asList(new String[maximumPlace]);
                dataMap.put(championshipName, data);
              }
              // If several matching names took part in the same championship, the season is
              // recorded once for each of them.
              data.set(place, Strings.preventNull(data.get(place)) + seasonName + "\0");
            }
          }
          cind++;
          // For example, the third of four championships in the second season (sind 1) gives 10 +
          // 30 / 4 = 17 under integer division.
          progressable.setValue(10 * sind + 10 * cind / season.size());
        }
        progressable.setValue(10 * (sind++ + 1));
      }

      // Keeps the sorted key order of the TreeMap.
      championshipNames = new PoolList<String>(dataMap.keySet());

      progressable.setValue(0);
    }

    @Override
    public double calcHash() {
      // Adding a different constant for each grouping makes a change of grouping alter the hash,
      // which marks the team view for recalculation.
      return 1. * ((item == null ? 0 : item.hashCode()) + (teamByName ? 1001 : 10001)) / hashCode();
    }

  }

}
