/*
 * Shows a database scan as a read-only log with a progress bar and Start, Cancel and Close
 * buttons. Start hands the progress bar and a Writer to the viewer's scanDatabase method. That
 * Writer turns each string into a timestamped, coloured line at the top of the text pane. The
 * panel keeps no state built from the viewer, so rebuild has nothing to do.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.swing.Buttons;
import de.fenravex.swing.DefaultMessenger;
import de.fenravex.swing.Messenger;
import de.fenravex.swing.ProgressBar;
import de.fenravex.swing.RebuildableComponent;
import de.fenravex.util.Logger;
import de.fenravex.util.Progressable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ScanDatabaseComponent extends JPanel implements ConfirmableComponent {
    
    /**
     * Milliseconds are included so that lines written close together can still be told apart.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SSS");
    
    private Messenger messenger = DefaultMessenger.getInstance();

    private JTextPane informationArea;
    private ConfirmationButtonPanel buttonPanel;
    /**
     * The same bar is shown in the button panel and passed to the viewer as its progress target.
     */
    private ProgressBar progressable;

    private Viewer scanDatabaseViewer;

    public ScanDatabaseComponent(Viewer scanDatabaseViewer) {
        this.scanDatabaseViewer = scanDatabaseViewer;
        initializeContent();
    }

    public void setScanDatabaseViewer(Viewer scanDatabaseViewer) {
        this.scanDatabaseViewer = scanDatabaseViewer;
        rebuild();
    }

    public Viewer getScanDatabaseViewer() {
        return scanDatabaseViewer;
    }

    private void initializeContent() {
        setLayout(new BorderLayout());
        
        informationArea = new JTextPane();
        informationArea.setEditable(false);
        
        add(new JScrollPane(informationArea), BorderLayout.CENTER);

        buttonPanel = new ConfirmationButtonPanel();

        progressable = new ProgressBar();
        buttonPanel.addComponent(progressable);
        
        JButton startButton = buttonPanel.createButton(ConfirmationButtonPanel.ACTION_CHARACTER);
        startButton.setText(ConfirmationButtonPanel.START_BUTTON);
        JButton cancelButton = buttonPanel.createButton(ConfirmationButtonPanel.CANCEL_CHARACTER);
        cancelButton.setText(ConfirmationButtonPanel.CANCEL_BUTTON);
        // Cancel starts disabled; nothing in this class enables it.
        cancelButton.setEnabled(false);
        buttonPanel.createButton(ConfirmationButtonPanel.CLOSE_CHARACTER).setText(ConfirmationButtonPanel.CLOSE_BUTTON);
        Buttons.equalizeWidths(buttonPanel.getButtons());
        buttonPanel.setButtonActionListener(new ConfirmationButtonActionListener(this));
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Empty because the content depends only on output written during a scan, not on viewer state.
     */
    @Override
    public void rebuild() {
    }

    @Override
    public JComponent getContentPane() {
        return this;
    }

    /**
     * Sets the messenger.
     *  
     * @param messenger
     */
    @Override
    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Gets the messenger.
     *  
     * @return
     */
    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * Gets the buttonPanel.
     *  
     * @return the buttonPanel.
     */
    @Override
    public ConfirmationButtonPanel getButtonPanel() {
        return buttonPanel;
    }

    public static interface Viewer extends ComponentViewer {

        void scanDatabase(Progressable progressable, Writer out) throws Exception;
    }

    
    private class ConfirmationButtonActionListener extends ConfirmationButtonPanel.ButtonActionListener {
        
        protected ConfirmationButtonActionListener(RebuildableComponent owner) {
            super(owner);
        }
            
        @Override
        protected void performAction(JButton button) throws Exception {
            // Only write(String) is overridden; text passed through other write overloads stays in
            // the StringWriter's own buffer and never reaches the pane.
            Writer out = new StringWriter() {

                // One attribute set is reused, and each call resets its foreground color before
                // inserting.
                private SimpleAttributeSet attr = new SimpleAttributeSet();

                @Override
                public void write(String string) {
                    try {
                        // Lines starting with "Checking" are progress and shown in black; anything
                        // else is treated as a finding and shown in red.
                        StyleConstants.setForeground(attr, string.startsWith("Checking") ? Color.black : Color.red);
                        // Inserting at offset 0 puts the newest line first. Example: writing
                        // "Checking X" adds a black line with the current time, a space, the text
                        // and a newline above all earlier lines.
                        informationArea.getDocument().insertString(0, 
                                DATE_FORMAT.format(new Date()) + " " + string + "\n", attr);
                    }
                    catch (Throwable err) {
                        // A failed insert is only logged, so a display problem does not interrupt
                        // the scan that is writing.
                        Logger.getInstance().warn(this, "Caught error while setting text: " + err.getMessage());
                    }
                }
            };
            scanDatabaseViewer.scanDatabase(progressable, out);
        }
    }
}
