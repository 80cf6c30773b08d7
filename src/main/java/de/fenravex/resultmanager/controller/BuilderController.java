/*
 * Opens a builder dialog for one accessible class and keeps it current with the database. init
 * looks up that class's container through the database processor and registers a member listener
 * on it; every save or removal there sends a modified notification. performClosing takes the
 * listener off again before the normal close, and both constructors run init.
 */
package de.fenravex.resultmanager.controller;

import de.fenravex.resultmanager.component.BuilderComponent;
import de.fenravex.resultmanager.elements.AbstractPersistableContainer;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.PersistenceAccess;
import de.fenravex.resultmanager.procs.DatabaseProcessor;
import de.fenravex.resultmanager.viewer.AbstractBuilderViewer;
import de.fenravex.util.Logger;

import java.awt.Dimension;
import java.io.IOException;

/**
 * Controller for builders.
 */
public class BuilderController extends AbstractController<BuilderComponent>
{
    private AbstractPersistableContainer.MemberListener listener;

    public BuilderController(final AbstractBuilderViewer viewer)
    {
        super(viewer, false);
        init();
    }

    public BuilderController(final AbstractBuilderViewer viewer, final AbstractController owner)
    {
        super(viewer, owner, true, false);
        init();
    }

    private void init()
    {
		// If the container cannot be reached, the failure is only logged and the dialog opens
		// without change notifications.
		final Class<? extends PersistenceAccess.Accessible> accessibleClass	= ((AbstractBuilderViewer) viewer).getAccessibleClass();
		listener	= new Listener();
        try
        {
            DatabaseProcessor.getInstance().get(accessibleClass).addListener(listener);
        }
        catch (IOException ex)
        {
            Logger.getInstance().error(this, "Cannot add listener to container of " + accessibleClass, ex);
        }
    }

	protected Dimension getPreferredSize()
	{
		final Dimension dim	= super.getPreferredSize();
		// we know the size we want to have here
		dim.width	= 680;
		dim.height	= 420;
		return dim;
	}

	public void performClosing()
    {
        final Class<? extends PersistenceAccess.Accessible> accessibleClass	= ((AbstractBuilderViewer) viewer).getAccessibleClass();
        try
        {
            // Removed before the close so the container stops notifying a closed controller.
            DatabaseProcessor.getInstance().get(accessibleClass).removeListener(listener);
        }
        catch (IOException ex)
        {
            Logger.getInstance().error(this, "Cannot remove listener from container of " + accessibleClass, ex);
        }
        super.performClosing();
    }

    protected BuilderComponent createCenterComponent()
    {
        return new BuilderComponent(viewer.getComponentViewer(BuilderComponent.Viewer.class));
    }

    private class Listener extends AbstractPersistableContainer.MemberListener
	{
		/**
		 * Hierarchy.NONE is passed since only the fact of a change matters, not which member
		 * changed.
		 */
		public void memberSaved(final PersistenceAccess.Persistable member, final AbstractPersistableContainer parent)
		{ notifyHierarchyChange(Notify.modified, Hierarchy.NONE, Hierarchy.NONE); }

		public void memberRemoved(final PersistenceAccess.Persistable member, final AbstractPersistableContainer parent)
		{ notifyHierarchyChange(Notify.modified, Hierarchy.NONE, Hierarchy.NONE); }
	}
}
