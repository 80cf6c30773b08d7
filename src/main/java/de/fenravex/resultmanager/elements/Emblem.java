package de.fenravex.resultmanager.elements;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * The emblem of a team; its pixels are saved with the team.
 */
public class Emblem extends ImageIcon {

	private static final long serialVersionUID = 1L;

	public Emblem(Image image) {
		super(image);
	}
}
