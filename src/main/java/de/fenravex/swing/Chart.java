package de.fenravex.swing;

import de.fenravex.util.PoolList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A basic line chart with autmatically adjusting axes-bounds and vertical names for the vertical axis.
 * 
 * @see javax.swing.JScrollPane
 */
public class Chart extends JScrollPane {
		
	public static final int MINIMUM_UNIT_SIZE = 8; // x and y
	
	private static Color GRID_COLOR;
	private static Font FONT;
	private static final int X_INDEX = 0;
	private static final int Y_INDEX = 1;

	private Color gridColor;
	private int[] unitSize = {MINIMUM_UNIT_SIZE, MINIMUM_UNIT_SIZE}; // x and y in pixel
	private double[] unitValue = {1.0, 1.0}; // x and y in data values
	private AxisLayout[] axisLayouts = new AxisLayout[2]; // x and y
	private Clip clip = new Clip();
	
	private List<PolyLine> polyLines = new PoolList<PolyLine>();
	private List<Color> colors = new PoolList<Color>();
	private PolyLineDrawer drawer;
	private FontMetrics fontMetrics;
	private boolean isInitialized;

	/**
	 * Constructs a new instance that displays the diagram with unit size (8, 8).
	 */
	public Chart() {
		
		initialize();
	}

	/**
	 * Constructs a new instance that displays the diagram with unit size (8, 8).
	 * @see JScrollPane#setHorizontalScrollBarPolicy(int) 
	 * @see JScrollPane#setVerticalScrollBarPolicy(int) 
	 */
	public Chart(int verticalScrollBarPolicy, int horizontalScrollBarPolicy) {
		
		super(verticalScrollBarPolicy, horizontalScrollBarPolicy);
		
		initialize();
	}
	
	private void initialize() {
		
		// Font and grid color are computed once and shared by all charts.
		if (GRID_COLOR == null || FONT == null) {
			Label template = new Label();
			FONT = template.getFont().deriveFont(10.0F);		
			Color bg = template.getBackground();
			// Each channel is the background's value plus 8, capped at 255: 238 becomes 246 and
			// 250 becomes 255.
			GRID_COLOR = new Color(Math.min(255, bg.getRed() + 8), Math.min(255, bg.getGreen() + 8), Math.min(255, bg.getBlue() + 8));
		}

		setFont(FONT);
		setGridColor(GRID_COLOR);
		
		setViewportView(new Diagram());
		setRowHeaderView(new AxisView(Y_INDEX));
		setColumnHeaderView(new AxisView(X_INDEX));

		// Set last, because the superclass constructor and the calls above install viewports and
		// views through the guarded setters below.
		isInitialized = true;
	}

	///////////////////////////////////////////////////////////////////////////
	// POLY LINES AND COLORS
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Adds the given <code>PolyLine</code> to this <code>Chart</code> using the given <code>Color</code> or
	 * if the <code>polyLine</code> already exists it sets the <code>Color</code> of that <code>PolyLine</code>
	 * to the new <code>Color</code>.
	 * @param polyLine the <code>PolyLine</code> containing the  <code>Point</code>s to display
	 * @param color the <code>Color</code> that will be used to print the <code>PolyLine</code>
	 */
	public void addPolyLine(PolyLine polyLine, Color color) {
		
		// polyLines and colors are parallel lists and must always change together at the same
		// index. Matching uses equals(), so adding an equal line again only replaces its color.
		int i = polyLines.indexOf(polyLine);
		if (i == -1) {
			polyLines.add(polyLine);
			colors.add(color);
		} else {
			colors.set(i, color);
		}
	}

	/**
	 * Returns a <code>List<PolyLine></code> containing the <code>PolyLine</code>s that
	 * were added to this <code>Chart</code>
	 */
	public Collection<PolyLine> getPolyLines() {
		
		return new PoolList<PolyLine>(polyLines);
	}

	/**
	 * Removes the given <code>PolyLine</code> and its <code>Color</code> from this <code>Chart</code> 
	 */
	public void removePolyLine(PolyLine polyLine) {
		
		int i = polyLines.indexOf(polyLine);
		if (i != -1) {
			polyLines.remove(i);
			colors.remove(i);
		}
	}
	
	/**
	 * Changes the <code>Color</code> that is used to print the given <code>PolyLine</code>
	 * @throws IllegalArgumentException if polyLine is not contained in <code>Chart</code>
	 */
	public void setPolyLineColor(PolyLine polyLine, Color color) {
		
		int i = polyLines.indexOf(polyLine);
		if (i == -1) {
			throw new IllegalArgumentException("Poly line is not contained in this chat");
		}
		colors.set(i, color);
	}
	
	/**
	 * Returns the <code>Color</code> that is associated to the given <code>PolyLine</code>
	 * @throws IllegalArgumentException if polyLine is not contained in <code>Chart</code>
	 */
	public Color getPolyLineColor(PolyLine polyLine) {
		
		int i = polyLines.indexOf(polyLine);
		if (i == -1) {
			throw new IllegalArgumentException("Poly line is not contained in this chat");
		}
		return colors.get(i);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// VISUALIZING SETTINGS
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the current grid color for this <code>Chart</code>.
	 */
	public Color getGridColor() {
		
		return gridColor;
	}

	/**
	 * Sets the grid color for this <code>Chart</code>.
	 */
	public void setGridColor(Color gridColor) {
		
		this.gridColor = gridColor;
	}

	/**
	 * Returns the current <code>PolyLineDrawer</code> for this <code>Chart</code>.
	 */
	public PolyLineDrawer getPolyLineDrawer() {
		
		return drawer;
	}

	/**
	 * Sets the given <code>PolyLineDrawer</code> as drawer for this <code>Chart</code>.
	 */
	public void setPolyLineDrawer(PolyLineDrawer drawer) {
		
		this.drawer = drawer;
	}

	///////////////////////////////////////////////////////////////////////////
	// GRID
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the current horizontal grid size in pixels of this <code>Chart</code>.
	 * @return the horizontal grid size in pixels
	 */
	public int getHorizontalUnitSize() {
		
		return unitSize[X_INDEX];
	}

	/**
	 * Sets the horizontal or x axis unit size to the given number of pixels(e.g. setHorizontalUnitSize(16) means: every 16 pixels is one x unit on the screen). 
	 * @throws IllegalArgumentException if size < {@link Chart#MINIMUM_UNIT_SIZE}
	 */
	public void setHorizontalUnitSize(int size) {
		
		// Below 8 pixels, grid lines and labels would crowd together.
		if (size < MINIMUM_UNIT_SIZE) {
			throw new IllegalArgumentException("Expected size >= " + MINIMUM_UNIT_SIZE + " but received " + size);
		}
		unitSize[X_INDEX] = size;
	}

	/**
	 * Returns the number of data values per unit size of this <code>Chart</code>
	 */
	public double getHorizontalUnitValue() {
		
		return unitValue[X_INDEX];
	}

	/**
	 * Sets the horizontal or x axis unit value to the given number of data values (e.g. setHorizontalUnitValue(2.0) means: every two data values are shown as one unit on the screen).
	 */
	public void setHorizontalUnitValue(double value) {
		
		unitValue[X_INDEX] = value;
	}
	
	/**
	 * Returns the current vertical grid size in pixels of this <code>Chart</code>.
	 * @return the vertical grid size in pixels
	 */
	public int getVerticalUnitSize() {
		
		return unitSize[Y_INDEX];
	}

	/**
	 * Sets the vertical or y axis unit size to the given number of pixels (e.g. setVerticalUnitSize(16) means: every 16 pixels is one y unit on the screen).
	 * @throws IllegalArgumentException if size < {@link Chart#MINIMUM_UNIT_SIZE}
	 */
	public void setVerticalUnitSize(int size) {
		
		if (size < MINIMUM_UNIT_SIZE) {
			throw new IllegalArgumentException("Expected size >= " + MINIMUM_UNIT_SIZE + " but received " + size);
		}
		unitSize[Y_INDEX] = size;
	}

	/**
	 * Returns the number of data values per unit size of this <code>Chart</code>
	 */
	public double getVerticalUnitValue() {
		
		return unitValue[Y_INDEX];
	}

	/**
	 * Sets the vertical or y axis unit value to the given number of data values (e.g. setVerticalUnitValue(2.0) means: every two data values are shown as one unit on the screen).
	 */
	public void setVerticalUnitValue(double value) {
		
		unitValue[Y_INDEX] = value;
	}

	///////////////////////////////////////////////////////////////////////////
	// LAYOUT
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the minimum of the visible x data bounds
	 * if the minimum is defined and Double.NEGATIVE_INFINITY otherwise. 
	 */
	public double getHorizontalMinimum() {
		
		return clip.minimum.x;
	}

	/**
	 * Changes the minimum of the visible x data bounds to the given value.
	 */
	public void setHorizontalMinimum(double minimum) {
		
		// Coordinates are cached, so new bounds, units and lines show only after recalculate().
		// Setting a bound back to its infinity makes the next recalculate() fill it from the data.
		clip.minimum.x = minimum;
	}

	/**
	 * Returns the minimum of the visible y data bounds
	 * if the minimum is defined and Double.NEGATIVE_INFINITY otherwise. 
	 */
	public double getVerticalMinimum() {
		
		return clip.minimum.y;
	}

	/**
	 * Changes the minimum of the visible y data bounds to the given value.
	 */
	public void setVerticalMinimum(double minimum) {
		
		clip.minimum.y = minimum;
	}

	/**
	 * Returns the maximum of the visible x data bounds
	 * if the maximum is defined and Double.POSITIVE_INFINITY otherwise. 
	 */
	public double getHorizontalMaximum() {
		
		return clip.maximum.x;
	}

	/**
	 * Changes the maximum of the visible x data bounds to the given value.
	 */
	public void setHorizontalMaximum(double maximum) {
		
		clip.maximum.x = maximum;
	}

	/**
	 * Returns the maximum of the visible y data bounds
	 * if the maximum is defined and Double.POSITIVE_INFINITY otherwise. 
	 */
	public double getVerticalMaximum() {
		
		return clip.maximum.y;
	}

	/**
	 * Changes the maximum of the visible y data bounds to the given value.
	 */
	public void setVerticalMaximum(double maximum) {
		
		clip.maximum.y = maximum;
	}

	///////////////////////////////////////////////////////////////////////////
	// HEADERS
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the <code>AxisLayout</code> for this <code>Chart</code>.
	 */
	public void setHorizontalAxisLayout(AxisLayout layout) {
		
		axisLayouts[X_INDEX] = layout;
	}

	/**
	 * Returns the <code>AxisLayout</code> for this <code>Chart</code>.
	 */
	public AxisLayout getHorizontalAxisLayout() {
		
		return axisLayouts[X_INDEX];
	}

	/**
	 * Sets the <code>AxisLayout</code> for this <code>Chart</code>.
	 */
	public void setVerticalAxisLayout(AxisLayout layout) {
		
		axisLayouts[Y_INDEX] = layout;
	}

	/**
	 * Returns the <code>AxisLayout</code> for this <code>Chart</code>.
	 */
	public AxisLayout getVerticalAxisLayout() {
		
		return axisLayouts[Y_INDEX];
	}
	
	///////////////////////////////////////////////////////////////////////////
	// JComponent VIEW
	///////////////////////////////////////////////////////////////////////////

	public void setFont(Font font) {
		super.setFont(font);
		// Metrics come from a plain Container, so they are available before the chart is shown.
		fontMetrics = new Container().getFontMetrics(font);
	}
	
	public void setViewport(JViewport viewport) {
		
		// Once initialized, only the component already installed may be passed again.
		if (isInitialized && viewport != getViewport()) {
			throw new UnsupportedOperationException("The viewport of a chart is not changeable");
		}
		super.setViewport(viewport);
	}

	public void setViewportView(Component view) {
		
		if (isInitialized && view != getViewport().getView()) {
			throw new UnsupportedOperationException("The viewport view of a chart is not changeable");
		}
		super.setViewportView(view);
	}

	public void setColumnHeader(JViewport columnHeader) {
		
		if (isInitialized && columnHeader != getColumnHeader()) {
			throw new UnsupportedOperationException("The column header of a chart is not changeable");
		}
		super.setColumnHeader(columnHeader);
	}

	public void setColumnHeaderView(Component view) {
		
		if (isInitialized && view != getColumnHeader().getView()) {
			throw new UnsupportedOperationException("The column header view of a chart is not changeable");
		}
		super.setColumnHeaderView(view);
	}

	public void setRowHeader(JViewport rowHeader) {
		
		if (isInitialized && rowHeader != getRowHeader()) {
			throw new UnsupportedOperationException("The row header of a chart is not changeable");
		}
		super.setRowHeader(rowHeader);
	}
	
	public void setRowHeaderView(Component view) {
		
		if (isInitialized && view != getRowHeader().getView()) {
			throw new UnsupportedOperationException("The row header view of a chart is not changeable");
		}
		super.setRowHeaderView(view);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// COORDINATES
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the pixel coordinate on the screen for the given x data value.
	 */
	public int getHorizontalCoordinate(double value) {
		
		return getCoordinate(value, X_INDEX);
	}
	
	/**
	 * Returns the pixel coordinate on the screen for the given y data value.
	 */
	public int getVerticalCoordinate(double value) {
		
		// Screen y grows downward, so larger data values must get smaller coordinates.
		return -getCoordinate(value, Y_INDEX); // diagram starts from above, not from below
	}
	
	private int getCoordinate(double value, int index) {
			
		// Data value to pixels, cut toward zero by the int cast. With unitValue 2 and unitSize 8,
		// a value of 3 gives 12 and 1.3 gives 5.
		return (int) (value / unitValue[index] * unitSize[index]);
	}

	///////////////////////////////////////////////////////////////////////////
	// UPDATE
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Repaints this <code>Chart</code> and revalidates and repaints its column and row headers.
	 */
	public void repaint() {

		super.repaint();
		// repaint() can run before initialize() has installed the headers, while getColumnHeader()
		// and getRowHeader() still return null.
		if (isInitialized) {
			// Passing the current view again is the one call the guard allows; it makes the
			// viewport pick up the diagram's new preferred size.
			setViewportView(getViewport().getView());
			getColumnHeader().revalidate();
			getColumnHeader().repaint();
			getRowHeader().revalidate();
			getRowHeader().repaint();
		}
	}
	
	/**
	 * Recalculates the screen coordinates of all <code>PolyLine</code>s and the axis labels.
	 */
	public void recalculate() {
		
		((Diagram)viewport.getView()).recalculate();
		((AxisView)rowHeader.getView()).recalculate();
		((AxisView)columnHeader.getView()).recalculate();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// INNER CLASS
	///////////////////////////////////////////////////////////////////////////

	/**
	 * The data area paints the recalculated points of the <code>PolyLine</code> connections onto the screen.
	 */
	private class Diagram extends JComponent {
	
		private int[][][] coords; // the points (x, y) of all polyLines
		private Dimension dimension = new Dimension();
			
		public Dimension getPreferredSize() {
			
			// Pixel span of the clip plus one font height of margin. An unset bound makes the
			// width infinite, and it then counts as 0. A width of 10 values with unitValue 1,
			// unitSize 8 and font height 13 gives 93.
			dimension.width = (Double.isInfinite(clip.getWidth()) ? 0 : getCoordinate(clip.getWidth(), X_INDEX)) + fontMetrics.getHeight();
			dimension.height = (Double.isInfinite(clip.getHeight()) ? 0 : getCoordinate(clip.getHeight(), Y_INDEX)) + fontMetrics.getHeight();
			return dimension;
		}
	
		public synchronized void paintComponent(Graphics g) {
			
			super.paintComponent(g);
			Graphics2D rg = (Graphics2D)g;
			int x = getCoordinate(clip.minimum.x, X_INDEX);
			int y = getCoordinate(clip.minimum.y, Y_INDEX);
			int snip = Chart.this.getFont().getSize();
			
			Rectangle clip = rg.getClipBounds();
			rg.setPaint(Chart.this.getBackground());
			rg.fillRect(0, 0, (int)clip.getWidth(), (int)clip.getHeight());
			Dimension dimension = getPreferredSize();
			
			// leave a margin of the font size (snip) and crop the diagram to the grid (+1)
			rg.setClip(clip.x + snip, clip.y + snip,
					Math.min(dimension.width - dimension.width % unitSize[X_INDEX] + 1, clip.width - snip),
					Math.min(dimension.height - dimension.height % unitSize[Y_INDEX] + 1, clip.height - snip));
			
			// set origin of x and y axis to suborigin that can be seen on the view relative to the clip's origin
			// and move axis upward by diagram's height to align diagram with bottom of grid
			// (diagram starts from above, not from below) and shift by a third of font size upwards
			rg.translate(-x + snip, y + dimension.height - snip / 3);
			
			// draw the grid lines
			rg.setPaint(gridColor);
			for (int i = 0; i <= dimension.width; i += unitSize[X_INDEX]) {
				rg.drawLine(i + x, -y, i + x, -y - dimension.height);
			}
			for (int i = 0; i <= dimension.height; i += unitSize[Y_INDEX]) {
				rg.drawLine(x, -y - i, x + dimension.width, -y - i);
			};
			
			// coords is null before the first recalculate(), and lines added since then have no
			// coords or no color yet, so only indices present in both are drawn.
			for (int i = 0; coords != null && i < coords.length && i < colors.size(); i++) {

				rg.setPaint(colors.get(i));
				if (drawer != null) {
					drawer.drawPolyLine(rg, polyLines.get(i), i, coords[i][X_INDEX], coords[i][Y_INDEX]);
				} else {
					rg.drawPolyline(coords[i][X_INDEX], coords[i][Y_INDEX], coords[i][X_INDEX].length);
				}
			}
		}
		
		public synchronized void recalculate() {
			
			int count = polyLines.size();
			// Start at the "unset" infinities so that the first point replaces them in minimize()
			// and maximize() instead of being compared against them.
			Point min = new Point(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
			Point max = new Point(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
			
			// initialize coords array if not already initialized
			if (coords == null || coords.length != count) {
				coords = new int[count][][];
			}
			
			for (int i = 0; i < count; i++) {
				PolyLine polyLine = polyLines.get(i);
				int length = polyLine.getPointsCount();

				// initialize coords array of the current polyLine if not already initialized
				if (coords[i] == null || coords[i][X_INDEX].length != length) {
					coords[i] = new int[2][length];
				}

				// Rewind first so that exactly getPointsCount() points are read from the start.
				polyLine.reset();
				for (int j = 0; j < length; j++) {
					Point point = polyLine.nextPoint();
					coords[i][X_INDEX][j] = getCoordinate(point.x, X_INDEX);
					// Stored already negated, so drawing needs no further flip.
					coords[i][Y_INDEX][j] = -getCoordinate(point.y, Y_INDEX);
					
					min.minimize(point, false);
					max.maximize(point, false);
				}
			}

			// Infinity marks an unset bound, so only bounds that are still unset are filled from
			// the data. Bounds set through the setters, or filled by an earlier call, stay as they
			// are. With no points, min and max stay infinite and the clip stays unset.
			clip.minimum.minimize(min, true);
			clip.maximum.maximize(max, true);
		}
	}
	
	/**
	 * Shows the current axis layout.
	 */
	private class AxisView extends JComponent {
	
		private Dimension dimension = new Dimension();
		private List<String> valueNames = new PoolList<String>();
		private Map<Integer, String> headers = new HashMap<Integer, String>();
		private int index;

		public AxisView(int index) {
			
			this.index = index;
		}
		
		public Dimension getPreferredSize() {
			
			// Recomputed on every layout request, so the axis length follows the diagram's current
			// preferred size.
			recalculate();
			return dimension;
		}
	
		public synchronized void paintComponent(Graphics g) {
			
			super.paintComponent(g);
			Graphics2D rg = (Graphics2D)g;
			Rectangle clip = rg.getClipBounds();
			
			rg.setPaint(Chart.this.getBackground());
			rg.fillRect(0, 0, (int)clip.getWidth(), (int)clip.getHeight());
			rg.setPaint(Color.black);
			rg.setFont(Chart.this.getFont());
			paintAxisHeader(rg, false);
			// Turn by -90 degrees and shift by the view height so that the second pass writes
			// upward inside the view.
			rg.rotate(-Math.PI / 2);
			rg.translate(-dimension.height, 0);
			paintAxisHeader(rg, true);
		}
		
		private void paintAxisHeader(Graphics2D g, boolean isRotation) {
			
			// Headers are drawn unrotated on the x axis and rotated on the y axis; the value names
			// are drawn the other way round.
			if ((index == X_INDEX && !isRotation) || (index == Y_INDEX && isRotation)) {
				for (Map.Entry<Integer, String> entry : headers.entrySet()) {
					g.drawString(entry.getValue(), entry.getKey(), fontMetrics.getHeight());
				}
				
			} else {
				
				// Same step as in recalculate() but negative: floor(-13/8) = -2, so "y -= sign *
				// unitSize" moves down by 2 * 8 = 16 pixels per name, matching the values
				// collected there.
				int sign = (int)Math.floor(-1.0f * fontMetrics.getHeight() / unitSize[index]);
				Iterator<String> names = valueNames.iterator();
				for (int y = fontMetrics.getHeight(); names.hasNext(); y -= sign * unitSize[index]) {
					String name = names.next();
					// In the rotated x pass, names start at 0. On the y axis they are
					// right-aligned against the diagram.
					g.drawString(name, index == X_INDEX ? 0 : dimension.width - fontMetrics.stringWidth(name), y);
				}
			}
		}
		
		public synchronized void recalculate() {
			
			int maxLength = 0;
			// Step in axis units between two value names: the smallest whole number of units that
			// is at least one font height. With a font height of 13 and a unit size of 8, -13/8 =
			// -1.625, floor gives -2, negated gives 2, so a name is placed every 16 pixels.
			int sign = (int)-Math.floor(-1.0f * fontMetrics.getHeight() / unitSize[index]);
			double valueMin = index == X_INDEX ? clip.minimum.x : clip.minimum.y;
			double valueMax = index == X_INDEX ? clip.maximum.x : clip.maximum.y;

			// Without both bounds there is no value range to label, so the previous names, headers
			// and size are kept. The size stays 0 x 0 until the first complete range.
			if (valueMin == Double.NEGATIVE_INFINITY || valueMax == Double.POSITIVE_INFINITY) {
				return;
			}
			valueNames.clear();
			headers.clear();
			
			AxisLayout layout = axisLayouts[index] == null ? AxisLayout.DEFAULT : axisLayouts[index];
			
			// The loop ends only while the step sign * unitValue is positive.
			for (double value = valueMin; value <= valueMax; value += sign * unitValue[index]) {
				String valueName = layout.getValueName(value);
				valueNames.add(valueName);
				maxLength = Math.max(maxLength, fontMetrics.stringWidth(valueName));
			}
			
			Collection<String> headerCells = layout.getHeaders();
			if (headerCells != null) {
				for (String header : headerCells) {
					double[] range = layout.getHeaderRange(header);
				
					// set bounds to limit of data
					if (range == null) {
						range = new double[] {
								index == X_INDEX ? clip.minimum.x : clip.minimum.y,
								index == X_INDEX ? clip.maximum.x : clip.maximum.y
						};
					}
					
					// get coordinates on the screen instead of data values
					range[0] = getCoordinate(range[0], index);
					range[1] = getCoordinate(range[1], index);
					
					// center header in range, shortening it with "..." if it does not fit
					if (header == null) System.out.println();
					// Free space left in the range. If it is negative, "..." is appended and the
					// character before it is removed until the text fits. The text may end up
					// empty.
					double centering = range[1] - range[0] - fontMetrics.stringWidth(header);
					StringBuffer buffer = new StringBuffer(header);
					if (centering < 0) {
						buffer.append("...");
						do {
							// Once only the ellipsis remains, end becomes 1 and its dots are
							// removed from the front until the buffer is empty.
							int end = Math.max(1, buffer.length() - 3);
							buffer.delete(end - 1, end);
							centering = range[1] - range[0] - fontMetrics.stringWidth(buffer.toString());
						} while (buffer.length() > 0 && centering < 0);
					}
					// The key is the left pixel of the centered text, so two headers starting at
					// the same pixel keep only the last one.
					headers.put((int)(range[0] + centering / 2), buffer.toString());
				}
			}
			
			if (index == Y_INDEX) {
				// Names are collected from the minimum upward but painted from the top down, so
				// the y axis has to list the largest value first.
				Collections.reverse(valueNames);
			}
			if (!headers.isEmpty()) {
				// A header row adds one font height plus 5 pixels to the axis thickness.
				maxLength += fontMetrics.getHeight() + 5;
			}
			
			// The length along the axis copies the diagram; the thickness is the widest name.
			dimension.height = index == X_INDEX ? maxLength : viewport.getView().getPreferredSize().height;
			dimension.width = index == Y_INDEX ? maxLength : viewport.getView().getPreferredSize().width;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// INNER CLASSES INTERFACE/DEFAULT IMPLEMENTATION
	///////////////////////////////////////////////////////////////////////////

	/**
	 * <code>Point</code>s are used to visualize the <code>PolyLine</code>s and contain x and y coordinates. 
	 * @see Point
	 */
	public interface PolyLine extends Serializable {

		/**
		 * Returns the number of <code>Point</code>s that are be displayed as this
		 * <code>PolyLine</code>.
		 */
		int getPointsCount();
		
		/**
		 * Resets the <code>PolyLine</code> to the first <code>Point</code>to be painted
		 */
		void reset();
		
		/**
		 * Returns the next <code>Point</code> from the visible data area
		 */
		Point nextPoint();
	}
	
	/**
	 * A <code>Point</code> used to visualize a <code>PolyLine</code>. It contains x and y coordinates. 
	 * @see PolyLine
	 */
	public static class Point implements Serializable{
		
		public double x;
		public double y;
		
		public Point() {}
		
		public Point(double x, double y) {
			
			this.x = x;
			this.y = y;
		}
		
		public boolean equals(Object o) {

			if (o == this) {
				return true;
			}
			if (o instanceof Point) {
				Point point = (Point)o;
				return point.x == x && point.y == y;
			} else {
				return false;
			}
		}

		public int hashCode() {

			// Equal points always give equal hashes. For example, (1.5, 2) gives (int) 21.5 = 21.
			return (int)(x + 10 * y);
		}
		
		/**
		 * An infinite component means unset and is always replaced by the other point's value.
		 * With allInfinity true, components that are already set are kept; otherwise the smaller
		 * one wins.
		 */
		private void minimize(Point point, boolean allInfinity) {
			
			x = x == Double.NEGATIVE_INFINITY ? point.x : allInfinity ? x : Math.min(x, point.x);
			y = y == Double.NEGATIVE_INFINITY ? point.y : allInfinity ? y : Math.min(y, point.y);
		}

		private void maximize(Point point, boolean allInfinity) {
			
			x = x == Double.POSITIVE_INFINITY ? point.x : allInfinity ? x : Math.max(x, point.x);
			y = y == Double.POSITIVE_INFINITY ? point.y : allInfinity ? y : Math.max(y, point.y);
		}
		
		public String toString() {
			
			return getClass().getName() + "@" + System.identityHashCode(this) + ": x=" + x + ", y=" + y;
		}
	}
	
	private static class Clip implements Serializable {
		
		public Point minimum = new Point(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
		public Point maximum = new Point(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
		
		public double getWidth() {
			
			// Infinite while either x bound is unset.
			return maximum.x - minimum.x;
		}

		public double getHeight() {
			
			return maximum.y - minimum.y;
		}
	}
	
	/**
	 * Draws a <code>PolyLine</code> on the screen.
	 */
	public interface PolyLineDrawer extends Serializable {
		
		/**
		 * Draws the given <code>PolyLine</code> at the given x and y coordinates on this screen.
		 */
		void drawPolyLine(Graphics2D rg, PolyLine polyLine, int index, int[] x, int[] y);
	}
	
	public static class AxisLayout implements Serializable {

		private static final AxisLayout DEFAULT = new AxisLayout();

		/**
		 * Default names use String.valueOf; subclasses override these methods to add headers and
		 * ranges.
		 */
		public String getValueName(double value) {
			
			return String.valueOf(value);
		}

		public Collection<String> getHeaders() {
			
			return null;
		}
		public double[] getHeaderRange(String header) {
			
			return null;
		}
	}
}
