package de.fenravex.resultmanager.viewer;

import de.fenravex.resultmanager.component.BuilderComponent;
import de.fenravex.resultmanager.component.ComponentViewer;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.resultmanager.elements.AccessibleContainer;
import de.fenravex.resultmanager.elements.Hierarchy;
import de.fenravex.resultmanager.elements.PersistenceAccess;
import de.fenravex.resultmanager.procs.DatabaseProcessor;
import de.fenravex.util.Copier;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Basisklasse für die Komponenten-Viewer des {@link BuilderComponent}.</p>
 * 
 *
 */
public abstract class AbstractBuilderViewer<T extends PersistenceAccess.Accessible> extends AbstractViewer implements BuilderComponent.Viewer {
	
	/**
	 * setSelectedCluster rejects names longer than this.
	 */
	private static final int MAX_NAME_LENGTH=40;
	/**
	 * <p>Speicherbuffer für die Daten von Accessible.</p>
	 */
	 private Map<String,T> accessibles=new HashMap<String,T>();
	
	/**
	 * <p>Aktuell im Builder montiertes Accessible.</p>
	 */
	private T accessible;
	
	/**
	 * <p>Grundkonstruktor.</p>
	 */
	protected AbstractBuilderViewer() {
		super();
	}
	/**
	 * <p>Konstruktor mit der Maßgabe den übergebenen Viewer aufzusetzen. Die Platzierung
	 * entspricht der eines BuilderComponents.</p>
	 * @param owner
	 */
	protected AbstractBuilderViewer(AbstractViewer owner) {
		// A builder viewer is mounted at no hierarchy position.
		super(owner,Hierarchy.Position.none);
	}
	
	protected Collection<ComponentViewer> createComponentViewers() {
		// The viewer itself is its only component viewer.
		return Collections.singleton((ComponentViewer)this);
	}
	
	/**
	 * <p>Liefert die Klasse des zu verwaltenden Accessibles.</p>
	 * @return Accessible-Klasse.
	 */
	public abstract Class<T> getAccessibleClass();
	
	/**
	 * <p>Liefert die Liste aller Accessible-Elemente.</p>
	 * @return Liste aller Accessible-Elemente.
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	private AccessibleContainer<T> getAccessibles() throws IOException {
		// This unchecked cast relies on DatabaseProcessor returning the container for the class
		// given by getAccessibleClass.
		return (AccessibleContainer<T>)DatabaseProcessor.getInstance().get(getAccessibleClass());
	}
	
	/**
	 * <p>Liefert das, aktuell im Viewer, montierte Accessible.</p>
	 * @return montiertes Accessible
	 */
	protected T getAccessible() {
		return accessible;
	}
	
	/**
	 * <p>Liefert die sortierte Liste der Namen aller Accessible-Elemente.</p>
	 * @return sortierte Liste der Namen aller Accessible-Elemente
	 */
	public Collection<String> getSelectableClusters() throws IOException {
		// The names are sorted and then an empty name is put first so that "no cluster" can be
		// chosen; members B, A become "", A, B.
		List<String> accessibles=new PoolList<String>(getAccessibles().getMembers());
		Collections.sort(accessibles);
		accessibles.add(0,"");
		return accessibles;
	}
	
	/**
	 * <p>Liefert den Namen des aktuell im Builder montierten Accessibles.</p>
	 * @return Name des montierten Accessibles
	 */
	public String getSelectedCluster() {
		// An empty string means nothing is mounted, matching the blank first entry of
		// getSelectableClusters.
		return accessible==null ? "" : accessible.getName();
	}
	
	/**
	 * <p>Setzt den neuen Namen des aktuell im Builder montierten Accessibles. Sollte 
	 * noch kein Accessible im Builder montiert sein, wird ein neues vom Typ {@link Accessible}
	 * montiert. Falls das Element in der Accessiblesliste enthalten ist, wird aus dem Accessiblesliste
	 * ein Klon gezogen und im Builder montiert. Andernfalls wird ein frischgebautes Accessible im Builder
	 * montiert.</p> 
	 * @param name zu setzender Name
	 * @throws IOException wenn das Element nicht erstellt/gesucht werden konnte.
	 */
	@SuppressWarnings("unchecked")
	public void setSelectedCluster(String name) throws IOException {
		// A null name fails here with a NullPointerException; the length is checked before any
		// buffer lookup.
		if(name.length()>MAX_NAME_LENGTH)
			throw new IllegalArgumentException(StringConstants.get("invalid_length", new String[]{StringConstants.get("name_label"),String.valueOf(MAX_NAME_LENGTH)}));
		// existiert der Name schon im Builder?
		if(accessibles.containsKey(name))
			accessible=accessibles.get(name);
		else {
			// ist der Name in der Accessiblesliste vorhanden?
			AccessibleContainer<T> container=getAccessibles();
			// Stored members are cloned, so edits in the builder leave the stored entry unchanged
			// until createCluster.
			if(container.containsMember(name))
				accessible=(T)Copier.cloneObject(container.getMember(name));
			else {
				// ist der aktuelle Name bekannt? Dann wird er ummontiert.
				if(accessible!=null && !container.containsMember(accessible.getName())
						&& accessibles.containsKey(accessible.getName())) {
					// The buffered entry under the current name is the mounted object itself, so
					// renaming it here and putting it back below moves it to the new key.
					accessibles.remove(accessible.getName()).setName(name);
				}
				// liegt ein neuer Name vor, wird ein neues Objekt montiert
				else {
					try {
						// This needs a public no-argument constructor; any failure is rethrown as
						// an IOException that carries only the message.
						accessible=getAccessibleClass().newInstance();
						accessible.setName(name);
					}
					catch(Exception ex) {
						throw new IOException(ex.getMessage());
					}
				}
			}
		}
		// Every branch ends with the mounted object buffered under its current name, so switching
		// back later finds unsaved edits.
		accessibles.put(accessible.getName(), accessible);
	}
	
	/**
	 * <p>Erstellt ein neues Accessible oder aktualisiert einen Eintrag der Accessiblesliste
	 * mit den Daten des aktuell montierten Accessibles.</p>
	 * @throws IOException wenn das Accessible nicht angelegt bzw. nicht eingedampft werden kann
	 */
	public void createCluster() throws IOException {
		// Requires a mounted accessible, otherwise a NullPointerException is thrown.
		String name=accessible.getName();
		AccessibleContainer<T> accessibles=getAccessibles();
		if(accessibles.containsMember(name)) {
			T stored=accessibles.getMember(name);
			// An existing entry receives the mounted data and is saved; the mounted clone itself
			// is not stored.
			updateCluster(accessible,stored);
			stored.save();
		}
		else {
			accessibles.addMember(accessible);
		}

		// temporären Eintrag aus dem Speicherbuffer entfernen  
		this.accessibles.remove(name);
		// neu positionieren
		setSelectedCluster(name);
	}
	
	/**
	 * <p>Überträgt die Daten des zu updatenden Accessibles auf einen bestehenden Eintrag.</p>
	 * @param accessible zu übertragendes Accessible
	 * @param stored Eintrag, auf den übertragen werden soll
	 */
	protected abstract void updateCluster(T accessible, T stored);
	
	/**
	 * <p>Löscht den Eintrag des aktuellen Accessibles.</p>
	 * @throws IOException wenn der Eintrag nicht gelöscht werden konnte
	 */
	@SuppressWarnings("unchecked")
	public void removeCluster() throws IOException {
		AccessibleContainer<T> accessibles=getAccessibles();
		String name=accessible.getName();
		// Accessibles remove
		if(accessibles.containsMember(name)) {
			// Only a stored member is removed; the mounted accessible stays set.
			accessibles.getMember(name).remove();
		}
		// Buffer leeren
		this.accessibles.remove(name);
	}
	
	/**
	 * <p>Prüft, ob der temporäre Accessible-Eintrag vom bestehenden Abweicht oder ein neuer Name vorliegt.</p>
	 */
	public boolean isModified() {
		if(accessible==null)
			return false;
		try {
			AccessibleContainer<T> container=getAccessibles();
			String name=accessible.getName();
			// An unstored name or a difference by equals counts as modified; a failed container
			// lookup is logged and reported as not modified.
			return !container.containsMember(name) || !container.getMember(name).equals(accessible);
		}
		catch(IOException ex) {
			Logger.getInstance().error(this, "Cannot get accessibles", ex);
			return false;
		}
	}
	
}
