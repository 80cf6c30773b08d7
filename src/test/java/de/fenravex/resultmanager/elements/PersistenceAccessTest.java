package de.fenravex.resultmanager.elements;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Records are found by their generated IDs, so no two persistables may share one, even when
 * they are made within the same millisecond (a season and its contest in the "save new" dialog).
 */
public class PersistenceAccessTest {

    @Test
    public void generatedIdsAreUnique() {
        Set<String> ids = new HashSet<>();
        // Many of these seasons are made within one millisecond; a repeated id makes add return
        // false.
        for (int i = 0; i < 2000; i++)
            assertTrue(ids.add(new Season(String.valueOf(i)).getID()));
    }
}
