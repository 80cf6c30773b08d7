/*
 * Builds a longer contest once for both tests, then opens the print preview from the main menu and
 * from a chart window's print button. Expected page labels are formatted from the "page_count"
 * pattern, which gives the same text the preview's page combo box shows. The chart test reaches
 * the preview's viewer by reflection on the page panel's enclosing instance and prints page 0 into
 * an off-screen image. Both tests share the static frame, so the matches added in the setup are
 * present in each.
 */
package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertEquals;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.PrintPreviewComponent;
import de.fenravex.resultmanager.component.StringConstants;
import de.fenravex.swing.ComboBox;
import de.fenravex.swing.LabelButton;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 19: the contest's print preview with its choices and page navigation, and the print
 * button of a chart window. Pages are only drawn on screen and into an image, never printed.
 */
public class PrintPreviewControllerTest {

    /**
     * Shared by both tests and set once in startWithLongerContest.
     */
    private static JFrame frame;

    /** The saved contest with three more single round robins from the "generate schedule" dialog: 24 matches. */
    @BeforeClass
    public static void startWithLongerContest() throws Exception {
        frame = Gui.startWithContest();
        Gui.select(frame, "Liga", "2024", "Pokal");
        Gui.perform(frame, "addCompetition");
        Window dialog = Gui.window(StringConstants.get("create_competition"));
        Gui.click(dialog, "++");
        // The order field is found by its initial text "1"; it is set to 3, which by the setup's
        // comment yields three more single round robins.
        JTextField order = Gui.find(dialog, JTextField.class, f -> "1".equals(f.getText()));
        Gui.onEdt(() -> { order.setText("3"); return null; });
        Gui.click(dialog, ConfirmationButtonPanel.CREATE_BUTTON);
        Window created = Gui.window(StringConstants.get("attention"));
        Gui.click(created, UIManager.getString("OptionPane.okButtonText"));
        JButton create = Gui.find(dialog, JButton.class, b -> ConfirmationButtonPanel.CREATE_BUTTON.equals(b.getText()));
        // Waiting for the Create button to be enabled again makes the generation finish before the
        // dialog is closed.
        Gui.await(() -> !created.isShowing() && create.isEnabled());
        Gui.click(dialog, ConfirmationButtonPanel.CLOSE_BUTTON);
    }

    @Test
    public void contestPreviewFollowsChoicesAndPages() throws Exception {
        Gui.perform(frame, "printPreview");
        Window preview = Gui.window(StringConstants.get("print_preview_title"));
        // With the default choices the whole preview fits on one page.
        assertEquals(page(1, 1), page(preview));
        // After the home, away and neutral options are clicked, the content spans two pages.
        for (String state : new String[] {"home", "away", "neutral"})
            Gui.click(preview, StringConstants.get(state));
        assertEquals(page(1, 2), page(preview));
        // Skipping to the end shows page 2 of 2, and "previous" goes back to page 1.
        navigate(preview, "skip_to_end_tool_tip");
        assertEquals(page(2, 2), page(preview));
        navigate(preview, "prev_button_tool_tip");
        assertEquals(page(1, 2), page(preview));

        // The first click leaves the standings only, on one page; the second click brings back the
        // two-page layout.
        Gui.click(preview, StringConstants.get("match_label"));
        assertEquals("standings only", page(1, 1), page(preview));
        Gui.click(preview, StringConstants.get("match_label"));
        ComboBox groupBy = Gui.find(preview, ComboBox.class,
                c -> String.valueOf(c.getSelectedItem()).startsWith(StringConstants.get("group_by")));
        // Each of the first three grouping items must still give two pages; the item's text is the
        // assertion message, so a failure names the grouping.
        for (int i = 0; i < 3; i++) {
            int item = i;
            Gui.onEdt(() -> { groupBy.setSelectedIndex(item); return null; });
            assertEquals(groupBy.getItemAt(i).toString(), page(1, 2), page(preview));
        }
        Gui.click(preview, ConfirmationButtonPanel.CLOSE_BUTTON);
    }

    @Test
    public void chartPrintButtonPreviewsTheChart() throws Exception {
        Gui.perform(frame, "charts", "Pokal");
        Window chart = Gui.window(StringConstants.get("charts_title"));
        Gui.click(chart, "Ajax");
        Gui.click(chart, ConfirmationButtonPanel.CALCULATE_BUTTON);
        JLabel noData = Gui.find(chart, JLabel.class, l -> StringConstants.get("not_enough_data").equals(l.getText()));
        // The "not enough data" label hides once the calculation for the ticked team has data to
        // draw.
        Gui.await(() -> !noData.isShowing());
        LabelButton print = Gui.find(chart, LabelButton.class, b -> StringConstants.get("print_button").equals(b.getToolTipText()));
        // invokeLater posts the click without waiting, so the test thread can go on to look for
        // the preview window.
        SwingUtilities.invokeLater(() -> print.fireActionPerformed(new ActionEvent(print, print.getActionId(), "")));
        // The preview is any window other than the main frame that contains a page panel.
        Window preview = Gui.window(w -> w != frame && !Gui.all(w, Component.class, PrintPreviewControllerTest::isPage).isEmpty());
        assertEquals(page(1, 1), page(preview));

        // the page as a printer gets it, with the legend of the ticked team: drawn without error
        Component panel = Gui.find(preview, Component.class, PrintPreviewControllerTest::isPage);
        // this$0 holds the enclosing instance of the inner page-panel class, the
        // PrintPreviewComponent whose viewer is needed.
        Field outer = panel.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        PrintPreviewComponent.Viewer viewer = ((PrintPreviewComponent) outer.get(panel)).getPrintPreviewViewer();
        // The image is as large as the viewer's page, with width and height truncated to whole
        // pixels.
        BufferedImage image = new BufferedImage((int) viewer.getPageWidth(), (int) viewer.getPageHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setClip(0, 0, image.getWidth(), image.getHeight());
        // Page index 0 is printed on the event thread; the test only requires that this completes
        // without an exception.
        Gui.onEdt(() -> { viewer.print(graphics, 0); return null; });
        Gui.click(preview, ConfirmationButtonPanel.CLOSE_BUTTON);
        Gui.click(chart, ConfirmationButtonPanel.CLOSE_BUTTON);
    }

    /**
     * For example page(1, 2) fills the pattern's placeholders with "1" and "2"; strings are passed
     * so MessageFormat inserts them unchanged.
     */
    private static String page(int page, int pages) {
        return MessageFormat.format(StringConstants.get("page_count"), String.valueOf(page), String.valueOf(pages));
    }

    /** The page the preview's navigation shows. */
    private static String page(Window preview) throws Exception {
        // The prefix is the pattern's text before its first placeholder, and the page combo box is
        // the one whose selected item starts with it.
        String prefix = StringConstants.get("page_count").substring(0, StringConstants.get("page_count").indexOf('{'));
        return Gui.onEdt(() -> String.valueOf(Gui.find(preview, ComboBox.class,
                c -> String.valueOf(c.getSelectedItem()).startsWith(prefix)).getSelectedItem()));
    }

    /** The preview's drawn page. */
    private static boolean isPage(Component c) {
        // Matched by class name, so any component of a class named
        // PrintPreviewComponent$PreviewPanel counts as a page.
        return c.getClass().getName().endsWith("PrintPreviewComponent$PreviewPanel");
    }

    /** Clicks a button of the preview's navigation, found by its tool tip. */
    private static void navigate(Window preview, String toolTip) throws Exception {
        // The action is fired directly on the event thread instead of a mouse click, and onEdt
        // returns only afterwards, so the page combo box is updated before it is read.
        LabelButton button = Gui.find(preview, LabelButton.class, b -> StringConstants.get(toolTip).equals(b.getToolTipText()));
        Gui.onEdt(() -> { button.fireActionPerformed(new ActionEvent(button, button.getActionId(), "")); return null; });
    }
}
