/*
 * Pools JComponents by their exact runtime class so they can be taken out again instead of
 * created. By default a push also strips a component's JComponent children and pools them
 * recursively. pop returns the earliest stored instance of the requested class, or, if asked, a
 * new one made with the no-argument constructor.
 */
package de.fenravex.swing;

import de.fenravex.util.Logger;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class Recycler {

	private Map<Class<? extends JComponent>, List<JComponent>> componentStacks = new HashMap<Class<? extends JComponent>, List<JComponent>>();

	public Recycler() {
		super();
	}
	
	/**
	 * @param component
	 */
	public Recycler(JComponent component) {
		
		// Harvests the container's children and then empties it; the container itself is not
		// stored.
		for(Component c : component.getComponents()) {
			
			if(c instanceof JComponent) {
				push((JComponent) c);
			}
		}
		component.removeAll();
	}

	/**
	 * @param component
	 */
	public synchronized void push(JComponent component) {
		push(component, true);
	}

	/**
	 * @param component
	 * @param auto
	 */
	public synchronized void push(JComponent component, boolean auto) {
		
		// The key is getClass(), so a subclass instance is never returned by pop for its
		// superclass.
		List<JComponent> stack = componentStacks.get(component.getClass());

		if (stack == null) {
			stack = new ArrayList<JComponent>();
			componentStacks.put(component.getClass(), stack);
		}

		stack.add(component);
		
		if(auto) {
			// Children are pushed depth first through push(JComponent), which also uses auto.
			// Non-JComponent children are dropped by removeAll without being stored.
			for(Component c : component.getComponents()) {
				
				if(c instanceof JComponent) {
					push((JComponent) c);
				}
			}
			component.removeAll();
		}
	}

	/**
	 * @param clazz
	 */
	public synchronized boolean isEmpty(Class<? extends JComponent> clazz) {
		final List<JComponent> stack = componentStacks.get(clazz);
		return stack == null || stack.isEmpty();
	}
	
	/**
	 * @param clazz
	 */
	public synchronized <T extends JComponent> T pop(Class<T> clazz) {
		return pop(clazz, false);
	}

	/**
	 * @param clazz
	 * @param create
	 */
	public <T extends JComponent> T pop(Class<T> clazz, boolean create) {
		final List<JComponent> stack = componentStacks.get(clazz);
		// remove(0) makes each list first in, first out.
		JComponent component = stack == null || stack.isEmpty() 
			? null : stack.remove(0);
		
		try {
			// A new instance is created only when the list is empty and create is set. If creation
			// fails, the error is logged and null is returned. With create false, an empty pool
			// also gives null.
			return (T) (component == null && create ? clazz.newInstance() : component);
		} catch(Exception ex) {
			Logger.getInstance().error(this, ex.getMessage(), ex);
			return null;
		}
	}
}
