/*
 * Gives a group of buttons the widest preferred width among them while each keeps its own
 * preferred height. For example, widths 60 and 85 both become 85.
 */
package de.fenravex.swing;

import de.fenravex.util.PoolMap;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Map;

import javax.swing.JButton;

public class Buttons {

	public static void equalizeWidths(Collection<JButton> buttons) {
		Map<JButton,Dimension> preferredSizes = new PoolMap<JButton,Dimension>();
		int preferredWidth = 0;
		for (JButton button : buttons) {
			preferredSizes.put(button, button.getPreferredSize());
			preferredWidth = Math.max(preferredWidth, button.getPreferredSize().width);
		}
		for (JButton button : buttons)
			button.setPreferredSize(new Dimension(preferredWidth, preferredSizes.get(button).height));
	}
	
}
