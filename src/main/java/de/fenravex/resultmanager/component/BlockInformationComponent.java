/*
 * Lays out tabular block information in side-by-side sections, one per viewer column, each pairing
 * left-aligned row headers with right-aligned values. rebuild takes its panels and labels from a
 * Recycler. It splits each header and value on tabs into parallel sub-columns and pads with empty
 * labels so every token sits in its row's grid cell. Once the panel has a width, it removes inner
 * sub-columns until each section fits.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.swing.Recycler;
import de.fenravex.util.PoolList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class BlockInformationComponent extends JPanel implements RebuildableComponent {

    public static final String DELIMITER = "\t";

    private static final int MARGIN = 20;

    /**
     * The row count is read once per section without a section argument, so every non-empty
     * section has the same number of rows; header and information strings may hold tab-separated
     * parts.
     */
    public static interface Viewer {

        int getColumnCount();

        int getRowCount();

        String getRowHeader(int row, int section);

        String getInformation(int row, int section);

    }

    private Viewer blockViewer;
    private Messenger messenger = DefaultMessenger.getInstance();

    public BlockInformationComponent (Viewer blockViewer) {

        this.blockViewer = blockViewer;

    }

    @Override
    public JComponent getContentPane () {

        return this;

    }

    @Override
    public void setMessenger (Messenger messenger) {

        this.messenger = messenger;

    }

    @Override
    public Messenger getMessenger () {

        return messenger;

    }

    @Override
    public void rebuild () {

        // Update container.
        Recycler recycler = new Recycler(this);
        int secCount = blockViewer.getColumnCount();
        setLayout(new GridLayout(1, secCount, MARGIN, 0));

        // Create information panels.
        List<GridLayout> gridLayouts = new PoolList<GridLayout>();
        for (int sec = 0; sec < secCount; sec++) {
            int rowCount = blockViewer.getRowCount();
            if (rowCount == 0) {
                continue;
            }
            JPanel secPanel = recycler.pop(JPanel.class, true);
            secPanel.setLayout(new BorderLayout());
            secPanel.setBorder(null);
            add(secPanel);

            // Pass 0 builds the header side (left aligned, placed WEST), pass 1 the information
            // side (right aligned, placed EAST).
            for (int col = 0; col < 2; col++) {
                List<JPanel> subPanels = new PoolList<JPanel>();
                for (int row = 0; row < rowCount; row++) {
                    String rowHeader = blockViewer.getRowHeader(row, sec);
                    String[] tokens = (col == 0 ? rowHeader : blockViewer.getInformation(row, sec)).split("\\t");

                    // There is one sub-panel per tab-separated token; a row with more tokens than
                    // any earlier row adds sub-panels on the fly, each a single-column grid with
                    // one cell per row.
                    while (tokens.length > subPanels.size()) {
                        JPanel subPanel = recycler.pop(JPanel.class, true);
                        GridLayout gridLayout = new GridLayout(rowCount, 1);
                        subPanel.setLayout(gridLayout);
                        subPanel.setBorder(null);
                        subPanels.add(subPanel);
                        if (!gridLayouts.isEmpty() && gridLayout.getRows() > gridLayouts.get(0).getRows()) {
                            gridLayouts.add(0, gridLayout);
                        } else {
                            gridLayouts.add(gridLayout);
                        }
                    }
                    int index = 0;
                    for (String token : tokens) {
                        JPanel subPanel = subPanels.get(index++);
                        // Pads with empty labels so the token of row r lands in cell r; e.g. rows
                        // "A" and "B\tC" give sub-panel 0 = [A, B] and sub-panel 1 = ["", C].
                        while (subPanel.getComponentCount() < row) {
                            JLabel empty = recycler.pop(JLabel.class, true);
                            empty.setText("");
                            subPanel.add(empty);
                        }
                        JLabel label = recycler.pop(JLabel.class, true);
                        label.setText(token);
                        label.setHorizontalAlignment(col == 0 ? JLabel.LEFT : JLabel.RIGHT);
                        subPanel.add(label);
                    }
                }
                JPanel panel = recycler.pop(JPanel.class, true);
                panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                panel.setBorder(null);
                // Each sub-column is followed by a 10 pixel strut, so struts also count as
                // components in the trimming step below.
                for (JPanel subPanel: subPanels) {
                    panel.add(subPanel);
                    panel.add(Box.createHorizontalStrut(10));
                }
                secPanel.add(panel, col == 0 ? BorderLayout.WEST : BorderLayout.EAST);
            }
        }

        // Updates the number of rows, to so align the layouts.
        for (GridLayout gridLayout : gridLayouts) {
            // Gives every collected layout the row count of the first entry, which is moved to the
            // front whenever a layout with more rows is created, so parallel sub-columns line up.
            gridLayout.setRows(gridLayouts.get(0).getRows());
        }

        int secWidth = getBounds().width;
        // Before the panel is laid out its width is 0, so trimming waits for a later rebuild.
        if (secWidth == 0 || secCount == 0) {
            return;
        }
        // Width budget per section, e.g. 640 pixels over 3 sections gives (640 - 40) / 3 - 20 =
        // 180.
        secWidth = (secWidth - ((secCount - 1) * MARGIN)) / secCount - MARGIN;

        for (Component comp : getComponents()) {
            JComponent secPanel = (JComponent) comp;
            JComponent[] sub = new JComponent[] { (JComponent) secPanel.getComponent(0), (JComponent) secPanel.getComponent(1) };
            int[] pref = new int[] { sub[0].getPreferredSize().width, sub[1].getPreferredSize().width };
            // Removes components from whichever side holds more (headers on a tie): the last one
            // on the header side and the first on the information side, i.e. those nearest the
            // section's centre. Each one's preferred width is subtracted until the pair fits or
            // the chosen side is empty.
            while (pref[0] + pref[1] > secWidth) {
                int index = sub[0].getComponentCount() >= sub[1].getComponentCount() ? 0 : 1;
                if (sub[index].getComponentCount() == 0) {
                    break;
                }
                Component subComp = sub[index].getComponent(index == 0 ? sub[0].getComponentCount() - 1 : 0);
                pref[index] -= subComp.getPreferredSize().width;
                sub[index].remove(subComp);
                sub[index].revalidate();
            }
        }

    }

}
