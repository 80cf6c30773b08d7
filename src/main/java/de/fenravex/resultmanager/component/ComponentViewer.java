/*
 * Marker type with no members, so any class can implement it.
 */
package de.fenravex.resultmanager.component;

public interface ComponentViewer {
}
