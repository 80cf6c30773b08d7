/*
 * Shows historic statistics in a tabbed pane with one tab per key of the viewer's view map. Each
 * tab stacks block-information, standings or contest components, and each component is fed by a
 * ViewAdapter wrapping one View. A rebuild splits the available height among each tab's visible
 * views by capping every adapter's maxRowCount, so the views fit without scroll bars, and it
 * disables tabs that have no rows. calculated refreshes the headers for printed pages and then
 * rebuilds, and resizing the pane also rebuilds. For printing, HistoricPrintable lays out a second
 * tabbed pane in an offscreen window sized to a landscape page and paints one tab per page.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.PoolList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JWindow;
import javax.swing.RepaintManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

/**
 * A component to display historic statistics in tabs of views.
 */
public class HistoricComponent extends AbstractStatisticComponent<HistoricComponent.Viewer>
    implements ConfirmableComponent
{
  public static final String DELIMITER = "\t";
  /**
   * Shown in place of cut-off rows when a view has more rows than its capped count.
   */
  public static final String DOTS = "...";
  private TabbedPane tabbedPane;
  /**
   * Refilled by calculated from the viewer's selected items; appended to the title line of every
   * printed page.
   */
  private List<String> printableHeaders = new PoolList<String>();

  public HistoricComponent(Viewer historicViewer)
  {
    super(historicViewer);
  }

  @Override
  protected JComponent createControlPanel()
  {
    return null;
  }

  @Override
  protected JComponent createStatisticPanel()
  {
    tabbedPane = createTabbedPane();
    // Rows per view depend on the pane height, so each resize reruns the row distribution.
    tabbedPane.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e)
      {
        HistoricComponent.this.rebuildStatisticPanel();
      }
    });
    return tabbedPane;
  }

  @SuppressWarnings("unchecked")
  protected TabbedPane createTabbedPane()
  {
    final HistoricComponent.Viewer historyViewer = getStatisticViewer();
    TabbedPane tabbedPane = new TabbedPane();
    tabbedPane.setBorder(BorderFactory.createLoweredBevelBorder());

    Map<String, List<View>> viewMap = historyViewer.getViews();
    // Tracks the index of the tab just added, which matches its adapter list because
    // TabbedPane.insertTab appends a list at the same index.
    int pageIndex = -1;
    for (String page : viewMap.keySet())
    {
      pageIndex++;
      JComponent tab = new JPanel();
      tab.setLayout(new BoxLayout(tab, BoxLayout.Y_AXIS));
      tabbedPane.addTab(page, tab);

      for (View view : viewMap.get(page))
      {
        ViewAdapter viewAdapter = null;
        // StandingsColumnHeaderView extends ContestColumnHeaderView, so it must be tested first or
        // standings views would get a contest component. Views of any other type are skipped and
        // add neither a component nor an adapter.
        if (view instanceof RowHeaderView)
        {
          viewAdapter = new BlockInformationComponentAdapter((RowHeaderView)view);
          viewAdapter.component = new BlockInformationComponent(
              (BlockInformationComponent.Viewer)viewAdapter);
        }
        else
        {
          if (view instanceof StandingsColumnHeaderView)
          {
            viewAdapter = new StandingsComponentAdapter((StandingsColumnHeaderView)view);
            viewAdapter.component = new StandingsComponent((StandingsComponent.Viewer)viewAdapter)
            {
              @Override
              protected void setComponent(JComponent component, GridBagConstraints gc)
              {
                super.setComponent(component, gc);

                // Gives the standings column at grid x 2 a zero weight, so GridBagLayout hands it
                // none of the extra horizontal space.
                if (gc.gridx == 2)
                  gc.weightx = 0.;
              }
            };
          }
          else if (view instanceof ContestColumnHeaderView)
          {
            viewAdapter = new ContestComponentAdapter((ContestColumnHeaderView)view);
            viewAdapter.component = new ContestComponent((ContestComponent.Viewer)viewAdapter);
          }
          else
            continue;

          // Casts the content pane to a scroll pane and turns off both scroll bars, because rows
          // are cut to fit rather than scrolled. Header and body take the tab background so the
          // component blends into the tab.
          AbstractDataComponent adc = (AbstractDataComponent)viewAdapter.component;
          adc.setBackground(tab.getBackground());
          JScrollPane content = (JScrollPane)adc.getContentPane();
          content.getColumnHeader().getView().setBackground(tab.getBackground());
          content.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
          content.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }

        tab.add(viewAdapter.component.getContentPane());
        // Registers the adapter under this tab, so a rebuild can walk each tab's views together.
        tabbedPane.viewAdapters.get(pageIndex).add(viewAdapter);
      }
    }

    return tabbedPane;
  }

  @Override
  protected void rebuildStatisticPanel(int index, boolean recalc)
  {
    // The index is ignored. With recalc false this just reruns calculated; with recalc true
    // nothing happens.
    if (!recalc)
      calculated();
  }

  @Override
  protected void rebuildStatisticPanel()
  {
    rebuildStatisticPanel(tabbedPane, false);
  }

  private void rebuildStatisticPanel(TabbedPane tabbedPane, boolean forPrint)
  {
    int selectedTab = tabbedPane.getSelectedIndex();
    // Uses the selected tab's component height, or the whole pane when no tab is selected; that
    // one height then sizes the views of every tab.
    int tabHeight = selectedTab==-1 ? tabbedPane.getSize().height : tabbedPane.getSelectedComponent().getSize().height;
    for (List<ViewAdapter> viewAdapters : tabbedPane.viewAdapters)
    {
      final int tabIndex = tabbedPane.viewAdapters.indexOf(viewAdapters);
      final int viewCount = viewAdapters.size();
      float rowHeight = 0.f;
      int offset = 0;
      int activeViewCount = viewCount;
      for (ViewAdapter viewAdapter : viewAdapters)
      {
        // Resets the cap to the full row count, so the adapter reports all rows until the
        // redistribution below trims it.
        viewAdapter.maxRowCount = viewAdapter.view.getRowCount();
        boolean isVisible = viewAdapter.maxRowCount > 0;
        viewAdapter.component.getContentPane().setVisible(isVisible);
        if (!isVisible)
        {
          activeViewCount--;
          continue;
        }

        // rowHeight is the largest row height of the visible views; offset sums their fixed
        // per-view overheads.
        rowHeight = Math.max(rowHeight, viewAdapter.getRowHeight());
        offset += viewAdapter.getOffset();
      }

      // Gives each visible view an equal share of rows, at least 1. Example: height 500, offsets
      // 20 and 40, row height 18 gives (500-60)/(2*18) = 12.2, so 12 rows. With no visible view it
      // is 1.
      final int rowsPerView = (int)Math.max(1.f,
          activeViewCount==0 ? 0.f : (float)(tabHeight-offset)/(activeViewCount*rowHeight));
      int rowsAvailable = 0;
      int rowsRequired = 0;
      for (ViewAdapter viewAdapter : viewAdapters)
      {
        if (!viewAdapter.component.getContentPane().isVisible())
          continue;

        // Short views add their unused rows to rowsAvailable, and long views add their overflow to
        // rowsRequired.
        if (viewAdapter.maxRowCount < rowsPerView)
          rowsAvailable += rowsPerView-viewAdapter.maxRowCount;
        else
          rowsRequired += viewAdapter.maxRowCount-rowsPerView;
      }

      for (ViewAdapter viewAdapter : viewAdapters)
      {
        JComponent content = viewAdapter.component.getContentPane();
        if (!content.isVisible())
          continue;

        // Long views get rowsPerView plus spare rows in proportion to their overflow. rowsRequired
        // is positive here because this view added to it. Example: rowsPerView 12, views of 5, 30
        // and 20 rows give 7 spare and 26 required, so the 30-row view gets 12+round(7*18/26) = 17
        // and the 20-row view gets 12+round(7*8/26) = 14.
        if (viewAdapter.maxRowCount > rowsPerView)
          viewAdapter.maxRowCount = rowsPerView +
                Math.round(1.f * rowsAvailable * (viewAdapter.maxRowCount-rowsPerView) / rowsRequired);
        // Rebuilds only after the cap is set, so the component reads the capped count through the
        // adapter.
        viewAdapter.component.rebuild();
        Border innerBorder;
        // Printed views always carry their title. On screen, a lone view whose title equals the
        // tab title gets only an etched border so the title is not shown twice; otherwise the
        // view's title is shown.
        if (forPrint)
        {
          innerBorder =  BorderFactory.createTitledBorder(
              BorderFactory.createEmptyBorder(5, 0, 0, 0), viewAdapter.view.getTitle());
        }
        else if (activeViewCount==1 && viewAdapter.view.getTitle().equals(tabbedPane.getTitleAt(tabIndex)))
          innerBorder = BorderFactory.createEtchedBorder();
        else
          innerBorder =  BorderFactory.createTitledBorder(null, viewAdapter.view.getTitle());
        // Adds 5 pixels of top padding for a lone view, or -5 to pull content up under the title
        // when several views share the tab.
        content.setBorder(BorderFactory.createCompoundBorder(innerBorder,
            BorderFactory.createEmptyBorder(activeViewCount==1 ? 5 : -5, 8, 0, 0)));
      }

      // update the tab disable status
      boolean isEnabled = activeViewCount>0;
      if (tabbedPane.isEnabledAt(tabIndex) != isEnabled)
        tabbedPane.setEnabledAt(tabIndex, isEnabled);

      // if the currently selected tab is disabled select the next one
      if (tabIndex==selectedTab && !isEnabled)
        selectedTab = (selectedTab+1)%tabbedPane.getTabCount();
    }

    // Applied after the loop so a selection moved off a disabled tab takes effect.
    tabbedPane.setSelectedIndex(selectedTab);

    tabbedPane.revalidate();
    tabbedPane.repaint();
  }

  @Override
  protected void calculated()
  {
    HistoricComponent.Viewer viewer = getStatisticViewer();
    // Cleared first so the headers match only the current selection.
    printableHeaders.clear();
    for (int i=0; i<viewer.getSelectablesCount(); i++)
      printableHeaders.add(viewer.getSelectedItem(i));

    rebuildStatisticPanel();
  }

  @Override
  protected Pageable getPageable()
  {
    return new HistoricPrintable();
  }

  /**
   * Extends RepaintManager so it can install itself while a tab is painted, turning off double
   * buffering and drawing straight into the printer graphics.
   */
  private class HistoricPrintable extends RepaintManager implements Printable, Pageable
  {
    /**
     * The window is sized as the imageable area divided by SCALE, and painting is scaled by SCALE,
     * so the laid-out window fills the page. Example: an imageable width of 648 gives an 810-pixel
     * window.
     */
    private final double SCALE = 0.80;
    private PageFormat pageFormat;
    private TabbedPane tabbedPane;
    private JWindow dummy;

    private HistoricPrintable()
    {
      pageFormat = PrinterJob.getPrinterJob().defaultPage();
      pageFormat.setOrientation(PageFormat.LANDSCAPE);
      tabbedPane = createTabbedPane();
      dummy = new JWindow();
      Dimension dim = new Dimension((int)(pageFormat.getImageableWidth()/SCALE),
          (int)(pageFormat.getImageableHeight()/SCALE));
      dummy.setContentPane(tabbedPane);
      // Placed at negative coordinates so the window is realized and laid out while staying off
      // screen.
      dummy.setLocation(-dim.width, -dim.height);
      dummy.setSize(dim.width, dim.height);
      dummy.setVisible(true);
      
      // Selecting each tab first makes the rebuild measure that tab's height; forPrint switches on
      // the titled borders.
      for (int i=0; i<tabbedPane.getTabCount(); i++)
      {
        tabbedPane.setSelectedIndex(i);
        rebuildStatisticPanel(tabbedPane, true);
      }
      // Whitens the whole tree for paper; every child is cast to JComponent.
      clearBackground(tabbedPane);
    }

    private void clearBackground(JComponent component)
    {
      component.setBackground(Color.white);
      for (Component subComponent : component.getComponents())
        clearBackground((JComponent)subComponent);
    }

    public int getNumberOfPages()
    {
      int count = 0;
      for (int i=0; i<tabbedPane.getTabCount(); i++)
        if (tabbedPane.isEnabledAt(i) && getStatisticViewer().isPrint(tabbedPane.getTitleAt(i)))
          count++;

      // Counts enabled tabs the viewer marks for printing, with a minimum of one page so the title
      // line still prints.
      return Math.max(1, count);
    }

    public PageFormat getPageFormat(int pageIndex)
    {
      return pageFormat;
    }

    public Printable getPrintable(int pageIndex)
    {
      return this;
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex)
    {
      // Pages run from 0 to getNumberOfPages()-1.
      if (pageIndex>getNumberOfPages()-1)
        return NO_SUCH_PAGE;

      Graphics2D g2d = (Graphics2D)g;
      FontMetrics fontMetrics = g2d.getFontMetrics();

      // Shifts down one line height so the title, drawn at baseline 0, stays in the imageable
      // area; the tab content goes one more line below.
      g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY()+fontMetrics.getHeight());
      g2d.scale(SCALE, SCALE);
      Viewer viewer = getStatisticViewer();
      StringBuffer title = new StringBuffer(StringConstants.get("historic"));
      for (String header : printableHeaders)
        title.append("   ").append(header);
      g2d.drawString(title.toString(), 0, 0);
      g2d.translate(0, fontMetrics.getHeight());
      // Counts pageIndex down over enabled, printable tabs and paints the tab where it drops below
      // 0. Example: pageIndex 1 with tabs 0 and 2 printable paints tab 2. If no tab qualifies,
      // only the title is drawn.
      for (int i=0; i<tabbedPane.getTabCount(); i++)
      {
        if (tabbedPane.isEnabledAt(i) && viewer.isPrint(tabbedPane.getTitleAt(i)))
          pageIndex--;

        if (pageIndex<0)
        {
          Component tab = tabbedPane.getComponent(i);
          RepaintManager repaintManager = RepaintManager.currentManager(tab);
          // Swaps this manager in only while the tab paints, then restores the previous manager.
          RepaintManager.setCurrentManager(this);
          tab.paint(g2d);
          RepaintManager.setCurrentManager(repaintManager);
          break;
        }
      }

      return PAGE_EXISTS;
    }

    @Override
    public boolean isDoubleBufferingEnabled()
    {
      return false;
    }

    @Override
    protected void finalize()
    {
      // Disposes the offscreen window once this printable is garbage collected.
      dummy.dispose();
    }
  }

  /**
   * ViewAdapter for a BlockInformationComponent.
   */
  private static class BlockInformationComponentAdapter
      extends ViewAdapter<RowHeaderView, BlockInformationComponent>
      implements BlockInformationComponent.Viewer
  {
    public BlockInformationComponentAdapter(RowHeaderView view)
    {
      super(view);
    }

    public int getColumnCount()
    {
      return view.getColumnCount();
    }

    public String getRowHeader(int row, int column)
    {
      return isDottedRow(row) ? DOTS : view.getRowHeader(row, column);
    }

    public String getInformation(int row, int column)
    {
      return isDottedRow(row) ? DOTS : view.getData(row, column);
    }

    /**
     * True for the last displayed row when rows were cut. Example: 30 view rows capped to 10 shows
     * DOTS in row 9.
     */
    private boolean isDottedRow(int row)
    {
      int rowCount = getRowCount();
      return view.getRowCount() > rowCount && row >= rowCount-1;
    }

    protected int getRowHeight()
    {
      // Fixed 15-pixel rows and a 20-pixel overhead feed the rows-per-view calculation.
      return 15;
    }

    protected int getOffset()
    {
      return 20;
    }
  }

  /**
   * ViewAdapter for an AbstractDataComponent.
   */
  private static abstract class DataComponentAdapter<T extends ContestColumnHeaderView,
                                                     U extends AbstractDataComponent>
      extends ViewAdapter<T, U> implements AbstractDataComponent.Viewer
  {
    protected DataComponentAdapter(T view)
    {
      super(view);
    }

    public String getData(int columnIndex, int row)
    {
      int dataRow = getDataRow(row);
      return dataRow==-1 ? DOTS : view.getData(dataRow, columnIndex);
    }

    /**
     * Maps a displayed row to a view row when the view is capped. Rows come from the top of the
     * view or from its bottom, where negRow aligns the last displayed row with the last view row,
     * and isPositive around the split br decides which. -1 marks the separator shown as DOTS.
     * Example: 20 view rows and 6 displayed give br 3, and row 5 maps to negRow 19.
     */
    protected int getDataRow(int row)
    {
      int dataCount = getDataCount();
      if (dataCount==1 || dataCount==view.getRowCount())
        return row; // no row mapping needed
      else
      {
        int negRow = view.getRowCount()-(dataCount-row);
        int br = dataCount/2;
        if ((row<br && view.isPositive(row+1)) ||
            (row!=dataCount-1 && view.isPositive(negRow+1)))
          return row;
        else if (row != 0 && (row>br || !view.isPositive(row)) &&
                 (row<br || !view.isPositive(negRow)))
          return negRow;
        else
          return -1;
      }
    }

    /**
     * Based on the capped row count, since the page argument is ignored.
     */
    public int getDataCount()
    {
      return getRowCount(0);
    }

    public int getRowCount(int page)
    {
      return getRowCount();
    }

    public String getHeader(int columnIndex)
    {
      return view.getColumnHeader(columnIndex);
    }

    public void update() throws IOException
    {
    }

    public boolean isColumnVisible(String identifier)
    {
      return view.isColumnVisible(identifier);
    }

    public boolean isHeaderEditable()
    {
      return false;
    }

    public void setHeader(String oldHeader, String newHeader)
    {
    }

    public int getPage(int row)
    {
      return 0;
    }

    public int getRow(int page)
    {
      return 0;
    }

    public boolean isSortable(int columnIndex)
    {
      return false;
    }

    public void sort(int columnIndex)
    {
    }

    public void unsort(int columnIndex)
    {
    }

    public boolean isEditable(int columnIndex)
    {
      return false;
    }

    protected int getRowHeight()
    {
      // Reads the first row height from the GridBagLayout row dimensions, falling back to 18 until
      // more than one row is laid out.
      int[] heights = ((GridBagLayout)component.getCenterComponent()
          .getLayout()).getLayoutDimensions()[1];
      return heights.length<=1 ? 18 : heights[0];
    }

    protected int getOffset()
    {
      return 40;
    }
  }

  /**
   * ViewAdapter for a StandingsComponent.
   */
  private class StandingsComponentAdapter
      extends DataComponentAdapter<StandingsColumnHeaderView, StandingsComponent>
      implements StandingsComponent.Viewer
  {
    public StandingsComponentAdapter(StandingsColumnHeaderView view)
    {
      super(view);
    }

    public void setData(int columnIndex, int row, String value) throws IOException
    {
    }

    public Icon getEmblem(int row)
    {
      int dataRow = getDataRow(row);
      // A separator row has no emblem.
      return dataRow==-1 ? null : view.getEmblem(dataRow);
    }

    public void changeView(int view)
    {
    }

    public boolean isViewVisible(int view)
    {
      return false;
    }

    public boolean isButtonCapable(int columnIndex)
    {
      // Only column 1 acts as a button, and only when the view shows emblems.
      return columnIndex==1 && view.showEmblems();
    }

    public Color getRowColor(int row)
    {
      return null;
    }

    public void setRowColor(int row, Color rowColor)
    {
    }

    public boolean isTeamSelectable(int team)
    {
      return false;
    }

    public void teamSelected(int team)
    {
    }
  }

  /**
   * ViewAdapter for a ContestComponent.
   */
  private static class ContestComponentAdapter
      extends DataComponentAdapter<ContestColumnHeaderView, ContestComponent>
      implements ContestComponent.Viewer
  {
    public ContestComponentAdapter(ContestColumnHeaderView view)
    {
      super(view);
    }

    public int setMatchData(int index, String date, String round, String teamA,
                            String teamB, String result) throws IOException
    {
      return index;
    }

    public boolean isMatchNeutral(int matchIndex)
    {
      return false;
    }

    public boolean isMatchMarked(int matchIndex)
    {
      return false;
    }

    public boolean isMatchDetailed(int matchIndex)
    {
      return false;
    }

    public Collection<String> getTeamComparisons()
    {
      return null;
    }

    public boolean isButtonCapable(int columnIndex)
    {
      return false;
    }

    public void performAction(int actionKey, int from, int to)
    {
    }
  }

  /**
   * Adapts a View to the component displaying it.
   */
  private static abstract class ViewAdapter<T extends View, U extends RebuildableComponent>
  {
    protected T view;
    /**
     * -1 means no cap; rebuilds replace it with a row count.
     */
    protected int maxRowCount = -1;
    protected U component;

    protected ViewAdapter(T view)
    {
      this.view = view;
    }

    public int getRowCount()
    {
      // Never reports more than the view holds, even if the cap is larger.
      return maxRowCount==-1 ? view.getRowCount() : Math.min(maxRowCount, view.getRowCount());
    }

    protected abstract int getRowHeight();
    protected abstract int getOffset();
  }

  /**
   * TabbedPane holding a List of ViewAdapter objects per tab.
   */
  private static class TabbedPane extends JTabbedPane
  {
    /**
     * One adapter list per tab, kept index-aligned with the tabs because addTab goes through
     * insertTab.
     */
    private List<List<ViewAdapter>> viewAdapters = new PoolList<List<ViewAdapter>>();

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index)
    {
      super.insertTab(title, icon, component, tip, index);
      viewAdapters.add(index, new PoolList<ViewAdapter>());
    }
  }

  /**
   * The Viewer interface to display historic data.
   */
  public interface Viewer extends AbstractStatisticComponent.Viewer
  {
    /**
     * @return a Map whose values represent the views for each tab by their title.
     */
    Map<String, List<View>> getViews();

    /**
     * @param tab the tab title
     * @return true if the specified tab is to print
     */
    boolean isPrint(String tab);
  }

  /**
   * A View to display data.
   */
  public interface View
  {
    /**
     * @return the title of the view
     */
    String getTitle();

    /**
     * @return the row count
     */
    int getRowCount();

    /**
     * @param row the data row
     * @param column the column
     * @return the data at (row, column)
     */
    String getData(int row, int column);
  }

  /**
   * A View to display row header data.
   */
  public interface RowHeaderView extends View
  {
    /**
     * @return the column count
     */
    int getColumnCount();

    /**
     * @param row the data row
     * @param column the column
     * @return the row header at (row, column)
     */
    String getRowHeader(int row, int column);
  }

  /**
   * A View to display column header data.
   */
  public interface ContestColumnHeaderView extends View
  {
    /**
     * @param column the column
     * @return the header of the column
     */
    String getColumnHeader(int column);

    /**
     * @param identifier the column identifier
     * @return true if the specified column is to show, else false
     */
    boolean isColumnVisible(String identifier);

    /**
     * @param row the data row
     * @return true if the specified data row is positive, else false
     */
    boolean isPositive(int row);
  }

  /**
   * A View to display standings.
   */
  public interface StandingsColumnHeaderView extends ContestColumnHeaderView
  {
    /**
     * @return true to show emblems, else false
     */
    boolean showEmblems();

    /**
     * @param row the data row
     * @return the emblem for the specified data row
     */
    Icon getEmblem(int row);
  }
}
