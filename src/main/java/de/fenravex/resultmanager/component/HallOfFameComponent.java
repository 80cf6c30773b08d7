/*
 * Builds and paints a grid with one row per filtered data name and one column per place, where
 * each cell lists the viewer's entries for that name and place, and prints the same grid across
 * pages. rebuildStatisticPanel pulls all data from the Viewer into cellData and cellDataCount and
 * refreshes the three combo boxes. repaint then discards the layout, so the next size or paint
 * request rewraps every cell to the viewport width. The body, column header and row header all
 * read the shared dataNames and a ViewContent, and they must agree on row heights through
 * getMaxNumberOfData so that rows line up. Printing builds its own ViewContent sized to the page
 * instead of the viewport.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.ComboBox;
import de.fenravex.util.PoolList;
import de.fenravex.util.StringTokenizer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HallOfFameComponent extends AbstractStatisticComponent<HallOfFameComponent.Viewer> {

  private static final List<String> NO_DATA = Collections.singletonList("---");
  /**
   * Metrics of the default label font; all wrapping widths and row-header measures are taken with
   * it, not with whatever font a Graphics later uses.
   */
  private static final FontMetrics fontMetrics = new Container().getFontMetrics(new JLabel().getFont());

  /**
   * Separates entries in viewer strings and in wrapped lines, and splits a data name into several
   * row-header lines.
   */
  public static final String STRING_DELIMITER = "\0";

  private ComboBox<String> placesComboBox;
  private FilterComboBox highlightComboBox;
  private FilterComboBox filterComboBox;

  private JScrollPane hallOfFame;

  private ViewContent viewContent;
  /**
   * Keyed by every name the viewer reports, filtered or not; for each place it holds the sorted
   * distinct entries, with a count suffix on repeated ones.
   */
  private Map<String,List<String>[]> cellData = new HashMap<String,List<String>[]>();
  /**
   * For each name and place, the number of entries before duplicates were merged; this is the
   * number shown on the count line.
   */
  private Map<String,Integer[]> cellDataCount = new HashMap<String,Integer[]>();
  /**
   * Names that pass the filter pattern, in viewer order; they decide which rows are laid out and
   * drawn.
   */
  private List<String> dataNames = new PoolList<String>();

  public HallOfFameComponent(HallOfFameComponent.Viewer hallOfFameViewer) {
	super(hallOfFameViewer);
  }

  @Override
  protected JComponent createControlPanel() {
	filterComboBox = new FilterComboBox();
	highlightComboBox = new FilterComboBox();

	FilterComboBox.Listener filterListener = new FilterComboBox.Listener() {
	  @Override
	  public void filterChanged(ActionEvent event) {
		// Only a filter change alters the set of rows; a highlight change just recolours entries,
		// so a repaint is enough.
		if (event.getSource() == filterComboBox) {
		  createFilteredDataNames();
		}
		repaint();
	  }
	};

	filterComboBox.addFilterChangedListener(filterListener);
	highlightComboBox.addFilterChangedListener(filterListener);

	placesComboBox = new ComboBox<String>();
	placesComboBox.addItemListener(new ItemListener() {
	  @Override
	  public void itemStateChanged(ItemEvent event) {
		// A selection change fires for both the old and the new item; reacting only to SELECTED
		// repaints once per change.
		if (event.getStateChange() == ItemEvent.SELECTED) {
		  repaint();
		}
	  }
	});

	JPanel panel = new JPanel();
	panel.add(new JLabel(StringConstants.get("places")));
	panel.add(placesComboBox);
	panel.add(Box.createHorizontalStrut(10));
	panel.add(new JLabel(StringConstants.get("highlight")));
	panel.add(highlightComboBox);
	panel.add(Box.createHorizontalStrut(10));
	panel.add(new JLabel(StringConstants.get("filter")));
	panel.add(filterComboBox);
	return panel;
  }

  @Override
  protected JComponent createStatisticPanel() {
	hallOfFame = new JScrollPane(new HallOfFame());
	hallOfFame.setColumnHeaderView(new ColumnHeader());
	hallOfFame.setRowHeaderView(new RowHeader());
	return hallOfFame;
  }

  @Override
  public void rebuildStatisticPanel() {
	final HallOfFameComponent.Viewer hallOfFameViewer = getStatisticViewer();
	cellData.clear();
	cellDataCount.clear();
	createFilteredDataNames();
	int numberOfPlaces = hallOfFameViewer.getMaximumPlaces();
	Set<String> highlightItems = new TreeSet<String>();
	// This local list shadows the field and is unfiltered, so cellData also gets entries for names
	// the filter currently hides, ready when the filter changes.
	List<String> dataNames = hallOfFameViewer.getDataNames();
	for (String dataName : dataNames) {
	  List<String>[] data = new List[numberOfPlaces];
	  cellData.put(dataName, data);
	  Integer[] dataCount = new Integer[numberOfPlaces];
	  cellDataCount.put(dataName, dataCount);
	  for (int place = 1; place <= numberOfPlaces; place++) {
		List<String> viewerData = new StringTokenizer(hallOfFameViewer.getData(dataName, place), STRING_DELIMITER).toList();
		data[place - 1] = viewerData;
		// The count is taken before merging, so the count line includes duplicates.
		dataCount[place - 1] = viewerData.size();
		// Highlight choices are collected from the raw entries, without count suffixes.
		highlightItems.addAll(viewerData);

		// Merging relies on the sorted order: each run of equal neighbours is cut to its first
		// element, which gets the run length and the localized times word appended, so A, B, B, B
		// becomes A and B with a count of 3.
		Collections.sort(viewerData);
		for (int i = 1; i < viewerData.size(); i++) {
		  int count = 1;
		  while (i < viewerData.size() && viewerData.get(i).equals(viewerData.get(i-1))) {
			count += 1;
			viewerData.remove(i);
		  }
		  if (count > 1) {
			viewerData.set(i-1, viewerData.get(i-1) + " (" + count + " " + StringConstants.get("times") + ")");
		  }
		}
	  }
	}

	// updating places combo box
	int maximumPlaces = hallOfFameViewer.getMaximumPlaces();
	// The places list is resized only when the viewer's maximum differs from the current item
	// count.
	if (placesComboBox.getItemCount() != maximumPlaces) {
	  boolean preselect = placesComboBox.getItemCount() == 0;
	  placesComboBox.passivate();
	  while (maximumPlaces> placesComboBox.getItemCount()) {
		placesComboBox.addItem(String.valueOf(placesComboBox.getItemCount()+1));
	  }
	  while (maximumPlaces < placesComboBox.getItemCount()) {
		placesComboBox.removeItemAt(placesComboBox.getItemCount()-1);
	  }
	  placesComboBox.activate();
	  if (preselect) {
		// On first fill, place 4 is preselected, or the last place if there are fewer; with a
		// maximum of 2 the index is min(2, 4) - 1 = 1, which selects "2".
		placesComboBox.setSelectedIndex(Math.min(maximumPlaces, 4)-1);
	  }
	}
	highlightComboBox.passivate();
	highlightComboBox.rebuild(highlightItems);
	highlightComboBox.activate();
	filterComboBox.passivate();
	filterComboBox.rebuild(dataNames);
	filterComboBox.activate();
	// Filtered again because the earlier call used the filter box's previous content.
	createFilteredDataNames();
	repaint();
  }

  @Override
  protected void rebuildStatisticPanel(int index, boolean recalc) {
	rebuild();
  }

  protected synchronized void repaint() {
	// A fresh ViewContent has column width -1, so the next size or paint request runs
	// checkCalculation and rewraps all cells.
	viewContent = new ViewContent();
	hallOfFame.getColumnHeader().revalidate();
	hallOfFame.getColumnHeader().repaint();
	hallOfFame.getRowHeader().revalidate();
	hallOfFame.getRowHeader().repaint();
	hallOfFame.revalidate();
	hallOfFame.repaint();
  }

  private int getColumnWidth(ViewContent viewContent) {
	// Only the live layout is checked against the viewport; a print layout passed in keeps the
	// widths it was computed for.
	if (viewContent == this.viewContent) {
	  checkCalculation();
	}
	return viewContent.columnWidth;
  }

  private List<String> getCellRows(String dataName, int place, ViewContent viewContent) {
	if (viewContent == this.viewContent) {
	  checkCalculation();
	}
	// A name missing from cellRows, or a place beyond its array, lands here and yields an empty
	// cell.
	try {
	  return viewContent.cellRows.get(dataName)[place-1];
	} catch (RuntimeException ex) {
	  return Collections.emptyList();
	}
  }

  private synchronized boolean checkCalculation() {
	int viewportWidth = hallOfFame.getViewport().getSize().width;
	// No work is needed when a layout exists and the body already spans the viewport width;
	// otherwise the viewport width drives a rewrap.
	if (viewContent.columnWidth > 0 && viewportWidth == hallOfFame.getViewport().getView().getSize().width) {
	  return false;
	} else {
	  return calculateViewContent(viewContent, viewportWidth);
	}
  }

  private boolean calculateViewContent(ViewContent viewContent, int viewportWidth) {
	int numberOfPlaces = getNumberOfPlaces(viewContent);
	ColumnHeader columnHeader = (ColumnHeader) hallOfFame.getColumnHeader().getView();
	// Width left for each column after the gaps between columns: a 600 wide viewport with 4 places
	// and margin 12 gives (600 - 36) / 4 = 141.
	int possibleColWidth = (viewportWidth - (numberOfPlaces-1)*columnHeader.margin)/numberOfPlaces;
	// Returns false and keeps the layout when columns are already at their minimum and cannot get
	// wider, or when the width is unchanged; true means cellRows and columnWidth were recomputed.
	if (viewContent.minColumnWidth == viewContent.columnWidth && possibleColWidth <= viewContent.minColumnWidth) {
	  return false;
	} else if (viewContent.columnWidth == possibleColWidth) {
	  return false;
	} else {
	  // The minimum starts at the column icon width and grows to the widest wrapped line.
	  viewContent.minColumnWidth = columnHeader.backgroundWidth;
	  possibleColWidth = Math.max(viewContent.minColumnWidth, possibleColWidth);
	  viewContent.cellRows.clear();
	  boolean isSingleDataRow = getStatisticViewer().isSingleDataRow();
	  for (String dataName : dataNames) {
		List<String>[] cellRowLists = new List[numberOfPlaces];
		viewContent.cellRows.put(dataName, cellRowLists);
		for (int place=1; place<=numberOfPlaces; place++) {
		  Iterator<String> data = cellData.get(dataName)[place-1].iterator();
		  cellRowLists[place-1] = new ArrayList<String>();
		  List<String> cellRowList = cellRowLists[place-1];
		  StringBuilder cellRow = new StringBuilder();
		  // Starting one delimiter below zero cancels the delimiter that is added along with a
		  // line's first entry.
		  int cellRowWidth = -ViewContent.cellRowDelimWidth;
		  boolean isEnd;
		  do {
			isEnd = !data.hasNext();
			String currentData = isEnd ? "" : data.next();
			int currDataWidth = fontMetrics.stringWidth(currentData);
			// Entries fill a line greedily; in single-data-row mode each entry gets its own line.
			// With width 100, delimiter 12 and entries of widths 40, 40 and 30, the first two
			// share a line of width 92, and the third would make 134 > 100, so it starts a new
			// line.
			if (isEnd || (cellRow.length() > 0
					&& (isSingleDataRow || cellRowWidth+ViewContent.cellRowDelimWidth+currDataWidth>possibleColWidth))) { // TODO what about single data > possibleColWidth ?
			  viewContent.minColumnWidth = Math.max(viewContent.minColumnWidth, cellRowWidth);
			  // The last line is flushed at the end, so a cell without entries holds one empty
			  // line, which painting shows as the placeholder.
			  cellRowList.add(cellRow.toString());
			  cellRowWidth = -ViewContent.cellRowDelimWidth;
			  cellRow.delete(0, cellRow.length());
			}
			cellRowWidth += ViewContent.cellRowDelimWidth+currDataWidth;
			cellRow.append(cellRow.length()==0 ? "" : STRING_DELIMITER).append(currentData);
		  } while (!isEnd);
		}
	  }
	  viewContent.columnWidth = Math.max(possibleColWidth, viewContent.minColumnWidth);
	  return true;
	}
  }

  private int getNumberOfPlaces(ViewContent viewContent) {
	// The selected place count, capped by maxNumberOfPlaces, which printing lowers to fit the
	// page; with no selection it is zero.
	return Math.min(viewContent.maxNumberOfPlaces, placesComboBox.getSelectedItem()==null ? 0 : Integer.parseInt(placesComboBox.getSelectedItem()));
  }

  private void createFilteredDataNames() {
	dataNames = new PoolList<String>(getStatisticViewer().getDataNames());
	Pattern filter = filterComboBox.getFilter();
	for (Iterator<String> iterator = dataNames.iterator(); iterator.hasNext();) {
	  // matches() requires the whole name to fit the pattern, not just a part of it.
	  if (!filter.matcher(iterator.next()).matches()) {
		iterator.remove();
	  }
	}
  }

  /**
   * Row height in lines: the most wrapped lines among the shown places, plus one for the count
   * line when counts are shown and the row has lines, but never fewer than the lines of the name
   * in the row header.
   */
  private synchronized int getMaxNumberOfData(String dataName, ViewContent viewContent) {
	int numberOfPlaces = getNumberOfPlaces(viewContent);
	int numberOfData = 0;
	for (int place=1; place<=numberOfPlaces; place++) {
	  numberOfData = Math.max(numberOfData, getCellRows(dataName, place, viewContent).size());
	}
	if (numberOfData > 0 && getStatisticViewer().showDataCount()) {
	  numberOfData += 1;
	}
	return Math.max(new StringTokenizer(dataName, STRING_DELIMITER).countTokens(), numberOfData);
  }

  @Override
  protected Pageable getPageable() {
	return new HallOfFamePrintable();
  }

  private class HallOfFame extends JComponent {
	private Dimension preferredSize = new Dimension();
	private Color discreetColor;
	public HallOfFame() {
	  Color background = new JLabel().getBackground();
	  // Unhighlighted entries use the label background lightened by 8 per channel, capped at 255.
	  discreetColor = new Color(Math.min(255, background.getRed()+8), Math.min(255, background.getGreen()+8), Math.min(255, background.getBlue()+8));
	}
	@Override
	public Dimension getPreferredSize() {
	  preferredSize.width = hallOfFame.getColumnHeader().getPreferredSize().width;
	  preferredSize.height = hallOfFame.getRowHeader().getPreferredSize().height;
	  return preferredSize;
	}
	@Override
	protected void paintComponent(Graphics graphics) {
	  paintComponent(graphics, viewContent);
	}
	protected void paintComponent(Graphics graphics, ViewContent viewContent) {
	  Graphics2D graphics2d = (Graphics2D) graphics;
	  RowHeader rowHeader = (RowHeader) hallOfFame.getRowHeader().getView();
	  ColumnHeader columnHeader = (ColumnHeader) hallOfFame.getColumnHeader().getView();

	  int numberOfPlaces = getNumberOfPlaces(viewContent);
	  int columnWidth = getColumnWidth(viewContent);

	  // These metrics belong to the font in effect at entry and shadow the static field; here they
	  // set line height and centring.
	  FontMetrics fontMetrics = graphics2d.getFontMetrics();
	  // y is the baseline of the first line of the current row.
	  int y = fontMetrics.getHeight();

	  graphics2d.setFont(rowHeader.getFont());

	  // Strips a count suffix of this form so that the highlight filter tests the bare entry.
	  Pattern timesPattern = Pattern.compile("( \\([0-9]* mal\\))");
	  Pattern highlightPattern = highlightComboBox.getFilter();
	  for (String dataName : dataNames) {
		int x = 0;
		for (int place=1; place<=numberOfPlaces; place++) {
		  List<String> cellRows = getCellRows(dataName, place, viewContent);
		  // An empty cell arrives either as a single empty line or as no lines at all; both show
		  // the placeholder.
		  if (cellRows.isEmpty() || cellRows.get(0).equals("")) {
			cellRows = NO_DATA;
		  }
		  // When shown, the count line takes the row's first line and the entries start one line
		  // lower.
		  final boolean showDataCount = cellRows !=NO_DATA && getStatisticViewer().showDataCount();
		  boolean showDataCountBlack = false;
		  int ypos = y + (showDataCount ? fontMetrics.getHeight() : 0);
		  for (String cellRow : cellRows) {
			// Each line is centred using its width with the three-space delimiter in place of the
			// separators, which is the same spacing used when its tokens are drawn one by one.
			int xpos = x + (columnWidth - fontMetrics.stringWidth(cellRow.replaceAll(STRING_DELIMITER, ViewContent.cellRowDelim)))/2;
			for (String cellRowData : new StringTokenizer(cellRow, STRING_DELIMITER)) {
			  String originalData = timesPattern.matcher(cellRowData).replaceFirst("");
			  // Entries that do not match the highlight filter are drawn faint; the placeholder is
			  // always black.
			  graphics2d.setPaint(cellRows != NO_DATA && !highlightPattern.matcher(originalData).matches() ? discreetColor : Color.black);
			  showDataCountBlack |= graphics2d.getPaint() == Color.black;
			  graphics2d.drawString(cellRowData, xpos, ypos);
			  xpos += fontMetrics.stringWidth(cellRowData) + ViewContent.cellRowDelimWidth;
			}
			ypos += fontMetrics.getHeight();
		  }
		  if (showDataCount) {
			graphics2d.setFont(graphics2d.getFont().deriveFont(Font.BOLD));
			// The count is drawn black if any entry of the cell was drawn black, otherwise faint.
			graphics2d.setPaint(showDataCountBlack ? Color.black : discreetColor);
			String string = cellDataCount.get(dataName)[place-1] + " " + StringConstants.get("times");
			int xpos = x + (columnWidth - graphics2d.getFontMetrics().stringWidth(string))/2;
			graphics2d.drawString(string, xpos, y);
			graphics2d.setFont(graphics2d.getFont().deriveFont(Font.PLAIN));
		  }
		  x += columnWidth + columnHeader.margin;
		}
		// Advances by the same height the row header uses, which keeps body rows aligned with
		// their names.
		y += getMaxNumberOfData(dataName, viewContent) * fontMetrics.getHeight() + rowHeader.rowMargin;
	  }
	}
  }

  private class ColumnHeader extends JComponent {
	private final Icon background = Icons.get("plant");
	private final int backgroundWidth = background.getIconWidth();
	private Dimension preferredSize = new Dimension(0, 32);
	private int margin = 12;
	@Override
	public Dimension getPreferredSize() {
	  return getPreferredSize(viewContent);
	}
	public Dimension getPreferredSize(ViewContent viewContent) {
	  int numberOfPlaces = getNumberOfPlaces(viewContent);
	  // Total width is n columns plus n - 1 margins, for example 4 × 141 + 3 × 12 = 600.
	  preferredSize.width = getColumnWidth(viewContent)*numberOfPlaces + (numberOfPlaces-1)*margin;
	  return preferredSize;
	}
	@Override
	protected void paintComponent(Graphics graphics) {
	  paintComponent(graphics, viewContent);
	}
	protected void paintComponent(Graphics graphics, ViewContent viewContent) {
	  if (dataNames.isEmpty()) {
		graphics.drawString(StringConstants.get("empty_table"), margin, 20);
	  } else {
		int numberOfPlaces = getNumberOfPlaces(viewContent);
		int colWidth = HallOfFameComponent.this.getColumnWidth(viewContent);
		// Each icon pair is centred in its column; the background sits a quarter of the cup height
		// down, behind the cup, which is drawn at the top.
		int x = (colWidth - backgroundWidth)/2;
		for (int i=0; i<numberOfPlaces; i++) {
		  // The first three columns get gold, silver and bronze cups; every further column gets a
		  // default cup.
		  Icon cup = Icons.get(i == 0 ? "cup_gold" : i ==1 ? "cup_silver" : i ==2 ? "cup_bronze" : "cup_default");
		  background.paintIcon(this, graphics, x, cup.getIconHeight()/4);
		  cup.paintIcon(this, graphics, x + (backgroundWidth - cup.getIconWidth())/2, 0);
		  x += colWidth + margin;
		}
	  }
	}
  }

  private class RowHeader extends JLabel {
	private Dimension preferredSize = new Dimension();
	private int rowMargin = 8;
	private int colMargin = 5;
	@Override
	public Dimension getPreferredSize() {
	  return getPreferredSize(viewContent);
	}
	public Dimension getPreferredSize(ViewContent viewContent) {
	  preferredSize.width = 0;
	  preferredSize.height = 0;
	  for (String dataName : dataNames) {
		for (String token : new StringTokenizer(dataName, STRING_DELIMITER)) {
		  // Width is the widest name line plus colMargin, and colMargin is added once more after
		  // the loop.
		  preferredSize.width = Math.max(preferredSize.width, fontMetrics.stringWidth(token) + colMargin);
		}
		preferredSize.height += getMaxNumberOfData(dataName, viewContent) * fontMetrics.getHeight() + rowMargin;
	  }
	  preferredSize.width += colMargin;
	  // The header is at least one margin tall even when there are no rows.
	  preferredSize.height = Math.max(preferredSize.height, rowMargin);
	  return preferredSize;
	}
	@Override
	protected void paintComponent(Graphics graphics) {
	  paintComponent(graphics, viewContent);
	}
	protected void paintComponent(Graphics graphics, ViewContent viewContent) {
	  int y = fontMetrics.getHeight();
	  graphics.setFont(getFont());
	  for (String dataName : dataNames) {
		// Each name line uses up one of the row's lines; the remaining lines are skipped so that
		// the next name starts where the body's next row starts.
		int numberOfData = Math.max(getMaxNumberOfData(dataName, viewContent), 1);
		for (String token : new StringTokenizer(dataName, STRING_DELIMITER)) {
		  graphics.drawString(token, 5, y);
		  y += fontMetrics.getHeight();
		  numberOfData -= 1;
		}
		y += numberOfData * fontMetrics.getHeight() + rowMargin;
	  }
	}
  }

  /**
   * The constructor picks an orientation and a place count so that the columns fit the page, then
   * splits the rows into vertical bands; each page repeats the column header and paints one band
   * of row header and body.
   */
  private class HallOfFamePrintable implements Printable, Pageable {

	private PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
	private Dimension columnHeaderSize;
	private Dimension rowHeaderSize;
	private ViewContent viewContent;
	private Rectangle clipping = new Rectangle();
	private List<Integer> clippingHeights;

	private HallOfFamePrintable() {
	  ColumnHeader columnHeader = (ColumnHeader)hallOfFame.getColumnHeader().getView();
	  RowHeader rowHeader = (RowHeader)hallOfFame.getRowHeader().getView();
	  viewContent = new ViewContent();
	  // Starting both widths at the icon width makes calculateViewContent return false exactly
	  // when the width offered is not larger than the icon width.
	  viewContent.minColumnWidth = columnHeader.backgroundWidth;
	  viewContent.columnWidth = columnHeader.backgroundWidth;

	  pageFormat.setOrientation(PageFormat.PORTRAIT);
	  // The row-header width subtracted here is the value stored by its last getPreferredSize
	  // call. Landscape is tried with the imageable height as the width; if neither orientation
	  // fits, the rightmost place is dropped and both are tried again.
	  while (!calculateViewContent(viewContent, (int)pageFormat.getImageableWidth() - rowHeader.preferredSize.width)) { // try wrapping data to page width in portrait mode
		if (calculateViewContent(viewContent, (int)pageFormat.getImageableHeight() - rowHeader.preferredSize.width)) { // try wrapping data to page width in landscape mode
		  pageFormat.setOrientation(PageFormat.LANDSCAPE);
		  break;
		}
		viewContent.maxNumberOfPlaces = getNumberOfPlaces(viewContent) - 1; // reduce number of places
		if (viewContent.maxNumberOfPlaces <= 0) {
		  break; // impossible to print any content
		}
	  }

	  columnHeaderSize = columnHeader.getPreferredSize(viewContent);
	  rowHeaderSize = rowHeader.getPreferredSize(viewContent);

	  // paginate

	  HallOfFame view = (HallOfFame)hallOfFame.getViewport().getView();
	  int fontHeight = view.getFontMetrics(view.getFont()).getHeight();
	  // Height left for rows under the column header, which is repeated on every page.
	  int imageableHeight = (int) pageFormat.getImageableHeight() - columnHeaderSize.height;

	  int offset = 0;

	  // Page boundaries as offsets into the row area; page k runs from entry k to entry k + 1.
	  clippingHeights = new PoolList<Integer>();
	  clippingHeights.add(offset);

	  for (String dataName : dataNames) {
		int dataHeight = getMaxNumberOfData(dataName, viewContent)*fontHeight;
		int lastOffset;
		// A row whose bottom reaches the page end is moved on; because the test is >=, a row that
		// exactly fills the rest of the page also goes to the next page.
		while (offset + dataHeight >= (lastOffset=clippingHeights.get(clippingHeights.size()-1)) + imageableHeight) { // page overflow
		  // A row that is not at the page top starts a new page. A row already at the top that is
		  // still too tall is cut after whole lines: a height of 500 with lines of 15 gives 33
		  // lines, so the cut is 495 past the top.
		  if (lastOffset != offset) {
			clippingHeights.add(offset);
		  } else {
			// consider only an integer number of lines
			clippingHeights.add(lastOffset + fontHeight * (imageableHeight / fontHeight));
		  }
		}
		// dataHeight excludes the row margin, so the margin is not counted when testing for
		// overflow.
		offset += dataHeight + rowHeader.rowMargin;
	  }

	  // The final boundary closes the last page, so the page count is the number of entries minus
	  // one.
	  clippingHeights.add(offset);
	}

	@Override
	public int getNumberOfPages() {
	  return clippingHeights.size() - 1;
	}

	@Override
	public PageFormat getPageFormat(int pageIndex) {
	  return pageFormat;
	}

	@Override
	public Printable getPrintable(int pageIndex) {
	  return this;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
	  if (pageIndex > getNumberOfPages() - 1) {
		return NO_SUCH_PAGE;
	  } else {
		Graphics2D graphics2d = (Graphics2D) graphics;
		// The column header is drawn at the page top, shifted right past the row header.
		graphics2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		graphics2d.translate(rowHeaderSize.width, 0);
		((ColumnHeader)hallOfFame.getColumnHeader().getView()).paintComponent(graphics2d, viewContent);
		// The clip keeps the current horizontal bounds but limits the height to this page's band
		// under the header; later translations move content under this fixed clip.
		clipping.setBounds(graphics2d.getClipBounds());
		clipping.y = columnHeaderSize.height;
		clipping.height = clippingHeights.get(pageIndex+1) - clippingHeights.get(pageIndex);
		graphics2d.setClip(graphics2d.getClipBounds().intersection(clipping));

		// Moves back left and up by the band start, so content at that offset lands just under the
		// header.
		graphics2d.translate(-rowHeaderSize.width, columnHeaderSize.height-clippingHeights.get(pageIndex));
		((RowHeader)hallOfFame.getRowHeader().getView()).paintComponent(graphics2d, viewContent);
		// Both painters get the print layout rather than the live one, so the on-screen wrapping
		// is not recomputed for the print width.
		graphics2d.translate(rowHeaderSize.width, 0);
		((HallOfFame)hallOfFame.getViewport().getView()).paintComponent(graphics2d, viewContent);

		return PAGE_EXISTS;
	  }
	}

  }

  private static class ViewContent {
	/**
	 * Gap between entries on one line, measured with the static metrics.
	 */
	private static String cellRowDelim = "   ";
	private static int cellRowDelimWidth = fontMetrics.stringWidth(cellRowDelim);
	/**
	 * -1 means not laid out yet; checkCalculation lays out again for any value that is not above
	 * zero.
	 */
	private int columnWidth = -1;
	private int minColumnWidth = -1;
	/**
	 * Only printing lowers this cap.
	 */
	private int maxNumberOfPlaces = Integer.MAX_VALUE;
	/**
	 * For each name and place, the wrapped lines, each holding its entries joined by
	 * STRING_DELIMITER.
	 */
	private Map<String,List<String>[]> cellRows = new HashMap<String,List<String>[]>();
  }

  public interface Viewer extends AbstractStatisticComponent.Viewer {
	int getMaximumPlaces();
	List<String> getDataNames();
	/**
	 * Returns the entries for one name and place, joined by STRING_DELIMITER.
	 */
	String getData(String dataName, int place);
	boolean showDataCount();
	boolean isSingleDataRow();
  }

}
