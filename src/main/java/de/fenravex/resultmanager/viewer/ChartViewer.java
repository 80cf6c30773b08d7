/*
 * Supplies a chart component with one line per team, plotting a chosen statistic (place, results
 * for, results against, difference or points) over an axis of pages, rounds, dates or seasons. The
 * viewer keeps two kinds of selection. Three single-choice selectables hold the statistic, the
 * standings state and the scaling. Two list selections, keyed -3 for championships and -2 for
 * seasons, each hold the current choice next to a copy taken at the last calculation. calculate
 * builds one ChartProcessor per selected championship and records the calculated axis. isRecalc
 * compares the current selections and scaling with that copy to decide whether another calculation
 * is needed. The getters for minimum, maximum, value and unit then read from the processors,
 * chosen by statisticIndex and state.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.comparators.NumberComparator;
import de.fenravex.resultmanager.component.ChartComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Emblem;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Season;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.procs.ChartProcessor;
import de.fenravex.util.Logger;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Progressable;
import de.fenravex.util.Strings;

import java.awt.Color;
import java.awt.image.PixelGrabber;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ChartViewer extends AbstractStatisticViewer implements ChartComponent.Viewer {

    /**
     * Indices of the three single-choice selectables. The list selections use the negative keys
     * -3, -2 and -1 instead. Index 0 doubles as the value of statisticIndex for the place
     * statistic.
     */
    private static final int STATISTIC_INDEX = 0;
    private static final int STANDINGS_STATE_INDEX = 1;
    private static final int SCALING_INDEX = 2;

    /**
     * STATES and STATE_NAMES are parallel lists. The selection code converts between a state and
     * its label by position, so both lists must keep the same order and length.
     */
    private static final List<Standings.State> STATES = Arrays.asList(Standings.State.allResult, Standings.State.homeResult,
            Standings.State.awayResult, Standings.State.neutralResult);

    private static final List<String> STATE_NAMES = Arrays.asList(StringConstants.get("total"), StringConstants.get("home"),
            StringConstants.get("away"), StringConstants.get("neutral"));

    /**
     * The order must match the statisticIndex cases in the getters: 0 place, 1 results for, 2
     * results against, 3 difference, default (4) points.
     */
    private static final List<String> STATISTICS = Arrays.asList(StringConstants.get("element_places"),
            StringConstants.get("result_for"), StringConstants.get("result_against"),
            StringConstants.get("diff"), StringConstants.get("points"));

    /**
     * Parallel to SCALING_NAMES, in the same way as STATES and STATE_NAMES.
     */
    private static final List<ChartProcessor.Scaling> SCALINGS = Arrays.asList(ChartProcessor.Scaling.page,
            ChartProcessor.Scaling.round, ChartProcessor.Scaling.date);

    private static final List<String> SCALING_NAMES = Arrays.asList(StringConstants.get("group_by") + " "
            + StringConstants.get("page"), StringConstants.get("group_by") + " " + StringConstants.get("round"),
            StringConstants.get("group_by") + " " + StringConstants.get("date"));

    /**
     * Fallback palette used by getTeamColor when no emblem pixel can be read. A team is assigned a
     * colour by its name's hash.
     */
    private static final int[] TEAM_COLORS = new int[]{ Color.black.getRGB(), Color.red.getRGB(), Color.blue.getRGB(),
        Color.gray.getRGB(), Color.green.darker().getRGB(), Color.yellow.getRGB(), Color.white.getRGB()};

    private Map<String, ChartProcessor>       processors;          // championship name to processor
    private List<String>                      calcAbscissas;       // season/date/round, calculated
    private List<String>                      abscissas;           // season/date/round, selected
    /**
     * Each entry holds element [0], the current selection, and element [1], the snapshot taken at
     * the end of calculate, which stays null until the first calculation. The constructor creates
     * entries only for keys -3 and -2.
     */
    private Map<Integer, Collection<String>[]>       selects;              // selectable index to selected/calculated data
    private List<String>                      places;              // all places

    private Standings.State                          state;
    private ChartProcessor.Scaling                         scaling;
    private int                                 statisticIndex;
    /**
     * One-element buffer that PixelGrabber writes the sampled emblem pixel into. It is reused on
     * every call.
     */
    private int[]                               pixel = new int[1]; // working array to return pixel colors

    public ChartViewer(AbstractViewer viewer, Hierarchy.Position stripTo) {
        super(viewer, stripTo);
        processors = new PoolMap<String, ChartProcessor>();
        statisticIndex = STATISTIC_INDEX;
        state = Standings.State.allResult;
        scaling = ChartProcessor.Scaling.round;
        selects = new PoolMap<Integer, Collection<String>[]>();
        // -3: championships, -2: seasons
        for (int key : new int[] { -3, -2 }) {
            Hierarchy.Position pos = key == -3 ? Hierarchy.Position.contest : Hierarchy.Position.season;
            Collection<String> selected;
            if (has(pos))
                selected = Collections.singleton(getName(pos));
            else
                selected = getSelectableItems(key);
            // The calculated slot starts null, so isRecalc reports a recalculation as soon as
            // anything is selected.
            selects.put(key, new Collection[] { selected, null });
        }
    }

    @Override
    public String getTitle() {
        // Uses the context name, or the contest name when there is no context. trim drops the
        // trailing space when that name is empty.
        return (StringConstants.get("charts_title") + " " + getName(has(Hierarchy.Position.context) ? Hierarchy.Position.context
                : Hierarchy.Position.contest)).trim();
    }

    @Override
    public int getSelectablesCount() {
        return 3;
    }

    /**
     * Keys -3, -2 and -1 return championship, season and team lists. The indices 0 to 2 return the
     * fixed label lists of the single-choice selectables.
     */
    @Override
    public List<String> getSelectableItems(int index) {
        List<String> data;
        switch (index) {
        case -3: // championships
            if (has(Hierarchy.Position.context))
                data = new PoolList<String>(getContext().getMembersContent());
            else if (has(Hierarchy.Position.season))
                data = new PoolList<String>(getSeason().getMembers());
            else {
                // Without a context or season there is only the current contest, and a placeholder
                // label stands in for it when its name is empty.
                String chshipName = getName(Hierarchy.Position.contest);
                data = Arrays.asList(Strings.isEmpty(chshipName) ? StringConstants.get("unknown_championship") : chshipName);
            }
            Collections.sort(data);
            return data;
        case -2: // seasons
            if (has(Hierarchy.Position.context)) {
                data = new PoolList<String>(getContext().getMembers());
                // Seasons are ordered with NumberComparator rather than plain string order.
                Collections.sort(data, NumberComparator.INSTANCE);
                return data;
            }
            else if (has(Hierarchy.Position.season))
                return Collections.singletonList(getSeason().getName());
            else
                return Collections.emptyList();
        case -1: // teams
            // After a calculation, the team list is the union of the teams of all processors. The
            // set collapses teams that appear in several championships.
            if (!processors.isEmpty()) {
                Set<String> basket = new HashSet<String>();
                for (ChartProcessor processor : processors.values())
                    basket.addAll(processor.getTeams());
                data = new PoolList<String>(basket);
            }
            else if (has(Hierarchy.Position.contest))
                data = new PoolList<String>(getChampionship().getTeams());
            else if (has(Hierarchy.Position.season))
                data = new PoolList<String>(getSeason().getMembersContent());
            else {
                data = new PoolList<String>();
                // Directly under a context, only teams with at least one appearance are offered. A
                // team whose lookup throws is logged and skipped rather than aborting the list.
                for (String team : getContext().getTeams()) {
                    try {
                        if (getContext().getTeam(team).getAppearances() > 0)
                            data.add(team);
                    }
                    catch (Exception ex) {
                        Logger.getInstance().warn(this, ex.getMessage());
                    }
                }
            }
            // Team names are sorted with German collation rules.
            Collections.sort(data, Collator.getInstance(Locale.GERMANY));
            return data;
        case STATISTIC_INDEX:
            return STATISTICS;
        case STANDINGS_STATE_INDEX:
            return STATE_NAMES;
        case SCALING_INDEX:
            return SCALING_NAMES;
        default:
            return Collections.emptyList();
        }
    }

    @Override
    public String getSelectedItem(int index) {
        switch (index) {
        case STATISTIC_INDEX:
            return STATISTICS.get(statisticIndex);
        case STANDINGS_STATE_INDEX:
            return STATE_NAMES.get(STATES.indexOf(state));
        default:
            // Every index other than 0 and 1 is treated as the scaling selectable.
            return SCALING_NAMES.get(SCALINGS.indexOf(scaling));
        }
    }

    @Override
    public boolean setSelectedItem(int index, String item) {
        switch (index) {
        case STATISTIC_INDEX:
            // The label is mapped back to its value by its position in the parallel label list.
            // The return value tells the caller whether the change needs a new calculation.
            statisticIndex = STATISTICS.indexOf(item);
            break;
        case STANDINGS_STATE_INDEX:
            state = STATES.get(STATE_NAMES.indexOf(item));
            break;
        default:
            scaling = SCALINGS.get(SCALING_NAMES.indexOf(item));
            break;
        }
        return isRecalc();
    }

    @Override
    public Collection<String> getSelectedItems(int key) {
        return selects.get(key)[0];
    }

    @Override
    public boolean setSelectedItems(int key, Collection<String> items) {
        // The array in the map is changed in place, so the calculated slot [1] is kept.
        selects.get(key)[0] = items;
        // Narrowing the seasons after a calculation only hides axis entries, in calculated order,
        // without recomputing. For example, calculated [S1, S2, S3] and selected {S1, S3} give the
        // axis [S1, S3].
        if (key == -2 && calcAbscissas != null) {
            abscissas = new PoolList<String>(calcAbscissas);
            abscissas.retainAll(items);
        }
        return isRecalc();
    }

    /**
     * Returns true before the first calculation. After that, a selection forces a recalculation
     * only if it contains something the snapshot lacks, or if there was no snapshot and it is
     * non-empty. With snapshot {A, B}, selecting {A} needs no recalculation, but {A, C} does.
     * Finally, a recalculation is needed when scaling is enabled and differs from the scaling the
     * first processor was built with, or when that processor has none.
     */
    private boolean isRecalc() {
        if (processors.isEmpty())
            return true;
        else {
            for (Collection<String>[] selects : this.selects.values()) {
                Collection<String> selected = selects[0], calc = selects[1];
                // The size test is a shortcut: a larger selection cannot be a subset of the
                // snapshot.
                if (calc == null ? !selected.isEmpty() : selected.size() > calc.size() || !calc.containsAll(selected))
                    return true;
            }
            ChartProcessor.Scaling calcScaling = processors.values().iterator().next().getScaling();
            boolean isScalingEnabled = isSelectableEnabled(SCALING_INDEX);
            return calcScaling == null && isScalingEnabled || calcScaling != null && isScalingEnabled && calcScaling != scaling;
        }
    }

    @Override
    public boolean isSelectableEnabled(int index) {
        // Scaling is offered only for at most one season and one championship. With several,
        // calculate uses the season names themselves as the axis.
        if (index != SCALING_INDEX)
            return true;
        else
            return getSelectedItems(-2).size() < 2 && getSelectedItems(-3).size() < 2;
    }

    @Override
    public void calculate(final Progressable progressable) throws Exception {
        Championship championship = null;
        Collection<String> championships = selects.get(-3)[0],
                seasonNames = selects.get(-2)[0];
        // A championship is always required, and a season is required too when working inside a
        // context.
        if (championships.isEmpty())
            throw new IllegalStateException(StringConstants.get("err_missing", StringConstants.get("championship")));
        else if (has(Hierarchy.Position.context) && seasonNames.isEmpty())
            throw new IllegalStateException(StringConstants.get("err_missing", StringConstants.get("season")));

        // Processors from the previous run are discarded before any new one is built.
        processors.clear();
        // Without a context, the hierarchy's own championship is charted with the selected
        // scaling, and the processor supplies the axis.
        if (!has(Hierarchy.Position.context)) {
            championship = getChampionship();
            processors.put(getName(Hierarchy.Position.contest), ChartProcessor.getInstance(championship, scaling, progressable));
            calcAbscissas = processors.values().iterator().next().getAbscissas();
        }
        else if (championships.size() == 1 && seasonNames.size() == 1) { // specific contest in specific season
            Season season = getContext().getMember(seasonNames.iterator().next());
            String chName = championships.iterator().next();
            championship = season.getMember(chName);
            // Fails with a localized message when the named championship is not part of the chosen
            // season.
            if (!season.containsMember(chName))
                throw new IllegalStateException(StringConstants.get("err_not_contains", new String[] { chName, season.getName() }));
            processors.put(chName, ChartProcessor.getInstance(championship, scaling, progressable));
            calcAbscissas = processors.values().iterator().next().getAbscissas();
        }
        else {
            // Several seasons or championships: the seasons are sorted and their names become the
            // axis. Each championship gets one processor spanning all these seasons, built without
            // a scaling argument.
            List<Season> seasons = new PoolList<Season>();
            for (String season : seasonNames)
                seasons.add(getContext().getMember(season));
            Collections.sort(seasons);
            calcAbscissas = new PoolList<String>();
            for (Season season : seasons)
                calcAbscissas.add(season.getName());
            // The outer minimum is 0 because the wrapper's combined values are counted from zero.
            progressable.setMinimum(0);
            // Combines the progress of the processors into one bar. Each setMaximum call advances
            // level, starting at 0, and setValue adds level × (max − min). With 3 championships
            // and max 50, the second processor's value 10 is shown as 60 of 150.
            Progressable progressWrapper = new Progressable() {

                int min, max, value, level = -1;

                @Override
                public int getMaximum() {
                    return max;
                }

                @Override
                public int getMinimum() {
                    return min;
                }

                @Override
                public int getValue() {
                    return value;
                }

                @Override
                public void setMaximum(int maximum) {
                    max = maximum;
                    progressable.setMaximum(championships.size() * maximum);
                    level++;
                }

                @Override
                public void setMinimum(int minimum) {
                    min = minimum;
                }

                @Override
                public void setValue(int value) {
                    this.value = value;
                    progressable.setValue(((max - min) * level) + value);
                }

            };
            for (String chName : championships)
                processors.put(chName, ChartProcessor.getInstance(seasons, chName, progressWrapper));
        }
        // A new calculation shows the full calculated axis again.
        this.abscissas = calcAbscissas;
        // Place labels exist only when a single championship was charted. In the
        // multi-championship branch, championship stays null and the place statistic falls back to
        // percentages.
        if (championship == null)
            places = null;
        else {
            places = new PoolList<String>();
            // With automatic places, the labels run from 1 to the team count. Otherwise they are
            // the places of the teams in sorted order.
            if (championship.isAutoPlaceSet())
                for (int i = 1; i <= championship.getTeamCount(); i++)
                    places.add(Championship.getAutoPlace(i));
            else
                for (String team : championship.getSortedTeams().elements())
                    places.add(championship.getPlace(team, Standings.State.allResult));
        }
        // The snapshot copies each current selection so that isRecalc can detect later changes.
        for (Collection<String>[] selects : selects.values())
            selects[1] = new Pool<String>(selects[0]);
        // Resets the progress indicator once the calculation is done.
        progressable.setValue(progressable.getMinimum());
    }

    @Override
    public int getMinimum(String championship) {
        switch (statisticIndex) {
        case STATISTIC_INDEX:
            return 0;
        case 1:
            return processors.get(championship).getResultForMin();
        case 2:
            return processors.get(championship).getResultAgainstMin();
        case 3:
            return processors.get(championship).getDiffMin();
        default:
            return processors.get(championship).getPointsMin();
        }
    }

    @Override
    public List<String> getAbscissas() {
        if (processors.isEmpty())
            return Collections.emptyList();
        else
            return abscissas;
    }

    @Override
    public int getMaximum(String championship) {
        switch (statisticIndex) {
        case STATISTIC_INDEX:
            // The place axis is inverted, so it spans 0 to places.size() − 1. Without place labels
            // it spans 0 to 100 for percentages.
            return places == null ? 100 : places.size() - 1;
        case 1:
            return processors.get(championship).getResultForMax();
        case 2:
            return processors.get(championship).getResultAgainstMax();
        case 3:
            return processors.get(championship).getDiffMax();
        default:
            return processors.get(championship).getPointsMax();
        }
    }

    @Override
    public String getUnitName(String championship, int value) {
        if (statisticIndex == STATISTIC_INDEX)
            return places == null ? "" : places.get(places.size() - value - 1);
        else
            return String.valueOf(value);
    }

    @Override
    public int getValue(String team, String championship, String abscissa) {
        ChartProcessor.Data data = processors.get(championship).getData(team, state, abscissa);
        if (data == null)
            return getMinimum(championship);
        else
            switch (statisticIndex) {
            case STATISTIC_INDEX:
                // The place's index is inverted so that the first place gets the highest value.
                // With 18 places, the first place gives 17 and the last gives 0.
                return places == null ? data.getPlacePercentage() : places.size() - places.indexOf(data.getPlace()) - 1;
            case 1:
                return data.getResultFor();
            case 2:
                return data.getResultAgainst();
            case 3:
                return data.getDiff();
            default:
                return data.getPoints();
            }
    }

    @Override
    public String getValueName(String team, String championship, String abscissa) {
        ChartProcessor.Data data = processors.get(championship).getData(team, state, abscissa);
        // Unlike getValue, a missing data point is labelled with an empty string rather than the
        // minimum.
        if (data == null)
            return "";
        else if (statisticIndex == STATISTIC_INDEX)
            return data.getPlace();
        else
            return String.valueOf(getValue(team, championship, abscissa));
    }

    @Override
    public boolean hasData(String championship, String abscissa) {
        return processors.get(championship).hasData(abscissa);
    }

    @Override
    public int getTeamColor(String team) {
        // Inside a context, the team colour is the emblem pixel at a quarter of its width and
        // height.
        if (has(Hierarchy.Position.context)) {
            try {
                Emblem emblem = getContext().getTeam(team).getEmblem();
                if (emblem != null) {
                    PixelGrabber grabber = new PixelGrabber(emblem.getImage(), emblem.getIconWidth() / 4, emblem.getIconHeight() / 4, 1, 1,
                            pixel, 0, 1);
                    // If the grab fails, there is no emblem or the lookup throws, the code falls
                    // through to the palette.
                    if (grabber.grabPixels())
                        return pixel[0];
                }
            }
            catch (Exception ex) {
                Logger.getInstance().warn(this, "Cannot get team " + team + " from context " + getContext().getName(), ex);
            }
        }
        // The palette index is the absolute hash modulo 7. For example, a hash of 10 picks index
        // 3, gray.
        return TEAM_COLORS[Math.abs(team.hashCode()) % TEAM_COLORS.length];
    }

}
