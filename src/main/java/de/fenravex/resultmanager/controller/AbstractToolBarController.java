/*
 * Turns tool bar actions into the dialogs and controllers that carry them out, and runs database
 * backup and restore. The constructor hands this controller to the tool bar as its messenger; each
 * action then arrives in expandAction with its action path and a level. expandAction picks a
 * branch by the action name, or for creation by "create_new" in the path, and mostly opens a new
 * controller on a viewer built from this one. Backup and restore share one lazily created
 * DatabaseDialog, which swaps the status bar for a progress bar while the database processor works
 * and puts the old one back afterwards.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.component.ToolBar;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.procs.DatabaseProcessor;
import de.fenravex.resultmanager.viewer.AbstractToolBarViewer;
import de.fenravex.resultmanager.viewer.AbstractViewer;
import de.fenravex.resultmanager.viewer.ChampionshipConfigurationViewer;
import de.fenravex.resultmanager.viewer.ChampionshipDefaultStandingsViewer;
import de.fenravex.resultmanager.viewer.ChampionshipDetailInformationViewer;
import de.fenravex.resultmanager.viewer.ChampionshipPrintPreviewViewer;
import de.fenravex.resultmanager.viewer.ChampionshipViewer;
import de.fenravex.resultmanager.viewer.ChartViewer;
import de.fenravex.resultmanager.viewer.ContextDetailInformationViewer;
import de.fenravex.resultmanager.viewer.CreateCompetitionViewer;
import de.fenravex.resultmanager.viewer.DateFormatBuilderViewer;
import de.fenravex.resultmanager.viewer.HallOfFameViewer;
import de.fenravex.resultmanager.viewer.HelpViewer;
import de.fenravex.resultmanager.viewer.HistoricViewer;
import de.fenravex.resultmanager.viewer.InformationViewer;
import de.fenravex.resultmanager.viewer.MatchComparatorBuilderViewer;
import de.fenravex.resultmanager.viewer.MatchSelectionViewer;
import de.fenravex.resultmanager.viewer.SaveAsViewer;
import de.fenravex.resultmanager.viewer.ScanDatabaseViewer;
import de.fenravex.resultmanager.viewer.SeasonDetailInformationViewer;
import de.fenravex.resultmanager.viewer.SeasonViewer;
import de.fenravex.resultmanager.viewer.TeamComparatorBuilderViewer;
import de.fenravex.resultmanager.viewer.TeamsViewer;
import de.fenravex.resultmanager.viewer.TipViewer;
import de.fenravex.swing.CursorFactory;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.ProgressBar;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.Logger;
import de.fenravex.util.Pool;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Controller with tool bar.
 */
abstract public class AbstractToolBarController<T extends RebuildableComponent> extends AbstractController<T> implements AbstractToolBarViewer.Expander
{
    /**
     * Created on the first backup or restore request by getDatabaseDialog and kept, so the chooser
     * remembers the directory and selection of its last use.
     */
    private DatabaseDialog databaseDialog;

    protected AbstractToolBarController(final AbstractToolBarViewer viewer)
    {
        super(viewer);
        // Registers this controller with the tool bar, which is how tool bar actions reach
        // expandAction.
        getToolBar().setMessenger(this);
    }

    /**
     * If an action is performed with the toolbar then we receive an expandAction here. The transferred ActionPath
     * contains sufficient information here.
     */
    public void expandAction(ToolBar.ActionPath actionPath, int level) throws Exception
    {
        Logger.getInstance().info(this, "Perform Action for " + actionPath.getPath() + ", level " + level);
        String	name	= actionPath.getName();
        // The level is mapped to the hierarchy position the action applies to; delete, separate,
        // information, charts and marked separation all work on this position.
        Hierarchy.Position	pos	= Hierarchy.Position.forLevel(level);

        // Tested before the path check, so "exit" closes the controller whatever its path is.
        if ("exit".equals(name))
            performClosing();
        else if (actionPath.getPath().contains("create_new"))
        {
            // For creation actions the name, not the level, sets the position; an unknown name
            // under create_new keeps the position from the level.
            if ("createNewContext".equals(name))
                pos	= Hierarchy.Position.context;
            else if ("createNewSeason".equals(name))
                pos	= Hierarchy.Position.season;
            else if ("createNewContest".equals(name))
                pos	= Hierarchy.Position.contest;

			// The true flag marks a creation dialog; the save branch below passes false.
			final SaveAsController	saveAsController	= new SaveAsController(new SaveAsViewer(viewer, pos, true), this);
			saveAsController.setAndShow();
        }
        else if ("save".equals(name) || "saveAs".equals(name))
        {
            // A level that maps to no position falls back to the viewer's current level, so saving
            // from the top of the tool bar saves whatever level is currently shown.
            final Hierarchy.Position	fromPos	= pos != Hierarchy.Position.none ? pos : Hierarchy.Position.forLevel(((AbstractToolBarViewer) viewer).getCurrentLevel());
			final SaveAsController	saveAsController	= new SaveAsController(new SaveAsViewer(viewer, fromPos, false), this);
			saveAsController.setAndShow();
        }
        else if ("delete".equals(name))
        {
            // Looks up the hierarchy at pos from the viewed one; it is removed only if the user
            // confirms the warning that names it.
            final Hierarchy	hierarchy	= AbstractViewer.get(viewer.get(), pos, false);
			final String	message	= StringConstants.get("question_message_delete", hierarchy.getName());
			if(processQuestionMessage(message, Messenger.WARNING_MESSAGE))
                hierarchy.remove();
        }
        else if ("printPreview".equals(name))
			new PrintPreviewController(new ChampionshipPrintPreviewViewer(viewer), this).setAndShow();
        else if ("separate".equals(name))
        {
            // Only season and contest positions open a separate window; any other position does
            // nothing.
            if (pos == Hierarchy.Position.season)
                new SeasonController(new SeasonViewer(viewer)).setAndShow();
            else if(pos == Hierarchy.Position.contest)
                new ChampionshipController(new ChampionshipViewer(viewer)).setAndShow();
        }
        else if ("scan".equals(name))
			new ScanDatabaseController(new ScanDatabaseViewer(viewer), this).setAndShow();
        else if ("backup".equals(name))
			getDatabaseDialog().backup();
        else if ("restore".equals(name))
			getDatabaseDialog().restore();
        else if ("separateMarked".equals(name))
        {
            // The marked items are collected into a new, empty pool before being handed to
            // separateMatches.
            final Hierarchy	hierarchy	= AbstractViewer.get(viewer.get(), pos, false);
			ChampionshipController.separateMatches(this, hierarchy.getMarkedItems(new Pool<>()));
        }
        else if ("markManager".equals(name))
			new MatchSelectionController(new MatchSelectionViewer(viewer)).setAndShow();
        else if ("information".equals(name))
        {
			// Stays null for any position other than context, season or contest, and is passed to
			// DetailInformationController as such.
			AbstractViewer	detailInformationViewer	= null;
            if (pos == Hierarchy.Position.context)
                detailInformationViewer = new ContextDetailInformationViewer(viewer);
            else if (pos == Hierarchy.Position.season)
                detailInformationViewer = new SeasonDetailInformationViewer(viewer);
            else if (pos == Hierarchy.Position.contest)
                detailInformationViewer = new ChampionshipDetailInformationViewer(viewer);

			new DetailInformationController(detailInformationViewer).setAndShow();
        }
        else if ("teams".equals(name))
			new TeamsController(new TeamsViewer(viewer)).setAndShow();
        else if ("configureContest".equals(name))
			new ChampionshipConfigurationController(new ChampionshipConfigurationViewer(viewer)).setAndShow();
        else if ("defaultStandings".equals(name))
			new StandingsController(new ChampionshipDefaultStandingsViewer(viewer), false).setAndShow();
        else if ("addCompetition".equals(name))
			new CreateCompetitionController(new CreateCompetitionViewer(viewer), this).setAndShow();
        else if ("createDateFormat".equals(name))
			new BuilderController(new DateFormatBuilderViewer(viewer)).setAndShow();
        else if ("createMatchComparator".equals(name))
			new BuilderController(new MatchComparatorBuilderViewer(viewer)).setAndShow();
        else if ("createTeamComparator".equals(name))
			new BuilderController(new TeamComparatorBuilderViewer(viewer)).setAndShow();
        else if ("hallOfFame".equals(name))
			new StatisticController<>(new HallOfFameViewer(viewer)).setAndShow();
        else if ("charts".equals(name))
			new StatisticController<>(new ChartViewer(viewer, pos)).setAndShow();
        else if ("contestHistoric".equals(name))
			new StatisticController<>(new HistoricViewer(viewer)).setAndShow();
        else if ("helptopics".equals(name))
			new HelpController(new HelpViewer(), this).setAndShow();
        else if ("tipOfTheDay".equals(name))
			new TipController(new TipViewer(), this).setAndShow(true);
        else if ("about".equals(name))
			new InformationController(new InformationViewer(), this).setAndShow(true);
    }

    private DatabaseDialog getDatabaseDialog()
    {
        if(databaseDialog == null)
			databaseDialog	= new DatabaseDialog();

        return databaseDialog;
    }

    /**
     * File chooser for backup and restore; as an inner class it uses the controller's window,
     * status bar, cursor and message methods.
     */
    private class DatabaseDialog extends JFileChooser
    {
        private final ProgressBar	progressBar		= new ProgressBar();
        /**
         * Formats the backup name, so a backup is proposed as "rm_" plus the date as eight digits
         * (year, month, day) plus ".bak".
         */
        private final DateFormat	DATE_FORMAT		= new SimpleDateFormat("yyyyMMdd");

        public DatabaseDialog()
        {
			// Opens in the rm.root directory, which BrowserController.main sets when it is
			// missing.
			super(new File(System.getProperty("rm.root")));
			// Adds a one pixel gap on top, left and bottom, none on the right, outside the
			// progress bar's own border.
			progressBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 0), progressBar.getBorder()));
        }

        public void backup() throws Exception
        { process(true); }

        public void restore() throws Exception
        { process(false); }

        private void process(boolean backup) throws Exception
        {
			setDialogTitle(StringConstants.get(backup ? "backup_title" : "restore_title"));
            // Only a backup gets a proposed file name; a restore keeps the chooser's previous
            // selection.
            if(backup)
            {
                final File	dir	    = getCurrentDirectory();
				final String fileName	= backup ? "rm_" + DATE_FORMAT.format(new Date()) + ".bak":"";
                setSelectedFile(new File(dir, fileName));
            }
			// Nothing happens unless the user approves; a backup over an existing file asks for
			// overwrite confirmation, a restore never asks.
			if(showDialog(getWindow(), StringConstants.get(backup ? "backup_button" : "restore_button")) == JFileChooser.APPROVE_OPTION)
                if(!backup || !getSelectedFile().exists() || processQuestionMessage(StringConstants.get("mssg_overwrite", StringConstants.get("file")), Messenger.WARNING_MESSAGE))
                {
					// Kept so the finally block can put the original status bar back.
					final JComponent statusBar	= getStatusBar();
					setStatusBar(progressBar);
					// The progress bar replaced the status bar, so it is laid out and painted
					// again before the long operation starts.
					progressBar.revalidate();
					progressBar.repaint();
                    try
                    {
						CursorFactory.setCursor(getCenterComponent().getContentPane(), CursorFactory.WAIT_CURSOR);
                        final DatabaseProcessor	dbProc	= DatabaseProcessor.getInstance();
                        if(backup)
							dbProc.backup(getSelectedFile(), progressBar);
                        else
                        {
							// After a restore the controller is reset so its state matches the
							// restored data; a backup needs no reset.
							dbProc.restore(getSelectedFile(), progressBar);
							reset();
                        }
						// Reached only if the processor did not throw; an exception skips the
						// message and propagates to expandAction after cleanup.
						processMessage(backup ? StringConstants.get("backup_success_message"):StringConstants.get("restore_success_message"), Messenger.INFORMATION_MESSAGE);
                    }
                    finally
                    {
						// Runs on success and failure alike: cursor, progress value and status bar
						// return to their earlier state.
						CursorFactory.setCursor(getCenterComponent().getContentPane(), CursorFactory.DEFAULT_CURSOR);
                        progressBar.setValue(0);
						setStatusBar(statusBar);
                    }
                }
        }
    }
}
