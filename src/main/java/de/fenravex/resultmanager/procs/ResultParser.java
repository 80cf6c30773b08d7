package de.fenravex.resultmanager.procs;

/**
 * Parses the results of a match.
 */
public class ResultParser {

    public static final String SEPARATOR = ":";

    /**
     * Private constructur.
     */
    private ResultParser() {
    }

    /**
     * Parses a result string and returns the home result. Returns -1, if the
     * result couldn't be parsed.
     *
     * @param result String
     * @return int
     */
    public static int getHomeResult(String result) {
        try {
            // Takes the text before the first separator, trimmed. A missing separator or
            // non-numeric text gives -1, and "3:1" gives 3.
            return Integer.parseInt(result.substring(0, result.indexOf(SEPARATOR)).trim());
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Parses a result string and returns the away result. Returns -1, if the
     * result couldn't be parsed.
     *
     * @param result String
     * @return int
     */
    public static int getAwayResult(String result) {
        int startIndex = result.indexOf(SEPARATOR);
        // The away value ends at the first space after the separator, so "3:1 x" gives 1 and "x"
        // is the suffix.
        int endIndex = result.indexOf(" ", startIndex);
        try {
            return Integer.parseInt(result.substring(startIndex + 1, endIndex != -1 ? endIndex : result.length()).trim());
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Parses a result string and returns the given result. Returns -1, if the
     * result couldn't be parsed or a wrong location was set.
     *
     * @param result String
     * @param location int, 0 for home and 1 for away
     * @return int
     */
    public static int getResult(String result, final int location) {
        return (location == 0 ? getHomeResult(result) : location == 1 ? getAwayResult(result) : -1);
    }

    /**
     * Parses a result string and returns the suffix.
     *
     * @param result String
     * @return String
     */
    public static String getSuffix(String result) {
        int endIndex = result.lastIndexOf(" ");
        // Takes the text after the last space, or "" when there is no space.
        return endIndex != -1 ? result.substring(endIndex).trim() : "";
    }

    /**
     * Returns if the result is parsable.
     *
     * @param result String
     * @return boolean
     */
    public static boolean isParsable(String result) {
        return getHomeResult(result) != -1 && getAwayResult(result) != -1;
    }

    /**
     * Parses the numbers of the result to a result string.
     *
     * @param homeResult int
     * @param awayResult int
     * @return String
     */
    public static String makeParsable(int homeResult, int awayResult) {
        // No suffix is added, so 2 and 0 give "2:0".
        return homeResult + SEPARATOR + awayResult;
    }

}
