/*
 * No database user set: the window logs Cfg_No_DB and the database button answers it again.
 */
package com.peltetix.sshbackup;

import static org.junit.Assert.assertEquals;

import javax.swing.JFrame;

import org.junit.Test;

public class NoDatabaseTest {

    @Test
    public void databaseButtonAnswersNoDatabase() throws Exception {
        // Database_User is left out while the name and password stay; with that alone, the
        // database counts as not configured.
        Gui.settings(null, Gui.URI, Gui.PORT, Gui.TMP, Gui.FOLDER, "Database_Name=wpdb", "Database_Password=wpuser-pw");
        JFrame frame = Gui.start();
        Gui.waitLog(frame, "No database is configured");
        Gui.click(frame, "Database backup");
        // The password is asked first, so the check for a database comes only after the login.
        Gui.password("Please enter the SSH password", Gui.PASSWORD);
        // The message must appear exactly twice: once at start and once for the click.
        Gui.waitFor(() -> Gui.log(frame).stream().filter(r -> r.contains("No database is configured")).count() == 2 ? true : null);
        Gui.waitFor(() -> HostingBackup.SEMA ? null : true);
        // No run was started.
        assertEquals(0, Gui.log(frame).stream().filter(r -> r.contains("Backup started")).count());
    }
}
