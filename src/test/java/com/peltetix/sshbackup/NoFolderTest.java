/*
 * No folder set: the window logs Cfg_No_Files and a full run backs up the database alone.
 */
package com.peltetix.sshbackup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

public class NoFolderTest {

    @Test
    public void fullRunBacksUpDatabaseAlone() throws Exception {
        // No FOLDER line, so only the database is configured.
        Gui.settings(null, Gui.URI, Gui.PORT, Gui.TMP, Gui.DB);
        // Emptied first, so a tar.gz left by another test class cannot make the last check pass or
        // fail.
        BackupTest.clearBackup();
        JFrame frame = Gui.start();
        Gui.waitLog(frame, "No folder is configured");
        Gui.click(frame, "Full backup");
        Gui.password("Please enter the SSH password", Gui.PASSWORD);
        List<String> log = Gui.waitLog(frame, BackupTest.END);
        // One step: the database dump alone.
        assertTrue(log.stream().anyMatch(r -> r.contains("Backup started: 1 step(s)")));
        assertTrue(new File(BackupTest.BACKUP, "backup_wp_db.sql").length() > 0);
        assertFalse(new File(BackupTest.BACKUP, "backup_files.tar.gz").exists());
    }
}
