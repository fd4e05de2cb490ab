/*
 * Test helper: prepares the files that ResourceCenter reads beside target/classes (data/settings.txt,
 * lang), starts the program in this JVM and drives its window and dialogs as a user would. Each
 * test class runs in a JVM of its own, so it must call settings() before anything loads
 * ResourceCenter. The local host values are those of stubs/webhost.sh. The pom points the XDG
 * folders at target/xdg, where browser() registers a stand-in browser for the vendor link.
 */
package com.peltetix.sshbackup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

public class Gui {

    public static final File TARGET = new File("target").getAbsoluteFile();
    public static final File SETTINGS = new File(TARGET, "data/settings.txt");
    public static final String PASSWORD = "webhost-pw";
    public static final String URI = "Server_ConnectionURI=webhost@127.0.0.1";
    public static final String PORT = "Server_Port=2222";
    public static final String TMP = "Server_TmpFolder=/home/webhost/tmp/";
    public static final String FOLDER = "Server_FileFolder2Backup=/home/webhost/site";
    public static final String DB = "Database_Name=wpdb\nDatabase_User=wpuser\nDatabase_Password=wpuser-pw";

    /**
     * Writes settings.txt from the given lines (none: no file, as on a first start) and the lang
     * file (null: none).
     */
    public static void settings(String lang, String... lines) throws Exception {
        SETTINGS.getParentFile().mkdirs();
        Files.deleteIfExists(SETTINGS.toPath());
        if (lines.length > 0)
            Files.write(SETTINGS.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        File langFile = new File(TARGET, "lang");
        Files.deleteIfExists(langFile.toPath());
        if (lang != null)
            Files.write(langFile.toPath(), (lang + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the program as its main class does and returns its window.
     */
    public static JFrame start() throws Exception {
        HostingBackup.main(new String[0]);
        return (JFrame) waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof JFrame && f.isVisible())
                    return f;
            return null;
        });
    }

    public static <C extends Component> List<C> all(Container root, Class<C> type) {
        List<C> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    public static <C extends Component> C find(Container root, Class<C> type, Predicate<C> test) {
        for (C c : all(root, type))
            if (test.test(c))
                return c;
        return null;
    }

    public static String text(Component c) {
        return c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText();
    }

    /**
     * Waits for a shown dialog with a label holding the text.
     */
    public static JDialog dialog(String text) throws Exception {
        return (JDialog) waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JLabel.class, l -> l.getText() != null && l.getText().contains(text)) != null)
                    return w;
            return null;
        });
    }

    /**
     * Presses the dialog's first button (OK) or, with cancel, its last one.
     */
    public static void press(JDialog d, boolean cancel) {
        List<JButton> buttons = all(d, JButton.class);
        JButton b = buttons.get(cancel ? buttons.size() - 1 : 0);
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * Answers the password prompt whose text is the given one.
     */
    public static void password(String prompt, String password) throws Exception {
        JDialog d = dialog(prompt);
        SwingUtilities.invokeAndWait(() -> find(d, JPasswordField.class, p -> true).setText(password));
        press(d, false);
    }

    /**
     * Clicks a footer link through its own listener, as a click runs it (a synthetic MouseEvent
     * can deadlock AWT).
     */
    public static void clickLink(JFrame f, String text) {
        JLabel l = find(f, JLabel.class, x -> text.equals(x.getText()));
        SwingUtilities.invokeLater(() -> {
            for (MouseListener m : l.getMouseListeners())
                m.mouseClicked(null);
        });
    }

    /**
     * Registers, as the desktop's default browser for https links, a handler that writes the URL
     * it gets into the returned file.
     */
    public static File browser() throws Exception {
        File xdg = new File(TARGET, "xdg"), opened = new File(xdg, "opened");
        new File(xdg, "data/applications").mkdirs();
        new File(xdg, "config").mkdirs();
        Files.deleteIfExists(opened.toPath());
        Files.write(new File(xdg, "data/applications/testbrowser.desktop").toPath(), ("[Desktop Entry]\nType=Application\nName=Test browser\n"
                + "Exec=sh -c 'echo \"$1\" > " + opened + "' sh %u\nMimeType=x-scheme-handler/https;\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(xdg, "config/mimeapps.list").toPath(),
                "[Default Applications]\nx-scheme-handler/https=testbrowser.desktop\n".getBytes(StandardCharsets.UTF_8));
        return opened;
    }

    /**
     * Waits for the URL that the stand-in browser got.
     */
    public static String browsed(File opened) throws Exception {
        return ((String) waitFor(() -> opened.length() > 0 ? new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8) : null)).trim();
    }

    public static void click(JFrame f, String buttonText) {
        JButton b = find(f, JButton.class, x -> x.getText().contains(buttonText));
        SwingUtilities.invokeLater(b::doClick);
    }

    public static List<String> log(JFrame f) throws Exception {
        List<String> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JList<?> jl = find(f, JList.class, l -> true);
            for (int i = 0; i < jl.getModel().getSize(); i++)
                rows.add(String.valueOf(jl.getModel().getElementAt(i)));
        });
        return rows;
    }

    /**
     * Waits until a log row holds the text, and returns the whole log.
     */
    public static List<String> waitLog(JFrame f, String text) throws Exception {
        waitFor(() -> log(f).stream().anyMatch(r -> r.contains(text)) ? true : null);
        return log(f);
    }

    public interface Probe {
        Object get() throws Exception;
    }

    public static Object waitFor(Probe p) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            Object o = p.get();
            if (o != null)
                return o;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
