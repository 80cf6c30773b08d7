/*
 * Prepares a fresh naming hierarchy for saving the viewed element under new names, then performs
 * the save. The constructor strips the view to minHierarchy, or to the level above it when create
 * is set. It then builds a new SeasonContext/Season/Championship chain down to minHierarchy, named
 * after the current path, keeps the stripped original in orig and views the new chain instead. The
 * component reads and edits one name per level. performSave walks the persistent container tree
 * along those names, creates missing levels, replaces or moves the saved element, and finally
 * points the parent viewer at the result.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.SaveAsComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.AbstractPersistableContainer;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Season;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.util.Logger;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

/**
 * Viewer for easy persistence
 *
 */
public class SaveAsViewer extends AbstractViewer
	implements SaveAsComponent.Viewer {
	
	/**
	 * Component levels count from the context, so level + CONTEXT_LEVEL gives the hierarchy level.
	 */
	private static final int CONTEXT_LEVEL = Hierarchy.Position.context.level();
	
	private static final int MAX_ITEM_LENGTH = 40;

	private AbstractViewer parent;
	private Hierarchy orig;
	private String title;
	
	public SaveAsViewer(AbstractViewer parent, Hierarchy.Position minHierarchy, boolean create) {
		super(parent, create ? minHierarchy.above() : minHierarchy);
		// Only none and positions below contest are rejected. The check runs after the superclass
		// has already stripped the view.
		if (minHierarchy == Hierarchy.Position.none ||
			Hierarchy.Position.contest.isAbove(minHierarchy)) {
			
			throw new IllegalStateException("Cannot strip to " + minHierarchy.name() + " position");
		}
		this.parent = parent;
		title = StringConstants.get(create ? "save_new" : "save_as");

		// Adds a season and then a championship until the chain reaches minHierarchy. Each new
		// node takes the name the current view has at that position.
		Hierarchy dest = new SeasonContext(getName(Hierarchy.Position.context));
		try {
			while (!dest.getPosition().equals(minHierarchy)) {
				if (dest.getPosition() == Hierarchy.Position.context) {
					dest = ((SeasonContext) dest).addMember(new Season(getName(Hierarchy.Position.season)));
				} else if (dest.getPosition() == Hierarchy.Position.season) {
					dest = ((Season) dest).addMember(new Championship(getName(Hierarchy.Position.contest)));
				}
			}
		} catch (IOException ex) {
			Logger.getInstance().error(this,
				"Unexpected error while creating destination hierarchy", ex);
		}
		// orig keeps the stripped view from before the switch to the new chain.
		orig = get();
		set(dest);
	}

	@Override
	protected Collection<ComponentViewer> createComponentViewers() {
		return Collections.<ComponentViewer>singleton(this);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean isPersisted() {
		// Without create, orig sits at the chain's own position and counts as persisted if it has
		// persistence access. With create, orig is one level above, so this is false.
		return !orig.getPosition().isAbove(get().getPosition()) &&
			orig.hasPersistenceAccess();
	}

	@Override
	public boolean isSelectable(int level) {
		return get().getPosition().level() >= level + CONTEXT_LEVEL;
	}

	/**
	 * Descends from the persistent container along the current names until the requested level is
	 * at most two below. Level diff 1 lists the item's member names, otherwise getMembersContent
	 * is used. A missing or unreadable name yields an empty list.
	 */
	@Override
	public Collection<String> getSelectableItems(int level) {
		level += CONTEXT_LEVEL;
		if (get().getPosition().isAbove(Hierarchy.Position.forLevel(level))) {
			return Collections.emptyList();
		}
		int diff;
		AbstractPersistableContainer item = getContainer();
		while ((diff = level - item.getPosition().level()) > 2) {
			String name = getName(item.getPosition().below());
			if (!item.containsMember(name)) {
				return Collections.emptyList();
			}
			try {
				item = (AbstractPersistableContainer) item.getMember(name);
			} catch (IOException ex) {
				Logger.getInstance().error(this,
					"Cannot get " + name + " from " + item.getName());
				return Collections.emptyList();
			}
		}
		return diff == 1 ? item.getMembers() :
			item.getMembersContent();
	}
	
	/**
	 * Follows the same path as performSave. A missing level means nothing is overwritten, and an
	 * existing element counts as overwritten only when its ID differs from the element being
	 * saved.
	 */
	@Override
	public boolean isOverwrite() {
		Hierarchy item = getContainer();
		while (item.getPosition().isAbove(get().getPosition())) {
			String name = getName(item.getPosition().below());
			AbstractPersistableContainer cont =
				(AbstractPersistableContainer) item;
			if (!cont.containsMember(name)) {
				return false;
			}
			try {
				item = (Hierarchy) cont.getMember(name);
			} catch (IOException ex) {
				Logger.getInstance().error(this,
					"Cannot get " + name + " from " + cont.getName());
				return false;
			}
		}
		return !item.getID().equals(getSave().getID());
	}

	/**
	 * Error messages take their field title from SaveAsComponent.TITLES, indexed by the component
	 * level.
	 */
	@Override
	public void checkItemValid(int level, String item) {
		if (Strings.isEmpty(item)) {
			throw new IllegalArgumentException(StringConstants.get("err_missing",
				SaveAsComponent.TITLES[level]));
		}
		if (item.length() > MAX_ITEM_LENGTH) {
			throw new IllegalArgumentException(StringConstants.get("invalid_length",
				new String[] {SaveAsComponent.TITLES[level], String.valueOf(MAX_ITEM_LENGTH)}));
		}
	}

	@Override
	public String getSelectedItem(int level) {
		return getName(Hierarchy.Position.forLevel(level + CONTEXT_LEVEL));
	}
	
	/**
	 * Renames the node at that level in the new chain, and only when the view has that position.
	 */
	@Override
	public void setSelectedItem(int level, String item) {
		Hierarchy.Position pos = Hierarchy.Position.forLevel(level + CONTEXT_LEVEL);
		if (has(pos)) {
			get(get(), pos, true).setName(item);
		}
	}

	/**
	 * Existing levels along the path are reused and missing ones are added from the new chain.
	 * created becomes true only in create mode, where adding the new chain is itself the save.
	 * Otherwise, saving onto the same ID does nothing. Anything else first removes the element at
	 * the target. The source is then renamed in place when deleting under the same parent, or else
	 * copied (the source is removed if delete is set), renamed and added.
	 */
	@Override
	public void performSave(boolean delete) throws IOException {
		AbstractPersistableContainer parent = getContainer();
		Hierarchy item = parent;
		boolean created = false;
		Hierarchy.Position end = get().getPosition();
		while (item.getPosition().isAbove(end)) {
			String name = getName(item.getPosition().below());
			parent = (AbstractPersistableContainer) item;
			if (parent.containsMember(name)) {
				item = (Hierarchy) parent.getMember(name);
			} else {
				item = (Hierarchy) parent.addMember(get(get(), item.getPosition().below(), true));
				created = end != orig.getPosition();
			}
		}
		if (!created) {
			Hierarchy source = getSave();
			if (item.getID().equals(source.getID())) {
				return;
			}
			item.remove();
			if (delete && parent.getID().equals(source.getAbove().getID())) {
				source.setName(getName(source.getPosition()));
				source.save();
				item = source;
			} else {
				Hierarchy clone = source.copy();
				if (delete) {
					source.remove();
				}
				clone.setName(getName(clone.getPosition()));
				item = (Hierarchy) parent.addMember(clone);
			}
		}
		// The parent viewer then shows the saved element.
		this.parent.set(item);
	}
	
	/**
	 * In save-as mode the element to store is orig. In create mode it is the new chain itself.
	 */
	private Hierarchy getSave() {
		boolean cloned = !orig.getPosition().isAbove(get().getPosition());
		return cloned ? orig : get();
	}
}
