package de.fenravex.util;

/**
 * The interface provides methods for an object that has a name.
 * 
 */
public interface Nameable {

    /**
     * Gets the name of the object
     * @return the name of the object
     */
    public String getName();
    
    /**
     * Sets the name of this object
     * @param name the name of this object
     */
    public void setName(String name);
}
