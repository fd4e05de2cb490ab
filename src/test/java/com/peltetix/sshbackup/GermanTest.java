/*
 * A lang file holding "de" beside the program gives the window its German texts, and the vendor
 * link the German page.
 */
package com.peltetix.sshbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.Test;

public class GermanTest {

    @Test
    public void langFileGivesGermanTexts() throws Exception {
        // A lang file with "de", and only the server lines.
        Gui.settings("de", Gui.URI, Gui.PORT);
        // The browser is registered before the start, so the vendor link finds it.
        File opened = Gui.browser();
        JFrame frame = Gui.start();
        assertNotNull(Gui.find(frame, JButton.class, b -> b.getText().contains("Komplettsicherung")));
        assertNotNull(Gui.find(frame, JButton.class, b -> b.getText().contains("Datenbanksicherung")));
        for (String link : new String[] { "Einstellungen", "Lizenz" })
            assertNotNull(link, Gui.find(frame, JLabel.class, l -> link.equals(l.getText())));
        Gui.clickLink(frame, "(c) Example Software");
        // The lang file picks the German vendor page.
        assertEquals("https://www.vendor.example/software-produkte-de.html", Gui.browsed(opened));
    }

    @AfterClass
    public static void removeLang() throws Exception {
        // The lang file is deleted after the class, so no later start from this target picks up
        // German.
        Files.deleteIfExists(new File(Gui.TARGET, "lang").toPath());
    }
}
