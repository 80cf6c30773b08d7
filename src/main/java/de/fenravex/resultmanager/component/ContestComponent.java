/*
 * Shows a paged grid with one row per match: date, round, two teams and result, plus button
 * columns for move, delete or new, neutral, mark and detail. When a cell is edited, dataChanged
 * collects the row's values and passes them to the Viewer's setMatchData, which returns the row
 * that now holds the match. Button clicks go through performAction. A ctrl-click locks a start
 * row, so the next click in the same column applies the viewer action to a range of rows.
 * prepareRebuild refreshes the navigation panel and gathers existing round and team values into
 * sorted sets, which setComponent hands to each text field's completer. An extra blank row for a
 * new match appears when teams are editable.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.CursorFactory;
import de.fenravex.swing.Label;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.LabelTextField;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.Textable;
import de.fenravex.swing.text.TextCompleter;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolMap;

import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ContestComponent extends AbstractDataComponent<ContestComponent.Viewer>
{
  /**
   * Text of the column between the two teams; performAction also searches for this text to find
   * the new row's field.
   */
  private static final String SEPARATOR = "-";

  /**
   * The action and capability constants equal the column indices of the button columns, so they
   * can be compared directly with position.x and gc.gridx.
   */
  public static final int ACTION_MOVE = 0;
  public static final int ACTION_DELETE = 1;
  public static final int ACTION_NEUTRAL = 8;
  public static final int ACTION_MARK = 9;
  public static final int ACTION_SHOW_DETAIL = 10;

  public static final int CAP_IS_MOVABLE = 0;
  public static final int CAP_IS_DELETABLE = 1;
  public static final int CAP_IS_NEUTRAL = 8;
  public static final int CAP_IS_DETAILED = 10;
  public static final int CAP_IS_MARKED = 9;

  /**
   * Each key equals the index of its column, so dataChanged can index data[] by key and
   * getData(position.x, ...) reads the edited column.
   */
  public static final int KEY_DATE = 2;
  public static final int KEY_ROUND = 3;
  public static final int KEY_TEAM_A = 4;
  public static final int KEY_TEAM_B = 6;
  public static final int KEY_RESULT = 7;

  private static final Icon NEW_ICON = Icons.get("contest_component_new");
  private static final Icon DELETE_ICON = Icons.get("contest_component_delete");
  private static final Icon DETAIL_ICON = Icons.get("contest_component_detail");
  private static final Icon EMPTY_DETAIL_ICON = Icons.get("contest_component_empty_detail");
  private static final Icon MARKED_ICON = Icons.get("contest_component_marked");
  private static final Icon NEUTRAL_ICON = Icons.get("contest_component_neutral");
  /**
   * Shown on neutral, mark and detail buttons when the flag is off or the row is new.
   */
  private static final Icon DEACTIVE_ICON = Icons.getTransIcon(16, 16);
  private static final Icon MOVE_ICON = Icons.get("move");

  private NavigationPanel navigationPanel;
  private List<Column> columns;
  /**
   * Column and row of the ctrl-clicked button that starts a range; null when no range is pending.
   */
  private Point lockedPosition;
  /**
   * Keyed by column index as a string; both team columns map to one shared set.
   */
  private Map<String, Collection<String>> comparisons;


  public ContestComponent(Viewer contestViewer)
  {
    super(contestViewer);
    comparisons = new PoolMap<String, Collection<String>>();
    initializeContent();
  }

  public JPanel getNavigationPanel()
  {
    return navigationPanel;
  }

  @Override
  public void setCurrentPage(int page)
  {
    super.setCurrentPage(page);
    // The listener is removed while syncing, so setting the panel's page does not notify this
    // component again.
    navigationPanel.removePageListener(this);
    navigationPanel.setCurrentPage(getCurrentPage());
    navigationPanel.addPageListener(this);
  }

  @Override
  protected int getDataRows()
  {
    Viewer contestViewer = getDataViewer();
    // With 5 matches and editable teams this gives 6 rows, the last being the blank new-match row.
    return contestViewer.getDataCount()+(contestViewer.isEditable(KEY_TEAM_A) ? 1 : 0);
  }

  private void initializeContent()
  {
    // Columns with key -1 hold no match data, and dataChanged sends them as empty strings.
    Column[] columns = new AbstractDataComponent.Column[11];
    columns[0] = new Column(18, 2, -1); // Move
    columns[1] = new Column(18, 2, -1); // Delete
    columns[2] = new Column(18, 0, KEY_DATE);
    columns[2].setHeader(0);
    columns[3] = new Column(18, 0, KEY_ROUND);
    columns[3].setHeader(0);
    columns[4] = new Column(18, 0, KEY_TEAM_A);
    columns[5] = new Column(12, 0, -1, SEPARATOR);
    columns[6] = new Column(18, 0, KEY_TEAM_B);
    columns[7] = new Column(18, 0, KEY_RESULT);
    columns[7].setHeader(0);
    columns[8] = new Column(18, 2, -1); // Neutral
    columns[8].setHeader(new Label(NEUTRAL_ICON), 0);
    columns[9] = new Column(18, 2, -1); // Mark
    columns[9].setHeader(new Label(MARKED_ICON), 0);
    columns[10] = new Column(18, 2, -1); // Detail

    this.columns = Arrays.asList(columns);

    navigationPanel = new NavigationPanel();
    navigationPanel.addPageListener(this);
  }

  @Override
  protected List<Column> getColumns()
  {
    return columns;
  }

  @Override
  protected int dataChanged(JTextField textfield, Point position)
  {
    Viewer contestViewer = getDataViewer();
    String[] data = new String[columns.size()];
    // A row at or past the data count is the blank new row, so its other cells count as empty.
    boolean isNewLine = position.y>=contestViewer.getDataCount();
    for (int i = 0; i<columns.size(); i++)
    {
      Column column = columns.get(i);
      // The edited cell takes the field's text, and the other cells take stored values. For
      // example, editing the result of row 3 fills data[7] from the field, data[2..6] from the
      // viewer, and data[5] with "" because its key is -1.
      data[i] = i==position.x ? textfield.getText() : !isNewLine && column.key!=-1 && column.key!=-2
        ? contestViewer.getData(column.key, position.y) : "";
    }

    int forcedRow;

    try
    {
      // The returned row becomes this method's result.
      forcedRow = contestViewer.setMatchData(position.y, data[KEY_DATE], data[KEY_ROUND], data[KEY_TEAM_A], data[KEY_TEAM_B], data[KEY_RESULT]);
    }
    catch (Exception ex)
    {
      // On failure the row stays where it was, and the error is logged and shown to the user.
      forcedRow = position.y;
      Logger.getInstance().error(this, ex.getMessage(), ex);
      getMessenger().processMessage(ex.getMessage(), Messenger.ERROR_MESSAGE);
    }

    // The field is reset to the stored value, so rejected input does not stay visible; on the new
    // row it is cleared.
    textfield.setText(isNewLine ? "" : contestViewer.getData(position.x, forcedRow));
    return forcedRow;
  }

  @Override
  protected void performAction(ActionEvent event, Point position) throws Exception
  {
    LabelButton button = (LabelButton)event.getSource();
    if (button.getIcon()==NEW_ICON)
    {
      JComponent centerComponent = getCenterComponent();
      // The loop stops only at a separator whose preceding component is not also a separator.
      // componentIndex is left on that preceding component, the team A field of the last row.
      int componentIndex = centerComponent.getComponentCount()-1;

      // walk back to the last separator label and focus the text field in front of it
      while (!SEPARATOR.equals(((Textable)centerComponent.getComponent(componentIndex--)).getText())||
             SEPARATOR.equals(((Textable)centerComponent.getComponent(componentIndex)).getText()));

      requestFocus((JTextField)centerComponent.getComponent(componentIndex));
    }
    else
    {
      // a ctrl-click locks the button as the start of a row range
      if ((event.getModifiers()&ActionEvent.CTRL_MASK)!=0&&position.x!=CAP_IS_DETAILED)
      {
        // Any earlier lock is cleared first, so at most one button is locked; detail buttons
        // cannot start a range.
        resetLock();
        button.setLocked(true);
        lockedPosition = position;
      }
      else
      {
        try
        {
          Viewer contestViewer = getDataViewer();
          // The lock is used only for a click in the same column while the locked row still
          // exists. For example, a lock at (9,2) and a click at (9,5) call performAction(9, 2, 5).
          int startRow = lockedPosition!=null&&position.x==lockedPosition.x&&lockedPosition.y<contestViewer.getDataCount()
            ? lockedPosition.y : position.y;

          // The wait cursor is shown only when the action spans several rows.
          if (startRow!=position.y)
            CursorFactory.setCursor(getContentPane(), CursorFactory.WAIT_CURSOR);

          contestViewer.performAction(position.x, startRow, position.y);
        }
        catch (Exception ex)
        {
          getMessenger().processMessage(ex.getMessage(), Messenger.ERROR_MESSAGE);
          Logger.getInstance().error(this, ex.getMessage(), ex);
        }

        // The lock and cursor are reset whether the action succeeded or failed.
        resetLock();
        CursorFactory.setCursor(getContentPane(), CursorFactory.DEFAULT_CURSOR);
      }
    }
  }

  private void resetLock()
  {
    // The locked button itself is not stored, so every LabelButton in the grid is unlocked.
    if (lockedPosition!=null)
    {
      JComponent centerComponent = getCenterComponent();
      for (int i = 0, len = centerComponent.getComponentCount(); i<len; i++)
        if (centerComponent.getComponent(i) instanceof LabelButton)
          ((LabelButton)centerComponent.getComponent(i)).setLocked(false);
      lockedPosition = null;
    }
  }


  @Override
  protected void prepareRebuild()
  {
    Viewer contestViewer = getDataViewer();
    // The last page is derived from the last row, including the blank new row.
    navigationPanel.setMaximumPage(contestViewer.getPage(getDataRows()-1));
    navigationPanel.setCurrentPage(getCurrentPage());

    comparisons.clear();
    // Round values form one group. Team A and team B form another, so each team field suggests
    // names from both columns.
    int[][] indeces = {{KEY_ROUND}, {KEY_TEAM_A, KEY_TEAM_B}};

    for (int i = 0; i<indeces.length; i++)
    {
      // A TreeSet keeps the suggestions sorted and without duplicates.
      Collection<String> comparisonsContent = new TreeSet<String>();

      for (int j = 0; j<indeces[i].length; j++)
      {
        Column column = columns.get(indeces[i][j]);
        for (int row = 0, rowCount = contestViewer.getDataCount(); row<rowCount; row++)
          comparisonsContent.add(contestViewer.getData(column.key, row));
      }

      for (int j = 0; j<indeces[i].length; j++)
        comparisons.put(String.valueOf(indeces[i][j]), comparisonsContent);
    }
  }

  @Override
  protected void setComponent(JComponent component, GridBagConstraints gc)
  {
    Viewer contestViewer = getDataViewer();

    Column column = columns.get(gc.gridx);
    // Absolute row equals the first row of the current page plus the grid row.
    int row = contestViewer.getRow(getCurrentPage())+gc.gridy;
    boolean isNewLine = row>=contestViewer.getDataCount();
    boolean isButton = column.contentType==2;
    boolean isTextfield = column.contentType==1;

    if (isTextfield)
    {
      TextCompleter completer = ((LabelTextField)component).getTextCompleter();

      // Level 0 gets values already present in this column. Level 1 gets the viewer's team list
      // for team columns and is cleared for others.
      completer.setComparisons(comparisons.get(String.valueOf(gc.gridx)), 0);

      if (gc.gridx==KEY_TEAM_A||gc.gridx==KEY_TEAM_B)
        completer.setComparisons(contestViewer.getTeamComparisons(), 1);
      else
        completer.setComparisons(null, 1);
    }
    else if (isButton)
    {
      Icon icon = null;
      String toolTip = "";

      switch (gc.gridx)
      {
        case CAP_IS_MOVABLE:
          // The move icon appears only on existing rows, and only when the viewer allows moving.
          icon = isNewLine||!contestViewer.isButtonCapable(CAP_IS_MOVABLE) ? null : MOVE_ICON;
          toolTip = StringConstants.get("move");
          break;
        case CAP_IS_DELETABLE:
          icon = isNewLine ? NEW_ICON : DELETE_ICON;
          toolTip = StringConstants.get(isNewLine ? "new_match_tooltip" : "delete_tooltip");
          break;
        case CAP_IS_MARKED:
          icon = isNewLine||!contestViewer.isMatchMarked(row) ? DEACTIVE_ICON : MARKED_ICON;
          toolTip = StringConstants.get("mark_tooltip");
          break;
        case CAP_IS_NEUTRAL:
          icon = isNewLine||!contestViewer.isMatchNeutral(row) ? DEACTIVE_ICON : NEUTRAL_ICON;
          toolTip = StringConstants.get("neutral_tooltip");
          break;
        case CAP_IS_DETAILED:
          icon = isNewLine ? DEACTIVE_ICON : contestViewer.isMatchDetailed(row) ? DETAIL_ICON : EMPTY_DETAIL_ICON;
          toolTip = StringConstants.get("detail_tooltip");
          break;
        default:
      }

      boolean enabled = true;
      // Neutral is disabled when teams are not editable. Delete is disabled when the viewer
      // refuses deleting, which also disables the new-row button.
      if (gc.gridx==CAP_IS_NEUTRAL&&!contestViewer.isEditable(KEY_TEAM_A)||gc.gridx==CAP_IS_DELETABLE&&!contestViewer.isButtonCapable(CAP_IS_DELETABLE))
      {
        enabled = false;
      }

      LabelButton button = (LabelButton)component;
      button.setToolTipText(toolTip);
      button.setEnabled(enabled);
      button.setIcon(icon);
      // The disabled icon matches, so disabled buttons keep their icon.
      button.setDisabledIcon(icon);
      // The lock display is restored after a rebuild for the button at the locked position.
      button.setLocked(lockedPosition!=null&&lockedPosition.y==row&&lockedPosition.x==gc.gridx);
    }

    // On the new row only text fields and the new button stay visible; existing rows show every
    // component.
    component.setVisible(isButton&&!(isNewLine&&gc.gridx!=CAP_IS_DELETABLE)||isTextfield||!isNewLine);

    // Button columns take a smaller share of spare width than data columns.
    gc.weightx = isButton ? .2 : 1;
    gc.insets = INSETS;
  }

  @Override
  protected int getMinimumColumnWidth(int columnIndex)
  {
    Column column = columns.get(columnIndex);
    switch (column.key)
    {
      case KEY_DATE:
      case KEY_ROUND:
      case KEY_RESULT:
        // Example: a preferred width of 40 gives 50, and 60 gives 63.
        return Math.max(column.getPreferredWidth()+3, 50);
      case KEY_TEAM_A:
      case KEY_TEAM_B:
        return 100;
      default:
        return 0;
    }
  }


  /**
   * Adds match editing and flags. performAction receives a button column index and applies to rows
   * startRow through row.
   */
  public interface Viewer extends AbstractDataComponent.Viewer
  {
    int setMatchData(int row, String date, String round, String teamA, String teamB, String result) throws IOException;
    boolean isMatchNeutral(int row);
    boolean isMatchMarked(int row);
    boolean isMatchDetailed(int row);
    Collection<String> getTeamComparisons();
    void performAction(int column, int startRow, int row) throws Exception;
  }
}
