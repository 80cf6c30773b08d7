/*
 * Shows a viewer's data as a paged grid inside a scroll pane. Each column is a row of labels,
 * editable text fields or buttons, and the header strip above it holds column titles and sort
 * toggles. rebuild() refreshes the viewer and works out each column's kind, then rebuildPage()
 * lays out the rows of the current page in column-major order. getPosition() relies on that order
 * to turn a component back into a visible column and an absolute data row. TextFieldListener
 * handles editing and keyboard navigation: it reports edits through dataChanged on focus loss,
 * then moves focus in a deferred step, switching pages when needed.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.CursorFactory;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.Label;
import de.fenravex.swing.LabelButton;
import de.fenravex.swing.LabelTextField;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.swing.Recycler;
import de.fenravex.swing.Textable;
import de.fenravex.util.Logger;
import de.fenravex.util.PoolList;
import de.fenravex.util.Strings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

abstract class AbstractDataComponent<T extends AbstractDataComponent.Viewer> implements RebuildableComponent,
        NavigationPanel.PageListener {

    /**
     * Spare insets for subclasses; nothing in this class uses them.
     */
    protected static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
    protected static final Insets INSETS = new Insets(0, 5, 0, 0);

    /**
     * Default table colour, applied in the constructor. The header strip uses the darker grey
     * below.
     */
    private static final Color TABLE_BACKGROUND_COLOR = new Color(249, 249, 249);
    private static final Color TABLE_HEADER_BACKGROUND_COLOR = new Color(220, 220, 220);

    /**
     * The icon a sort button shows tells whether its column is sorted: SORT_ICON means sorted and
     * UNSORT_ICON means unsorted. SortListener compares icons by identity to decide between sort
     * and unsort.
     */
    private static final Icon SORT_ICON = Icons.get("sort");
    private static final Icon UNSORT_ICON = Icons.get("unsort");

    /** Background color. */
    protected Color backgroundColor;

    /**
     * Its view is a BorderLayout panel with the grid in CENTER; setBottomComponent adds to that
     * same panel.
     */
    private JScrollPane scrollPane;
    private JPanel table;
    /**
     * Receives error messages from rebuild, button actions, sort actions and header edits.
     */
    private Messenger messenger = DefaultMessenger.getInstance();
    /**
     * May fall out of range when the row count shrinks; getCurrentPage reduces it again before it
     * is returned.
     */
    private int currentPage = 0;

    private T viewer;

    private TextFieldListener textfieldListener = new TextFieldListener();
    private SortListener sortListener = new SortListener();
    private ButtonListener buttonListener = new ButtonListener();

    /**
     * Rebuilt on each rebuildPage, in the same order as getColumns(). Positions from getPosition
     * index into this list, not into getColumns().
     */
    private List<Column> visibleColumns = new PoolList<Column>();

    /**
     * Constructor initializes panels and layout.
     * 
     */
    AbstractDataComponent(T viewer) {
        // The viewer must be set before initializeContent, because the header layout and row
        // painting read it.
        this.viewer = viewer;
        initializeContent();
        // Goes through TablePanel.setBackground, which also stores the colour in backgroundColor.
        setBackground(TABLE_BACKGROUND_COLOR);
    }

    /**
     * Override it to return columns for this data.
     * 
     * @return columns.
     */
    protected abstract List<Column> getColumns();

    /**
     * Notifies a data change caused by editing of the specified text field in the position.
     * 
     * @param textfield the text field.
     * @param position the position.
     * 
     * @return new data row, which should be displayed after the change. <code>position.y</code> is the data row,
     *         <code>position.x</code> corresponds to the column index in <code>columns</code> list.
     */
    protected int dataChanged(JTextField textfield, Point position) {
        // Does nothing
        return position.y;
    }

    /**
     * Override it to perform actions on press of a button in a button column.
     * 
     * @param event the event.
     * @param position the position.
     * 
     * @throws Exception if the action fails.
     */
    protected void performAction(ActionEvent event, Point position) throws Exception {
        // Does nothing
    }

    /**
     * Override it to set additional properties to a component before it is added.
     * 
     * @param component the component.
     * @param gc GridBagConstraints for the component.
     */
    protected void setComponent(JComponent component, GridBagConstraints gc) {
        // Does nothing
    }

    /**
     * Override it to change the default minimum width of the column.
     * <p>
     * The default implementation returns 0.
     * 
     * @param columnIndex column index.
     * 
     * @return minimum width of the column.
     */
    protected int getMinimumColumnWidth(int columnIndex) {
        return 0;
    }

    /**
     * Swapping the viewer triggers a full rebuild against the new viewer at once.
     */
    public void setDataViewer(T viewer) {
        this.viewer = viewer;
        rebuild();
    }
    
    public T getDataViewer() {
        return viewer;
    }

    public JComponent getContentPane() {
        return scrollPane;
    }

    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public void setCurrentPage(int page) {
        // Wraps the page modulo the page count, which is the page of the last row plus one. For
        // example, if getPage(24) returns 2, the count is 3 and a request for page 4 becomes page
        // 1. The page is rebuilt only when it actually changes.
        page %= (viewer.getPage(getDataRows() - 1) + 1);
        if (page != currentPage) {
            currentPage = page;
            rebuildPage();
        }
    }

    /**
     * Returns number of data rows.
     * <p>
     * The default implementation returns the row count from the provided viewer. Override it to change.
     * 
     * @return number of data rows.
     */
    protected int getDataRows() {
        // This is the row count used for paging, wrapping and the empty-table check. If an
        // override returns more rows than getDataCount, the extra rows show the column's
        // defaultText.
        return viewer.getDataCount();
    }

    public int getCurrentPage() {
        // A page count of 0 resets the page to 0 instead of dividing by zero. Otherwise the stored
        // page is wrapped into range and written back.
        int mod = viewer.getPage(getDataRows() - 1) + 1;
        if (mod == 0) {
            currentPage = 0;
        } else {
            currentPage %= mod;
        }
        return currentPage;
    }

    /**
     * Sets the bottom component. Bottom component can be used for displaying information, input components, etc.
     * <p>
     * The component is added to the <code>BorderLayout.SOUTH</code> position.
     * 
     * @param component the component.
     */
    protected void setBottomComponent(JComponent component) {
        ((JComponent) scrollPane.getViewport().getView()).add(component, BorderLayout.SOUTH);
    }

    /**
     * Returns the scroll pane.
     * 
     * @return scroll pane.
     */
    protected JScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * Returns the center component - this is the main panel with components.
     * 
     * @return the center component.
     */
    protected JPanel getCenterComponent() {
        return table;
    }

    private void initializeContent() {
        // TablePanel paints alternating row colours itself. The header strip is placed by
        // HeaderLayoutManager, which follows the x positions of the grid's components.
        table = new TablePanel();
        table.setLayout(new GridBagLayout());
        table.setBackground(backgroundColor);

        JPanel tableHeader = new JPanel();
        tableHeader.setLayout(new HeaderLayoutManager());
        tableHeader.setBackground(TABLE_HEADER_BACKGROUND_COLOR);

        // The grid sits in a BorderLayout panel rather than directly in the viewport, so that a
        // bottom component can be added below it.
        JPanel scrollPanePanel = new JPanel();
        scrollPanePanel.setLayout(new BorderLayout());
        scrollPanePanel.add(table, BorderLayout.CENTER);

        // The header goes in the scroll pane's column header, so it scrolls horizontally together
        // with the grid.
        scrollPane = new JScrollPane(scrollPanePanel);
        scrollPane.setColumnHeaderView(tableHeader);
    }

    /**
     * Delegates to the table so that TablePanel stores the colour; getBackground then reads it
     * back from the field.
     */
    public void setBackground(Color backgroundColor) {
        table.setBackground(backgroundColor);
    }

    public Color getBackground() {
        return backgroundColor;
    }

    /**
     * Synchronized so that rebuilds from sort actions and from setDataViewer do not interleave.
     * The viewer is refreshed first, then every column's key, content type, sort button and header
     * are derived from it before the page is laid out.
     */
    public final synchronized void rebuild() {
        try {
            viewer.update();
            prepareRebuild();
            for (Column column : getColumns()) {
                // For button columns the key is overwritten. It becomes visible-without-data or
                // invisible, depending on whether the viewer allows buttons at that column's
                // index, so the data key passed to the constructor is not kept.
                if (column.contentType == Column.CONTENT_TYPE_BUTTON) {
                    column.key = viewer.isButtonCapable(getColumns().indexOf(column)) ? Column.NO_KEY_VISIBLE
                            : Column.NO_KEY_INVISIBLE;
                } else {
                    // A column becomes a text field only when it has a real key that the viewer
                    // reports as editable. A label column can therefore turn into a text field on
                    // a later rebuild.
                    column.contentType = column.key == Column.NO_KEY_VISIBLE || !viewer.isEditable(column.key)
                            ? Column.CONTENT_TYPE_LABEL : Column.CONTENT_TYPE_TEXTFIELD;
                }
                // The sort button is created on first need and then reused. It is dropped whenever
                // the viewer says the column is not sortable.
                column.setSort(viewer.isSortable(column.key));
                // Only headers created with setHeader(int) are refreshed. They take their text and
                // editable state from the viewer.
                if (column.updateHeader) {
                    LabelTextField header = (LabelTextField) column.header;
                    header.setText(viewer.getHeader(column.headerKey));
                    header.setEnabled(viewer.isHeaderEditable());
                }
            }
            // A failed viewer.update skips the page rebuild and shows the exception message as an
            // error instead.
            rebuildPage();
        } catch (IOException ex) {
            messenger.processMessage(ex.getMessage(), Messenger.ERROR_MESSAGE);
        }
    }

    /**
     * Override it to perform preprocessing every time rebuild is called.
     * <p>
     * The default implementation does nothing.
     */
    protected void prepareRebuild() {
        // Does nothing
    }

    /**
     * Override it to perform actions on created component.
     * <p>
     * The default implementation does nothing.
     * 
     * @param component component.
     */
    protected void componentCreated(JComponent component) {
        // Does nothing
    }

    /**
     * Override it to change the background color for the specified row.
     * <p>
     * The default implementation returns <code>backgroundColor</code> value. Override it to change.
     * 
     * @param row row index.
     * 
     * @return the backgroundColor for the specified row.
     */
    protected Color getRowColor(int row) {
        return backgroundColor;
    }

    /**
     * Callback interface the grid reads its data from. Keys identify data columns. As used here,
     * getPage maps a data row to its page, getRow gives a page's first row and getRowCount gives
     * the number of rows on a page.
     */
    interface Viewer extends ComponentViewer {

        boolean isEditable(int key);

        boolean isButtonCapable(int key);

        String getData(int key, int row);

        String getHeader(int key);

        boolean isHeaderEditable();

        void setHeader(String oldHeader, String newHeader);

        void update() throws IOException;

        int getDataCount();

        int getPage(int row);

        int getRow(int page);

        int getRowCount(int page);

        boolean isColumnVisible(String header);

        boolean isSortable(int key);

        void sort(int key);

        void unsort(int key);

    }

    /**
     * One grid column. It describes how cells are built and aligned, and doubles as the focus
     * listener that commits edits to its editable header.
     */
    protected class Column extends FocusAdapter {

        /**
         * Key markers for columns without viewer data. NO_KEY_VISIBLE columns are shown with
         * defaultText, and NO_KEY_INVISIBLE columns are left out of the layout.
         */
        public static final int NO_KEY_VISIBLE = -1;
        public static final int NO_KEY_INVISIBLE = -2;

        public static final int CONTENT_TYPE_LABEL = 0;
        public static final int CONTENT_TYPE_TEXTFIELD = 1;
        public static final int CONTENT_TYPE_BUTTON = 2;

        public static final int LEFT_ALIGNMENT = 0;
        public static final int RIGHT_ALIGNMENT = 1;

        /**
         * format is used directly as the GridBagConstraints anchor. NORTHWEST also makes a text
         * field's content left-aligned; any other anchor makes it right-aligned.
         */
        protected int format;
        protected int key;
        protected int contentType;
        protected String defaultText;
        protected JComponent header;
        protected int headerAlignment;
        protected LabelButton sort;

        /**
         * updateHeader marks a header built by setHeader(int), which rebuild keeps in sync with
         * the viewer. isActive blocks re-entry into focusLost while a header change is being
         * committed.
         */
        private boolean updateHeader = false;
        private int headerKey = -1;
        private boolean isActive = true;

        protected Column(int format, int contentType, int key) {
            this(format, contentType, key, null);
        }

        protected Column(int format, int contentType, int key, String defaultText) {
            this.format = format;
            this.key = key;
            this.contentType = contentType;
            this.defaultText = defaultText;
        }

        /**
         * Builds an editable header whose viewer key equals the column key. The header registers
         * this column as its focus listener, so edits are committed when it loses focus.
         */
        protected void setHeader(int alignment) {
            LabelTextField header = new LabelTextField();
            setHeader(header, alignment);
            setHeaderKey(key);
            header.addFocusListener(this);
            updateHeader = true;
        }

        /**
         * Only Label and LabelTextField headers are allowed, because rebuildPage and the header
         * layout read their text through Textable.
         */
        protected void setHeader(JComponent header, int alignment) {
            if (!(header instanceof Label || header instanceof LabelTextField)) {
                throw new IllegalArgumentException("Invalid header class " + header);
            }
            if (alignment != LEFT_ALIGNMENT && alignment != RIGHT_ALIGNMENT) {
                throw new IllegalArgumentException("Invalid alignment " + alignment);
            }
            // A disabled header text field keeps its normal text colour and has no opaque
            // background, so it reads like a label on the header strip.
            if (header instanceof LabelTextField) {
                ((LabelTextField) header).setDisabledTextColor(header.getForeground());
                header.setOpaque(false);
            }
            this.header = header;
            this.headerAlignment = alignment;
        }

        protected void setHeaderKey(int headerKey) {
            this.headerKey = headerKey;
        }

        /**
         * Passing false discards the button. Passing true creates it only once, so a button's icon
         * state survives later rebuilds.
         */
        protected void setSort(boolean sort) {
            if (!sort) {
                this.sort = null;
            } else if (this.sort == null) {
                this.sort = new LabelButton(UNSORT_ICON);
                // SortListener parses the column key back from this action command. It is the key
                // at the moment the button was created.
                this.sort.setActionCommand(String.valueOf(key));
                this.sort.addActionListener(sortListener);
                this.sort.setToolTipText(StringConstants.get("sort"));
            }
        }

        /**
         * Combined width of the header and sort button, used to right-align a header against its
         * column's right edge.
         */
        public int getPreferredWidth() {
            return (header == null ? 0 : header.getPreferredSize().width)
                    + (sort == null ? 0 : sort.getPreferredSize().width);
        }

        @Override
        public synchronized void focusLost(FocusEvent event) {
            // The guard is cleared before viewer.setHeader and set again after it, so a focus loss
            // raised during that call is ignored.
            if (!isActive) {
                return;
            }
            isActive = false;
            String header = ((LabelTextField) event.getSource()).getText();
            // Nothing happens when the text still equals the viewer's header. A RuntimeException
            // from the viewer is shown as an invalid-header error.
            if (!header.equals(viewer.getHeader(headerKey))) {
                try {
                    viewer.setHeader(viewer.getHeader(headerKey), header);
                } catch (RuntimeException ex) {
                    getMessenger().processMessage(StringConstants.get("invalid_header"), Messenger.ERROR_MESSAGE);
                }
            }
            isActive = true;
        }

    }

    /**
     * Listens to every editable cell. It records edits, turns navigation keys into a forced target
     * position, and on focus loss first reports the edit and then moves focus in a deferred step.
     */
    protected class TextFieldListener extends AbstractAction implements KeyListener, FocusListener,
            DocumentListener, ActionListener {

        // Position to request focus - textField position to focus
        private Point forcedPosition;

        // Row proposed by dataChanged after an edit
        private int proposedRow = -1;

        // Rows to skip due to focus request by press on TAB
        private int rowSkip = 0;

        // Blocks the handlers while a page is rebuilt or a focus change is processed
        private boolean isActive = true;

        // Set when the document changed while the handlers were active
        private boolean isArmed = false;

        /**
         * Reused as the output argument of getLocation, so that scrolling does not allocate a new
         * Point each time.
         */
        private Point visiblePoint = new Point();

        /**
         * Called once per newly created text field. Ctrl+R is bound to this action with the field
         * itself as the key, so it reaches actionPerformed just like Ctrl+Enter.
         */
        public void support(JTextField textfield) {
            textfield.addFocusListener(this);
            textfield.addKeyListener(this);
            textfield.getDocument().addDocumentListener(this);
            textfield.addActionListener(this);
            textfield.getInputMap(JComponent.WHEN_FOCUSED).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK), textfield);
            textfield.getActionMap().put(textfield, this);
        }

        /**
         * Only Up, Down, PageUp, PageDown and Tab are handled; all other keys pass through
         * untouched.
         */
        public synchronized void keyPressed(KeyEvent event) {
            int keyCode = event.getKeyCode();
            if (!(keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_PAGE_UP
                    || keyCode == KeyEvent.VK_PAGE_DOWN || keyCode == KeyEvent.VK_TAB)) {
                return;
            }
            JTextField source = (JTextField) event.getSource();
            // forcedPosition starts at the source cell, with the visible column as x and the
            // absolute data row as y, and is then moved according to the key.
            forcedPosition = getPosition(source);
            if (keyCode == KeyEvent.VK_TAB) {
                int currentColumn = forcedPosition.x;
                boolean isShiftDown = (event.getModifiers() & InputEvent.SHIFT_MASK) != 0;
                int columnCount = visibleColumns.size();
                // Steps through the columns in the Tab direction until it finds a text-field
                // column. Adding columnCount keeps the index non-negative when stepping left. The
                // loop ends at the latest back at the source's own column, because that column is
                // a text field.
                while (visibleColumns.get(forcedPosition.x = (forcedPosition.x + columnCount + (isShiftDown ? -1 : 1))
                        % columnCount).contentType != Column.CONTENT_TYPE_TEXTFIELD) {
                    // Find next textfield column
                }
                // Wrapping past the last or first editable column moves to the next or previous
                // row. For example, with text fields in columns 1 and 3, Tab from column 3 visits
                // column 0 and then stops at 1; since 1 <= 3, rowSkip becomes 1.
                if (isShiftDown && forcedPosition.x >= currentColumn) {
                    rowSkip = -1;
                } else if (!isShiftDown && forcedPosition.x <= currentColumn) {
                    rowSkip = 1;
                }
            } else if (keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_PAGE_DOWN) {
                // Move cursor on the next page
                forcedPosition.y += (keyCode == KeyEvent.VK_PAGE_UP ? -1 : 1)
                        * viewer.getRowCount(getCurrentPage());
            } else {
                // The row may now be below 0 or past the end; the deferred step in focusLost wraps
                // it.
                forcedPosition.y += keyCode == KeyEvent.VK_UP ? -1 : 1;
            }
            // A synthetic focus loss runs focusLost at once, which commits any edit and then moves
            // to forcedPosition.
            source.dispatchEvent(new FocusEvent(source, FocusEvent.FOCUS_LOST));
        }

        /**
         * While inactive, which covers page rebuilds and the time until the deferred step has run,
         * focus losses are ignored. This is what keeps the synthetic and the real focus loss from
         * being handled twice.
         */
        public synchronized void focusLost(FocusEvent event) {
            if (!isActive) {
                return;
            }
            isActive = false;
            // Only a document change made while the handlers were active counts as an edit, so
            // text set during rebuildPage is never reported.
            if (isArmed) {
                try {
                    Point changedPosition = getPosition((JComponent) event.getSource());
                    Logger.getInstance().debug(this, "CP " + changedPosition);
                    // dataChanged expects a column index into getColumns(), so the visible index
                    // is translated first.
                    changedPosition.x = getColumns().indexOf(visibleColumns.get(changedPosition.x));

                    proposedRow = AbstractDataComponent.this.dataChanged((JTextField) event.getSource(),
                            changedPosition);
                    isArmed = false;
                } catch (IllegalStateException ex) {
                    Logger.getInstance().warn(this, "Cannot determine changed position when focus lost, loose changes");
                    return;
                }
            }
            // The move runs later, after the current focus change has finished. It may switch
            // pages and rebuild, which replaces the components involved in that change.
            de.fenravex.swing.ActionListener.invokeLater(new Runnable() {
                public void run() {
                    if (forcedPosition != null || proposedRow != -1) {
                        Point position = forcedPosition == null
                                ? getPosition((JTextField) event.getSource()) : forcedPosition;
                        if (position != null) {
                            int rowCount = getDataRows();
                            // Wraps around the row count. For example, with 25 rows, Down on row
                            // 24 gives (25 + 0 + 25) % 25 = 0, and PageUp from row 3 with 10 rows
                            // per page gives (-7 + 25) % 25 = 18.
                            position.y = ((proposedRow != -1 ? proposedRow : position.y) + rowSkip + rowCount)
                                    % rowCount;
                            int currentPage = viewer.getPage(position.y);
                            AbstractDataComponent.this.setCurrentPage(currentPage);
                            // Turns the absolute row into an offset within the page, which matches
                            // the grid row of the rebuilt page.
                            position.y -= viewer.getRow(currentPage);
                            if (forcedPosition != null) {
                                // Cells are stored column-major, so the index is the visible
                                // column times the rows per page plus the row offset.
                                JTextField target = (JTextField) table.getComponent(position.x
                                        * table.getComponentCount() / visibleColumns.size() + position.y);
                                target.requestFocus();
                                ((JComponent) target.getParent()).scrollRectToVisible(new Rectangle(target.getLocation(
                                        visiblePoint), target.getPreferredSize()));
                            }
                        }
                    }
                    // Resetting the state and reactivating only here keeps focusGained and further
                    // focus losses quiet until the move has finished.
                    forcedPosition = null;
                    proposedRow = -1;
                    rowSkip = 0;
                    isActive = true;
                }
            });
        }

        /**
         * Scrolls a field into view when it gains focus normally. During programmatic moves the
         * deferred step in focusLost does the scrolling instead.
         */
        public void focusGained(FocusEvent event) {
            if (isActive) {
                JTextField source = (JTextField) event.getSource();
                ((JComponent) source.getParent()).scrollRectToVisible(new Rectangle(source.getLocation(visiblePoint),
                        source.getPreferredSize()));
            }
        }

        /**
         * Plain Enter does nothing. With Ctrl held, the field takes the viewer's value from the
         * data row directly above, using the same column key.
         */
        public void actionPerformed(ActionEvent event) {
            // With Ctrl pressed, copy the value of the row above into the field
            JTextField source = (JTextField) event.getSource();
            Point position = getPosition(source);
            boolean isCtrlDown = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
            // The first data row has nothing above it, so it is left unchanged.
            if (isCtrlDown && position.y != 0) {
                Column column = visibleColumns.get(position.x);
                source.setText(viewer.getData(column.key, position.y - 1));
            }
        }

        /**
         * The flag follows isActive, so an insert or remove made while the handlers are blocked
         * clears it rather than setting it.
         */
        public void insertUpdate(DocumentEvent event) {
            isArmed = isActive;
        }

        public void removeUpdate(DocumentEvent event) {
            isArmed = isActive;
        }

        public void changedUpdate(DocumentEvent event) {
        }

        public void keyTyped(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
        }

    }

    private class ButtonListener extends de.fenravex.swing.ActionListener {

        /**
         * Passes the subclass the clicked cell as a getColumns() index and an absolute data row.
         */
        protected void performAction(ActionEvent event) throws Exception {
            Point position = getPosition((JComponent) event.getSource());
            position.x = getColumns().indexOf(visibleColumns.get(position.x));
            AbstractDataComponent.this.performAction(event, position);
        }

        /**
         * Errors from performAction are shown through the messenger as error text.
         */
        protected void handleException(Throwable ex) {
            messenger.processMessage(ex.getMessage(), Messenger.ERROR_MESSAGE);
        }

    }

    private class SortListener extends de.fenravex.swing.ActionListener {

        /**
         * Shows a wait cursor and locks the clicked button while the viewer sorts and the grid is
         * rebuilt.
         */
        protected void performAction(ActionEvent event) throws Exception {
            CursorFactory.setCursor(getContentPane(), CursorFactory.WAIT_CURSOR);
            LabelButton sort = (LabelButton) event.getSource();
            sort.setLocked(true);
            // The key comes from the action command set in Column.setSort.
            int key = Integer.parseInt(event.getActionCommand());
            // Other visible columns show unsorted again, so the icons mark at most one sorted
            // visible column.
            for (Column column : visibleColumns) {
                if (column.sort != null) {
                    if (column.key != key) {
                        column.sort.setIcon(UNSORT_ICON);
                    }
                }
            }
            // Toggles the clicked column: a sorted column is unsorted, and an unsorted one is
            // sorted.
            if (sort.getIcon() == SORT_ICON) {
                sort.setIcon(UNSORT_ICON);
                viewer.unsort(key);
            } else if (sort.getIcon() == UNSORT_ICON) {
                sort.setIcon(SORT_ICON);
                viewer.sort(key);
            }
            // rebuild calls viewer.update and lays out the page again, so the new order is
            // displayed.
            rebuild();
            sort.setLocked(false);
            CursorFactory.setCursor(getContentPane(), CursorFactory.DEFAULT_CURSOR);
        }

        protected void handleException(Throwable ex) {
            getMessenger().processMessage(ex);
        }

    }

    /**
     * Lays out the cells of the current page. Existing components come from a Recycler of the
     * table, and new ones are created only when none of the needed class is available.
     */
    protected void rebuildPage() {
        // Blocks TextFieldListener so that setting texts and moving focus during the rebuild do
        // not arm edits or trigger navigation.
        textfieldListener.isActive = false;
        Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focus != null) {
            focus.requestFocus();
        }
        int currentPage = getCurrentPage();
        int startRow = viewer.getRow(currentPage);
        // The last page may be partial, so the end is capped at the row count.
        int endRow = Math.min(startRow + viewer.getRowCount(currentPage), getDataRows());

        // Reused components already carry the listeners attached below when they were first
        // created.
        Recycler recycler = new Recycler(table);

        List<Column> columns = getColumns();

        GridBagLayout gridbag = (GridBagLayout) table.getLayout();

        // Hide or show columns, set column length
        if (gridbag.columnWidths == null) {
            // One width entry per column of getColumns(), allocated on the first rebuild only.
            gridbag.columnWidths = new int[columns.size()];
        }

        visibleColumns.clear();

        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            // A column is hidden if it has no key and is marked invisible, or if it has a header
            // whose text the viewer reports as not visible. A column without a header is always
            // shown.
            boolean isVisible = column.key != Column.NO_KEY_INVISIBLE
                    && (column.header == null || (column.header != null && viewer.isColumnVisible(((Textable) column.header)
                            .getText())));

            // Hide all columns tagged as temporary invisible
            if (!isVisible) {
                // A hidden column keeps its grid slot at width 0, because gridx uses the full
                // column index i.
                gridbag.columnWidths[i] = 0;
            } else {
                gridbag.columnWidths[i] = getMinimumColumnWidth(i);
            }

            if (isVisible) {
                visibleColumns.add(column);

                // Cells are added column by column and row by row within a column. getPosition,
                // the deferred focus step and HeaderLayoutManager all depend on this column-major
                // order.
                for (int j = startRow; j < endRow; j++) {
                    Class componentClass = column.contentType == Column.CONTENT_TYPE_LABEL
                            ? Label.class : column.contentType == Column.CONTENT_TYPE_TEXTFIELD ? LabelTextField.class
                                    : LabelButton.class;
                    JComponent component;
                    // The cell class follows the column's content type, so a component is reused
                    // only for the same kind of cell.
                    if (!recycler.isEmpty(componentClass)) {
                        component = (JComponent) recycler.pop(componentClass);
                    } else {
                        // Listeners and default constraints are set only on creation. The button
                        // case also covers unknown content types.
                        switch (column.contentType) {
                            case Column.CONTENT_TYPE_LABEL:
                                component = new Label();
                                break;
                            case Column.CONTENT_TYPE_TEXTFIELD:
                                LabelTextField textfield = new LabelTextField();
                                textfieldListener.support(textfield);
                                textfield.setAutoSelect(true);
                                component = textfield;
                                break;
                            case Column.CONTENT_TYPE_BUTTON:
                            default:
                                LabelButton button = new LabelButton();
                                button.addActionListener(buttonListener);
                                component = button;
                                break;
                        }
                        componentCreated(component);
                        component.setOpaque(false);
                        gridbag.setConstraints(component, new GridBagConstraints());
                    }
                    ((Textable) component).setText(column.key != Column.NO_KEY_VISIBLE && j < viewer.getDataCount()
                            ? viewer.getData(column.key, j) : column.defaultText);
                    // The text set just above comes from the viewer only for keyed columns and
                    // rows below getDataCount; otherwise it is defaultText. Empty labels get a
                    // single space so they keep a line height.
                    if (column.contentType == Column.CONTENT_TYPE_TEXTFIELD) {
                        ((LabelTextField) component).setHorizontalAlignment(column.format == GridBagConstraints.NORTHWEST
                                ? LabelTextField.LEFT : LabelTextField.RIGHT);
                    } else if (column.contentType == Column.CONTENT_TYPE_LABEL && Strings.isEmpty(((Textable) component)
                            .getText())) {
                        ((Label) component).setText(" ");
                    }
                    // Starts from the component's current constraints and overwrites the grid
                    // cell, anchor and fill. setComponent can change them further before they are
                    // applied.
                    GridBagConstraints gc = gridbag.getConstraints(component);
                    gc.gridx = i;
                    gc.gridy = j - startRow;
                    // Only the last row takes vertical weight, which pushes all rows to the top of
                    // the panel.
                    gc.weighty = j == endRow - 1 ? 1.0 : 0.0;
                    gc.fill = component instanceof LabelTextField ? GridBagConstraints.HORIZONTAL
                            : GridBagConstraints.NONE;
                    gc.anchor = column.format;
                    setComponent(component, gc);
                    gridbag.setConstraints(component, gc);
                    table.add(component);
                }
            }
        }
        // Setting the same view again re-adds it to the header viewport, so HeaderLayoutManager
        // places the headers against the new cell positions.
        scrollPane.setColumnHeaderView(scrollPane.getColumnHeader().getView());
        scrollPane.repaint();
        textfieldListener.isActive = true;
    }

    /**
     * Returns the visible column and the absolute data row of a grid cell, or null when the
     * component is not in the grid. For example, with 3 visible columns and 30 cells, index 23 has
     * 10 rows per column, giving column 2 and offset 3; on a page starting at row 20 that is row
     * 23.
     */
    private Point getPosition(JComponent component) {
        Container table = getCenterComponent();
        int componentCount = table.getComponentCount();
        int rowCount = componentCount / visibleColumns.size();
        for (int i = 0; i < componentCount; i++) {
            if (component == table.getComponent(i)) {
                return new Point(i / rowCount, viewer.getRow(getCurrentPage()) + i % rowCount);
            }
        }
        return null;
    }

    /**
     * Also sets forcedPosition, so the deferred step of the next text-field focus loss focuses
     * this cell again by position, after any page switch.
     */
    protected void requestFocus(JComponent component) {
        component.requestFocus();
        textfieldListener.forcedPosition = getPosition(component);
    }

    /**
     * Places each visible column's header and sort button by hand above the first cell of that
     * column. When there is no data, it shows an empty-table label instead.
     */
    private class HeaderLayoutManager implements LayoutManager {

        private Label emptyTable;

        private HeaderLayoutManager() {
            // Placed at a fixed offset of 5 from the top-left of the header strip.
            emptyTable = new Label(StringConstants.get("empty_table"));
            emptyTable.setBounds(5, 5, emptyTable.getPreferredSize().width, emptyTable.getPreferredSize().height);
        }

        public void addLayoutComponent(String name, Component component) {
        }

        public void removeLayoutComponent(Component component) {
        }

        /**
         * Every layout pass removes all header children and adds back only those placed in this
         * pass.
         */
        public void layoutContainer(Container parent) {
            JComponent columnHeader = (JComponent) parent;
            columnHeader.removeAll();
            if (getDataRows() == 0) {
                columnHeader.add(emptyTable);
            } else if (table.getComponentCount() > 0) {
                // Cell i × rows-per-page is the first cell of visible column i, following the
                // column-major order.
                for (int i = visibleColumns.size() - 1; i >= 0; i--) {
                    Component reference = table.getComponent(i * table.getComponentCount() / visibleColumns.size());
                    if (reference.isVisible()) {
                        int xLocation = reference.getLocation().x;
                        Column column = visibleColumns.get(i);
                        JComponent header = column.header;
                        if (header != null) {
                            FontMetrics fontMetrics = reference.getFontMetrics(reference.getFont());
                            boolean isTextfield = reference instanceof LabelTextField;
                            Dimension pref = header.getPreferredSize();
                            // A left-aligned header over a right-aligned text field moves right to
                            // where the text begins: the cell width minus the text width minus 2.
                            if (column.headerAlignment == Column.LEFT_ALIGNMENT) {
                                if (isTextfield
                                        && ((LabelTextField) reference).getHorizontalAlignment() == LabelTextField.RIGHT) {
                                    xLocation += reference.getSize().width
                                            - fontMetrics.stringWidth(((Textable) reference).getText()) - 2;
                                }
                            } else {
                                // A right-aligned header ends, together with its sort button, at
                                // the cell's right edge. Over a left-aligned text field it moves
                                // right by the text width.
                                xLocation = reference.getLocation().x + reference.getSize().width
                                        - column.getPreferredWidth();
                                if (isTextfield
                                        && ((LabelTextField) reference).getHorizontalAlignment() == LabelTextField.LEFT) {
                                    xLocation += fontMetrics.stringWidth(((Textable) reference).getText());
                                }
                            }
                            // Headers that are labels with icons sit 2 pixels higher than text
                            // headers.
                            int yLocation = header instanceof Label && ((Label) header).getIcon() != null ? 3 : 5;
                            // The header gets 5 pixels of padding, or 1 when a sort button follows
                            // right after it.
                            header.setBounds(xLocation, yLocation, pref.width + (column.sort == null ? 5 : 1),
                                    pref.height);
                            columnHeader.add(header);
                            xLocation += header.getBounds().width + 1;
                        }
                        if (column.sort != null) {
                            Dimension pref = column.sort.getPreferredSize();
                            column.sort.setBounds(xLocation, 5, pref.width, pref.height);
                            columnHeader.add(column.sort);
                        }
                    }
                }
            }
            columnHeader.repaint();
        }

        /**
         * Width follows the grid, so header and grid scroll in step; the height is fixed at 20.
         */
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(table.getMinimumSize().width, 20);
        }

        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(table.getPreferredSize().width, 20);
        }

    }

    /**
     * Grid panel that paints a background band for each row, coloured by getRowColor, behind its
     * components.
     */
    private class TablePanel extends JPanel {

        public TablePanel() {
            // Non-opaque, so the superclass paint does not fill over the row bands painted first.
            setOpaque(false);
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D graphics2d = (Graphics2D) graphics;
            // Row heights come from the GridBagLayout's last layout.
            int[] heights = ((GridBagLayout) getLayout()).getLayoutDimensions()[1];
            // All rows are assumed to be as tall as the first. With a single row, the first
            // component's height is used; with no components the height is 0.
            int height = getComponentCount() == 0 ? 0 : (heights.length > 1 ? heights[0] : getComponent(0).getHeight());
            for (int i = 0; i < heights.length; i++) {
                // Colours are chosen by absolute data row, so the row pattern stays consistent
                // across pages.
                graphics2d.setPaint(getRowColor(viewer.getRow(getCurrentPage()) + i));
                graphics2d.fillRect(0, i * height, getSize().width, height);
            }
            // The area below the last row uses the plain background colour.
            graphics2d.setPaint(backgroundColor);
            graphics2d.fillRect(0, heights.length * height, getSize().width, getSize().height);
            super.paintComponent(graphics2d);
        }

        @Override
        public void setBackground(Color background) {
            super.setBackground(background);
            // This is the only place backgroundColor is assigned, so getBackground and getRowColor
            // see the colour set last.
            backgroundColor = background;
        }

    }

}
