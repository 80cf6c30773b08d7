package de.fenravex.resultmanager.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenravex.resultmanager.Gui;
import de.fenravex.resultmanager.component.ConfirmationButtonPanel;
import de.fenravex.resultmanager.component.StringConstants;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * Help > Tip of the Day: "Next tip" shows another tip, the "show tips on start" box deletes and
 * writes skip.cfg in rm.root. Help > About ResultManager: copyright, contact, licence and version.
 */
public class TipControllerTest {

    @Test
    public void tipOfTheDayAndAbout() throws Exception {
        JFrame frame = Gui.start();
        File skip = new File(System.getProperty("rm.root"), "skip.cfg");

        Gui.perform(frame, "tipOfTheDay");
        Window tips = Gui.window(StringConstants.get("tip_of_the_day_title"));
        String first = tip(tips);
        Gui.click(tips, StringConstants.get("next_tip_button"));
        // Polls until the panel's tip differs from the first one instead of comparing only once
        // right after the click.
        Gui.await(() -> !tip(tips).equals(first));

        String show = StringConstants.get("show_tip_on_start");
        assertFalse("skip.cfg is there, so the box is clear",
                Gui.find(tips, JCheckBox.class, b -> show.equals(b.getText())).isSelected());
        // The box starts clear while skip.cfg exists, so selecting it must delete the file and
        // clearing it again must write the file back.
        Gui.click(tips, show);
        assertFalse(skip.exists());
        Gui.click(tips, show);
        assertTrue(skip.exists());
        Gui.click(tips, ConfirmationButtonPanel.CLOSE_BUTTON);
        Gui.await(() -> !tips.isShowing());

        Gui.perform(frame, "about");
        Window about = Gui.window(StringConstants.get("information_title"));
        List<String> texts = new ArrayList<>();
        for (JLabel label : Gui.all(about, JLabel.class, l -> l.getText() != null))
            texts.add(label.getText());
        // Each text may span several lines, and each line is expected as a label of its own, so
        // the text is split on newlines before containsAll; the failure message lists the labels
        // found.
        for (String key : new String[] {"information_copyright", "information_contact", "information_licence"})
            assertTrue(texts + "", texts.containsAll(Arrays.asList(StringConstants.get(key).split("\n"))));
        assertTrue(texts.contains(StringConstants.get("version")));
        Gui.click(about, ConfirmationButtonPanel.OK_BUTTON);
        Gui.await(() -> !about.isShowing());
    }

    /** The tip the tip panel of the window paints. */
    private static String tip(Window window) throws Exception {
        JPanel panel = Gui.find(window, JPanel.class, p -> p.getClass().getSimpleName().equals("TipPanel"));
        // The tip is read straight from the panel's "tip" field, and setAccessible lets the read
        // succeed whatever that field's access modifier is.
        Field tip = panel.getClass().getDeclaredField("tip");
        tip.setAccessible(true);
        return (String) tip.get(panel);
    }
}
