/*
 * Backup runs against the local web host of stubs/webhost.sh, in one window and in order:
 * the login with a cancelled and a wrong password, the full and the database backup, a run whose
 * connection fails, a run whose download fails, and a login to an unreachable server.
 */
package com.peltetix.sshbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltetix.sshbackup.xtcomm.SSHAction;
import com.peltetix.sshbackup.xtcomm.SSHCommunicatorLogin;
import com.peltetix.sshbackup.ui.ResourceCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tests run in name order because each one builds on the state the last one left: a_ stores
 * the password in memory for later logins, b_ reads the dump that a_'s run made, and d_, e_ and f_
 * restore the port and temp folder in finally blocks for the tests after them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackupTest {

    /**
     * Local folder the runs download into, under target; clearBackup empties it so a test can tell
     * which files its own run made.
     */
    static final File BACKUP = new File(Gui.TARGET, "BACKUP");
    /**
     * Log text that run() counts to tell when a run has ended.
     */
    static final String END = "Backup finished.";
    private static JFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        // Full settings with folder and database, so a full run has two steps, as b_ checks.
        Gui.settings(null, Gui.URI, Gui.PORT, Gui.TMP, Gui.FOLDER, Gui.DB);
        clearBackup();
        frame = Gui.start();
    }

    static void clearBackup() {
        // listFiles gives null when the folder does not exist yet, as on a fresh target, and the
        // loop is then skipped; only files directly in the folder are deleted.
        File[] old = BACKUP.listFiles();
        if (old != null)
            for (File f : old)
                f.delete();
    }

    /**
     * Clicks the button and waits until the run has ended: one more BACKEND row and the buttons free.
     */
    static List<String> run(JFrame f, String button) throws Exception {
        // END rows are counted before the click, and the wait compares against this count rather
        // than zero, so an earlier run's row cannot end the wait at once.
        long ends = Gui.log(f).stream().filter(r -> r.contains(END)).count();
        Gui.click(f, button);
        // A new END row is not enough on its own: the wait also needs HostingBackup.SEMA to be
        // false, so the next click finds the buttons free. waitFor throws after 60 seconds.
        Gui.waitFor(() -> Gui.log(f).stream().filter(r -> r.contains(END)).count() > ends && !HostingBackup.SEMA ? true : null);
        return Gui.log(f);
    }

    /**
     * Only the gzip layer is undone, and the tar bytes are read as ISO-8859-1, which maps each
     * byte to one char, so contains() finds entry names in the tar headers without parsing the
     * archive.
     */
    static String tarEntries(File tgz) throws Exception {
        try (InputStream in = new GZIPInputStream(new FileInputStream(tgz))) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void a_loginAsksPasswordUntilRight() throws Exception {
        // First try: the last button cancels the password prompt; the run must log the cancel,
        // release SEMA and leave SUCC false.
        Gui.click(frame, "Full backup");
        Gui.press(Gui.dialog("Please enter the SSH password"), true);
        Gui.waitLog(frame, "Login cancelled.");
        Gui.waitFor(() -> HostingBackup.SEMA ? null : true);
        assertFalse(SSHCommunicatorLogin.SUCC);

        // Second try: a wrong password brings the prompt again with the wrong-password text, and
        // the right one lets the run finish; the stored password then serves the later tests
        // without a prompt.
        Gui.click(frame, "Full backup");
        Gui.password("Please enter the SSH password", "not-the-password");
        Gui.password("Wrong password", Gui.PASSWORD);
        Gui.waitLog(frame, END);
        assertTrue(SSHCommunicatorLogin.SUCC);
    }

    @Test
    public void b_fullBackupFetchesFilesAndDumpKeepingOld() throws Exception {
        // The dump from a_'s run is read before this run replaces it, because the new run must
        // keep it byte for byte as the .old file.
        byte[] before = Files.readAllBytes(new File(BACKUP, "backup_wp_db.sql").toPath());
        List<String> log = run(frame, "Full backup");
        assertTrue(log.stream().anyMatch(r -> r.contains("Backup started: 2 step(s)")));
        assertTrue(log.stream().anyMatch(r -> r.contains("Downloading file 2 of 2")));
        assertTrue(tarEntries(new File(BACKUP, "backup_files.tar.gz")).contains("site/index.php"));
        assertTrue(new String(Files.readAllBytes(new File(BACKUP, "backup_wp_db.sql").toPath()), StandardCharsets.UTF_8).contains("'Hello world'"));
        assertArrayEquals(before, Files.readAllBytes(new File(BACKUP, "backup_wp_db.sql.old").toPath()));
        assertTrue(new File(BACKUP, "backup_files.tar.gz.old").exists());
        assertEquals(0, new File("/home/webhost/tmp").list((d, n) -> n.startsWith("backup_")).length);
    }

    @Test
    public void c_databaseBackupFetchesDumpAlone() throws Exception {
        // Emptied first so the missing tar.gz shows that this run made none.
        clearBackup();
        List<String> log = run(frame, "Database backup");
        assertTrue(log.stream().anyMatch(r -> r.contains("Backup started: 1 step(s)")));
        assertTrue(new File(BACKUP, "backup_wp_db.sql").length() > 0);
        assertFalse(new File(BACKUP, "backup_files.tar.gz").exists());
    }

    @Test
    public void d_failedConnectionEndsRunAndFreesButtons() throws Exception {
        // Nothing listens on 2299, so the connection fails; finally puts back 2222 even when an
        // assertion fails.
        ResourceCenter.getSettings().set(Backup_Settings.Server_Port, "2299");
        try {
            List<String> log = run(frame, "Full backup");
            assertTrue(log.stream().anyMatch(r -> r.contains("The SSH connection failed.")));
        } finally {
            ResourceCenter.getSettings().set(Backup_Settings.Server_Port, "2222");
        }
        clearBackup();
        // A database run after the failure must still work, which shows the failed run released
        // the buttons.
        run(frame, "Database backup");
        assertTrue(new File(BACKUP, "backup_wp_db.sql").exists());
    }

    @Test
    public void e_failedDownloadLogsSshFailAndEndsSizeReports() throws Exception {
        // A server temp folder that does not exist: the commands make no files and scp finds none.
        ResourceCenter.getSettings().set(Backup_Settings.Server_TmpFolder, "/home/webhost/missing");
        // CUR_TMP is cleared before setTmp, here and in finally, so the run uses the missing
        // folder and later runs use the restored one.
        SSHAction.CUR_TMP = null;
        SSHAction.setTmp();
        try {
            long fails = Gui.log(frame).stream().filter(r -> r.contains("The SSH connection failed.")).count();
            List<String> log = run(frame, "Full backup");
            // Exactly one more failure row, counted against the rows before the click.
            assertEquals(fails + 1, log.stream().filter(r -> r.contains("The SSH connection failed.")).count());
        } finally {
            ResourceCenter.getSettings().set(Backup_Settings.Server_TmpFolder, "/home/webhost/tmp/");
            SSHAction.CUR_TMP = null;
            SSHAction.setTmp();
        }
        // After a second, no thread may still be running a class whose name ends in LRunCtrl: the
        // failed run must have stopped its size reports.
        Thread.sleep(1000);
        assertFalse(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(e -> e.getClassName().endsWith("LRunCtrl")));
    }

    @Test
    public void f_unreachableServerShowsErrorAtLogin() throws Exception {
        // SUCC is cleared so the click goes through the login again, this time against the
        // unreachable port; the refusal text must reach the log.
        SSHCommunicatorLogin.SUCC = false;
        ResourceCenter.getSettings().set(Backup_Settings.Server_Port, "2299");
        try {
            Gui.click(frame, "Database backup");
            Gui.waitLog(frame, "Connection refused");
        } finally {
            ResourceCenter.getSettings().set(Backup_Settings.Server_Port, "2222");
        }
    }
}
