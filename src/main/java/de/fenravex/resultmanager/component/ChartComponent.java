/*
 * Draws team results as a chart. A split pane holds team check boxes and championship and season
 * lists on the left, and a zoomable Chart on the right. After each calculation, calculated()
 * stores the selected championships and their offsets, which stack each championship in its own
 * vertical band; rebuildChart() then turns selectedTeams into PolyLine objects that read their
 * points from the Viewer. When more than one championship or season is chosen, or fewer than two
 * abscissas exist, a bar drawer is installed, and an extra line in the grid color marks abscissas
 * without data. Check boxes, color buttons, zoom sliders and list selections all lead to
 * rebuildChart(), and printing temporarily resizes the same chart to fit one page.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.Chart;
import de.fenravex.swing.CheckBox;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.PoolList;
import de.fenravex.util.PoolMap;
import de.fenravex.util.Stack;
import de.fenravex.util.Strings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChartComponent extends AbstractStatisticComponent<ChartComponent.Viewer> implements ConfirmableComponent
{
	/**
	 * Keys for the Viewer's item methods; they are negative, unlike the selectable indexes 0 to
	 * getSelectablesCount()-1 used in updateChartValues().
	 */
	public static final int TEAM_KEY = -1;

	public static final int SEASON_KEY = -2;

	public static final int CHAMPIONSHIP_KEY = -3;

	public static final int X_AXIS = 0;

	public static final int Y_AXIS = 1;

	/**
	 * Target pixel length of one axis grid step; setChartSize picks the data step so that a step
	 * spans about this many pixels, and uses this size directly when an axis has no units.
	 */
	public static final int MINIMUM_UNIT_SIZE = 20;

	/**
	 * Zoom slider bounds, in pixels of plot size handed to setChartSize.
	 */
	private static final int MINIMUM_ZOOM_VALUE = 200;

	private static final int MAXIMUM_ZOOM_VALUE = 2000;

	/**
	 * Team colors keyed by team name: filled from the Viewer on first use and overwritten by the
	 * color chooser.
	 */
	private Map<String, Color> teamColors = new HashMap<String, Color>();

	private ColorChooserListener colorButtonListener = new ColorChooserListener(this);

	/**
	 * Names of ticked teams; each becomes one PolyLine in rebuildChart().
	 */
	private Collection<String> selectedTeams;

	/**
	 * Selected championships in reverse selection order; index i matches offsets[i] and the i-th
	 * point block of every PolyLine.
	 */
	private String[] calcChamps = Strings.EMPTY_STRING_ARRAY;

	/**
	 * Per-championship shift added to values so that each championship takes its own vertical
	 * band; see updateChartValues().
	 */
	private int[] offsets;

	/**
	 * Selected items of the enabled selectables, joined by spaces and used as the axis header.
	 */
	private String calcItems;

	private Chart.PolyLineDrawer polyLineDrawer = new PolyLineDrawer();

	/**
	 * PolyLine objects removed from the chart, kept for reuse by the next rebuildChart().
	 */
	private Stack<PolyLine> polyLineStack = new Stack<PolyLine>();

	private JSplitPane splitPane;

	private JTabbedPane selectionCards;

	private JScrollPane teamPane;

	private JPanel topPanel;

	private JPanel selectionPanel;

	private ActionListener checkBoxActionListener;

	/**
	 * Check boxes of every grid cell in layout order, hidden cells included; the select-all
	 * shortcut filters them by visibility.
	 */
	private List<CheckBox> checkBoxes;

	private JSlider xAxisSize, yAxisSize;

	private ChangeListener zoomListener;

	private Chart chart;

	public ChartComponent(Viewer chartViewer)
	{
		super(chartViewer);
	}

	@Override
	protected JComponent createControlPanel()
	{
		return null;
	}

	@Override
	protected JComponent createStatisticPanel()
	{
		// rebuildStatisticPanel() and calculated() use these fields, so they are created here,
		// together with the panel.
		selectedTeams = new HashSet<String>();
		checkBoxes = new PoolList<CheckBox>();
		checkBoxActionListener = new CheckBoxActionListener();
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);

		JPanel chartPanel = new JPanel();
		chartPanel.setLayout(new BorderLayout());

		topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());

		JPanel noDataPanel = new JPanel();
		noDataPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		noDataPanel.add(new JLabel(StringConstants.get("not_enough_data")));
		// topPanel child 0 is this no-data message and child 1 the zoom bar; rebuildChart()
		// toggles them by these indexes, so the order in which they are added matters.
		topPanel.add(noDataPanel, BorderLayout.NORTH);

		JPanel zoomPanel = new JPanel();
		// Any slider movement rebuilds the chart at the new pixel size; calculated() detaches this
		// listener while it sets both sliders.
		zoomListener = new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent event)
			{
				rebuildChart();
			}
		};
		zoomPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		zoomPanel.add(new JLabel(StringConstants.get("x_axis_zoom_label") + ":"));
		xAxisSize = new JSlider(MINIMUM_ZOOM_VALUE, MAXIMUM_ZOOM_VALUE, MINIMUM_ZOOM_VALUE);
		xAxisSize.setBackground(zoomPanel.getBackground());
		xAxisSize.addChangeListener(zoomListener);
		zoomPanel.add(xAxisSize);
		zoomPanel.add(Box.createHorizontalStrut(20));
		zoomPanel.add(new JLabel(StringConstants.get("y_axis_zoom_label") + ":"));
		yAxisSize = new JSlider(MINIMUM_ZOOM_VALUE, MAXIMUM_ZOOM_VALUE, MINIMUM_ZOOM_VALUE);
		yAxisSize.setBackground(zoomPanel.getBackground());
		yAxisSize.addChangeListener(zoomListener);
		zoomPanel.add(yAxisSize);
		zoomPanel.add(Box.createHorizontalStrut(10));
		LabelButton fitWidthButton = new LabelButton(Icons.get("tool_fithorizontal"));
		fitWidthButton.setToolTipText(StringConstants.get("fithorizontal"));
		fitWidthButton.blowBorder(2);
		zoomPanel.add(fitWidthButton);
		zoomPanel.add(Box.createHorizontalStrut(5));
		LabelButton fitHeightButton = new LabelButton(Icons.get("tool_fitvertical"));
		fitHeightButton.setToolTipText(StringConstants.get("fitvertical"));
		fitHeightButton.blowBorder(2);
		zoomPanel.add(fitHeightButton);
		// Hidden until rebuildChart() finds at least two columns to draw.
		zoomPanel.setVisible(false);
		topPanel.add(zoomPanel, BorderLayout.SOUTH);
		chartPanel.add(topPanel, BorderLayout.NORTH);

		chart = new Chart();
		chart.setBorder(null);
		chart.setBackground(chartPanel.getBackground());
		chart.setHorizontalAxisLayout(new Chart.AxisLayout()
		{
			@Override
			public String getValueName(double value)
			{
				List<String> abscissas = getStatisticViewer().getAbscissas();
				// The value is a column index; positions past the list, such as the extra column
				// of the multi view, get an empty label.
				return value < abscissas.size() ? abscissas.get((int) value) : "";
			}

			@Override
			public Collection<String> getHeaders()
			{
				// In the single view at most one championship is selected, so it names the axis;
				// otherwise the joined selection text does.
				if (!isMultiView() && calcChamps.length > 0)
				{
					return Collections.singleton(calcChamps[0]);
				}
				if (calcItems != null)
				{
					return Collections.singleton(calcItems);
				}
				return Collections.emptySet();
			}
		});
		chart.setVerticalAxisLayout(new Chart.AxisLayout()
		{
			@Override
			public String getValueName(double value)
			{
				ChartComponent.Viewer viewer = getStatisticViewer();
				// Finds the band holding this value: offsets grow with the index, so the first
				// championship whose maximum is not below value minus its offset owns it. Example:
				// with bands A (0..10, offset 0) and B (2..8, offset 9), value 12 fails A and
				// gives B's unit name for 3.
				for (int index = 0; index < calcChamps.length; index++)
				{
					int viewerValue = (int) value - offsets[index];
					if (viewerValue <= viewer.getMaximum(calcChamps[index]))
					{
						return viewer.getUnitName(calcChamps[index], viewerValue);
					}
				}
				return super.getValueName(value);
			}

			@Override
			public Collection<String> getHeaders()
			{
				// The multi view labels each championship band separately, over the ranges from
				// getHeaderRange.
				if (isMultiView())
				{
					return Arrays.asList(calcChamps);
				}
				if (calcItems != null)
				{
					return Collections.singleton(calcItems);
				}
				return Collections.emptySet();
			}

			@Override
			public double[] getHeaderRange(String header)
			{
				// With stacked bands each header spans its own championship; B from the example
				// above gives [11, 17].
				if (calcChamps.length > 1)
				{
					ChartComponent.Viewer viewer = getStatisticViewer();
					int index = Arrays.asList(calcChamps).indexOf(header);
					return new double[] { viewer.getMinimum(header) + offsets[index], viewer.getMaximum(header)
							+ offsets[index] };
				}
				return super.getHeaderRange(header);
			}
		});
		chartPanel.add(chart, BorderLayout.CENTER);
		splitPane.setRightComponent(chartPanel);

		// -1 is outside the zoom range, which makes setChartWidth fit the plot to the visible
		// width.
		fitWidthButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				setChartWidth(-1);
			}
		});
		fitHeightButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				setChartHeight(-1);
			}
		});
		// A proportional divider location is computed from the split pane's current size, so it is
		// set through invokeLater rather than while the pane is still being built.
		de.fenravex.swing.ActionListener.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				splitPane.setDividerLocation(0.7);
			}
		});
		return splitPane;
	}

	@Override
	public void rebuildStatisticPanel()
	{
		// Replacing the left component can move the divider, so its position is saved and
		// restored.
		int divLoc = splitPane.getDividerLocation();
		rebuildTabbedPane();
		splitPane.setLeftComponent(selectionCards);
		splitPane.setDividerLocation(divLoc);
	}

	@Override
	protected void rebuildStatisticPanel(int index, boolean recalc)
	{
		// Redraws from the current viewer data only when no recalculation is requested.
		if (!recalc)
		{
			updateChartValues();
			rebuildChart();
		}
	}

	private void rebuildTeamPane()
	{
		// The pane is created on the first rebuild; after that its cells are reused.
		if (teamPane == null)
		{
			createTeamSelectionPane();
		}
		// The scroll pane's view is a wrapper panel whose first child is the grid of team cells.
		JComponent teamPanel = (JComponent) ((Container) teamPane.getViewport().getView()).getComponent(0);
		GridLayout layout = (GridLayout) teamPanel.getLayout();
		List<String> teams = getStatisticViewer().getSelectableItems(TEAM_KEY);

		// collect already selected teams:
		Component[] components = teamPanel.getComponents();
		// Ticks are read back by team name before the cells are cleared, so selections survive a
		// new team list or a column change. The scan stops at the first child that is not a panel,
		// which is the trailing glue added below.
		Collection<String> selectedItems = new ArrayList<String>();
		for (int i = 0; i < components.length; i++)
		{
			if (!(components[i] instanceof JPanel))
			{
				break;
			}
			CheckBox checkBox = (CheckBox) ((JPanel) components[i]).getComponent(0);
			if (checkBox.isSelected())
			{
				selectedItems.add(checkBox.getText());
			}
		}
		teamPanel.removeAll();

		// relayout and rebuild:
		int columns = Math.max(1, teamPane.getSize().width / 240);
		// A column is 240 pixels wide, and there is at least one even before the pane has a size;
		// the resize listener rebuilds once it has one. Rows round up: 7 teams in 2 columns give
		// (7-1)/2+1 = 4 rows, and with no teams truncating division still gives 1 row.
		int rows = (teams.size() - 1) / columns + 1;
		layout.setColumns(columns);
		layout.setRows(rows);
		checkBoxes.clear();
		for (int i = 0; i < rows * columns; i++)
		{
			JPanel panel = null;
			LabelButton colorButton = null;
			CheckBox checkBox = null;
			// Existing cells are reused with their listeners. Only missing cells are built, as
			// check box, glue and color button, so the button always sits at child index 2.
			if (i < components.length && components[i] instanceof JPanel)
			{
				panel = (JPanel) components[i];
				checkBox = (CheckBox) panel.getComponent(0);
			}
			else
			{
				panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
				checkBox = new CheckBox();
				checkBox.addActionListener(checkBoxActionListener);
				panel.add(checkBox);
				panel.add(Box.createHorizontalGlue());
				colorButton = new LabelButton();
				colorButton.setText("           ");
				colorButton.addActionListener(colorButtonListener);
				colorButton.setToolTipText(StringConstants.get("select_color_tool_tip"));
				colorButton.setOpaque(true);
				colorButton.blowBorder(-2);
				panel.add(colorButton);
				panel.add(Box.createHorizontalStrut(40));
			}
			checkBoxes.add(checkBox);
			// Cells fill down each column: with 4 rows and 2 columns, cell 1 shows team 4 and cell
			// 2 shows team 1. Cells past the list stay hidden but remain in checkBoxes.
			int index = i / columns + i % columns * rows;
			if (index >= teams.size())
			{
				panel.setVisible(false);
			}
			else
			{
				panel.setVisible(true);
				String team = teams.get(index);
				checkBox.setText(team);
				checkBox.passivate();
				checkBox.setSelected(selectedItems.contains(team));
				checkBox.activate();
				colorButton = (LabelButton) panel.getComponent(2);
				colorButton.setBackground(getTeamColor(team));
				// The action command carries the team name, which the color chooser uses to look
				// up and store the color.
				colorButton.setActionCommand(team);
			}
			teamPanel.add(panel);
		}
		// With fewer teams than columns, glue fills the rest of the row; these non-panel children
		// end the cell scans here and in printing.
		for (int i = 0; i < layout.getColumns() - teams.size(); i++)
		{
			teamPanel.add(Box.createHorizontalGlue());
		}
	}

	private void rebuildSelectionPanel()
	{
		StringBuffer tabTitle = new StringBuffer();
		// Each list is rebuilt, and the second tab takes their border titles joined by "/" in
		// panel order.
		for (Component component : selectionPanel.getComponents())
		{
			CreateListComponent clc = (CreateListComponent) component;
			clc.rebuild();
			tabTitle.append(tabTitle.length() == 0 ? "" : "/").append(((TitledBorder) clc.getBorder()).getTitle());
		}
		// Index 1 is the selection tab added in rebuildTabbedPane().
		selectionCards.setTitleAt(1, tabTitle.toString());
	}

	private void rebuildTabbedPane()
	{
		// Both panes must exist before the tabs are first added: the selection panel is created
		// here, and the team pane inside rebuildTeamPane().
		if (selectionPanel == null)
		{
			createSelectionPanel();
		}
		rebuildTeamPane();
		if (selectionCards == null)
		{
			selectionCards = new JTabbedPane();
			// The tab order is fixed, with teams at 0 and the championship and season lists at 1.
			selectionCards.add(teamPane, StringConstants.get("teams_title"));
			selectionCards.add(selectionPanel, "");
		}
		rebuildSelectionPanel();
		selectionCards.revalidate();
		selectionCards.repaint();
	}

	private void createTeamSelectionPane()
	{
		JPanel teamPanel = new JPanel();
		GridLayout layout = new GridLayout();
		layout.setHgap(20);
		teamPanel.setLayout(layout);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// Placing the grid at NORTH keeps its rows at their preferred height instead of stretching
		// them over the viewport.
		panel.add(teamPanel, BorderLayout.NORTH);
		teamPane = new JScrollPane(panel);
		teamPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		// Ctrl+A and Ctrl+Shift+A anywhere in the window reach the check box listener. Since the
		// event source is not a CheckBox, the listener ticks every visible box, or clears them all
		// when Shift is held.
		InputMap inputMap = teamPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK), teamPane);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), teamPane);
		teamPane.getActionMap().put(teamPane, new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				checkBoxActionListener.actionPerformed(event);
			}
		});

		// Resizing changes how many 240-pixel columns fit, so the grid is laid out again.
		teamPane.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent event)
			{
				rebuildTeamPane();
			}
		});
	}

	private void createSelectionPanel()
	{
		selectionPanel = new JPanel();
		// One list per key; the key given to each adapter decides which Viewer items it shows and
		// edits.
		selectionPanel.setLayout(new GridLayout(1, 2));
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(CHAMPIONSHIP_KEY, StringConstants.get("championships_title"));
		map.put(SEASON_KEY, StringConstants.get("seasons_title"));

		for (Map.Entry<Integer, String> entry : map.entrySet())
		{
			int key = entry.getKey();
			String compTitle = entry.getValue();
			CreateListComponent clc = new CreateListComponent(new CreateListComponentAdapter(key), false);
			clc.setBorder(BorderFactory.createTitledBorder(compTitle));
			selectionPanel.add(clc);
		}
	}

	private void rebuildChart()
	{
		// Existing lines are removed and pushed for reuse, so a rebuild does not allocate a new
		// PolyLine for every team.
		for (Chart.PolyLine polyLine : chart.getPolyLines())
		{
			chart.removePolyLine(polyLine);
			polyLineStack.push((PolyLine) polyLine);
		}
		for (String team : selectedTeams)
		{
			PolyLine polyLine = polyLineStack.isEmpty() ? new PolyLine() : polyLineStack.pop();
			polyLine.team = team;
			chart.addPolyLine(polyLine, getTeamColor(team));
		}
		boolean isMultiView = isMultiView();
		// The multi view adds a line without a team, in the grid color; its points mark abscissas
		// without data (see PolyLine.nextPoint).
		if (isMultiView)
		{
			PolyLine polyLine = polyLineStack.isEmpty() ? new PolyLine() : polyLineStack.pop();
			polyLine.team = null;
			chart.addPolyLine(polyLine, chart.getGridColor());
		}
		ChartComponent.Viewer viewer = getStatisticViewer();
		// The multi view reserves one extra column, giving the last bars room. Fewer than two
		// columns means nothing is drawn: the horizontal maximum becomes -1, the no-data label
		// shows and the zoom bar hides.
		int abscLength = viewer.getAbscissas().size() + (isMultiView ? 1 : 0);
		boolean noData = abscLength < 2;
		int maxIndex = calcChamps.length - 1;
		chart.setHorizontalMinimum(0);
		chart.setHorizontalMaximum(noData ? -1 : abscLength - 1);
		chart.setVerticalMinimum(0);
		// The vertical range ends at the top of the last band, e.g. offset 9 plus maximum 8 gives
		// 17; it is -1 when no championship is selected.
		chart.setVerticalMaximum(maxIndex == -1 ? -1
				: offsets[maxIndex] + viewer.getMaximum(calcChamps[maxIndex]));
		// Unit sizes depend on the maxima set just above, so the size is applied after them.
		setChartSize(xAxisSize.getValue(), yAxisSize.getValue());
		topPanel.getComponent(0).setVisible(noData);
		topPanel.getComponent(1).setVisible(!noData);
		topPanel.revalidate();
		topPanel.repaint();
		chart.revalidate();
		chart.repaint();
	}

	@Override
	protected Pageable getPageable()
	{
		return new ChartPrintable();
	}

	private void setChartSize(int width, int height)
	{
		// Both axes follow one rule. unitBlock is the data step that MINIMUM_UNIT_SIZE pixels
		// would cover, cut to its leading digit: 1 or 2 stays, 3 to 5 becomes 5, 6 to 9 becomes
		// 10, each times its power of ten. Example: 38 units on 200 pixels give 20*38/200 = 3,
		// raised to 5, so a step is 200*5/38 = 26 pixels. A step below 1, as when units is 0 or
		// -1, becomes 1.
		for (int i = 0; i < 2; i++)
		{
			int size = i == 0 ? width : height;
			int units = (int) (i == 0 ? chart.getHorizontalMaximum() : chart.getVerticalMaximum());
			int unitBlock = MINIMUM_UNIT_SIZE * units / size;
			int pow = (int) Math.pow(10, String.valueOf(unitBlock).length() - 1);
			int firstNumber = unitBlock / pow;
			unitBlock = Math.max((firstNumber <= 2 ? firstNumber : firstNumber <= 5 ? 5 : 10) * pow, 1);
			if (i == 0)
			{
				chart.setHorizontalUnitValue(unitBlock);
				chart.setHorizontalUnitSize(units <= 0 ? MINIMUM_UNIT_SIZE : size * unitBlock / units);
			}
			else
			{
				chart.setVerticalUnitValue(unitBlock);
				chart.setVerticalUnitSize(units <= 0 ? MINIMUM_UNIT_SIZE : size * unitBlock / units);
			}
		}
		chart.recalculate();
	}

	private Color getTeamColor(String team)
	{
		// Colors are taken from the Viewer's RGB value once per team and cached, so a chosen color
		// stays until it is overwritten.
		Color color = teamColors.get(team);
		if (color == null)
		{
			color = new Color(getStatisticViewer().getTeamColor(team));
			teamColors.put(team, color);
		}
		return color;
	}

	public void setChartWidth(int width)
	{
		// Values outside the slider range, such as -1 from the fit buttons and calculated(), fit
		// the plot to the column header width less 20 pixels, clamped into the range: a header 850
		// wide gives 830, one 150 wide gives 200.
		if (width >= MINIMUM_ZOOM_VALUE && width <= MAXIMUM_ZOOM_VALUE)
		{
			xAxisSize.setValue(width);
		}
		else
		{
			xAxisSize.setValue(Math.min(Math.max(MINIMUM_ZOOM_VALUE, chart.getColumnHeader().getWidth() - 20),
					MAXIMUM_ZOOM_VALUE));
		}
	}

	public void setChartHeight(int height)
	{
		// Same rule as setChartWidth, using the row header height.
		if (height >= MINIMUM_ZOOM_VALUE && height <= MAXIMUM_ZOOM_VALUE)
		{
			yAxisSize.setValue(height);
		}
		else
		{
			yAxisSize.setValue(Math.min(Math.max(MINIMUM_ZOOM_VALUE, chart.getRowHeader().getHeight() - 20),
					MAXIMUM_ZOOM_VALUE));
		}
	}

	@Override
	protected void calculated()
	{
		// Recalculated data is read first because rebuildChart() below depends on calcChamps and
		// offsets.
		updateChartValues();
		ChartComponent.Viewer viewer = getStatisticViewer();
		// The multi view is stored only as the presence of the bar drawer, which isMultiView()
		// reads.
		boolean isMultiView = viewer.getSelectedItems(CHAMPIONSHIP_KEY).size() > 1
				|| viewer.getSelectedItems(SEASON_KEY).size() > 1 || viewer.getAbscissas().size() < 2;
		chart.setPolyLineDrawer(isMultiView ? polyLineDrawer : null);
		// The zoom listener is detached while both sliders are fitted, so the chart is rebuilt
		// once below rather than after each slider change.
		xAxisSize.removeChangeListener(zoomListener);
		yAxisSize.removeChangeListener(zoomListener);
		setChartWidth(-1);
		setChartHeight(-1);
		xAxisSize.addChangeListener(zoomListener);
		yAxisSize.addChangeListener(zoomListener);
		rebuildChart();
		// The team and selection lists are rebuilt last, from the Viewer's items after the
		// calculation.
		rebuildTabbedPane();
	}

	private boolean isMultiView()
	{
		return chart.getPolyLineDrawer() != null;
	}

	private void updateChartValues()
	{
		ChartComponent.Viewer viewer = getStatisticViewer();
		// The list is reversed, so the last selected championship takes band 0.
		List<String> items = new PoolList<String>(viewer.getSelectedItems(CHAMPIONSHIP_KEY));
		Collections.reverse(items);
		calcChamps = items.toArray(Strings.EMPTY_STRING_ARRAY);
		offsets = new int[calcChamps.length];
		// Each band starts one unit above the previous band's maximum and is shifted down by its
		// own minimum, so that minimum lands on the band start. Example: A (0..10) gets 0, and B
		// (2..8) gets 0+10+1-2 = 9, which maps 2..8 to 11..17.
		for (int i = 0; i < offsets.length; i++)
		{
			offsets[i] = (i == 0 ? 0 : offsets[i - 1] + viewer.getMaximum(calcChamps[i - 1]) + 1)
					- viewer.getMinimum(calcChamps[i]);
		}
		StringBuffer buffer = new StringBuffer();
		// Only enabled selectables add their selected item to the axis header, separated by
		// spaces.
		for (int i = 0; i < viewer.getSelectablesCount(); i++)
		{
			if (viewer.isSelectableEnabled(i))
			{
				buffer.append(buffer.length() == 0 ? "" : " ").append(viewer.getSelectedItem(i));
			}
		}
		calcItems = buffer.toString();
	}

	private class ColorChooserListener extends de.fenravex.resultmanager.component.ColorChooserListener
	{
		private ColorChooserListener(RebuildableComponent owner)
		{
			super(owner);
		}

		@Override
		protected Color getInitialColor(ActionEvent event)
		{
			// The action command holds the team name set in rebuildTeamPane().
			return getTeamColor(event.getActionCommand());
		}

		@Override
		protected void setColor(ActionEvent event, Color color)
		{
			((JComponent) event.getSource()).setBackground(color);
			// The chosen color overrides the cached team color, and the chart is redrawn with it.
			teamColors.put(event.getActionCommand(), color);
			rebuildChart();
		}
	}

	private class CheckBoxActionListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent event)
		{
			Collection<CheckBox> checkBoxes;
			// A click changes one box. Any other source, the Ctrl+A key binding, sets every
			// visible box, clearing them when Shift is held. Hidden spare cells are skipped, so
			// they add no teams.
			if (event.getSource() instanceof CheckBox)
			{
				checkBoxes = Collections.singleton((CheckBox) event.getSource());
			}
			else
			{
				boolean isShiftDown = (event.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
				checkBoxes = new ArrayList<CheckBox>();
				for (CheckBox checkBox : ChartComponent.this.checkBoxes)
				{
					if (checkBox.getParent().isVisible())
					{
						checkBox.setSelected(!isShiftDown);
						checkBoxes.add(checkBox);
					}
				}
			}
			// Adding a team that is already selected has no effect, since selectedTeams is a
			// HashSet.
			for (CheckBox checkBox : checkBoxes)
			{
				String team = checkBox.getText();
				if (checkBox.isSelected())
				{
					selectedTeams.add(team);
				}
				else
				{
					selectedTeams.remove(team);
				}
			}
			updateSelectables();
			rebuildChart();
		}
	}

	/**
	 * One chart line; a null team marks the multi-view background line. Points come out in one
	 * block per championship, each block covering all abscissas.
	 */
	private class PolyLine implements Chart.PolyLine
	{
		private String team;

		/**
		 * A single Point is changed on every call, so a caller must read it before asking for the
		 * next one.
		 */
		private Chart.Point point = new Chart.Point();

		private int index;

		@Override
		public int getPointsCount()
		{
			// Example: 5 abscissas and 2 championships give 10 points.
			return getStatisticViewer().getAbscissas().size() * calcChamps.length;
		}

		@Override
		public void reset()
		{
			index = 0;
		}

		@Override
		public Chart.Point nextPoint()
		{
			ChartComponent.Viewer viewer = getStatisticViewer();
			int abscLength = viewer.getAbscissas().size();
			// Index 7 with 5 abscissas gives column 2 of championship 1; y starts at that
			// championship's offset.
			point.x = index % abscLength;
			point.y = offsets[index / abscLength];
			String championship = calcChamps[index / abscLength];
			String abscissa = viewer.getAbscissas().get((int) point.x);
			// Teams add their value. The background line reaches only the band's minimum where
			// data exists and the band's maximum where it does not, so columns without data appear
			// as full bars.
			if (team != null)
			{
				point.y += viewer.getValue(team, championship, abscissa);
			}
			else if (viewer.hasData(championship, abscissa))
			{
				point.y += viewer.getMinimum(championship);
			}
			else
			{
				point.y += viewer.getMaximum(championship);
			}
			index++;
			return point;
		}
	}

	private class PolyLineDrawer implements Chart.PolyLineDrawer
	{
		@Override
		public void drawPolyLine(Graphics2D graphics, Chart.PolyLine polyLine, int index, int[] xCoords, int[] yCoords)
		{
			// Draws one bar per point instead of a line. Team bars share a column: each is font
			// height + 3 wide, or column width divided by the team count if that is smaller, and
			// is shifted right by index bar widths; the background line fills the whole column.
			// Values are written only when a bar is at least as wide as the font is high.
			ChartComponent.Viewer viewer = getStatisticViewer();
			String team = ((PolyLine) polyLine).team;
			int unitWidth = chart.getHorizontalCoordinate(1) - chart.getHorizontalCoordinate(0);
			FontMetrics fontMetrics = chart.getFontMetrics(chart.getFont());
			double barWidth = team == null ? unitWidth : Math.min(fontMetrics.getHeight() + 3, 1d * unitWidth
					/ selectedTeams.size());
			boolean drawValue = team != null
					&& barWidth >= chart.getFontMetrics(chart.getFont()).getHeight();
			List<String> abscissas = viewer.getAbscissas();
			int absc = 0;
			Map<Chart.Point, String> values = new PoolMap<Chart.Point, String>();
			for (int i = 0; i < calcChamps.length; i++)
			{
				String calcChamp = calcChamps[i];
				// yOff is the pixel row of the band's minimum; each bar is filled between its
				// point and this base.
				int yOff = chart.getVerticalCoordinate(viewer.getMinimum(calcChamp) + offsets[i]);
				// xCoords hold all points in championship blocks; a block ends where x stops
				// increasing, because the next block restarts at column 0. absc keeps counting
				// across blocks, so absc % abscissas.size() recovers the column: with 5 abscissas,
				// the second block runs from 5 to 9.
				do
				{
					int x = xCoords[absc] + (team == null ? 0 : (int) (index * barWidth));
					graphics.fillRect(x, yCoords[absc], (int) Math.max(1, barWidth), -(yCoords[absc] - yOff));
					if (drawValue)
					{
						values.put(new Chart.Point(x + fontMetrics.getAscent(), yOff - 3),
								viewer.getValueName(team, calcChamp, abscissas.get(absc % abscissas.size())));
					}
				}
				while (++absc < xCoords.length && xCoords[absc - 1] < xCoords[absc]);
			}
			if (drawValue)
			{
				// The graphics are rotated by -90 degrees, so drawing at (-y, x) writes upward
				// from just above the base, at the ascent-shifted x inside the bar; the rotation
				// is undone afterwards.
				graphics.rotate(-Math.PI / 2);
				Color color = getTeamColor(team);
				float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
				// White text goes on dark team colors: hue below 0.08 or above 0.55 with
				// saturation above 0.5, or any brightness below 0.5; all other colors get black
				// text.
				boolean isDark = (hsb[0] < 0.08 || hsb[0] > 0.55) && hsb[1] > 0.5 || hsb[2] < 0.5;
				graphics.setPaint(isDark ? Color.white : Color.black);
				for (Map.Entry<Chart.Point, String> entry : values.entrySet())
				{
					Chart.Point point = entry.getKey();
					graphics.drawString(entry.getValue(), (int) -point.y, (int) point.x);
				}
				graphics.rotate(Math.PI / 2);
			}
		}
	}

	private class CreateListComponentAdapter implements CreateListComponent.Viewer
	{
		/**
		 * SEASON_KEY or CHAMPIONSHIP_KEY, which decides the Viewer items this list shows and
		 * edits.
		 */
		private int key;

		public CreateListComponentAdapter(int key)
		{
			this.key = key;
		}

		@Override
		public boolean isButtonVisible(String button)
		{
			return true;
		}

		@Override
		public boolean isItemEditable()
		{
			return false;
		}

		@Override
		public boolean isItemValid(String item)
		{
			return true;
		}

		@Override
		public boolean isItemSelectable()
		{
			return true;
		}

		@Override
		public Collection<String> getSelectableItems()
		{
			return new PoolList<String>(getStatisticViewer().getSelectableItems(key));
		}

		@Override
		public Collection<String> getInitialListItems()
		{
			return getStatisticViewer().getSelectedItems(key);
		}

		@Override
		public void selectionChanged(List<String> items, String item, boolean added)
		{
			// The Viewer reports whether the new selection needs a recalculation; without one, the
			// chart is redrawn now from current data.
			boolean recalc = getStatisticViewer().setSelectedItems(key, items);
			rebuildStatisticPanel(0, recalc);
			updateRecalc(recalc);
			updateSelectables();
		}
	}

	private class ChartPrintable implements Printable, Pageable
	{
		/**
		 * Kept between calls; getPageFormat switches its orientation.
		 */
		private PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();

		private Rectangle intersection = new Rectangle();

		@Override
		public int getNumberOfPages()
		{
			return 1;
		}

		@Override
		public PageFormat getPageFormat(int pageIndex)
		{
			// This is the portrait imageable width, since in landscape the imageable height is the
			// same edge. If the two headers together are wider than it, the page turns to
			// landscape.
			int pageFormatWidth = pageFormat.getOrientation() == PageFormat.PORTRAIT ? (int) pageFormat
					.getImageableWidth() : (int) pageFormat.getImageableHeight();
			int chartWidth = chart.getColumnHeader().getView().getPreferredSize().width
					+ chart.getRowHeader().getView().getPreferredSize().width;
			pageFormat.setOrientation(pageFormatWidth < chartWidth ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
			return pageFormat;
		}

		@Override
		public Printable getPrintable(int pageIndex)
		{
			return this;
		}

		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
		{
			// Only page 0 exists.
			if (pageIndex > getNumberOfPages() - 1)
			{
				return NO_SUCH_PAGE;
			}
			Color chartBackground = chart.getBackground();
			// The chart is printed on white and at page size; the finally block restores the
			// screen background and the slider sizes even if painting fails.
			chart.setBackground(Color.white);
			try
			{
				// chart and axis values:
				Graphics2D graphics2d = (Graphics2D) graphics;
				graphics2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
				Dimension columnHeaderSize = chart.getColumnHeader().getView().getPreferredSize();
				Dimension rowHeaderSize = chart.getRowHeader().getView().getPreferredSize();
				// Plot width is the imageable width less the row header and 10 pixels; 100 pixels
				// of height are left for the team legend below the chart.
				setChartSize((int) pageFormat.getImageableWidth() - rowHeaderSize.width - 10,
						(int) pageFormat.getImageableHeight() - columnHeaderSize.height - 100);
				// The row header goes below the column header's height, the column header to the
				// right of the row header, and the plot at their corner, 2 pixels lower.
				graphics2d.translate(0, columnHeaderSize.height);
				chart.getRowHeader().getView().paint(graphics2d);
				graphics2d.translate(rowHeaderSize.width, -columnHeaderSize.height);
				chart.getColumnHeader().getView().paint(graphics2d);
				graphics2d.translate(0, columnHeaderSize.height + 2);
				// The plot is clipped to the headers' extent, so parts of the view beyond the
				// sized axes are not printed; the old clip is restored for the legend.
				intersection.width = columnHeaderSize.width;
				intersection.height = rowHeaderSize.height;

				Rectangle clipBounds = graphics2d.getClipBounds();
				graphics2d.setClip(clipBounds.intersection(intersection));
				chart.getViewport().getView().paint(graphics2d);
				graphics2d.setClip(clipBounds);

				// team selection:
				FontMetrics fontMetrics = graphics2d.getFontMetrics();
				// The legend lists ticked teams under the chart, each underlined in its color
				// button's background, in cells as wide as the first team cell. It wraps when
				// another cell would pass the total chart width.
				JComponent selectionPanel = (JComponent) ((Container) teamPane.getViewport().getView())
						.getComponent(0);
				Component[] components = selectionPanel.getComponents();
				graphics2d.translate(-rowHeaderSize.width, rowHeaderSize.height + fontMetrics.getHeight());
				int x = 0;
				int y = 0;
				int width = components.length > 0 ? components[0].getPreferredSize().width : 0;
				for (int i = 0; i < components.length; i++)
				{
					// Trailing glue ends the cells, as in rebuildTeamPane().
					if (!(components[i] instanceof JPanel))
					{
						break;
					}
					JPanel panel = (JPanel) components[i];
					CheckBox checkBox = (CheckBox) panel.getComponent(0);
					if (checkBox.isSelected())
					{
						graphics2d.setPaint(Color.black);
						graphics2d.drawString(checkBox.getText(), x, y);
						graphics2d.setPaint(((LabelButton) panel.getComponent(2)).getBackground());
						graphics2d.drawLine(x, y + 1, x + fontMetrics.stringWidth(checkBox.getText()), y + 1);
						x += width;
						if (x > rowHeaderSize.width + columnHeaderSize.width - width)
						{
							x = 0;
							y += fontMetrics.getHeight();
						}
					}
				}
			}
			finally
			{
				chart.setBackground(chartBackground);
				setChartSize(xAxisSize.getValue(), yAxisSize.getValue());
			}
			return Printable.PAGE_EXISTS;
		}
	}

	/**
	 * Data source of the chart. getMinimum and getMaximum bound a championship's values and size
	 * its band, setSelectedItems returns whether a recalculation is needed, and getTeamColor
	 * returns an RGB value.
	 */
	public interface Viewer extends AbstractStatisticComponent.Viewer
	{
		Collection<String> getSelectedItems(int key);

		boolean setSelectedItems(int key, Collection<String> items);

		int getMinimum(String championship);

		int getMaximum(String championship);

		String getUnitName(String championship, int value);

		List<String> getAbscissas();

		int getValue(String team, String championship, String abscissa);

		String getValueName(String team, String championship, String abscissa);

		boolean hasData(String championship, String abscissa);

		int getTeamColor(String team);
	}
}
