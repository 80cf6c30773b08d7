package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A <code>TipComponent</code> shows the tip of the day and arranges all
 * necessary layouts.
 */
public class TipComponent extends JPanel implements RebuildableComponent {
    
    /**
     * The tip viewer to retrieve the tip of the day.
     */
    public interface Viewer extends ComponentViewer {
        
        /**
         * Returns whether the tips will be skipped on program start.
         * 
         * @return whether the tips will be skipped on program start.
         */
        boolean isSkipOnStart();

        /**
         * Sets whether the tips will be skipped on program start.
         * 
         * @param skipOnStart whether the tips will be skipped on program start.
         */
        void setSkipOnStart(boolean skipOnStart);
        
        /**
         * Returns the next tip of the day.
         * 
         * @return the next tip of the day.
         */
        String getNextTip();
    }
    
    /**
     * The <code>TipPanel</code> prints a tip of the day.
     */
    private class TipPanel extends JPanel {
        
        /**
         * This initializer runs when TipPanel is constructed, so tipViewer must already be
         * assigned at that point.
         */
        String tip = tipViewer.getNextTip();
        
        public TipPanel() {
            
            super();
            setBackground(Color.white);
        }
        
        /**
         * Paints the component, shows the tip of the day.
         * @param graphics the graphics to paint the graphical objects.
         */
        protected void paintComponent(Graphics graphics) {
            
            super.paintComponent(graphics);
            Graphics2D graphics2d = (Graphics2D) graphics;
            FontMetrics fontMetrics = graphics2d.getFontMetrics();
            int width = getWidth();
            int ypos = 0;
            
            // Leaves a margin of 10 pixels on the left and 15 at the top; all coordinates below
            // are relative to it.
            graphics2d.translate(10, 15);
            graphics2d.setPaint(Color.black);
            graphics2d.setFont(HEADLINE_FONT);
            ypos += fontMetrics.getHeight();
            graphics2d.drawString(StringConstants.get("tip_of_the_day_headline"), 0, ypos);
            graphics2d.setPaint(Color.gray);
            ypos += 20;
            // Starting at -10 undoes the left margin, so the rule spans the full panel width.
            graphics2d.drawLine(-10, ypos, width, ypos);
            graphics2d.setPaint(Color.black);
            graphics2d.setFont(TIP_FONT);
            fontMetrics = graphics2d.getFontMetrics();
            int fontHeight = fontMetrics.getHeight();
            // Leaves 20 pixels below the rule, then one line height to the first baseline.
            ypos += 20 + fontHeight;
            
            // It is highly recommended to separate allegaments or paragraphs with '\n'.
            StringTokenizer lines = new StringTokenizer(tip, "\n");
            
            // StringTokenizer skips empty tokens, so consecutive '\n' produce no blank line. Each
            // paragraph starts on a new line without a gap.
            while (lines.hasMoreTokens()) {

                int xpos = 0;
                // It is highly recommended to separate parts of allegaments or paragraphs with ' '.
                StringTokenizer tokenizer = new StringTokenizer(lines.nextToken(), " ", true);

                // Spaces are returned as tokens, so their width counts toward the line.
                while (tokenizer.hasMoreTokens()) {

                    String token = tokenizer.nextToken();
                    int tokenWidth = fontMetrics.stringWidth(token);
                    
                    // Wraps once the text would pass the width minus 20, which is 10 pixels of
                    // margin on each side. A space at the wrap point is dropped so the new line
                    // does not start indented. A word wider than the line is still drawn on its
                    // own line.
                    if (xpos + tokenWidth > width-20) {
                        
                        xpos = 0;
                        ypos += fontHeight;
                        
                        if (token.equals(" ")) {
                            
                            continue;
                        }
                    }
                    graphics2d.drawString(token, xpos, ypos);
                    xpos += tokenWidth;
                }
                // Moves past the last line of the paragraph.
                ypos += fontHeight;
            }
        }
    };

    /**
     * The checkbox item listener for the show tip on start checkbox.
     */
    private class CheckBoxItemListener implements ItemListener {

        /**
         * Invoked when the checkbox value changes.
         * 
         * @param event the item event produced by the checkbox.
         */
        public void itemStateChanged(ItemEvent event) {
 
            try {

                // The checkbox means "show on start", so deselected means skip.
                tipViewer.setSkipOnStart(event.getStateChange() == ItemEvent.DESELECTED);
            }
            catch (Exception ex) {

                // On failure the user is informed and the checkbox keeps its new state.
                messenger.processMessage(ex.getMessage(), JOptionPane.ERROR_MESSAGE);
                Logger.getInstance().error(this, ex.getMessage(), ex);
            }
        }        
    }
    /**
     * The headline font.
     */
    private static final Font HEADLINE_FONT = new Font("SansSerif", Font.BOLD, 18);

    /**
     * The tip font.
     */
    private static final Font TIP_FONT = new Font("SansSerif", Font.PLAIN, 12);

    /**
     * The tip viewer.
     */
    private Viewer tipViewer;
    
    /**
     * The messenger for informing the user on all messages and questions.
     */
    private Messenger messenger = DefaultMessenger.getInstance();

    /**
     * The tip panel to show the tip of the day.
     */
    private TipPanel tipPanel;
    
    /**
     * The check box to control whether the tips will be shown when
     * the program starts.
     */
    private JCheckBox checkBox;
    
    /**
     * Creates a new tip component.
     * 
     * @param tipViewer the tip viewer to set.
     */
    public TipComponent(Viewer tipViewer) {
        
        super();
        
        // This must precede initializeContent, because the TipPanel reads its first tip from
        // tipViewer when it is created.
        this.tipViewer = tipViewer;
        
        initializeContent();
    }
    
    /**
     * Initializes the content panel of this tip component.
     */
    private void initializeContent() {
        
        setLayout(new BorderLayout());

        JPanel informationPanel = new JPanel();
        informationPanel.setLayout(new BorderLayout());
        informationPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10), 
                de.fenravex.swing.BorderFactory.createSmallLoweredBevelBorder()));
        
        JPanel iconPanel = new JPanel();
        iconPanel.setBackground(Color.gray);
        iconPanel.add(new JLabel(Icons.get("tip")));
        informationPanel.add(iconPanel, BorderLayout.WEST);
        tipPanel = new TipPanel();
        informationPanel.add(tipPanel, BorderLayout.CENTER);
        add(informationPanel, BorderLayout.CENTER);
        
        ConfirmationButtonPanel buttonPanel = new ConfirmationButtonPanel();
        checkBox = new JCheckBox(StringConstants.get("show_tip_on_start"));
        // The checkbox shows the inverse of the skip flag.
        checkBox.setSelected(!tipViewer.isSkipOnStart());
        checkBox.addItemListener(new CheckBoxItemListener());
        buttonPanel.addComponent(checkBox);
        buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER).setText(StringConstants.get("next_tip_button"));
        buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.CLOSE_BUTTON);
        Buttons.equalizeWidths(buttonPanel.getButtons());
        buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));
        add(buttonPanel, BorderLayout.SOUTH);        
    }
    
    /**
     * Sets the tip viewer for showing the tip component.
     * 
     * @param tipViewer the tip viewer to set.
     */
    public void setTipViewer(Viewer tipViewer) {
        
        this.tipViewer = tipViewer;
        // A new viewer refreshes both the checkbox and the shown tip.
        rebuild();
    }
    
    /**
     * Returns the tip viewer.
     * 
     * @return the tip viewer.
     */
    public Viewer getTipViewer() {
        
        return tipViewer;
    }

    /**
     * Rebuilds this tip component by advising the viewer to set the
     * next tip of the day.
     */
    public void rebuild() {

        // setSelected fires the item listener only when the state changes, and the value written
        // back then equals the viewer's own flag.
        checkBox.setSelected(!tipViewer.isSkipOnStart());
        // Every rebuild advances to the next tip, not only the next-tip button.
        tipPanel.tip = tipViewer.getNextTip();
        tipPanel.repaint();
    }

    /**
     * Returns the main content pane of the tip component, which is
     * always return the tip component itself.
     * 
     * @return the tip component itself.
     */
    public JComponent getContentPane() {

        return this;
    }
    
    /**
     * Sets the messenger for informing the user.
     * @param messenger the messenger for the tip component to set.
     */
    public void setMessenger(Messenger messenger) {
        
        this.messenger = messenger;
    }
    
    /**
     * Returns the messenger for informing the user.
     * @return the messenger for informing the user.
     */
    public Messenger getMessenger() {
        
        return messenger;
    }

    /**
     * The action collector for the confirmation buttons.
     */
    private class ConfirmationButtonActionListener extends ConfirmationButtonPanel.ButtonActionListener {

        /**
         * Creates a new confirmation button action listener.
         * 
         * @param rebuildableComponent the rebuildable component, which will
         *        be rebuilt on successful invocation.
         */
        protected ConfirmationButtonActionListener(RebuildableComponent rebuildableComponent) {
            
            super(rebuildableComponent);
        }
        
        /**
         * Shows the next tip on the tip panel.
         * @param button the button that produced this action.
         */
        protected void performAction(JButton button) throws Exception {
            
            // Showing the next tip is the same as a rebuild, which also re-reads the skip flag.
            TipComponent.this.rebuild();
        }
    }
}
