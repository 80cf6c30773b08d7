/*
 * Lets the user pick a color through a hue/saturation swatch, a brightness slider and gradient,
 * and two columns of numeric fields for HSB and RGB. Each input writes into the shared
 * three-element hsb array and then calls updateColor. updateColor derives color from hsb and
 * pushes the new values back to the slider, both field panels and the painted components. Writers
 * lock on hsb, and updateColor finds the slider and field panels by child index, so the order in
 * which initializeContent adds components must be kept.
 */
package de.fenravex.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The <code>ColorChooserPanel</code> enables the user to choose a color by
 * offering different graphical and numerical user interfaces. The color is
 * selected by hue, saturation and brightness and displayed by its RGB values.
 * 
 */
public class ColorChooserPanel extends JPanel {
	
	/**
	 * Derived from hsb by updateColor, so between a write to hsb and that call it still holds the
	 * old value; the preview and RGB fields read it.
	 */
	private Color color;
	/**
	 * Hue, saturation and brightness, each in 0..1; the value every input writes to, and the
	 * monitor the writers lock on.
	 */
	private float[] hsb;
	/**
	 * Edge length in pixels of the swatch and height of the brightness strip; each drawn cell is 2
	 * pixels, so the color grids hold hsbSize / 2 = 90 entries.
	 */
	private int hsbSize = 180;
	
	
	/**
	 * Creates a new ColorChooserPanel with white as its default selected color.
	 */
	public ColorChooserPanel() {
		this(Color.white);
	}

	/**
	 * Creates a new ColorChooserPanel with the given color as its default
	 * selected color.
	 * 
	 * @param initialColor
	 *            the color to be selected by default
	 */
	public ColorChooserPanel(Color initialColor) {
		color = initialColor;
		// hsb must be filled before initializeContent, which reads it for the slider's start value
		// and the initial field texts.
		hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), new float[3]);
		initializeContent();
	}

	private void initializeContent() {
		setLayout(new BorderLayout());
		// upper panel
		JPanel upperPanel = new JPanel();
		upperPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// brightness slider
		final JSlider slider = new JSlider(JSlider.VERTICAL, 0, 255, (int) (255 * hsb[2]));
		slider.setPreferredSize(new Dimension(slider.getPreferredSize().width, hsbSize + 15));
		slider.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				synchronized (hsb) {
					float brightness = slider.getValue() / 255f;
					// The comparison ends a feedback loop, because updateColor sets the slider
					// again. The slider is integer, so brightness gets quantized: 0.5 shows as 127
					// and is stored back as 127/255 ≈ 0.498.
					if (hsb[2] != brightness) {
						hsb[2] = brightness;
						updateColor();
					}
				}
			}

		});
		// add components
		upperPanel.add(new HueSaturationComponent());
		upperPanel.add(Box.createHorizontalStrut(10));
		// updateColor expects the slider at index 2 of this panel, after the swatch and the strut.
		upperPanel.add(slider);
		upperPanel.add(new BrightnessComponent());
		// This panel must stay child 0 and the lower panel child 1, since updateColor looks both
		// up by index.
		add(upperPanel, BorderLayout.NORTH);
		// lower panel
		JPanel lowerPanel = new JPanel();
		lowerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		TextFieldPanel hsbPanel = new TextFieldPanel(new String[] { "H", "S", "B" }) {

			protected void valueChanged() {
				synchronized (hsb) {
					for (int i = 0; i < hsb.length; i++) {
						// Each field holds 0..255 and is scaled to 0..1, e.g. a hue of 128 becomes
						// 128/255 ≈ 0.502.
						hsb[i] = Integer.parseInt(textfields[i].getText()) / 255f;
					}
				}
			}

			protected void update() {
				for (int i = 0; i < hsb.length; i++) {
					// Truncates, so a stored 0.502 shows as 128 again but 0.5 shows as 127.
					textfields[i].setText(String.valueOf((int) (hsb[i] * 255f)));
				}
			}

		};
		// Fills the fields now, since they are created holding "0".
		hsbPanel.update();
		TextFieldPanel rgbPanel = new TextFieldPanel(new String[] { "R", "G", "B" }) {

			protected void valueChanged() {
				synchronized (hsb) {
					Color.RGBtoHSB(
						Integer.parseInt(textfields[0].getText()),
						Integer.parseInt(textfields[1].getText()),
						Integer.parseInt(textfields[2].getText()),
						hsb);
				}
			}

			// Reads color rather than hsb, so it is current only after updateColor has recomputed
			// color.
			protected void update() {
				textfields[0].setText(String.valueOf(color.getRed()));
				textfields[1].setText(String.valueOf(color.getGreen()));
				textfields[2].setText(String.valueOf(color.getBlue()));
			}

		};
		rgbPanel.update();
		// add components
		lowerPanel.add(new PreviewPanel());
		lowerPanel.add(hsbPanel);
		lowerPanel.add(rgbPanel);
		int space = (upperPanel.getPreferredSize().width - lowerPanel.getPreferredSize().width) / 2;
		// After both inserts the order is preview, strut, HSB panel, strut, RGB panel, which puts
		// the field panels at indices 2 and 4, where updateColor reads them.
		lowerPanel.add(Box.createHorizontalStrut(space), 1);
		lowerPanel.add(Box.createHorizontalStrut(space), 3);
		add(lowerPanel, BorderLayout.CENTER);
	}

	/**
	 * Returns the currently selected color.
	 * 
	 * @return the color
	 */
	public Color getSelectedColor() {
		return color;
	}

	/**
	 * Selects the given color.
	 * 
	 * @param color
	 *            the new color
	 */
	public void setSelectedColor(Color color) {
		synchronized (hsb) {
			// Writes into the existing array, so the lock taken above is on the same object that
			// is changed.
			this.hsb = Color.RGBtoHSB(
				color.getRed(),
				color.getGreen(), 
				color.getBlue(),
				hsb);
			updateColor();
		}
	}

	/**
	 * Every input writes hsb first and then calls this; setting the slider can fire its listener,
	 * which acts only on a real change.
	 */
	private void updateColor() {
		color = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
		// update brightness slider
		JPanel pnUpper = (JPanel) getComponent(0);
		((JSlider) pnUpper.getComponent(2)).setValue((int) (hsb[2] * 255));
		// update hsb and rgb text field panels
		JPanel pnLower = (JPanel) getComponent(1);
		((TextFieldPanel) pnLower.getComponent(2)).update();
		((TextFieldPanel) pnLower.getComponent(4)).update();
		// repaint all components
		pnUpper.repaint();
		pnLower.repaint();
		repaint();
	}

	private class HueSaturationComponent extends JComponent {
		
		private Color[][] colors = new Color[hsbSize / 2][hsbSize / 2];
		private Dimension preferredSize = new Dimension(hsbSize, hsbSize);

		private HueSaturationComponent() {
			setBorder(BorderFactory.createSmallLoweredBevelBorder());
			// initialize colors
			for (int i = 0; i < colors.length; i++) {
				for (int j = 0; j < colors[i].length; j++) {
					// Column i gets hue 2i/180 and row j saturation (180 − 2j)/180, all at
					// brightness 1; e.g. cell (45, 0) is hue 0.5 at full saturation, and row 89
					// has saturation 2/180 ≈ 0.011.
					colors[i][j] = Color.getHSBColor(
						1f / hsbSize * 2 * i, 
						1f / hsbSize * (hsbSize - 2 * j), 
						1f);
				}
			}
			// add mouse listener
			MouseListener ml = new MouseListener();
			addMouseListener(ml);
			addMouseMotionListener(ml);
		}

		public Dimension getPreferredSize() {
			return preferredSize;
		}

		protected void paintComponent(Graphics g) {
			// paint colors
			for (int x = 0; x < hsbSize; x += 2) {
				for (int y = 0; y < hsbSize; y += 2) {
					g.setColor(getColor(x, y));
					g.fillRect(x, y, 2, 2);
				}
			}
			// draw marker
			Point p = getPosition(color);
			g.setColor(Color.black);
			g.drawRect(p.x - 2, p.y - 2, 4, 4);
		}

		private Color getColor(int x, int y) {
			return colors[Math.min(x / 2, hsbSize / 2)][Math.min(y / 2, hsbSize / 2)];
		}

		private Point getPosition(Color color) {
			// The marker position comes from the shared hsb, e.g. hue 0.5 and saturation 0.25 give
			// (90, 135).
			return new Point(
				(int) (hsbSize * hsb[0]),
				(int) (hsbSize * (1f - hsb[1])));
		}

		private class MouseListener extends MouseAdapter implements MouseMotionListener {

			public void mouseClicked(MouseEvent e) {
				// A single click selects, the same as a drag.
				mouseDragged(e);
			}

			public void mouseMoved(MouseEvent e) {
				// not needed
			}

			public void mouseDragged(MouseEvent e) {
				// extract x and y value and save to selected color
				int x = e.getX();
				int y = e.getY();
				// Drags can leave the component, so points outside the 180×180 area are ignored.
				if ((x >= 0) && (x < hsbSize) && (y >= 0) && (y < hsbSize)) {
					synchronized (hsb) {
						Color c = getColor(x, y);
						// All swatch colors have brightness 1, so the slider's brightness is saved
						// and put back after the conversion.
						float brightness = hsb[2];
						Color.RGBtoHSB(
							c.getRed(), 
							c.getGreen(), 
							c.getBlue(), 
							hsb);
						hsb[2] = brightness;
						updateColor();
					}
				}
			}

		}

	}

	private class BrightnessComponent extends JComponent {

		private Dimension preferredSize = new Dimension(20, hsbSize);
		private Color[] colors = new Color[hsbSize / 2];
		/**
		 * -1 lies outside the 0..1 range of hsb, so the first paint always builds the gradient.
		 */
		private float currentHue = -1;
		private float currentSaturation = -1;

		private BrightnessComponent() {
			setBorder(BorderFactory.createSmallLoweredBevelBorder());
		}

		public Dimension getPreferredSize() {
			return preferredSize;
		}

		protected void paintComponent(Graphics g) {
			// The 90 cached colors are rebuilt only when hue or saturation changed, since
			// brightness does not alter this strip.
			if ((hsb[0] != currentHue) || (hsb[1] != currentSaturation)) {
				currentHue = hsb[0];
				currentSaturation = hsb[1];
				for (int i = 0; i < colors.length; i++) {
					// Row i gets brightness (180 − 2i)/180: 1 at the top, 2/180 at row 89.
					colors[i] = Color.getHSBColor(
						hsb[0],
						hsb[1], 
						1f * (hsbSize - 2 * i) / hsbSize);
				}
			}
			for (int y = 0; y < hsbSize; y += 2) {
				g.setColor(getColor(y));
				g.fillRect(0, y, preferredSize.width, 2);
			}
		}

		private Color getColor(int y) {
			return colors[y / 2];
		}

	}

	private class PreviewPanel extends JComponent {

		// fixed size
		private Dimension preferredSize = new Dimension(80, 50);

		private PreviewPanel() {
			setBorder(BorderFactory.createSmallLoweredBevelBorder());
		}

		public Dimension getPreferredSize() {
			return preferredSize;
		}

		protected void paintComponent(Graphics g) {
			g.setColor(color);
			g.fillRect(0, 0, preferredSize.width, preferredSize.height);
		}

	}

	private abstract class TextFieldPanel extends JPanel {

		protected TextField[] textfields;

		private TextFieldPanel(String[] names) {
			FocusListener fl = new FocusListener();
			textfields = new TextField[names.length];
			setLayout(new GridLayout(names.length, 1));
			// add components and listeners
			for (int i = 0; i < names.length; i++) {
				// create subpanel to hold the description label and the
				// textfield
				JPanel pn = new JPanel();
				pn.setLayout(new BorderLayout());
				pn.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 2, 5));
				// add label
				pn.add(new JLabel(names[i] + ":  "), BorderLayout.WEST);
				// add textfield
				textfields[i] = new TextField("0", 3);
				textfields[i].setAutoSelect(true);
				textfields[i].addFocusListener(fl);
				pn.add(textfields[i], BorderLayout.EAST);
				// add subpanel to this panel
				add(pn);
			}
		}

		protected abstract void valueChanged();

		protected abstract void update();

		private class FocusListener extends FocusAdapter {

			public void focusLost(FocusEvent e) {
				// ensure valid values
				TextField textfield = (TextField) e.getSource();
				try {
					int i = Integer.parseInt(textfield.getText());
					// Anything not an integer in 0..255, e.g. "300" or "abc", becomes "0", so
					// valueChanged can parse every field.
					if ((i < 0) || (i > 255)) {
						textfield.setText("0");
					}
				} catch (NumberFormatException ex) {
					textfield.setText("0");
				}
				// update color
				valueChanged();
				// Refreshes both panels, so an edit in one shows up converted in the other.
				updateColor();
			}

		}

	}

}
