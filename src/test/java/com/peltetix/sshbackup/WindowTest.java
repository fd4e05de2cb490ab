/*
 * The window with its buttons, log list and footer links, the settings link's warning, the
 * licence dialog and the English vendor page, in English (no lang file).
 */
package com.peltetix.sshbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peltetix.sshbackup.ui.ResourceCenter;
import com.peltetix.sshbackup.ui.T;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class WindowTest {

    private static JFrame frame;
    private static File opened;

    @BeforeClass
    public static void start() throws Exception {
        Gui.settings(null, Gui.URI, Gui.PORT, Gui.TMP, Gui.FOLDER, Gui.DB);
        // The browser is registered before the window starts.
        opened = Gui.browser();
        frame = Gui.start();
    }

    @Test
    public void windowShowsButtonsLogAndFooter() throws Exception {
        assertEquals(ResourceCenter.getTitle(), frame.getTitle());
        // Four icon images are set, and the fourth is 16 pixels wide.
        assertEquals(4, frame.getIconImages().size());
        assertEquals(16, frame.getIconImages().get(3).getWidth(null));
        assertNotNull(Gui.find(frame, javax.swing.JButton.class, b -> b.getText().contains("Full backup")));
        assertNotNull(Gui.find(frame, javax.swing.JButton.class, b -> b.getText().contains("Database backup")));
        assertNotNull(Gui.find(frame, JList.class, l -> true));
        // Footer links are matched on their exact text.
        for (String link : new String[] { "Settings", "License", "(c) Example Software" })
            assertNotNull(link, Gui.find(frame, JLabel.class, l -> link.equals(l.getText())));
    }

    @Test
    public void settingsLinkWarnsFirst() throws Exception {
        // The link text is taken from T, so it matches the current language; OK must close the
        // warning.
        Gui.clickLink(frame, T.General_settings.val());
        JDialog d = Gui.dialog("Changed settings take effect");
        Gui.press(d, false);
        // Waits until the dialog is no longer showing.
        Gui.waitFor(() -> d.isShowing() ? null : true);
    }

    @Test
    public void licenceLinkShowsLicenseText() throws Exception {
        Gui.clickLink(frame, "License");
        // The licence dialog is found by its text and must be modal.
        JDialog d = Gui.dialog("All rights reserved.");
        assertTrue(d.isModal());
        JLabel text = Gui.find(d, JLabel.class, l -> l.getText().contains("Example Software"));
        // The label is HTML, with the title and notice split by <br> tags.
        assertTrue(text.getText().contains("License<br><br>(c) Example Software"));
        // Disposed on the event thread, since no button is pressed to close it.
        SwingUtilities.invokeAndWait(d::dispose);
    }

    @Test
    public void vendorLinkOpensEnglishPage() throws Exception {
        Gui.clickLink(frame, "(c) Example Software");
        // With no lang file, the English vendor page opens.
        assertEquals("https://www.vendor.example/software-products-en.html", Gui.browsed(opened));
    }
}
