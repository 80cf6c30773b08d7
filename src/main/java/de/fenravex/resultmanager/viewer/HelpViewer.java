/*
 * Shows the help view under a fixed localized title and creates no component viewers of its own.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.StringConstants;

import java.util.Collection;
import java.util.Collections;

/**
 * Implementation of help viewer.
 */
public class HelpViewer extends AbstractViewer {

  private static final String TITLE = StringConstants.get("help_title");

  /**
   * Constructor of HelpViewer.
   */
  public HelpViewer() {
  }

  @Override
  protected Collection<ComponentViewer> createComponentViewers() {
    return Collections.emptySet();
  }

  @Override
  public String getTitle() {
    return TITLE;
  }

}
