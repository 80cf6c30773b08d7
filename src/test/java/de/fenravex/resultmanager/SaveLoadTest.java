package de.fenravex.resultmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.resultmanager.procs.DatabaseProcessor;
import de.fenravex.resultmanager.procs.ResultParser;
import de.fenravex.resultmanager.viewer.ChampionshipViewer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saves a context with a played round robin into the database and reads it back
 * through a fresh {@link DatabaseProcessor}, i.e. from the record files only; then deletes it.
 */
public class SaveLoadTest {

    @Rule
    public final TemporaryFolder root = new TemporaryFolder();

    @Test
    public void savedContextComesBackFromFreshLoad() throws Exception {
        System.setProperty("rm.root", root.getRoot().getPath());

        ChampionshipViewer viewer = Gui.saveContest();

        // a save that fails to write the record leaves the contest marked unsaved
        Championship contest = viewer.getChampionship();
        File record = new File(root.getRoot(), "db").listFiles((dir, name) -> name.contains(contest.getID()))[0];
        File kept = new File(record.getPath() + ".kept");
        assertTrue(record.renameTo(kept) && record.mkdir());
        contest.setModified();
        try {
            contest.save();
            fail("saved into a folder");
        } catch (IOException expected) {
            assertTrue(contest.isModified());
        }
        assertTrue(record.delete() && kept.renameTo(record));

        SeasonContext context = Gui.context("Liga");
        Championship loaded = context.getMember("2024").getMember("Pokal");

        assertNotSame(viewer.getChampionship(), loaded);
        assertEquals(new HashSet<>(ContestTest.TEAMS), context.getTeams());
        assertEquals(new HashSet<>(ContestTest.TEAMS), new HashSet<>(loaded.getTeams()));
        assertEquals(6, loaded.getMatchCount());
        for (Match match : loaded.getMatches()) {
            String result = ContestTest.resultOf(match.getTeam(Match.HOME), match.getTeam(Match.AWAY));
            assertEquals(result, match.getProperty("result"));
            assertEquals(result, ResultParser.makeParsable(match.getResult(Match.HOME), match.getResult(Match.AWAY)));
        }
        int[] points = new int[ContestTest.TEAMS.size()];
        for (int i = 0; i < points.length; i++)
            points[i] = loaded.getPointsFor(ContestTest.TEAMS.get(i), Standings.State.allResult);
        assertEquals("Ajax, Benfica, Celtic, Dynamo", "[3, 4, 1, 9]", Arrays.toString(points));

        // File > Delete on the loaded contest, whose team records the standings' emblem column has read:
        // its records go, and with its last contest the teams leave the context
        for (String team : ContestTest.TEAMS)
            context.getTeam(team);
        loaded.remove();
        context = Gui.context("Liga");
        assertTrue(context.getMember("2024").getMembers().isEmpty());
        assertTrue(context.getTeams().isEmpty());
    }
}
