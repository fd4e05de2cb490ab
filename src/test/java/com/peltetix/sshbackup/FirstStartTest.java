/*
 * With no settings file, the first start writes data/settings.txt with every key and its
 * default, shows CheckConfig and exits once it is closed. The exit is caught so the test JVM lives.
 */
package com.peltetix.sshbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class FirstStartTest {

    @Test
    @SuppressWarnings("removal")
    public void firstStartWritesDefaultsAndExits() throws Exception {
        // No lines means no settings file, as on a first start.
        Gui.settings(null);
        AtomicInteger status = new AtomicInteger(-1);
        // The manager permits everything, but turns System.exit into a SecurityException after
        // saving its code; the starting value of -1 means no exit was seen.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status.set(code);
                throw new SecurityException("exit");
            }
        });
        try {
            // main runs on a thread of its own so this thread can answer the CheckConfig dialog;
            // when the exit is thrown on that thread, the empty catch ends it quietly.
            Thread main = new Thread(() -> {
                try {
                    HostingBackup.main(new String[0]);
                } catch (Exception e) {
                }
            });
            main.start();
            Gui.press(Gui.dialog("Please enter your server and database data"), false);
            // join waits at most 60 seconds; a status of 0 shows that exit(0) was called.
            main.join(60000);
            assertEquals(0, status.get());
        } finally {
            // Removed in finally, so a failed assertion does not leave exits blocked.
            System.setSecurityManager(null);
        }
        String text = new String(Files.readAllBytes(Gui.SETTINGS.toPath()), StandardCharsets.UTF_8);
        // Each key must appear as name=defval, so every default was written.
        for (Backup_Settings key : Backup_Settings.values())
            assertTrue(key.name(), text.contains(key.name() + "=" + key.defval()));
    }
}
