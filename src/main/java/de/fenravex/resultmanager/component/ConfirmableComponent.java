/*
 * A rebuildable component that also exposes its confirmation button panel.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.RebuildableComponent;

public interface ConfirmableComponent extends RebuildableComponent {
    ConfirmationButtonPanel getButtonPanel();
}
