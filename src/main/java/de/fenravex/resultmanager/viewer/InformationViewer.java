package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.InformationComponent;
import de.fenravex.resultmanager.component.StringConstants;

import java.util.Collection;
import java.util.Collections;

/**
 * Implements the viewer of an information component. It does not create any
 * Viewers, but returns itself for its component viewers.
 */
public class InformationViewer extends AbstractViewer implements InformationComponent.Viewer {

    private static final String TITLE = StringConstants.get("information_title");

    private boolean showIcon;

    /**
     * Default Constructor.
     */
    public InformationViewer() {
        // The icon is shown unless a caller asks otherwise.
        this(true);
    }

    /**
     * Constructor that allows to show the icon.
     * 
     * @param showIcon show icon or not
     */
    public InformationViewer(final boolean showIcon) {
        this.showIcon = showIcon;
    }

    @Override
    protected Collection<ComponentViewer> createComponentViewers() {
        // This viewer is its own and only component viewer, so no child viewers are built and it
        // supplies title and icon itself.
        return Collections.singleton((ComponentViewer)this);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public boolean showIcon() {
        return showIcon;
    }

}
