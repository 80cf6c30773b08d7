package de.fenravex.resultmanager.elements;

import java.util.Collection;

/**
 * Adds marking to element, in order to collect elements.
 */
public interface Markable {

  /**
   * Marks this element.
   */
  public void mark();
  
  /**
   * Removes the mark from this element.
   */
  public void unmark();
  
  /**
   * Test of this element is marked.
   */
  public boolean isMarked();
  
  /**
   * Puts marked items to provided basket. 
   * This method can be delegated to child elements, when marking is requested
   * but parent elements can not be marked.
   */
  public Collection getMarkedItems( Collection basket );
}
