/*
 * Main window controller and program entry point. main resolves the rm.root directory, sets up
 * logging and the look and feel, and builds the browser window behind a splash screen before maybe
 * showing a tip. The window's position, size and the browser snapshot are read from rm.ini in
 * rm.root when the window is shown and written back there, one value per line, by a window
 * listener on closing. The hierarchy callbacks keep the tree's selection and structure in line
 * with changes and all ask for a rebuild.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.BrowserComponent;
import de.fenravex.resultmanager.component.Icons;
import de.fenravex.resultmanager.component.SeasonComponent;
import de.fenravex.resultmanager.component.StandingsComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.procs.HierarchyBrowser;
import de.fenravex.resultmanager.viewer.AbstractTreeViewer;
import de.fenravex.resultmanager.viewer.BrowserViewer;
import de.fenravex.resultmanager.viewer.ChampionshipConfigurationViewer;
import de.fenravex.resultmanager.viewer.InformationViewer;
import de.fenravex.resultmanager.viewer.TipViewer;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableWindow;
import de.fenravex.swing.SplashScreen;
import de.fenravex.util.Files;
import de.fenravex.util.Logger;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JSplitPane;
import javax.swing.tree.TreeNode;

/**
 * The main controller.
 */
public class BrowserController extends SeasonController implements AbstractTreeViewer.Expander
{
    /**
     * Private, so only main creates the instance.
     */
    private BrowserController()
    {
		super(new BrowserViewer());
        // The listener saves the window state to rm.ini when the window closes.
        getWindow().addWindowListener(new WindowListenerImpl());
    }

    protected BrowserComponent createCenterComponent()
    {
        final BrowserComponent browserComponent 	= new BrowserComponent(
			viewer.getComponentViewer(BrowserComponent.Viewer.class),
			viewer.getComponentViewer(SeasonComponent.Viewer.class),
			viewer.getComponentViewer(StandingsComponent.Viewer.class));
        return browserComponent;
    }

    public void onDoubleClick(TreeNode node)
    {
        // The node is taken to be a HierarchyBrowser tree node; only a double click on a contest
        // opens its configuration, other positions are ignored.
        final Hierarchy.Position position	= ((HierarchyBrowser.TreeNode) node).getPosition();
		if(position == Hierarchy.Position.contest)
			new ChampionshipConfigurationController(new ChampionshipConfigurationViewer(viewer)).setAndShow();
    }

    /**
     * After reading the ini-file the dividerLocation of splitpane has to be set!
     */
    public void setAndShow(boolean centralized)
    {
        BufferedReader bufferedReader 	= null;
        FileReader 		fileReader 	= null;
		final BrowserComponent browserComponent	= (BrowserComponent) getCenterComponent();
        try
        {
            // Expects the layout written by windowClosing: x, y, width, height, then the snapshot
            // line.
            fileReader = new FileReader(new File(System.getProperty("rm.root"), "rm.ini"));
            bufferedReader = new BufferedReader(fileReader);
			// A missing line makes readLine return null and parseInt throw NumberFormatException,
			// so a missing or short rm.ini lands in the catch block just like a missing file.
			final int x = Integer.parseInt(bufferedReader.readLine());
			final int y = Integer.parseInt(bufferedReader.readLine());
			final int width = Integer.parseInt(bufferedReader.readLine());
			final int height = Integer.parseInt(bufferedReader.readLine());
			final String snapshot = bufferedReader.readLine();
            setAndShow(x, y, width, height);
            browserComponent.importSnapshot(snapshot);
        }
        catch(IOException | NumberFormatException ex)
        {
            // Show Information-Screen
			final InformationController informationController	= new InformationController(new InformationViewer(false), this);
			final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			final Dimension contentSize = informationController.getContentPane().getPreferredSize();
			informationController.setAndShow(screenSize.width/2 - contentSize.width/2, screenSize.height/2 - contentSize.height/2, 1.1f, 1.1f);
			// ...and show the main-window behind it
			setAndShow(0, 0, screenSize.width, screenSize.height);
			Logger.getInstance().error(this, ex.getMessage(), ex);
			// The finally block still runs after this return, so the dividers are set and the view
			// rebuilt on both paths.
			return;
        }
        finally
        {
            if (bufferedReader != null)
                try { bufferedReader.close(); } catch (IOException ex) { Logger.getInstance().error(this, ex.getMessage(), ex); }
            if (fileReader != null)
                try { fileReader.close(); } catch (IOException ex) { Logger.getInstance().error(this, ex.getMessage(), ex); }

			// The content pane must be a vertical JSplitPane whose right side is another
			// JSplitPane; both dividers are set only after the window is shown.
			final JSplitPane vSplit = (JSplitPane) browserComponent.getContentPane();
			vSplit.setDividerLocation(BrowserComponent.PHI);
			final JSplitPane hSplit	= (JSplitPane) vSplit.getRightComponent();
			hSplit.setDividerLocation(BrowserComponent.PHI);
			rebuild();
        }
    }

    protected Reaction	hierarchyAdded(final Hierarchy hierarchy, final Hierarchy parent)
    {
        // If the added hierarchy is below the viewed one, the viewed node is selected again so the
        // tree shows it.
        if(isDescendant(hierarchy, viewer.get()))
			((BrowserViewer) viewer).setSelectedNode(viewer.get());
		return hierarchyModified(hierarchy, parent);
    }

    protected Reaction	hierarchyRemoved(final Hierarchy hierarchy, final Hierarchy parent)
    {
        // When the removed hierarchy contains the viewed one and sits directly below the top, both
        // the tree selection and the viewed hierarchy move to the parent.
        if(isDescendant(hierarchy, viewer.get()) && hierarchy.getAbove().getPosition() == Hierarchy.Position.none)
        {
			((BrowserViewer) viewer).setSelectedNode(parent);
			viewer.set(parent);
        }
		return hierarchyModified(hierarchy, parent);
    }

    protected Reaction	hierarchyModified(final Hierarchy hierarchy, final Hierarchy parent)
    {
        // Only changes above match level alter the tree, so only those refresh its structure;
        // every change still asks for a rebuild.
        if(hierarchy.getPosition().isAbove(Hierarchy.Position.match))
			((BrowserComponent) getCenterComponent()).nodeStructureChanged();
		return Reaction.rebuild;
    }

    protected Reaction	hierarchySaved(final Hierarchy hierarchy, final Hierarchy parent)
	{ return hierarchyModified(hierarchy, parent); }

    /**
     * Resets the viewer first, then the component built from it, then rebuilds.
     */
    protected void		performReset()
    {
        ((BrowserViewer) viewer).reset();
        ((BrowserComponent) getCenterComponent()).reset();
		rebuild();
    }

	protected void		close()
	{
		try
		{
			// Closes at once when the viewer is cleared, otherwise only after the user agrees to
			// clear the data; an IOException is logged and shown and the window stays open.
			if(((BrowserViewer) viewer).isCleared() || processQuestionMessage(StringConstants.get("question_message_clear_data"), Messenger.INFORMATION_MESSAGE))
                super.close();
        }
        catch (IOException ex)
        {
            Logger.getInstance().error(this, ex.getMessage(), ex);
            processMessage(ex);
        }
    }

    private class WindowListenerImpl extends WindowAdapter
    {
        public void windowClosing(WindowEvent event)
        {
			// Builds the five line layout that setAndShow reads back.
			final StringBuffer	data	= new StringBuffer();
			final Window window	= getWindow();
            data.append(window.getLocation().x).append("\n").append(window.getLocation().y).append("\n");
            // The height line ends with a newline and a space, so the stored snapshot line starts
            // with a space.
            data.append(window.getWidth()).append("\n").append(window.getHeight()).append("\n ");
            data.append(((BrowserComponent) getCenterComponent()).exportSnapshot());

            FileWriter fileWriter 	= null;
            try
            {
                fileWriter = new FileWriter(new File(System.getProperty("rm.root"), "rm.ini"));
                fileWriter.write(data.toString());
            }
            catch (IOException ex)
            {
                Logger.getInstance().error(this, ex.getMessage(), ex);
                processMessage(ex);
			}
			finally
			{
                // A failed close is logged and shown to the user like a failed write.
                if(fileWriter != null)
                    try { fileWriter.close(); } catch (IOException ex) { Logger.getInstance().error(this, ex.getMessage(), ex); processMessage(ex); }
			}
		}
	}

    public static void main(String[] args)
    {
        String rmRoot = System.getProperty("rm.root");
		// Without the property, the directory of this class is used and stored as rm.root so later
		// readers find it.
		if(rmRoot == null)
        {
            try
            {
                rmRoot = Files.getCanonicalClassDirectory(BrowserController.class);
				System.setProperty("rm.root", rmRoot);
			}
            catch (Exception ex)
            {
                Logger.getInstance().error(BrowserController.class, ex.getMessage(), ex);
            }
        }
		// now check our result
        if(rmRoot == null)
            throw new IllegalStateException("Missing system property 'rm.root'");
        else if (!new File(rmRoot).exists())
            throw new IllegalStateException("Root directory " + rmRoot + " does not exist");

		// Read from the "dev" system property; dev mode keeps the default logger and shows no
		// splash screen.
		final boolean isDev = Boolean.getBoolean("dev");
		// Delete the old log-file here, if any
		final File logFile = new File(rmRoot, "rm.log");
		// The old log file is deleted in both modes, but only outside dev mode is a new one
		// written.
		logFile.delete();
		if(!isDev)
		{
			Logger.setLogFile(logFile);
			Logger.getInstance().setLogLevel(Logger.INFO);
		}

		Logger.getInstance().info(BrowserController.class, "ResultManager " + StringConstants.get("version") + " with rmRoot " + rmRoot);

		// set the swing look and feel here
		RebuildableWindow.setLookAndFeel();

		// prepare the browser-controller;
		final BrowserController	controller	= new BrowserController();
		// Created in both modes, but started only outside dev mode; closing it is still done in
		// finally.
		final SplashScreen		splashScreen= new SplashScreen(controller.getWindow(), Icons.get("splash_screen"), false);

		// we want at least 2.4 seconds(!) to show the splash-screen
		final long closeTime	= System.currentTimeMillis()+ 500 + 1900;
		if(!isDev)
			splashScreen.start();
        try
        {
			// Start the application even if the help cannot be initialized
			try	{ HelpController.initialize(); }catch(Throwable ex) { Logger.getInstance().error(BrowserController.class, ex.getMessage(), ex); }
            controller.setExitSystem(true);
            controller.setAndShow();
			// The splash stays for 2400 ms in total: if setup took 1000 ms, the thread sleeps the
			// remaining 1400 ms.
			final long remainingTime = closeTime - System.currentTimeMillis();
            if(remainingTime > 0)
            {
                try { Thread.sleep(remainingTime); } catch (InterruptedException ex) { Logger.getInstance().error(BrowserController.class, ex.getMessage(), ex); }
            }
        }
        finally
        {
            // Closes the splash even if showing the main window throws.
            splashScreen.close();
        }

		// The tip dialog opens after the splash is gone, unless the user chose to skip it on
		// start.
		final TipViewer	tipViewer	= new TipViewer();
        if(!tipViewer.isSkipOnStart())
			new TipController(tipViewer, controller).setAndShow(true);
    }
}
