package de.fenravex.resultmanager.procs;

import de.fenravex.resultmanager.comparators.EmptyMatchComparator;
import de.fenravex.resultmanager.comparators.MatchByIndexComparator;
import de.fenravex.resultmanager.comparators.MatchByPropertyComparator;
import de.fenravex.resultmanager.comparators.MatchByRoundComparator;
import de.fenravex.resultmanager.comparators.MatchComparator;
import de.fenravex.resultmanager.elements.Championship;
import de.fenravex.resultmanager.elements.ChampionshipLookConfiguration;
import de.fenravex.resultmanager.elements.ColumnLook;
import de.fenravex.resultmanager.elements.DateFormat;
import de.fenravex.resultmanager.elements.Match;
import de.fenravex.resultmanager.elements.Standings;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The logic class for the print behaviour.
 */
public class PrintProcessor {

	/** Resource bundle */
	private static final ResourceBundle CONSTANTS = ResourceBundle.getBundle(PrintProcessor.class.getName());

	private static final String HEADLINE_PAGE = CONSTANTS.getString("headline_page");
	private static final String STANDINGS_ALL = CONSTANTS.getString("standings_all");
	private static final String STANDINGS_HOME = CONSTANTS.getString("standings_home");
	private static final String STANDINGS_AWAY = CONSTANTS.getString("standings_away");
	private static final String STANDINGS_NEUTRAL = CONSTANTS.getString("standings_neutral");

	/**
	 * Defines how the contest should be grouped.
	 */
	public enum ContestBlock {
		page,
		round,
		date
	}

	/**
	 * Private constructor, use the static getter methods to access a printable
	 * instance.
	 */
	private PrintProcessor() {
	}

	/**
	 * Returns a printable for a given championship.
	 *
	 * @param championship
	 *            Championship
	 * @return Printable
	 */
	public static ChampionshipPrintable getChampionshipPrintable(final Championship championship) {
		return new ChampionshipPrintable(championship);
	}

	/**
	 * The printable class for a championship.
	 */
	public static class ChampionshipPrintable implements Printable, Pageable {

		/** Minimum number of rows for a block */
		private static final int BLOCK_MINIMUM = 3;

		/** Number of the head lines */
		private static final int HEAD_LINES_MARGIN = 2;

		/** Default font */
		private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 10);

		private Championship championship;

		private PageFormat pageFormat;

		private Map<Object, Rows> rows;

		private Font font;

		private FontMetrics fontMetrics;

		/**
		 * Constructor.
		 *
		 * @param championship
		 *            Championship
		 */
		private ChampionshipPrintable(final Championship championship) {
			if (championship == null) {
				throw new IllegalArgumentException("Invalid championship null");
			}
			this.championship = championship;
			pageFormat = PrinterJob.getPrinterJob().defaultPage();
			// Insertion order is print order: contest first, then overall, home, away and neutral
			// standings.
			rows = new LinkedHashMap<Object, Rows>();
			rows.put(championship, new MatchRows(championship));
			for (Standings.State standingState : new Standings.State[] { Standings.State.allResult,
					Standings.State.homeResult, Standings.State.awayResult, Standings.State.neutralResult }) {
				Rows championshipRows = new TeamRows(championship, standingState);
				// Only the overall standings print by default. The contest prints because
				// Rows.print starts true.
				championshipRows.print = standingState == Standings.State.allResult;
				rows.put(standingState, championshipRows);
			}
			setFont(DEFAULT_FONT);
		}

		/**
		 * Sets the contest print state.
		 *
		 * @param value
		 */
		public void setPrintContest(boolean value) {
			setPrintRows(value, championship);
		}

		/**
		 * Groups the contest by different values.
		 *
		 * @param value
		 */
		public void groupContestBy(ContestBlock value) {
			MatchRows matchRows = (MatchRows) rows.get(championship);
			matchRows.groupBy(value);
		}

		/**
		 * Returns, how the contest will be grouped.
		 *
		 * @return ContestBlock
		 */
		public ContestBlock getContestGroupBy() {
			MatchRows matchRows = (MatchRows) rows.get(championship);
			return matchRows.getGroupBy();
		}

		/**
		 * Sets the standings print status for a given state.
		 *
		 * @param state
		 *            State
		 * @param printStandings
		 *            boolean
		 */
		public void setPrintStandings(Standings.State state, boolean printStandings) {
			setPrintRows(printStandings, state);
		}

		/**
		 * Sets the print state of the rows for the given key.
		 *
		 * @param print
		 * @param key
		 */
		private void setPrintRows(boolean print, Object key) {
			Rows championshipRows = rows.get(key);
			championshipRows.print = print;
			// The widths only ever grow, so earlier measurements are kept.
			championshipRows.updateMaxWidths(fontMetrics);
		}

		/**
		 * Returns if the contest should be printed.
		 *
		 * @return boolean
		 */
		public boolean isPrintContest() {
			return isPrintRows(championship);
		}

		/**
		 * Returns if the standings for a given state should be printed.
		 *
		 * @param state
		 *            State
		 * @return boolean
		 */
		public boolean isPrintStandings(Standings.State state) {
			return isPrintRows(state);
		}

		/**
		 * Returns the print state of the rows for the given key.
		 *
		 * @param key
		 * @return boolean
		 */
		private boolean isPrintRows(Object key) {
			return rows.get(key).print;
		}

		/**
		 * Returns the printer font.
		 *
		 * @return Font
		 */
		public Font getFont() {
			return font;
		}

		/**
		 * Sets the printer font.
		 *
		 * @param font
		 *            Font
		 */
		public void setFont(Font font) {
			this.font = font;
			// A throwaway Container supplies the font metrics. The same metrics drive both the
			// page count and the drawing.
			fontMetrics = (new Container()).getFontMetrics(font);
			for (Rows championshipRows : rows.values()) {
				championshipRows.updateMaxWidths(fontMetrics);
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.awt.print.Pageable#getNumberOfPages()
		 */
		public int getNumberOfPages() {
			int pageCount = 1;
			int pageRow = HEAD_LINES_MARGIN;
			for (Rows championshipRows : rows.values()) {
				if (championshipRows.print) {
					int lastRow = championshipRows.getSize() - 1;
					int startRow = 0;
					int endRow = 0;
					if (pageRow >= getMaxRow(pageFormat)) {
						pageRow = HEAD_LINES_MARGIN;
						pageCount++;
					}
					while ((endRow = getEndRow(championshipRows, startRow, pageFormat, pageRow)) != lastRow) {
						startRow = endRow + 1;
						pageRow = HEAD_LINES_MARGIN;
						pageCount++;
					}
					// This must mirror the row advance in print(). A repeated block header plus
					// the inclusive count gives endRow - startRow + 2, a leading blank row is not
					// drawn, otherwise it is endRow - startRow + 1. The final +1 is the gap
					// print() leaves after a finished block. For example, rows 5 to 9 under a
					// repeated header take 6 lines, then 1 gap.
					pageRow += endRow - startRow + (championshipRows.isDataRow(startRow) && championshipRows.isHeaderRow(championshipRows.getPreviousBlankRow(startRow) + 1) ? HEAD_LINES_MARGIN : championshipRows.isBlankRow(startRow) ? 0 : 1) + 1;
				}
			}
			return pageCount;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.awt.print.Pageable#getPageFormat(int)
		 */
		public PageFormat getPageFormat(int pageIndex) {
			return pageFormat;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.awt.print.Pageable#getPrintable(int)
		 */
		public Printable getPrintable(int pageIndex) {
			return this;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.awt.print.Printable#print(java.awt.Graphics,
		 * java.awt.print.PageFormat, int)
		 */
		public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
			// The layout is recomputed on every call, so changes to the font, the print flags or
			// the grouping take effect on the next page.
			if (pageIndex >= getNumberOfPages()) {
				return Printable.NO_SUCH_PAGE;
			}
			double x = pageFormat.getImageableX();
			double y = pageFormat.getImageableY();
			double width = pageFormat.getImageableWidth();
			Graphics2D g2d = (Graphics2D) g;
			// The origin moves to the imageable corner, so all coordinates below are relative to
			// it.
			g2d.translate(x, y);
			g2d.setFont(font);
			// Trimmed so that an empty name leaves no stray space.
			String pageHeader = (championship.getName() + " " + championship.getAbove().getName()).trim();
			g.drawString(pageHeader, 0, fontMetrics.getHeight());
			String pageName = HEADLINE_PAGE + " " + (pageIndex + 1);
			g.drawString(pageName, (int) (width - fontMetrics.stringWidth(pageName)), fontMetrics.getHeight());
			int pageRow = HEAD_LINES_MARGIN;

			// check every championship rows (standings and result)
			for (Rows championshipRows : rows.values()) {

				// if championship rows are not printable
				if (!championshipRows.print) {
					continue;
				}

				int lastRow = championshipRows.getSize() - 1;
				int startRow = 0;
				int endRow = 0;

				// if page is full
				if (pageRow >= getMaxRow(pageFormat)) {
					// There is no room left for another block, so it starts on the next page,
					// which counts as one page skipped.
					pageRow = HEAD_LINES_MARGIN;
					pageIndex--;
				}

				// get end row
				while ((endRow = getEndRow(championshipRows, startRow, pageFormat, pageRow)) != lastRow && pageIndex > 0) {
					startRow = endRow + 1;
					pageRow = HEAD_LINES_MARGIN;
					pageIndex--;
				}

				if (pageIndex == 0) {

					// is data row
					if (championshipRows.isDataRow(startRow) && championshipRows.isHeaderRow(championshipRows.getPreviousBlankRow(startRow) + 1)) {

						// print headline
						printRow(championshipRows, championshipRows.getPreviousBlankRow(startRow) + 1, g2d, pageRow++);
					} else if (championshipRows.isBlankRow(startRow)) {
						startRow++;
					}
					for (int i = startRow; i <= endRow; i++) {
						printRow(championshipRows, i, g2d, pageRow++);
					}
				} else {

					// increase page row
					pageRow += endRow - startRow + (championshipRows.isDataRow(startRow) && championshipRows.isHeaderRow(championshipRows.getPreviousBlankRow(startRow) + 1) ? HEAD_LINES_MARGIN : championshipRows.isBlankRow(startRow) ? 0 : 1);
				}
				if (endRow == lastRow) {
					pageRow++;
				} else {
					// The block ran past this page, so no later block may start on it.
					break;
				}
			}

			return Printable.PAGE_EXISTS;
		}

		/**
		 * Prints one row.
		 *
		 * @param championshipRows
		 *            Rows
		 * @param row
		 *            int
		 * @param g2d
		 *            Graphics2D
		 * @param pageRow
		 *            int
		 */
		private void printRow(final Rows championshipRows, int row, final Graphics2D g2d, final int pageRow) {
			// This is the baseline of the line below pageRow. With pageRow 2 and a line height of
			// 12, the text sits at y = 36.
			int rowPosition = (pageRow + 1) * fontMetrics.getHeight();
			String[] rows = championshipRows.getRow(row);

			// rows for contest
			if (championshipRows instanceof MatchRows) {

				// if headline
				if (championshipRows.isHeaderRow(row)) {

					int maxWidth = g2d.getClipBounds().width;
					StringBuffer header = new StringBuffer(rows[0]);

					// break header if width is greater than print area
					if (fontMetrics.stringWidth(header.toString()) > maxWidth) {
						header.append("...");
						do {
							// Removes the character just before the appended "..." until the
							// header fits the clip width.
							header.deleteCharAt(header.length() - 4);
						} while (fontMetrics.stringWidth(header.toString()) > maxWidth);
					}
					g2d.drawString(header.toString(), 0, rowPosition);

					// underline
					if (header.length() > 0) {
						underlineHeader(header.toString(), rowPosition, g2d);
					}
				} else if (championshipRows.isDataRow(row)) {
					int x = 0;
					// This is the gap after each contest cell: date, pairing, neutral marker,
					// result. The array length must match the four cells built in
					// MatchRows.groupBy.
					int[] margins = {
							10, 30, 2, 0
					};
					int index = 0;
					for (String cell : rows) {
						g2d.drawString(cell, x, rowPosition);
						x += championshipRows.maxWidths[index] + margins[index++];
					}
				}
			} // rows for standings
			else {

				// if headline
				if (row == 0) {
					g2d.drawString(rows[0], 0, rowPosition);
					underlineHeader(rows[0], rowPosition, g2d);
				}

				// if normal row
				else {
					ColumnLook columnLook =	championship.getLookConfig().getStandingsColumnLook();
					int columnIndex = 0;
					int columnPosition = 0;
					int columnWidth = 0;
					boolean header = championshipRows.isHeaderRow(row);
					String[] columnNames = columnLook.getColumnNames();
					// i indexes all column names and picks the layout through the TeamRows
					// constants. columnIndex indexes only the cells of visible columns, three per
					// results or points column.
					for (int i = 0; i < columnNames.length; i++) {
						String columnName = columnNames[i];
						// leave room for the team name after the first column
						columnPosition += (i == 1 ? championshipRows.maxWidths[championshipRows.maxWidths.length - 1] + 10 : 0);
						if (columnLook.isColumnVisible(columnName)) {
							switch (i) {
								case TeamRows.PLACE_COLUMN:
								case TeamRows.GAMES_COLUMN:
								case TeamRows.WIN_COLUMN:
								case TeamRows.DRAW_COLUMN:
								case TeamRows.LOST_COLUMN:
								case TeamRows.PERCENT_COLUMN:
									// The value is right-aligned within the wider of the data and
									// the column name.
									columnWidth = Math.max(championshipRows.maxWidths[columnIndex], fontMetrics.stringWidth(columnName));
									// draw name
									String value = header ? columnName : rows[columnIndex];
									g2d.drawString(value, columnPosition + columnWidth - fontMetrics.stringWidth(value),	rowPosition);
									columnIndex++;
									break;
								case TeamRows.RESULTS_COLUMN:
								case TeamRows.POINTS_COLUMN:
									columnPosition += 10;
									// These columns span three cells, value, separator and value,
									// so their width is the sum of all three.
									columnWidth = Math.max(championshipRows.maxWidths[columnIndex]	+ championshipRows.maxWidths[columnIndex + 1]	+ championshipRows.maxWidths[columnIndex + 2],	fontMetrics.stringWidth(columnName));
									// draw name
									if (header) {
										g2d.drawString(columnName, columnPosition, rowPosition);
									} else {
										// The first number is right-aligned to its cell and the
										// separator follows it. Only the results column
										// right-aligns the second number as well.
										g2d.drawString(	rows[columnIndex], columnPosition + championshipRows.maxWidths[columnIndex]	- fontMetrics.stringWidth(rows[columnIndex]),	rowPosition);
										g2d.drawString(rows[columnIndex + 1],	columnPosition + championshipRows.maxWidths[columnIndex], rowPosition);
										int xpos =	columnPosition + championshipRows.maxWidths[columnIndex]	+ championshipRows.maxWidths[columnIndex + 1];
										if (i == TeamRows.RESULTS_COLUMN) {
											xpos += championshipRows.maxWidths[columnIndex + 2]	- fontMetrics.stringWidth(rows[columnIndex + 2]);
										}
										g2d.drawString(rows[columnIndex + 2], xpos, rowPosition);
									}
									columnIndex += 3;
									break;
								case TeamRows.DIFF_COLUMN:
								case TeamRows.POINTS_FOR_COLUMN:
									columnWidth = Math.max(championshipRows.maxWidths[columnIndex],	fontMetrics.stringWidth(columnName));
									// draw name
									g2d.drawString(header ? columnName : rows[columnIndex], columnPosition,	rowPosition);
									columnIndex++;
									break;
							}
							columnPosition += columnWidth + 10;
						}
					}
					if (!header) {
						// The team name goes right after the place column when that column is
						// visible, otherwise at the left edge.
						int index =	columnLook.isColumnVisible(ChampionshipLookConfiguration.CHOOSABLE_STANDINGS_COLUMNS.indexOf(ChampionshipLookConfiguration.PLACE_HEADER)) ? championshipRows.maxWidths[0] + 10 : 0;
						g2d.drawString(rows[rows.length - 1], index, rowPosition);
					}
				}
			}
		}

		/**
		 * Underlines a header row.
		 *
		 * @param row
		 *            String
		 * @param rowPosition
		 *            int
		 * @param g2d
		 *            Graphics2D
		 */
		private void underlineHeader(String row, int rowPosition, final Graphics2D g2d) {
			int x1 = fontMetrics.stringWidth(row);
			int y1 = rowPosition + fontMetrics.getDescent();
			g2d.setColor(Color.lightGray);
			g2d.drawLine(0, y1, x1, y1);
			// Restored because later drawString calls use the current color.
			g2d.setColor(Color.black);
		}

		/**
		 * Gets the end row.
		 *
		 * @param startRow
		 *            int
		 * @param pageFormat
		 *            PageFormat
		 * @param pageRow
		 * @return int
		 */
		private int getEndRow(Rows championshipRows, int startRow, PageFormat pageFormat, int pageRow) {

			// increase start row if this is a missing new line
			if (championshipRows.isBlankRow(startRow)) {
				startRow++;
			}

			// get end row
			int endRow =	Math.min(	startRow	+ getMaxRow(pageFormat)	- pageRow	- (championshipRows.isDataRow(startRow)	&& championshipRows.isHeaderRow(championshipRows.getPreviousBlankRow(startRow) + 1) ? 1 : 0),	championshipRows.getSize() - 1);
			// With no rows, endRow is -1 and the block rules are skipped.
			if (endRow >= 0) {
				int previous = championshipRows.countPreviousDataRows(endRow);
				int next = championshipRows.countNextDataRows(endRow);
				// Break before the whole block when the cut would land on a header or blank row,
				// would leave fewer than BLOCK_MINIMUM rows of a continuing block on this page, or
				// would split a block shorter than twice BLOCK_MINIMUM.
				if (!championshipRows.isDataRow(endRow) || (next > 0 && (previous + 1 < BLOCK_MINIMUM || previous + next	+ 1 < BLOCK_MINIMUM * 2))) {
					// The result is the blank row before the block, or -1 if none precedes it.
					endRow = championshipRows.getPreviousBlankRow(endRow);
				} else if (next > 0 && next < BLOCK_MINIMUM) {
					// Pull back so BLOCK_MINIMUM rows move to the next page. For example, with one
					// row left over, endRow drops by 2 and three rows follow.
					endRow -= BLOCK_MINIMUM - next;
				}
			}
			return endRow;
		}

		/**
		 * Returns the max row for page format.
		 *
		 * @param pageFormat
		 *            PageFormat
		 * @return int
		 */
		private int getMaxRow(PageFormat pageFormat) {
			int height = (int) pageFormat.getImageableHeight();
			// These are the lines per page below the page header, less one spare line. For
			// example, 720 points high at a 12 point line height gives 60 - 2 - 1 = 57.
			return height / fontMetrics.getHeight() - HEAD_LINES_MARGIN- 1;
		}
	}

	/**
	 * Help class for the rows.
	 */
	private static abstract class Rows {

		private boolean print = true;

		/**
		 * There is one width per data-row cell. The count is fixed by the first data row seen, and
		 * each width is only ever increased.
		 */
		private int[] maxWidths;

		private List<String[]> rows;

		{
			rows = new PoolList<String[]>();
		}

		/**
		 * Adds a row.
		 *
		 * @param row
		 *            String[]
		 */
		protected void addRow(final String[] row) {
			rows.add(row);
		}

		/**
		 * Removes the given row.
		 *
		 * @param row
		 *            String[]
		 */
		public void removeRow(final String[] row) {
			rows.remove(row);
		}

		/**
		 * Removes all added rows.
		 */
		protected void reset() {
			rows.clear();
		}

		/**
		 * Gets the rows count.
		 *
		 * @return int
		 */
		public int getSize() {
			return rows.size();
		}

		/**
		 * Gets a rows.
		 *
		 * @param row
		 *            int
		 * @return String[]
		 */
		public String[] getRow(final int row) {
			return rows.get(row);
		}

		/**
		 * Returns the previous blank row.
		 *
		 * @param startRow
		 *            int
		 * @return int
		 */
		public int getPreviousBlankRow(int startRow) {
			if (startRow < 0 || startRow >= getSize()) {
				throw new IllegalArgumentException("Invalid row number " + startRow);
			}
			while (!isBlankRow(startRow)) {
				if (--startRow < 0) {
					break;
				}
			}
			// Returns startRow itself when it is blank, or -1 if no blank row precedes it.
			return startRow;
		}

		/**
		 * Returns the number of the previous data rows.
		 *
		 * @param startRow
		 *            int
		 * @return int
		 */
		public int countPreviousDataRows(int startRow) {
			int blankRow = getPreviousBlankRow(startRow);
			// Counts the data rows of the block before startRow, excluding the blank row and the
			// header if there is one. For example, blank 4, header 5 and startRow 9 give 9 - 4 - 2
			// = 3.
			return startRow - blankRow - (!isDataRow(blankRow + 1) ? 2 : 1);
		}

		/**
		 * Returns the next blank row.
		 *
		 * @param startRow
		 *            int
		 * @return int
		 */
		public int getNextBlankRow(int startRow) {
			if (startRow < 0 || startRow >= getSize()) {
				throw new IllegalArgumentException("Invalid row number " + startRow);
			}
			while (!isBlankRow(startRow)) {
				if (++startRow >= getSize()) {
					break;
				}
			}
			// Returns getSize() when no blank row follows.
			return startRow;
		}

		/**
		 * Returns the number of the next data rows.
		 *
		 * @param startRow
		 *            int
		 * @return int
		 */
		public int countNextDataRows(int startRow) {
			// Counts the rows after startRow up to the next blank row or the end. It is 0 when
			// startRow is last or the next row is not data. For example, startRow 7 and blank row
			// 10 give 2.
			return startRow < getSize() - 1 && isDataRow(startRow + 1) ?	getNextBlankRow(startRow) - startRow - 1	: 0;
		}

		/**
		 * Returns if the given row is blank row.
		 *
		 * @param row
		 *            int
		 * @return boolean
		 */
		public boolean isBlankRow(int row) {
			// An empty list counts as having no blank rows.
			return !rows.isEmpty() && (getRow(row).length == 0);
		}

		/**
		 * Returns if the given row is header row.
		 *
		 * @param row
		 *            int
		 * @return boolean
		 */
		public boolean isHeaderRow(int row) {
			return !isBlankRow(row) && !isDataRow(row);
		}

		/**
		 * Returns if the given row is data row.
		 *
		 * @param row
		 *            int
		 * @return boolean
		 */
		public abstract boolean isDataRow(int row);

		/**
		 * Updates the max widths for the given font metrics.
		 *
		 * @param fontMetrics
		 *            FontMetrics
		 */
		public void updateMaxWidths(FontMetrics fontMetrics) {
			for (int i = 0; i < getSize(); i++) {
				if (isDataRow(i)) {
					String[] cells = getRow(i);
					if (maxWidths == null) {
						maxWidths = new int[cells.length];
					} else if (maxWidths.length != cells.length) {
						// All data rows of one Rows must have the same cell count.
						throw new IllegalStateException("Found data row with " + maxWidths.length + " and " + cells.length + " columns in " + getClass().getName());
					}
					for (int j = 0; j < cells.length; j++) {
						maxWidths[j] = Math.max(maxWidths[j], fontMetrics.stringWidth(cells[j]));
					}
				}
			}
		}
	}

	/**
	 * Contest rows.
	 */
	private static class MatchRows extends Rows {

		private Championship championship;
		private ContestBlock block;

		/**
		 * Constructor.
		 *
		 * @param championship
		 *            Championship
		 */
		public MatchRows(final Championship championship) {
			this.championship = championship;
			ColumnLook columnLook =	championship.getLookConfig().getContestColumnLook();
			if (columnLook.isColumnVisible(ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS.indexOf(ChampionshipLookConfiguration.DATE_HEADER))) {
				// The default grouping follows the visible contest columns: date first, then
				// round, otherwise page.
				groupBy(ContestBlock.date);
			} else if (columnLook.isColumnVisible(ChampionshipLookConfiguration.CHOOSABLE_CONTEST_COLUMNS.indexOf(ChampionshipLookConfiguration.ROUND_HEADER))) {
				groupBy(ContestBlock.round);
			} else {
				groupBy(ContestBlock.page);
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * de.fenravex.resultmanager.procs.Rows#isDataRow(int)
		 */
		@Override
		public boolean isDataRow(int row) {
			// Blank rows have no cells and headers have one, so data rows are those with more than
			// one cell.
			return getSize() != 0 && getRow(row).length > 1;
		}

		/**
		 * Gets the block for this contest rows.
		 *
		 * @return ContestBlock
		 */
		public ContestBlock getGroupBy() {
			return block;
		}

		/**
		 * Groups the matches by one of the given values.
		 *
		 * @param block
		 *            ContestBlock
		 */
		public void groupBy(final ContestBlock block) {
			this.block = block;
			// The rows are rebuilt from scratch on every call.
			reset();
			ChampionshipLookConfiguration configuration = championship.getLookConfig();
			DateFormat dateFormat = configuration.getDateFormat();
			List<Match> sortedMatches;
			if (block == ContestBlock.date) {
				sortedMatches = championship.getSortedMatches(new MatchByPropertyComparator("date", EmptyMatchComparator.Order.asc));
			} else if (block == ContestBlock.round) {
				MatchComparator comparator = new MatchByRoundComparator(EmptyMatchComparator.Order.asc);
				comparator.setNext(new MatchByIndexComparator(EmptyMatchComparator.Order.asc));
				sortedMatches = championship.getSortedMatches(comparator);
			} else {
				sortedMatches = championship.getSortedMatches();
			}

			// split matches in tables
			String cluster = null;
			int nextPage = 1;
			String[] row = null;
			for (int i = 0; i < sortedMatches.size(); i++) {
				Match match = sortedMatches.get(i);
				String matchDate =	dateFormat != null && match.getProperty("date") != null	? dateFormat.format((Date) match.getProperty("date")) : "";
				String matchRound = Strings.preventNull(match.getProperty("round"));

				// get current cluster
				String currentCluster = cluster;
				if (block == ContestBlock.round) {
					currentCluster = matchRound;
				} else if (block == ContestBlock.date) {
					currentCluster = matchDate;
				} else if (i >= configuration.getContestPager().getRow(nextPage - 1)) {
					currentCluster = String.valueOf(i);
				}

				// check cluster value for change
				if (!currentCluster.equals(cluster)) {
					nextPage++;
					cluster = currentCluster;
					addRow(Strings.EMPTY_STRING_ARRAY);
					// A header that collected no round is removed and its array reused for the new
					// block, so the earlier block starts straight after its blank row.
					if (row != null && Strings.isEmpty(row[0])) {
						removeRow(row);
					} else {
						row = new String[] {
								""
						};
					}
					addRow(row);
				}

				// get round
				if (row[0].indexOf(matchRound) == -1) {
					row[0] += (row[0].length() == 0 ? "" : ", ") + matchRound;
				}

				// There are four cells: date, "home - away", "*" for neutral matches, and result.
				// The margins in printRow follow this order.
				addRow(new String[] {
						matchDate,	match.getTeam(Match.HOME)	+ " - "	+ match.getTeam(Match.AWAY),	match.isNeutral() ? "*" : "",
						Strings.preventNull(match.getProperty("result"))
				});
			}
		}
	}

	/**
	 * Team rows.
	 */
	private static class TeamRows extends Rows {

		/** Separator */
		private static final String SEPARATOR = ":";

		/** Column constants */
		public static final int PLACE_COLUMN = 0;
		/**
		 * These values are positions in the standings column names. The constructor and printRow
		 * switch on them, so they must follow that order.
		 */
		public static final int GAMES_COLUMN = 1;
		public static final int WIN_COLUMN = 2;
		public static final int DRAW_COLUMN = 3;
		public static final int LOST_COLUMN = 4;
		public static final int RESULTS_COLUMN = 5;
		public static final int DIFF_COLUMN = 6;
		public static final int POINTS_COLUMN = 7;
		public static final int POINTS_FOR_COLUMN = 8;
		public static final int PERCENT_COLUMN = 9;

		/**
		 * Constructor.
		 *
		 * @param championship
		 *            Championship
		 * @param state
		 *            State
		 */
		public TeamRows(final Championship championship, final Standings.State state) {
			super();
			// With no teams there are no rows at all, not even the title.
			if (championship.getTeamCount() == 0) {
				return;
			}
			if (state == Standings.State.allResult) {
				addRow(new String[] { PrintProcessor.STANDINGS_ALL });
			} else if (state == Standings.State.homeResult) {
				addRow(new String[] { PrintProcessor.STANDINGS_HOME });
			} else if (state == Standings.State.awayResult) {
				addRow(new String[] { PrintProcessor.STANDINGS_AWAY });
			} else if (state == Standings.State.neutralResult) {
				addRow(new String[] { PrintProcessor.STANDINGS_NEUTRAL });
			}
			// The same array is added again as row 1, the column header line. printRow draws the
			// column names there instead of its cell.
			addRow(getRow(0));

			// get look
			ColumnLook columnLook =	championship.getLookConfig().getStandingsColumnLook();

			// add standings
			List<String> row = new PoolList<String>();
			Collection<String> sortedTeams = championship.getSortedTeams(state).elements();
			String[] columnNames = columnLook.getColumnNames();
			for (String team : sortedTeams) {
				row.clear();
				for (int i = 0; i < columnNames.length; i++) {
					if (columnLook.isColumnVisible(columnNames[i])) {
						switch (i) {
							case PLACE_COLUMN:
								row.add(championship.getPlace(team, state));
								break;
							case GAMES_COLUMN:
								row.add(String.valueOf(championship.getGames(team, state)));
								break;
							case WIN_COLUMN:
								row.add(String.valueOf(championship.getWin(team, state)));
								break;
							case DRAW_COLUMN:
								row.add(String.valueOf(championship.getDraw(team, state)));
								break;
							case LOST_COLUMN:
								row.add(String.valueOf(championship.getLost(team, state)));
								break;
							case RESULTS_COLUMN:
								// Results and points add three cells each, for, separator and
								// against, matching the three-cell layout in printRow.
								row.add(String.valueOf(championship.getResultFor(team, state)));
								row.add(SEPARATOR);
								row.add(String.valueOf(championship.getResultAgainst(team, state)));
								break;
							case DIFF_COLUMN:
								// Positive differences get a leading plus sign.
								row.add((championship.getDiff(team, state) > 0	? "+" : "") + String.valueOf(championship.getDiff(team, state)));
								break;
							case POINTS_COLUMN:
								row.add(String.valueOf(championship.getPointsFor(team, state)));
								row.add(SEPARATOR);
								row.add(String.valueOf(championship.getPointsAgainst(team, state)));
								break;
							case POINTS_FOR_COLUMN:
								row.add(String.valueOf(championship.getPointsFor(team, state)));
								break;
							case PERCENT_COLUMN:
								// Uses the percent format of the default locale.
								row.add(NumberFormat.getPercentInstance().format(championship.getPercent(team, state)));
								break;
						}
					}
				}
				// The team name is always the last cell.
				row.add(team);
				addRow(row.toArray(new String[row.size()]));
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * de.fenravex.resultmanager.procs.Rows#isDataRow(int)
		 */
		@Override
		public boolean isDataRow(int row) {
			// Rows 0 and 1 are the title and the column header; every later row is a team.
			return row > 1;
		}
	}

}
