/*
 * Container for accessible members, named after the member class. Linking a member gives it an
 * inner access object that routes its load, save and remove into this container. Each member save
 * thus passes through save(Persistable), which updates the name mapping and stored content, before
 * reaching this container's own access. When the member class is itself a container, a member's
 * stored content is its list of member names.
 */
package de.fenravex.resultmanager.elements;

import de.fenravex.resultmanager.elements.PersistenceAccess.Accessible;
import de.fenravex.resultmanager.elements.PersistenceAccess.Persistable;
import de.fenravex.util.Logger;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public class AccessibleContainer<P extends Accessible> extends
		AbstractPersistableContainer<P> implements Accessible
{

	static final long serialVersionUID = -2542870905936947631L;

//################ instance data #################################################

  private String memberClassName;
  /**
   * Resolved on demand from memberClassName; only the class name is a non-transient field.
   */
  private transient Class<P> memberClass;
	private transient PersistenceAccess delegate;
	
//	##################################################################################

  public AccessibleContainer(final Class<P> memberClass, final PersistenceAccess access)
  {
  	super(memberClass.getName());
    // The name was just set from memberClass.getName(), so this holds the class name and keeps it
    // even if the container is renamed later.
    this.memberClassName = getName();
  	setPersistenceAccess(access);
  }

//  ##################################################################################

	@Override
  public synchronized Class<P> getMemberClass()
  {
		if (this.memberClass == null)
			try
			{
				// A failure is logged and rethrown as IllegalStateException.
				this.memberClass = (Class<P>)Class.forName(this.memberClassName);
			}
			catch (Exception ex)
			{
				Logger.getInstance().fatal(this, "Cannot get class " + this.memberClassName, ex);
				throw new IllegalStateException("Cannot get class " + this.memberClassName);
			}
	  return this.memberClass;
  }

//  ##################################################################################

	@Override
	protected Collection<String> getUnloadedValues(P persistable)
	{
		// Example: for members that are containers, the stored content is each member's current
		// member names; for other members nothing is stored.
		if (AbstractPersistableContainer.class.isAssignableFrom(getMemberClass()))
			return ((AbstractPersistableContainer)persistable).getMembers();
		return Collections.emptyList();
	}

//  ##################################################################################

	private synchronized PersistenceAccess getPersistenceDelegate()
	{
		if (this.delegate == null)
			this.delegate = new AccessDelegate();
		return this.delegate;
	}
	
//  ##################################################################################

	@Override
	protected void linkMember(P member, boolean link)
	{
		super.linkMember(member, link);
		// Unlinking clears the member's access, so it can no longer persist through this
		// container.
		member.setPersistenceAccess(link ? getPersistenceDelegate() : null);
	}

//  ##################################################################################

	@Override
	public Position getPosition()
	{
		return Position.none;
	}
	
//    ==============================================================================
	
	@Override
  public AccessibleContainer<P> copy()
  {
	  // Returns the same instance, so addMember's copy step leaves such a member uncopied.
	  return this;
  }

	//    ==============================================================================

  private class AccessDelegate implements PersistenceAccess
	{

//     ------------------------------------------------------------------------------
		
		public Persistable load(Class<? extends Persistable> cl, String id) throws IOException
		{
			// Each call runs the container's protected method, so member persistence passes
			// through this container's bookkeeping and then to its own access or parent.
			return AccessibleContainer.this.load(cl, id);
		}

//     ------------------------------------------------------------------------------
		
		public void save(Persistable persistable) throws IOException
		{
			AccessibleContainer.this.save(persistable);
		}
		
//     ------------------------------------------------------------------------------

		public void remove(Class<? extends Persistable> cl, String id) throws IOException
		{
			AccessibleContainer.this.remove(cl, id);
		}
	}

//    ==============================================================================
}
