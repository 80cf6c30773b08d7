package de.fenravex.resultmanager.viewer;

/**
 * Marker interface for expandable viewers.
 */
public interface Expander {
}
