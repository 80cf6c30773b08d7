package de.fenravex.resultmanager.elements;

import de.fenravex.util.Properties;
import de.fenravex.util.Strings;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Holds the display settings of a championship: columns, row colors, pagers and the date format.
 * When attached to a championship, changes fire its notifyConfigChange.
 */
public class ChampionshipLookConfiguration implements Serializable {

    static final long serialVersionUID = 1095152164677472L;
    
    /**
     * Loaded with the default locale during class initialization, so the header texts, and with
     * them the column names below, follow that locale. A missing bundle or key fails loading this
     * class.
     */
    private static final ResourceBundle HEADER_CONSTANTS = 
        ResourceBundle.getBundle(ChampionshipLookConfiguration.class.getPackage().getName() + ".Header");
    
    /** the contest header 'date' */public static final String DATE_HEADER = HEADER_CONSTANTS.getString("date_header");
    /** the standings header 'diff' */public static final String DIFF_HEADER = HEADER_CONSTANTS.getString("diff_header");
    /** the standings header 'draw' */public static final String DRAW_HEADER = HEADER_CONSTANTS.getString("draw_header");
    /** the standings header 'games' */public static final String GAMES_HEADER = HEADER_CONSTANTS.getString("games_header");
    /** the standings header 'lost' */public static final String LOST_HEADER = HEADER_CONSTANTS.getString("lost_header");
    /** the standings header 'percent' */public static final String PERCENT_HEADER = HEADER_CONSTANTS.getString("percent_header");
    /** the standings header 'place' */public static final String PLACE_HEADER = HEADER_CONSTANTS.getString("place_header");
    /** the standings header 'points for' */public static final String POINTS_FOR_HEADER = HEADER_CONSTANTS.getString("points_for_header");
    /** the standings header 'points' */public static final String POINTS_HEADER = HEADER_CONSTANTS.getString("points_header");
    /** the contest header 'result' */public static final String RESULT_HEADER = HEADER_CONSTANTS.getString("result_header");
    /** the standings header 'results' */public static final String RESULTS_HEADER = HEADER_CONSTANTS.getString("results_header");
    /** the contest header 'round' */public static final String ROUND_HEADER = HEADER_CONSTANTS.getString("round_header");
    /** the standings header 'win' */public static final String WIN_HEADER = HEADER_CONSTANTS.getString("win_header");

    /** all available contest column headers */
    public static final List<String> CHOOSABLE_CONTEST_COLUMNS = Arrays.asList(new String[] {
        DATE_HEADER, ROUND_HEADER, RESULT_HEADER
    });

    /** all available standings column headers */
    public static final List<String> CHOOSABLE_STANDINGS_COLUMNS = Arrays.asList(new String[] {
        PLACE_HEADER, GAMES_HEADER, WIN_HEADER, DRAW_HEADER,
        LOST_HEADER, RESULTS_HEADER, DIFF_HEADER, POINTS_HEADER, POINTS_FOR_HEADER, PERCENT_HEADER
    });

    /**
     * Both column looks start with every choosable column, all visible.
     */
    private ColumnLook contestColumnLook = new ColumnLook(CHOOSABLE_CONTEST_COLUMNS.toArray(
        Strings.EMPTY_STRING_ARRAY), this);
    private ColumnLook standingsColumnLook = new ColumnLook(CHOOSABLE_STANDINGS_COLUMNS.toArray(
        Strings.EMPTY_STRING_ARRAY), this);
    /**
     * Null whenever no row color is set; setStandingsRowColor creates it for the first color and
     * drops it after the last removal.
     */
    private Properties standingsRowColors;
    private Pager contestPager = new Pager("4", this);
    private Pager standingsPager = new Pager("50", this);
    private DateFormat dateFormat = null;

    /**
     * Null for a configuration built with the public constructor; nothing is notified then.
     */
    private Championship championship;

    public ChampionshipLookConfiguration() {
        this(null);
    }
    
    protected ChampionshipLookConfiguration(Championship championship) {
        this.championship = championship;
    }

    public ColumnLook getContestColumnLook() {
        return contestColumnLook;
    }

    /**
     * Returns the championship this configuration belongs to, or null
     * if it belongs to none.
     * Remember to invoke the championship's notifyConfigChange() if a ColumnLook
     * of this configuration has changed.
     */
    public Championship getChampionship() {
        return championship;
    }

    public ColumnLook getStandingsColumnLook() {
        return standingsColumnLook;
    }
    
    /**
     * Returns a color for the specified place or null if no specific color is set (default color).
     */
    public Color getStandingsRowColor(String place) {
        return standingsRowColors == null ? null : (Color)standingsRowColors.get(place);
    }

    /**
     * Sets a color for a row.
     * If color is null the color for this row is restored to default color.
     */
    public void setStandingsRowColor(String place, Color color) {
        // reset if an empty color is given
        if (color == null && standingsRowColors != null) {
            standingsRowColors.remove(place);
        }
        // create properties if a new color is given
        if (color != null && standingsRowColors == null) {
            standingsRowColors = new Properties();
        }
        // store or delete color
        if (color != null) {
            standingsRowColors.put(place, color);
        }
        // remove empty properties
        else if (standingsRowColors != null && standingsRowColors.isEmpty()) {
            // Keeps the rule that an empty color map is stored as null.
            standingsRowColors = null;
        }
        // fire change
        if (championship != null) {
            championship.notifyConfigChange();
        }
    }

    public Pager getContestPager() {
        return contestPager;
    }

    public Pager getStandingsPager() {
        return standingsPager;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(DateFormat dateFormat) {
        // No equality check, so setting the same format again still notifies.
        this.dateFormat = dateFormat;
        if (championship != null) {
            championship.notifyConfigChange();
        }
    }

    ////// accepting changes //////

    public void accept(ChampionshipLookConfiguration config) {
        if (config == null || config == this) {
            return;
        }
        contestColumnLook.accept(config.getContestColumnLook());
        standingsColumnLook.accept(config.getStandingsColumnLook());
        contestPager.apply(config.getContestPager().getPattern());
        standingsPager.apply(config.getStandingsPager().getPattern());
        // The date format is shared by reference with config.
        dateFormat = config.getDateFormat();
        // Cleared first so places without a color in config lose their own color. Each copied
        // color fires a notification, and one more follows at the end.
        standingsRowColors = null;
        if (config.standingsRowColors != null) {
            for (Iterator places = config.standingsRowColors.keySet().iterator(); places.hasNext();) {
                String place = (String)places.next();
                setStandingsRowColor(place, (Color)config.standingsRowColors.get(place));
            }
        }
        if (championship != null) {
            championship.notifyConfigChange();
        }
    }

}
