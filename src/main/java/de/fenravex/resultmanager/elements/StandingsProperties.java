/*
 * Keeps one team's running totals: wins, draws, losses, results scored and conceded, and points
 * gained and given. Games and difference are computed from these fields rather than stored.
 * Standings adds or removes one match at a time through the roll methods, passing +1 or -1 times
 * the value. The roll methods change a field without calling notifyChange. The setters, reset and
 * accept replace values and then call it.
 */
package de.fenravex.resultmanager.elements;

public class StandingsProperties extends TeamTable.TeamPropObserver {

    static final long serialVersionUID = 6658791766435264L;
    private int win;
    private int draw;
    private int lost;
    private int resultFor;
    private int resultAgainst;
    private int pointsFor;
    private int pointsAgainst;

    /**
     * Games are the sum of the three outcome counters, so 3 wins, 1 draw and 2 losses give 6.
     */
    public int getGames() {
        return win + draw + lost;
    }

    public int getWin() {
        return win;
    }

    public int getDraw() {
        return draw;
    }

    public int getLost() {
        return lost;
    }

    public int getResultFor() {
        return resultFor;
    }

    public int getResultAgainst() {
        return resultAgainst;
    }

    /**
     * Difference is scored minus conceded: 10 for and 7 against give 3.
     */
    public int getDiff() {
        return resultFor - resultAgainst;
    }

    public int getPointsFor() {
        return pointsFor;
    }

    public int getPointsAgainst() {
        return pointsAgainst;
    }

    /**
     * Calculates the wins to games factor
     * @return win / games or 0 of games is 0
     */
    public float getPercent() {
        int games = getGames();
        // The float cast avoids integer division, so 2 wins in 4 games give 0.5. Zero games return
        // 0 instead of dividing.
        return games != 0 ? win / (float) games : 0;
    }

    public void reset() {
        win = 0;
        draw = 0;
        lost = 0;
        resultFor = 0;
        resultAgainst = 0;
        pointsFor = 0;
        pointsAgainst = 0;
        notifyChange();
    }

    /**
     * Amounts may be negative. Standings rolls a match out with the same values negated, which
     * cancels the earlier roll-in exactly.
     */
    public void rollWin(int amount) {
        win += amount;
    }

    public void rollDraw(int amount) {
        draw += amount;
    }

    public void rollLost(int amount) {
        lost += amount;
    }

    public void rollResultFor(int amount) {
        resultFor += amount;
    }

    public void rollResultAgainst(int amount) {
        resultAgainst += amount;
    }

    public void rollPointsFor(int amount) {
        pointsFor += amount;
    }

    public void rollPointsAgainst(int amount) {
        pointsAgainst += amount;
    }

    /**
     * Unlike the roll methods, each setter calls notifyChange after writing its field.
     */
    public void setWin(int win) {
        this.win = win;
        notifyChange();
    }

    public void setDraw(int draw) {
        this.draw = draw;
        notifyChange();
    }

    public void setLost(int lost) {
        this.lost = lost;
        notifyChange();
    }

    public void setResultFor(int resultFor) {
        this.resultFor = resultFor;
        notifyChange();
    }

    public void setResultAgainst(int resultAgainst) {
        this.resultAgainst = resultAgainst;
        notifyChange();
    }

    public void setPointsFor(int pointsFor) {
        this.pointsFor = pointsFor;
        notifyChange();
    }

    public void setPointsAgainst(int pointsAgainst) {
        this.pointsAgainst = pointsAgainst;
        notifyChange();
    }

    @Override
    public int hashCode() {
        // Equal objects give equal sums because equals compares all seven fields. Different totals
        // can still collide, for example one win against one draw.
        return win + draw + lost + resultFor + resultAgainst + pointsFor + pointsAgainst;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (other instanceof StandingsProperties) {
            StandingsProperties props = (StandingsProperties) other;
            return win == props.win
                    && draw == props.draw && lost == props.lost
                    && resultFor == props.resultFor
                    && resultAgainst == props.resultAgainst && pointsFor == props.pointsFor
                    && pointsAgainst == props.pointsAgainst;
        }
        return false;
    }

    public void accept(StandingsProperties standingsProperties) {
        // Returning early on null or identical values means notifyChange fires only when something
        // actually changes.
        if (standingsProperties == null || equals(standingsProperties))
            return;
        win = standingsProperties.win;
        draw = standingsProperties.draw;
        lost = standingsProperties.lost;
        resultFor = standingsProperties.resultFor;
        resultAgainst = standingsProperties.resultAgainst;
        pointsFor = standingsProperties.pointsFor;
        pointsAgainst = standingsProperties.pointsAgainst;
        notifyChange();
    }

    @Override
    public String toString() {
        // Produces text such as w:3,d:1,l:2,10:7,10:5, with results and then points shown as
        // for:against.
        return "w:" + win + ",d:" + draw + ",l:" + lost + "," + resultFor + ":" + resultAgainst + "," + pointsFor + ":"
                + pointsAgainst;
    }
}
