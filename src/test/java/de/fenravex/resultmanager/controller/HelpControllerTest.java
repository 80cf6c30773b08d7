/*
 * Initializes the help controller with rm.root pointed at a temporary folder, then reads the
 * loaded help set and the controller's topic-id map through their private static fields. Every id
 * among the map's values, plus "intro", must be valid in the help set's combined map and resolve
 * to a URL whose stream can be opened.
 */
package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.component.HelpComponent;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.help.HelpSet;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Checks that the help set loads and holds every topic id {@link HelpController} can choose.
 */
public class HelpControllerTest {

	/** Loading the controllers opens the database under rm.root, so keep it out of the checkout. */
	@ClassRule
	public static final TemporaryFolder RM_ROOT = new TemporaryFolder();

	@Test
	public void everyTopicIdIsInTheHelpSet() throws Exception {
		// The property is set before initialize, because loading the controllers opens the
		// database under rm.root.
		System.setProperty("rm.root", RM_ROOT.getRoot().getPath());
		HelpController.initialize();
		assertTrue(HelpComponent.isHelpSetInitialized());

		HelpSet helpSet = (HelpSet) staticField(HelpComponent.class, "helpSet");
		// Only the map's values are checked; the TreeSet drops duplicate ids and sorts them, so
		// ids are tried in alphabetical order.
		Set<String> ids = new TreeSet<String>(((Map<?, String>) staticField(HelpController.class, "topicIds")).values());
		assertFalse("no topic ids found in HelpController", ids.isEmpty());
		ids.add("intro"); // the controller's fallback topic

		for (String id : ids) {
			assertTrue("id '" + id + "' is missing in the help map", helpSet.getCombinedMap().isValidID(id, helpSet));
			URL url = helpSet.getCombinedMap().getURLFromID(javax.help.Map.ID.create(id, helpSet));
			assertNotNull("no page for id '" + id + "'", url);
			// Opening the stream checks that the page itself exists, not only its entry in the
			// map.
			InputStream in = url.openStream();
			in.close();
		}
	}

	/**
	 * Passing null to get works here because both fields read this way are static.
	 */
	private static Object staticField(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
