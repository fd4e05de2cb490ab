/*
 * Neither folder nor database set: after the login a button answers nothingconf.
 */
package com.peltetix.sshbackup;

import javax.swing.JFrame;

import org.junit.Test;

public class NothingConfiguredTest {

    @Test
    public void buttonAnswersNothingConfigured() throws Exception {
        // Only the server and temp folder are set, so both "not configured" messages appear at
        // start.
        Gui.settings(null, Gui.URI, Gui.PORT, Gui.TMP);
        JFrame frame = Gui.start();
        Gui.waitLog(frame, "No folder is configured");
        Gui.waitLog(frame, "No database is configured");
        Gui.click(frame, "Full backup");
        // The nothing-configured answer comes only after the password has been given.
        Gui.password("Please enter the SSH password", Gui.PASSWORD);
        Gui.waitLog(frame, "Nothing is configured to back up");
    }
}
