/*
 * Opens a standalone Swing window that shows a HistoricComponent for one championship loaded from
 * the database. main points the rm.root system property at the class directory, sets the look and
 * feel, builds the Viewer, wraps it in a HistoricViewer and component, and routes the component's
 * rebuild requests back to itself. It then shows a 640x480 window at 100,100 that ends the JVM
 * when closed.
 */
package de.fenravex.resultmanager.test;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.HistoricComponent;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.procs.DatabaseProcessor;
import de.fenravex.resultmanager.viewer.AbstractViewer;
import de.fenravex.resultmanager.viewer.HistoricViewer;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.swing.RebuildableWindow;
import de.fenravex.util.Files;

import java.util.Collection;
import java.util.Collections;

public class TestWindow {

	public static void main(String[] params) throws Exception {
		String rmRoot=Files.getCanonicalClassDirectory(TestWindow.class);
		// Set before any viewer or database access below runs.
		System.setProperty("rm.root", rmRoot);
		RebuildableWindow.setLookAndFeel();
		final Viewer viewer=new Viewer();
		HistoricViewer historicViewer=new HistoricViewer(viewer);
		final RebuildableComponent component=new HistoricComponent(historicViewer);
		// component is final so the anonymous messenger can capture it and rebuild that same
		// component.
		component.setMessenger(new DefaultMessenger(){
			public void performRebuild() {
				component.rebuild();
			}
		});
		RebuildableWindow window=new RebuildableWindow(component);
		window.setExitSystem(true);
		window.setAndShow(100,100,640,480);
	}
	
	private static class Viewer extends AbstractViewer {
		public Viewer() throws Exception {
			// Walks the context hierarchy by member names down to a single championship and mounts
			// it on this viewer.
			SeasonContext context=DatabaseProcessor.getInstance().get(SeasonContext.class).getMember("Fußball BL");
			set(context.getMember("1966-67").getMember("1. Bundesliga"));
		}
		protected Collection<ComponentViewer> createComponentViewers() {
			// No component viewers are needed; the window only uses the mounted championship.
			return Collections.emptyList();
		}
		public String getTitle() {
			return "";
		}
	}

}
