/*
 * Checks stored season data for inconsistent results, dates, round labels, places and team sets,
 * and reports every finding through the Logger instead of stopping. main sets the rm.root system
 * property, loads one season context from the DatabaseProcessor and, for each championship whose
 * auto placing is not set, compares the places of the teams in its last two matches with what
 * their win or loss implies. bl walks the same context and picks its checks by championship name.
 * wm walks another context, renames and saves each season on the way, and checks group thirds,
 * dates, results and knockout places.
 */
package de.fenravex.resultmanager.test;

import de.fenravex.resultmanager.comparators.Sort;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.Pager;
import de.fenravex.resultmanager.elements.Season;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.procs.DatabaseProcessor;
import de.fenravex.resultmanager.procs.ResultParser;
import de.fenravex.util.Logger;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Strings;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class is used to detect inconsistencies in the current
 * database contents like results, dates or plain wrong contents.
 */
public class TestConsistency {
  /**
   * This is the main method.
   * @param args the command line args
   * @throws Exception if test fails
   */
  public static void main(String[] args) throws Exception {
    // A trailing file separator is appended when missing, so the root always ends in one; an empty
    // root stays empty.
    String rmRoot = "C:/Programme/Eclipse/ResultManager/classes";
    if (!Strings.isEmpty(rmRoot) && !rmRoot.endsWith(System.getProperty("file.separator")))
      rmRoot += System.getProperty("file.separator");
    // rm.root is set before the DatabaseProcessor is first used below.
    System.setProperty("rm.root", rmRoot);
    Logger.getInstance().setLogLevel(Logger.INFO);

    SeasonContext context = DatabaseProcessor.getInstance().get(SeasonContext.class).getMember("TiFuBa BL");

    Map<String, Map<String, String>> teams = new PoolMap<String, Map<String, String>>();
    for (String sn : context.getMembers()) {
      for (String cn : context.getMember(sn).getMembers()) {
        Championship c = context.getMember(sn).getMember(cn);
        // Only championships where isAutoPlaceSet is false are checked.
        if (c.isAutoPlaceSet())
          continue;

        // Takes the last match (index count - 1) and the one before it, so each checked
        // championship needs at least two matches.
        Match[] mm = new Match[] { c.getMatch(c.getMatchCount() - 1), c.getMatch(c.getMatchCount() - 2)};
        for (int location : new int[] { Match.HOME, Match.AWAY }) {
          for (int i = 0; i < mm.length; i++) {
            // Expected places come from 2 * i + 1 for the winner and 2 * i + 2 for the loser: the
            // last match (i = 0) gives places 1 and 2, the one before it (i = 1) gives 3 and 4.
            if (mm[i].getWinState(location) == Match.WIN && !c.getPlace(mm[i].getTeam(location), Standings.State.allResult).equals(Championship.getAutoPlace(2 * i + 1))) {
              Logger.getInstance().warn(TestConsistency.class, sn + "/" + cn + ": " + mm[i].getTeam(location) + " has wrong place");
            } else if (mm[i].getWinState(location) == Match.LOST && !c.getPlace(mm[i].getTeam(location), Standings.State.allResult).equals(Championship.getAutoPlace(2 * i + 2))) {
              Logger.getInstance().warn(TestConsistency.class, sn + "/" + cn + ": " + mm[i].getTeam(location) + " has wrong place");
            } else if (mm[i].getWinState(location) == Match.DRAW) {
              // A draw decides no place, so it is reported on its own.
              Logger.getInstance().warn(TestConsistency.class, sn + "/" + cn + ": invalid draw result in " + mm[i]);
            }
          }
        }
      }
    }

    Logger.getInstance().info(TestConsistency.class, "done");
  }

  /**
   * This method checks tournament's content.
   * @throws Exception if error
   */
  private static void bl() throws Exception {
    SeasonContext context = DatabaseProcessor.getInstance().get(SeasonContext.class).getMember("TiFuBa BL");

    // The map is created outside the season loop, so it holds each team's group round across all
    // seasons; a team placed in two different groups in any seasons is reported.
    Map<String, String> ol = new PoolMap<String, String>();
    for (String sn : context.getMembers()) {
      for (String cn : context.getMember(sn).getMembers()) {
        Championship c = context.getMember(sn).getMember(cn);
        if (!c.isClosed())
          Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": is open");

        if (c.getName().equals("Aufstieg 2. Bundesliga")) {
          // This championship must have exactly six teams.
          if (c.getTeamCount() != 6)
            Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": " + c.getTeamCount() + " Mannschaften");
          for (Match m : c.getMatches()) {
            for (String t : Arrays.asList(m.getTeam(Match.HOME), m.getTeam(Match.AWAY))) {
              String r = (String)m.getProperty("round");
              if (!r.matches("Entscheidungsspiel|Oberliga (Nord|Süd|Ost)"))
                Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": " + t + " invalid round " + r);
              // Decider matches are left out of the group check, so a team may play a decider as
              // well as matches in one group.
              if (!r.equals("Entscheidungsspiel")) {
                String tr = ol.get(t);
                if (tr == null)
                  ol.put(t, r);
                else if (!tr.equals(r))
                  Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": " + t + " in " + tr + " and " + r);
              }
            }
          }
        }

        if (c.getName().matches("1. Bundesliga|2. Bundesliga|Aufstieg 1. Bundesliga")) {
          // The pager's page number of a match serves as its matchday; page 0 corresponds to round
          // 1.
          Pager p = c.getLookConfig().getContestPager();
          for (Match m : c.getMatches()) {
            int i = m.getIndex();
            Date d = (Date)m.getProperty("date");
            if (d == null)
              Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid date null in " + i);
            else if (i != 0)
              if (p.getPage(i) > p.getPage(i - 1)) {
                if (!d.after((Date)c.getMatches().get(i - 1).getProperty("date")))
                  Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid date in " + i);
              } else if (!d.equals((Date)c.getMatches().get(i - 1).getProperty("date"))) {
                Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid date in " + i);
              }

            String r = (String)m.getProperty("result");
            // Only "0:0" or the form "a:b (c:d)" is accepted; the parenthesised score may not
            // exceed the full score on either side, so "3:1 (1:0)" passes and "1:1 (2:0)" is
            // reported.
            if (!r.matches("0:0|[\\d]*:[\\d]* \\([\\d]*:[\\d]*\\)"))
              Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid result " + r + " in " + i);
            else if (r.indexOf("(") != -1) {
              r = r.substring(r.indexOf("(") + 1, r.indexOf(")"));
              if (m.getResult(Match.HOME) < ResultParser.getHomeResult(r) || m.getResult(Match.AWAY) < ResultParser.getAwayResult(r))
                Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid result " + r + " in " + i);
            }

            String rd = (String)m.getProperty("round");
            // The number in a non-empty round label must equal page + 1.
            if (!Strings.isEmpty(rd) && Strings.extractNumber(rd) != p.getPage(i) + 1)
              Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid round " + rd + " in " + i);
          }
        }

        if (c.getName().matches("DFB-Pokal|Supercup")) {
          Pager p = c.getLookConfig().getContestPager();
          for (Match m : c.getMatches()) {
            int i = m.getIndex();
            Date d = (Date)m.getProperty("date");
            if (d == null)
              Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid date null in " + i);
            else if (i != 0 && i != 20 && ((Date)c.getMatches().get(i - 1).getProperty("date")).after(d))
              Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid date in " + i);

            String r = Strings.preventNull(m.getProperty("result"));
            // Besides the league forms, a second parenthesised score followed by "n.V." or "n.E."
            // is accepted; only the first parenthesised score is compared with the full result
            // below.
            if (!r.matches("0:0|"
              + "[\\d]*:[\\d]* \\([\\d]*:[\\d]*\\)|"
              + "[\\d]*:[\\d]* \\([\\d]*:[\\d]*\\) \\([\\d]*:[\\d]*\\) n\\.V\\.|"
              + "[\\d]*:[\\d]* \\([\\d]*:[\\d]*\\) \\([\\d]*:[\\d]*\\) n\\.E\\."))
              Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid result " + r + " in " + i);
            else if (r.indexOf("(") != -1) {
              r = r.substring(r.indexOf("(") + 1, r.indexOf(")"));
              if (m.getResult(Match.HOME) < ResultParser.getHomeResult(r) || m.getResult(Match.AWAY) < ResultParser.getAwayResult(r))
                Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid result " + r + " in " + i);
            }

            String rd = (String)m.getProperty("round");
            // On the last page, diff counts from the end: with 31 matches, index 30 has diff 1 and
            // must be the final, index 29 the third-place match, earlier ones the semifinal label.
            if (p.getPage(i) == p.getPage(c.getMatchCount() - 1)) {
              int diff = c.getMatchCount() - i;
              if ((diff == 1 && !"Endspiel".equals(rd)) ||
                  (diff == 2 && !"Spiel um den 3. Platz".equals(rd)) ||
                  (diff > 2 && !"Halbfinale".equals(rd)))
                Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid round " + rd + " in " + i);
            } else if (p.getPage(i) == 0) {
              // First-page labels depend on team count: eight teams expect "Viertelfinale", any
              // other count "K.O. Runde".
              if (c.getTeamCount() == 8 ? !"Viertelfinale".equals(rd) : !"K.O. Runde".equals(rd))
                Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid round " + rd + " in " + i);
            } else if (i < 30) {
              // Below index 30, each block of ten matches holds five rounds of two matches: index
              // 13 gives 3 / 2 + 1 = 2, index 29 gives 9 / 2 + 1 = 5.
              if (Strings.extractNumber(rd) != (i % 10) / 2 + 1)
                Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid round " + rd + " in " + i);
            } else if (i >= 30 && !"Viertelfinale".equals(rd)) {
              Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid round " + rd + " in " + i);
            }
          }

          // index is the 1-based rank of a team in sorted order.
          int index = 1;
          for (String t : c.getSortedTeams().elements()) {
            String pl = c.getPlace(t, Standings.State.allResult);
            if (index <= 4) {
              if (!Championship.getAutoPlace(index).equals(pl))
                Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid place for " + t);
            } else if (index <= 10) {
              // Ranks 5 to 10 expect place (index + 1) / 2, so ranks 5 and 6 give 3 and ranks 9
              // and 10 give 5; a place without a number is accepted only as "VF" for ranks up to
              // 8.
              long n = Strings.extractNumber(pl);
              if (n != -1) {
                if (n != (index + 1) / 2)
                  Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid place for " + t);
              } else if (index > 8 || !"VF".equals(pl))
                Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid place for " + t);
            } else if (!"K.O.".equals(pl)) {
              // Every rank from 11 on must carry "K.O.".
              Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid place for " + t);
            }
            index++;
          }

          if (c.getName().equals("DFB-Pokal")) {
            // The set merges the teams of the three league championships of the same season,
            // dropping duplicates; exactly 20 distinct teams are required, and every cup team must
            // be among them.
            Set<String> ct = new HashSet<String>();
            ct.addAll(c.getSeason().getMember("1. Bundesliga").getTeams());
            ct.addAll(c.getSeason().getMember("2. Bundesliga").getTeams());
            ct.addAll(c.getSeason().getMember("Aufstieg 2. Bundesliga").getTeams());
            if (ct.size() != 20)
              Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid team count " + ct.size());
            else if (!ct.containsAll(c.getTeams())) {
              // After the removal, the logged set holds the league teams that do not take part in
              // the cup.
              ct.removeAll(c.getTeams());
              Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid team content, missing " + ct);
            }
          }
        }
      }
    }
  }

  /**
   * This method checks tournament's content.
   * @throws Exception if error
   */
  private static void wm() throws Exception {
    SeasonContext context = DatabaseProcessor.getInstance().get(SeasonContext.class).getMember("TiFuBa WM");

    for (String sn : context.getMembers()) {
      Season s = context.getMember(sn);
      // Each season is renamed by dropping the first "Weltmeisterschaft " prefix and saved, so
      // this check writes to the database.
      s.setName(sn.replaceFirst("Weltmeisterschaft ", ""));
      s.save();

      // The third-placed check runs only for seasons whose name carries a number below 2007.
      if (Strings.extractNumber(sn) < 2007) {
        Collection<String> ts = new Pool<String>();
        Standings st = new Standings();
        // One combined table is built from groups A to F, using each group's comparator and points
        // config in turn, and ts collects the team at index 2 of each group's sorted list, its
        // third.
        for (String g : Arrays.asList("A", "B", "C", "D", "E", "F")) {
          Championship c = s.getMember("Gruppe " + g);
          st.setTeamComparator(c.getTeamComparator());
          st.getPointsConfig().accept(c.getPointsConfig());
          st.addMatches(c.getMatches());
          ts.add(new PoolList<String>(c.getSortedTeams().elements()).get(2));
        }
        Sort<String> tss = st.getSortedTeams(Standings.State.allResult);
        // Keys are the combined rank times ten, so thirds sort by that rank; on a collision the
        // later team keeps rank * 10 and the displaced one moves to the next free key, e.g. two
        // thirds at rank 7 end at keys 70 and 71.
        Map<Integer, String> pm = new TreeMap<Integer, String>();
        for (String tts : ts) {
          String tc;
          if ((tc = pm.put(tss.getPosition(tts) * 10, tts)) != null) {
            int c = 0;
            while (pm.containsKey(tss.getPosition(tts) * 10 + c))
              c++;
            pm.put(tss.getPosition(tts) * 10 + c, tc);
          }
        }
        // The first four thirds by combined rank must be in the knockout round, all later ones
        // must not.
        for (String t : new PoolList<String>(pm.values()).subList(0, 4))
          if (!s.getMember("K.O. Runde").containsTeam(t))
            Logger.getInstance().error(TestConsistency.class, sn + "/K.O. Runde: expected 3rd of group " + t + " but cannot find");
        for (String t : new PoolList<String>(pm.values()).subList(4, pm.size()))
          if (s.getMember("K.O. Runde").containsTeam(t))
            Logger.getInstance().error(TestConsistency.class, sn + "/K.O. Runde: unexpected 3rd of group " + t + " found");
        // Any knockout team absent from the combined group table is reported as unknown.
        ts = new PoolList<String>(s.getMember("K.O. Runde").getTeams());
        ts.removeAll(tss.elements());
        for (String t : ts)
          Logger.getInstance().error(TestConsistency.class, sn + "/K.O. Runde: unknown team " + t + " found");
      }

      for (String cn : s.getMembers()) {
        Championship c = s.getMember(cn);
        if (!c.isClosed())
          Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": is open");

        for (Match m : c.getMatches()) {
          int i = m.getIndex();
          Date d = (Date)m.getProperty("date");
          // Match dates must not decrease from one index to the next.
          if (i != 0 && ((Date)c.getMatches().get(i - 1).getProperty("date")).after(d))
            Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid date in " + i);

          String r = (String)m.getProperty("result");
          // Results use the same accepted forms as the cup check.
          if (!r.matches("0:0|"
              + "[\\d]*:[\\d]* \\([\\d]*:[\\d]*\\)|"
              + "[\\d]*:[\\d]* \\([\\d]*:[\\d]*\\) \\([\\d]*:[\\d]*\\) n\\.V\\.|"
              + "[\\d]*:[\\d]* \\([\\d]*:[\\d]*\\) \\([\\d]*:[\\d]*\\) n\\.E\\."))
            Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid result " + r + " in " + i);
        }

        if (cn.equals("K.O. Runde")) {
          int index = 1;
          for (String t : c.getSortedTeams().elements()) {
            String pl = c.getPlace(t, Standings.State.allResult);
            // Ranks 1 to 4 expect auto places, ranks 5 to 8 "VF", and every later rank "AF".
            if (index <= 4) {
              if (!Championship.getAutoPlace(index).equals(pl))
                Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid place for " + t);
            } else if (index <= 8) {
              if (!"VF".equals(pl))
                Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid place for " + t);
            } else if (!"AF".equals(pl)) {
              Logger.getInstance().error(TestConsistency.class, sn + "/" + cn + ": invalid place for " + t);
            }
            index++;
          }
        }
      }
    }
  }
}
