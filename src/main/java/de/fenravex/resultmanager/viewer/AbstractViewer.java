/*
 * Keeps a viewer's current hierarchy selection and resolves its ancestors by walking getAbove. The
 * typed getters (context, season, championship, match) need an ancestor at exactly their position
 * and throw NoSuchElementException if it is missing. has and getName use the lenient lookup
 * instead. Component viewers are built once, on first request, by the subclass factory, and
 * expanders are added with setExpander. Both are found by the first entry whose class is
 * assignable, and the contains methods turn the IllegalArgumentException into false.
 */
package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.elements.AccessibleContainer;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.Season;
import de.fenravex.resultmanager.elements.SeasonContext;
import de.fenravex.resultmanager.procs.DatabaseProcessor;
import de.fenravex.util.Logger;
import de.fenravex.util.Pool;

import java.util.Collection;
import java.util.NoSuchElementException;

public abstract class AbstractViewer  {

	private Hierarchy hierarchy;

	private Collection<ComponentViewer> componentViewers;
	private Collection<Expander> expanders;

	protected AbstractViewer() {
		this(null);
	}

	protected AbstractViewer(AbstractViewer src) {
		// With no source the selection starts as Hierarchy.NONE; otherwise it takes the source's
		// hierarchy reference.
		hierarchy = src == null ? Hierarchy.NONE : src.hierarchy;
	}

	protected AbstractViewer(AbstractViewer src, Hierarchy.Position pos) {
		this(src);
		// Cuts the copied selection back so that it lies no deeper than pos.
		stripTo(pos);
	}

	public abstract String getTitle();


	public Hierarchy get() {
		return hierarchy;
	}

	/**
	 * Walks up while the requested position is above the current one. For example, with a match
	 * selected and contest requested, the walk moves once to the championship and stops. A lenient
	 * lookup can return a hierarchy at another position; an exact lookup throws in that case.
	 */
	public static Hierarchy get(Hierarchy hierarchy, Hierarchy.Position position, boolean exact) {
		// A position deeper than the selection cannot be one of its ancestors, so the search
		// starts from NONE.
		if (position.isBelow(hierarchy.getPosition()))
			hierarchy =  Hierarchy.NONE;
		for (; position.isAbove(hierarchy.getPosition()); hierarchy = hierarchy.getAbove());
		if (exact && hierarchy.getPosition() != position)
			throw new NoSuchElementException("Missing " + position);
		return hierarchy;
	}

	public boolean has(Hierarchy.Position position) {
		return get(hierarchy, position, false) != Hierarchy.NONE;
	}

	protected void stripTo(Hierarchy.Position pos) {
		while (pos.isAbove(hierarchy.getPosition()))
			hierarchy = hierarchy.getAbove();
	}

	public void set(Hierarchy hierarchy) {
		this.hierarchy = hierarchy;
	}

	public String getName(Hierarchy.Position position) {
		return get(get(), position, false).getName();
	}

	public AccessibleContainer<SeasonContext> getContainer() {
		try {
			return DatabaseProcessor.getInstance().get(SeasonContext.class);
		} catch (Exception ex) {
			Logger.getInstance().fatal(this, "Cannot get persistence container", ex);
			// The original exception is only logged; callers receive just the
			// NoSuchElementException.
			throw new NoSuchElementException("CAnnot get persistence container");
		}
	}

	public SeasonContext getContext() {
		return (SeasonContext) get(get(), Hierarchy.Position.context, true);
	}

	public Season getSeason() {
		return (Season) get(get(), Hierarchy.Position.season, true);
	}

	public Championship getChampionship()  {
		return (Championship) get(get(), Hierarchy.Position.contest, true);
	}

	public Match getMatch() {
		return (Match) get(get(), Hierarchy.Position.match, true);
	}


	protected abstract Collection<ComponentViewer> createComponentViewers();

	/**
	 * Synchronized so that concurrent first calls build the collection only once; if several
	 * entries match, the first one in iteration order is returned.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends ComponentViewer> T getComponentViewer(Class<T> cViewerClass) {
		if (componentViewers == null)
			componentViewers = createComponentViewers();
		for (ComponentViewer componentViewer: componentViewers)
			if (cViewerClass.isAssignableFrom(componentViewer.getClass()))
				return (T) componentViewer;
		throw new IllegalArgumentException("No ComponentViewer " + cViewerClass.getName() + " found");
	}

	public boolean containsComponentViewer(Class<? extends ComponentViewer> cViewerClass) {
		try {
			getComponentViewer(cViewerClass);
			return true;
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}

	public synchronized void setExpander(Expander exp) {
		if (expanders == null)
			expanders = new Pool<Expander>();
		expanders.add(exp);
	}

	@SuppressWarnings("unchecked")
	public <T extends Expander> T getExpander(Class<T> expanderClass) {
		// Before any setExpander call the collection is null, so every lookup throws.
		if (expanders != null)
			for (Expander expander: expanders)
				if (expanderClass.isAssignableFrom(expander.getClass()))
					return (T) expander;
		throw new IllegalArgumentException("No Expander " + expanderClass.getName() + " found");
	}

	public boolean containsExpander(Class<? extends Expander> expanderClass) {
		try {
			getExpander(expanderClass);
			return true;
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}


}
