/*
 * Base for a named container of persistable members that keeps each member's name-to-id mapping
 * and a per-id record of member content, loading member objects only on demand. Containers form a
 * tree through the above link. Load, save and remove go to the container's own PersistenceAccess
 * if it has one, otherwise to its parent. Member events go to local listeners and then up the same
 * chain. Saving a member calls back into save(Persistable), which refreshes the name mapping and
 * stored content and writes the container itself when either changed. Subclasses supply the member
 * class and how a member's content is read.
 */
package de.fenravex.resultmanager.elements;

import de.fenravex.resultmanager.elements.PersistenceAccess.Persistable;
import de.fenravex.util.Logger;
import de.fenravex.util.Pool;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Progressable;
import de.fenravex.util.Strings;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public abstract class AbstractPersistableContainer<P extends Persistable> implements
		Hierarchy, Comparable<AbstractPersistableContainer>
{
	
	static final long serialVersionUID = 5163471823376286942L;
	
  //##################### static enum ##########################################
	
	public abstract static class MemberListener
	{
//    ==============================================================================
		
    public void memberAdded(Persistable member, AbstractPersistableContainer parent)
		{/*nothing, subclass shall implement if interested*/}
		
//    ==============================================================================
		
    public void memberRemoved(Persistable member, AbstractPersistableContainer parent)
		{/*nothing, subclass shall implement if interested*/}
		
//    ==============================================================================
		
    public void memberSaved(Persistable member, AbstractPersistableContainer parent)
		{/*nothing, subclass shall implement if interested*/}

//    ==============================================================================
		
    public void memberLoaded(Persistable member, AbstractPersistableContainer parent)
		{/*nothing, subclass shall implement if interested*/}
	}

//    ==============================================================================

  protected enum Notify
	{
		/**
		 * Selects which MemberListener callback notifyMemberListeners invokes.
		 */
		added, removed, saved, loaded
	}
	
  //##################### attributes ###########################################
	
	private String id;
	protected String name;
	private String details;
	/**
	 * Starts true so a newly created container is written on its first save(); save() resets it
	 * just before writing the container itself.
	 */
	private transient boolean isModified = true;
	
	/**
	 * Maps each member's name to its id, loaded or not; a loaded member that was renamed keeps its
	 * old key until it is saved again, which is why lookups by name check loaded members first.
	 */
	private Map<String, String> n2i = new PoolMap<String, String>();
	/**
	 * Holds, per member id, the content strings from getUnloadedValues at the member's last save,
	 * so content queries can be answered without loading the member.
	 */
	private Map<String, Collection<String>> unloaded =
		new PoolMap<String, Collection<String>>();
	
	/**
	 * Cache of members loaded or added in this session, keyed by id and created on demand by
	 * getLoaded().
	 */
	private transient Map<String, P> loaded;
	/**
	 * Parent container, set and cleared by the parent's linkMember; it receives persistence calls
	 * when access is null.
	 */
	private transient AbstractPersistableContainer above;

	private transient PersistenceAccess access;
	private transient Collection<MemberListener> listeners;

  //##################### methods ##############################################
	
	protected AbstractPersistableContainer(String name)
	{
		this.id = PersistenceAccess.ID.generateID(this);
		this.name = Strings.preventNull(name);
	}

	public abstract Class<P> getMemberClass();
	
//    ==============================================================================

	@Override
	public String getID()
	{
		return this.id;
	}

//    ==============================================================================
	
	@Override
	public String getName()
	{
		return this.name;
	}

//    ==============================================================================

	@Override
	public void setName(String name)
	{
		name = Strings.preventNull(name);
		// Renaming to the current name returns early and does not mark the container modified.
		if (getName().equals(name))
			return;
		
		// The duplicate-name check runs only when getAbove() is itself a container; otherwise the
		// rename goes ahead unchecked.
		if (AbstractPersistableContainer.class.isAssignableFrom(getAbove().getClass())
				&& ((AbstractPersistableContainer)getAbove()).containsMember(name))
			//this check enables also to save an item (again) if one of its children has
			//the same name (may happen if children are loaded)
			throw new IllegalArgumentException("The name " + name + " already exists in "
				+ getAbove().getName());
		
		this.name = name;
		this.isModified = true;
	}

//    ==============================================================================

	@Override
  public void setDetails(String details)
  {
		// An empty value is stored as null, so switching between null and empty details counts as
		// no change.
		boolean isEmpty = Strings.isEmpty(details);
		if (this.details == null ? isEmpty : this.details.equals(details)) return;
    
		this.details = isEmpty ? null : details;
		setModified();
		// Details do not touch the name mapping, so the parent only informs its listeners of a
		// save rather than writing anything.
		if (this.above != null)
			this.above.notifyMemberListeners(Notify.saved, this, this.above);
  }

//    ==============================================================================

	@Override
  public String getDetails()
  {
    return Strings.preventNull(this.details);
  }

//    ==============================================================================
	
	public boolean isEmpty()
	{
		return getMembers().isEmpty();
	}

//    ==============================================================================
	
	public int size()
	{
		return getMembers().size();
	}

//    ==============================================================================
	
 /**
   * @return Collection of the CONTENT NAMES only, or the id (see mapping)
   */
	public Collection<String> getMembers()
	{
		// Loaded members are reported by their current name, because the n2i key may be an old
		// name; unloaded members by their key. The result is a fresh collection, so callers may
		// change n2i while iterating it.
		Collection<String> col = new Pool<String>();
		for (Entry<String, String> entry : this.n2i.entrySet())
		{
			String id = entry.getValue();
			if (getLoaded().containsKey(id))
				col.add(this.getLoaded().get(id).getName()); //element.name maybe has changed!
			else
				col.add(entry.getKey());
		}
		return col;
	}

//    ==============================================================================

	public int getMembersCount()
	{
		// Counts n2i entries directly, without resolving the names of loaded members.
		return this.n2i.size();
	}

//    ==============================================================================
	
	public synchronized Collection<String> getMemberContent(String name)
	{
		// For a loaded member the content is computed live by the subclass instead of read from
		// the stored record.
		for (Entry<String, P> entry : getLoaded().entrySet())
		{
			P loaded = entry.getValue();
			if (loaded.getName().equals(name))
				//a loaded element has this name => fast access
				//the content of this element may not have been really loaded up to now!
				return getUnloadedValues(loaded);
		}
		// A name absent from n2i is tried as an id in the stored content map, which gives null if
		// it is neither; a known name returns a read-only view of its stored content.
		return !this.n2i.containsKey(name)
		? this.unloaded.get(name) //name seems to be id
		: Collections.unmodifiableCollection(this.unloaded.get(this.n2i.get(name))); //slow, but safe
	}

//    ==============================================================================

	public synchronized Collection<String> getMembersContent()
	{
		// Merges the content of all members into one set, so a value shared by two members appears
		// once.
		Collection<String> names = new HashSet<String>();
		for (String member : getMembers())
			names.addAll(getMemberContent(member));
		return names;
	}

//    ==============================================================================
	
 /**
   * Quick check: Does the content exist and is it loaded?
   * Name check differs from id!
   */
	public boolean containsMember(String name)
	{
		// Uses the names from getMembers(), so a renamed loaded member is found under its new
		// name, not its old key.
		return getMembers().contains(name);
	}

//    ==============================================================================
	
	/**
	 * pay attention: name is the NAME of the member - NOT the ID
	 */
	public synchronized P getMember(String name) throws IOException
	{
		for (P loaded : getLoaded().values())
			if (loaded.getName().equals(name))
				return loaded;

		String id = this.n2i.get(name);
		// An unknown name gives null rather than an exception.
		if (id == null)
			return null;

		P member = (P)load(getMemberClass(), id);
		linkMember(member, true); //links with this'es PersistentAccess
		this.getLoaded().put(id, member);
		notifyMemberListeners(Notify.loaded, member, this);
		return member;
	}

//    ==============================================================================

	/**
	 * pay attention: return value may be different from passed member
	 * -> copy if are there references in NO-root-Container
	 */
	public synchronized P addMember(P member) throws IOException
	{
		// The test uses the member's equals, so for containers another instance with the same
		// class and id also counts as already present.
		if (getLoaded().values().contains(member))
			//caution - only checks behind instances, not names
			return member;

		if (containsMember(member.getName())) // name check
			throw new IllegalArgumentException("The persistable name " + member.getName()
				+ " already exists in container " + getName());
		
		if (member instanceof Hierarchy)
		{
			Hierarchy hierarchy = (Hierarchy)member;
			// A member that already has a parent is replaced by a copy, unless its id equals this
			// container's id; the copy is what gets linked, stored and returned.
			if (hierarchy.getAbove() != Hierarchy.NONE
					&& !hierarchy.getID().equals(getID())) 
				member = (P)hierarchy.copy();
		}
		
		linkMember(member, true); //links with this'es PersistentAccess

		this.getLoaded().put(member.getID(), member); //must be before setModified()

		// The name is registered before the save so that save(Persistable), reached through the
		// member's access, recognises the id and stores its content.
		this.n2i.put(member.getName(), member.getID());

		member.setModified();

		if (member.hasPersistenceAccess()) //do not use member.getPersistenceAccess() != null
			try
			{
				member.save();
			}
			catch (IOException ex)
			{
				// The failed member leaves the cache and the exception is rethrown, so no added
				// notification is sent.
				getLoaded().remove(member.getID());
				throw ex;
			}


		notifyMemberListeners(Notify.added, member, this);
		return member;
	}

//    ==============================================================================

	@Override
	public synchronized void save() throws IOException
	{
		// isModified() also reports modified loaded members, so a clean container with a dirty
		// child still gets past this check.
		if (!isModified())
			return;

		// Each member save comes back through save(Persistable), which updates n2i and stored
		// content and writes this container when they changed.
		for (Persistable content : getLoaded().values())
			if (content.isModified())
				content.save();
		
		if (this.isModified) //else - initial element if hierarchy, nothing to do on top
		{
			this.isModified = false;
			save(this);
		}
	}

//    ==============================================================================
	
	/**
	 * @return implicit: not loaded elements will be loaded
	 */
	protected abstract Collection<String> getUnloadedValues(P persistable);

//    ==============================================================================

	@Override
	public synchronized void remove() throws IOException
	{
		// Each member is loaded in order to remove it, so a member that is itself a container
		// removes its own members first; the fresh collection from getMembers() is unaffected by
		// removals during the loop.
		for (String name : getMembers())
		{
			Persistable member = getMember(name);
			member.remove();
		}
		// Last, the container removes itself through its own access or its parent.
		remove(getClass(), getID());
	}

//    ==============================================================================

	protected void linkMember(P member, boolean link)
	{
		// Only container members carry a parent link; other members are left unchanged here.
		if (member instanceof AbstractPersistableContainer)
			((AbstractPersistableContainer)member).above = link ? this : null;
	}

//    ==============================================================================

	public void setPersistenceAccess(PersistenceAccess access)
	{
		this.access = access;
	}

//    ==============================================================================
	
	@Override
	public Hierarchy getAbove()
	{
		// Returns Hierarchy.NONE rather than null when there is no parent.
		return this.above != null ? this.above : Hierarchy.NONE;
	}

//    ==============================================================================

	protected void remove(Class<? extends Persistable> pclass, String id)
	  throws IOException
	{
		// The store is asked first through own access or the parent; with neither, only the local
		// bookkeeping below changes.
		if (this.access != null)
			this.access.remove(pclass, id);
		else if (this.above != null)
			this.above.remove(pclass, id);
		
			// These lines run whichever branch above was taken. values().remove drops one entry
			// with this id and reports whether it found one; only then is the container written
			// with its shortened mapping.
			this.unloaded.remove(id);
			if (this.n2i.values().remove(id))
				save(this);
		
		P coveredMember = getLoaded().remove(id); //may be null if objects were not modified
		if (coveredMember != null)
		{
			// The member is unlinked before listeners are told, so they see it detached.
			linkMember(coveredMember, false);
			notifyMemberListeners(Notify.removed, coveredMember, this);
		}
	}

//    ==============================================================================

	protected void save(Persistable persistable) throws IOException
	{
		// The persistable is written first; the rest only updates this container's records if the
		// id belongs to one of its members. When a container saves itself, its own id is normally
		// not among its keys, so the call just forwards, and the parent treats it as its member.
		if (this.access != null)
			this.access.save(persistable);
		else if (this.above != null)
			this.above.save(persistable);
		
	  String id = persistable.getID();
	  if (this.n2i.containsValue(id))
	  {
	  	boolean modified = false;
	  	
  		//#################### names ###########################################
  	  if (!id.equals(this.n2i.get(persistable.getName())))
  	  {
  	  	this.n2i.values().remove(id);
  	  	String exId = this.n2i.put(persistable.getName(), id);
  	  	if (exId != null)
  	  		this.n2i.put(getLoaded().get(exId).getName(), exId);
  	    modified = true;
  	  }

  		//#################### values ##########################################
  	  Collection<String> unlVal = getUnloadedValues((P)persistable); //save virtual properties
  	  Collection<String> exUnlVal = this.unloaded.get(id);
  	  if (exUnlVal == null || exUnlVal.size() != unlVal.size()
  	  		|| !exUnlVal.containsAll(unlVal))
  	  {
  	  	//ignore the fact of duplicate members - only the latest is stored under id
  	    this.unloaded.put(id, unlVal);
    		modified = true;
  	  }
  	  
  		// The container is written only when its mapping or stored content changed, but listeners
  		// hear of every member save.
  		if (modified)
  			save(this);
		  notifyMemberListeners(Notify.saved, persistable, this);
  	}
	}
	
//    ==============================================================================

	protected Persistable load(Class<? extends Persistable> pclass, String id)
	  throws IOException
	{
		// Loading climbs the parent chain until a container with its own access is found; reaching
		// the top without one is an error.
		if (this.access != null)
			return this.access.load(pclass, id);
		else if (this.above != null)
			return this.above.load(pclass, id);
		else
			throw new IllegalStateException("Do not know how to load persistables");
	}
	
//    ==============================================================================

	@Override
	public void setModified()
	{
		this.isModified = true;
	}

//    ==============================================================================

	@Override
	public boolean isModified()
	{
		if (this.isModified)
			return true;

		// Unloaded members are treated as unmodified because they hold no changes in memory.
		for (P el : getLoaded().values())
			if (el.isModified())
				return true;
		
		return false;
	}

//    ==============================================================================

	@Override
	public boolean hasPersistenceAccess()
	{
		// The search ends at the top of the parent chain, where Hierarchy.NONE gives the answer.
		return this.access != null
		|| getAbove().hasPersistenceAccess();
	}
	
//    ==============================================================================

	public void check(Writer writer, Progressable progressable,
			Map<Class<? extends Persistable>, Collection<String>> idMap) throws IOException,
			InterruptedException
	{
		Thread current = Thread.currentThread();
		synchronized (current)
		{
			// The interrupt flag is checked once per container, so an interrupted thread stops the
			// recursive check between containers.
			if (current.isInterrupted())
				throw new InterruptedException("Process aborted");
		}

		if (!hasPersistenceAccess())
			return;
		
		// Iterates a copy of n2i because a failing member is removed from n2i inside the loop.
		Iterator<Entry<String, String>> iterator =
			new LinkedHashMap<String, String>(this.n2i).entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<String, String> entry = iterator.next();
			P member = null;
			try
			{
				writer.write("Checking " + getName() + ": " + entry.getKey() + ", id "
					+ entry.getValue() + " ...");
				
				// Cached members are taken by id, others loaded by name; every readable id is then
				// recorded under the member class, creating the id collection on first use.
				member = getLoaded().containsKey(entry.getValue())
				? getLoaded().get(entry.getValue())
				: getMember(entry.getKey());
				
				Collection<String> ids = idMap.get(getMemberClass());
				if (ids == null)
				{
					ids = new Pool<String>();
					idMap.put(getMemberClass(), ids);
				}
				ids.add(entry.getValue());
			}
			catch (Exception ex)
			{
				Logger.getInstance().warn(this, "Cannot load " + entry.getKey(), ex);
				writer.write("Problems with " + entry.getKey() + ": " + ex.getMessage()
					+ ", removing it");
				// A member that cannot be read is removed through the store; if that also fails,
				// its local entries are cleared by hand and the container is written.
				String id = entry.getValue();
				try
				{
					remove(getMemberClass(), id);
				}
				catch (IOException iox)
				{
					//really remove by hand - leaving the entry could crash the program!
					this.n2i.values().remove(id);
					this.unloaded.remove(id);
					getLoaded().remove(id);
					save(this);
				}
				// member is null here when loading itself failed, so listeners may receive a null
				// member.
				notifyMemberListeners(Notify.removed, member, this);
			}
			finally
			{
				// Progress advances by one per entry, whether it succeeded or not.
				progressable.setValue(progressable.getValue() + 1);
			}

			// Members that are containers are checked recursively with the same writer, progress
			// and id map.
			if (member != null
			&& AbstractPersistableContainer.class.isAssignableFrom(getMemberClass()))
				((AbstractPersistableContainer)member).check(writer, progressable, idMap);
		}
	}

//    ==============================================================================

	public void addListener(MemberListener listener)
	{
		getListeners().add(listener);
	}

//    ==============================================================================

	public void removeListener(MemberListener listener)
	{
		getListeners().remove(listener);
	}

//    ==============================================================================

	/**
	 * informs the own listeners, then passes the notification up the hierarchy
	 */
	protected void notifyMemberListeners(Notify notify, Persistable member,
			AbstractPersistableContainer parent)
	{
		for (MemberListener listener : getListeners())
		{
			switch (notify)
			{
				case added:
					listener.memberAdded(member, parent);
					break;
				case removed:
					listener.memberRemoved(member, parent);
					break;
				case saved:
					listener.memberSaved(member, parent);
					break;
				case loaded:
					listener.memberLoaded(member, parent);
					break;
				default:
					break;
			}
		}
		// The event climbs the parent chain with the original parent argument, so higher listeners
		// learn which container actually changed.
		if (this.above != null)
			this.above.notifyMemberListeners(notify, member, parent);
	}

//    ==============================================================================

	protected Map<String, P> getLoaded()
	{
		// Created on first use because the transient field may be null.
		if (this.loaded == null)
			this.loaded = new PoolMap<String, P>();
		return this.loaded;
	}
	
//    ==============================================================================

	private Collection<MemberListener> getListeners()
	{
		if (this.listeners == null)
			this.listeners = new HashSet<MemberListener>();
		return this.listeners;
	}
	
//    ==============================================================================
	
	@Override
  public AbstractPersistableContainer<P> copy()
  {
		AbstractPersistableContainer<P> copy;
		try
		{
			// Needs a public constructor taking a name; a class without one makes copy() throw
			// IllegalStateException unless it overrides copy().
			Constructor<?> constructor = getClass().getConstructor(String.class);
			copy = (AbstractPersistableContainer<P>)constructor.newInstance(getName());
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Cannot create instance of " + getClass(), ex);
		}

		// Each member is loaded and passed to addMember on the new container, which may copy it
		// again because it still has a parent; the returned instance is marked modified so it is
		// written when the copy is saved.
		for (String member : getMembers())
		{
			try
			{
				P memberCopy = copy.addMember(getMember(member));
				memberCopy.setModified();
			}
			catch (IOException ex)
			{
				throw new IllegalStateException("Cannot add member " + member, ex);
			}
		}
		return copy;
  }

//    ==============================================================================

	public int compareTo(AbstractPersistableContainer other)
	{
		// Ordering is by name only, so two containers with equal names compare as 0 even when
		// their ids differ.
		return getName().compareTo(other.getName());
	}
	
//    ==============================================================================

	@Override
	public void mark()
	{
		// Marking loads every member; one that cannot be loaded is logged and the rest are still
		// marked.
		if (Markable.class.isAssignableFrom(getMemberClass()))
			for (String member : getMembers())
			{
				try
				{
					Markable markable = (Markable)getMember(member);
					markable.mark();
				}
				catch (IOException ex)
				{
					Logger.getInstance().error(this, "Cannot mark " + member, ex);
				}
			}
	}

//    ==============================================================================

	@Override
	public void unmark()
	{
		// Unlike mark(), only loaded members are unmarked.
		if (Markable.class.isAssignableFrom(getMemberClass()))
			for (Persistable member : getLoaded().values())
			{
				Markable markable = (Markable)member;
				markable.unmark();
			}
	}

//    ==============================================================================

	@SuppressWarnings("unchecked")
	@Override
	public Collection getMarkedItems(Collection basket)
  {
		// Only loaded members add to basket, which is returned.
		if (Markable.class.isAssignableFrom(getMemberClass()))
			for (Persistable member : getLoaded().values())
			{
				Markable markable = (Markable)member;
				markable.getMarkedItems(basket);
			}
		return basket;
  }
	
//    ==============================================================================

	@SuppressWarnings("unchecked")
	@Override
	public boolean isMarked()
  {
		if (!Markable.class.isAssignableFrom(getMemberClass()))
			return false;
		
		// Example: with no members loaded the loop is skipped and the result is true; a single
		// unmarked loaded member gives false.
		for (Persistable member : getLoaded().values())
		{
			Markable markable = (Markable)member;
			if (!markable.isMarked())
				return false;
		}
		
		return true;
  }
	
//    ==============================================================================

	@Override
  public int hashCode()
  {
	  // Hash and equality both rest on the id, so they agree and survive a rename.
	  return this.id.hashCode();
  }

//    ==============================================================================

	@Override
  public boolean equals(Object object)
  {
    if (object == this)
    	return true;
    
  	// Instances of different concrete classes are never equal, even with equal ids.
  	if (object == null || !object.getClass().equals(getClass()))
  	  return false;
  	
  	return this.id.equals(((AbstractPersistableContainer)object).getID());
  }

//    ==============================================================================

	@Override
  public String toString()
  {
		return getClass().getName() + "@" + System.identityHashCode(this) + ": "
			+ getName() + " -> " + getAbove();
  }
}
//    ==============================================================================
//##################################################################################
