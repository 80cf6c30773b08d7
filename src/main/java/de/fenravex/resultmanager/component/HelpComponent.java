/*
 * Wraps a JavaHelp viewer around a help set that is held statically for the whole class.
 * initializeHelpSet must succeed before any instance is built, because the constructor hands that
 * static help set to a new JHelp and then walks it. isHelpSetInitialized lets callers check that
 * precondition first. setTopicID jumps the viewer to a map ID.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.ComponentWrapper;
import de.fenravex.util.Files;

import java.io.File;
import java.util.Enumeration;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.JHelpNavigator;
import javax.help.JHelpTOCNavigator;
import javax.help.Map;

/**
 * The help component.
 */
public class HelpComponent extends ComponentWrapper
{
  /**
   * Shared by every instance; stays null until initializeHelpSet succeeds.
   */
  private static HelpSet helpSet;

  public HelpComponent()
  {
    super(new JHelp(helpSet));
    // Runs after super because initializeContent casts the content pane back to the JHelp passed
    // in.
    initializeContent();
  }

  public void setTopicID(String topicID)
  {
    ((JHelp)getContentPane()).setCurrentID(topicID);
  }

  public static void initializeHelpSet(String name) throws Exception
  {
    try
    {
      // If this lookup throws, the catch retries with a file one directory above this class's
      // directory. An exception from that retry propagates and leaves helpSet unchanged.
      helpSet = new HelpSet(null, HelpSet.findHelpSet(null, name));
    }
    catch (Exception ex)
    {
      // try relative to the class directory
      helpSet = new HelpSet(null, new File(
          Files.getCanonicalClassDirectory(HelpComponent.class), "../" + name).toURL());
    }
  }

  public static boolean isHelpSetInitialized()
  {
    return helpSet != null;
  }

  private void initializeContent()
  {
    JHelp helpComponent = (JHelp)getContentPane();
    Enumeration navigators = helpComponent.getHelpNavigators();
    while (navigators.hasMoreElements())
    {
      JHelpNavigator navigator = (JHelpNavigator)navigators.nextElement();
      if (navigator instanceof JHelpTOCNavigator)
      {
        JHelpTOCNavigator tocNavigator = (JHelpTOCNavigator)navigator;
        // Every ID in the combined map is collapsed, so the table of contents opens with all nodes
        // closed.
        Enumeration ids = helpSet.getCombinedMap().getAllIDs();
        while (ids.hasMoreElements())
          tocNavigator.collapseID(((Map.ID)ids.nextElement()).id);
      }
    }
  }
}
