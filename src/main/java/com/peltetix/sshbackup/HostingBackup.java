/*
 * Builds and shows the backup tool's Swing window. Two buttons each start a backup run on a worker
 * thread, a scrolling list shows progress messages, and a footer opens the settings file, the
 * license text and a product web page. Each run first logs in through SSHCommunicatorLogin unless
 * its SUCC flag is already set, then calls SSHAction.main. Workers report back through PushString,
 * whose ext_ methods hand the text to the event thread. The static list model and JList are
 * created in main, so PushString must not be used before main runs. At startup an unset or
 * placeholder connection URI makes the user edit settings.txt, and then the program exits.
 */
package com.peltetix.sshbackup;

import com.peltetix.sshbackup.ui.ResourceCenter;
import com.peltetix.sshbackup.ui.T;
import com.peltetix.sshbackup.xtcomm.SSHAction;
import com.peltetix.sshbackup.xtcomm.SSHCommunicatorLogin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.fhissen.callbacks.SUCCESS;
import org.fhissen.callbacks.SuccessCallback;
import org.fhissen.utils.StringUtils;

public class HostingBackup {

    /**
     * Writes messages into the shared log list. Any thread can call the ext_ methods; int_add,
     * int_repl and addnorepl change the model directly and are reached here through invokeLater.
     */
    public static class PushString {
        /**
         * True when the newest row came from int_repl. For example, int_repl("10%") then
         * int_repl("20%") leaves a single row "20%", but after addnorepl("done") the next int_repl
         * appends below "done" instead of overwriting it.
         */
        private static boolean lastrepl = false;

        public static final synchronized void addnorepl(String s) {
            lastrepl = false;
            int_add(s);
        }

        /**
         * Wraps the text in an HTML body 225px wide so long messages wrap inside the list instead
         * of widening it, then scrolls so the newest row is visible.
         */
        public static final synchronized void int_add(String s) {
            try {
                model.addElement("<html><body style='width: 225px'>" + s + "</html>");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // lastIndex is -1 when the model is empty, and in that case the scroll is skipped.
            int lastIndex = model.getSize() - 1;
            if (lastIndex >= 0)
                jl.ensureIndexIsVisible(lastIndex);
        }

        public static final synchronized void int_repl(String s) {
            int lastIndex = model.getSize() - 1;
            // Only a row that was itself added by int_repl is overwritten; a plain message is
            // never removed.
            if (lastrepl && lastIndex >= 0)
                model.remove(lastIndex);
            lastrepl = true;
            int_add(s);
        }

        /**
         * Logs the text that t.val() returns.
         */
        public static final void ext_msg(T t) {
            ext_msg(t.val());
        }

        /**
         * Queues addnorepl on the event thread and returns before the message appears, so worker
         * threads can call it.
         */
        public static final void ext_msg(String s) {
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        addnorepl(s);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Like ext_msg, but the queued call replaces the previous replaceable row, which suits
         * progress updates.
         */
        public static final void ext_repl(final String s) {
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        int_repl(s);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * model and jl are null until main assigns them.
     */
    private static DefaultListModel<String> model;
    /**
     * The log scroll pane is width + 25 = 325px wide.
     */
    private static final int width = 300;
    private static JList<String> jl;
    private static File backRootFolder = ResourceCenter.getRootExeFolder();
    /**
     * Backup files are kept in a BACKUP folder under the executable's root folder.
     */
    private static File backMaindir = new File(backRootFolder, "BACKUP");
    public static final String f_DBBACK_WP = "backup_wp_db.sql";
    public static final String f_DIRBACK = "backup_files.tar.gz";

    public static final File DBBACK_WP = new File(backMaindir, f_DBBACK_WP);
    public static final File DIRBACK = new File(backMaindir, f_DIRBACK);
    /**
     * The tmp_ files are the backup names with ".old" appended, for example
     * backup_files.tar.gz.old.
     */
    public static final File tmp_DBBACK_WP = new File(backMaindir, f_DBBACK_WP + ".old");
    public static final File tmp_DIRBACK = new File(backMaindir, f_DIRBACK + ".old");

    static {
        // Creates only the BACKUP folder, not its parents. The result is ignored, so an existing
        // folder or a failed creation goes unnoticed here.
        backMaindir.mkdir();
    }

    public static void main(String[] args) throws Exception {
        // The system look and feel is set before any component is created, so every widget uses
        // it.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        JOptionPane.setDefaultLocale(ResourceCenter.getLocale());

        JFrame jf = new JFrame();
        jf.setTitle(ResourceCenter.getTitle());
        jf.setResizable(false);
        jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        jf.setIconImages(ResourceCenter.icons);

        FlowLayout buttonLayout = new FlowLayout();
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(buttonLayout);
        buttonLayout.setAlignment(FlowLayout.CENTER);

        JPanel logPanel = new JPanel();
        logPanel.setLayout(new FlowLayout());

        JButton fullButton = new JButton("<html>" + T.fullButton + "</html>");
        buttonPanel.add(fullButton);
        JButton dbback = new JButton("<html>" + T.dbback + "</html>");
        fullButton.setPreferredSize(new Dimension(175, 50));
        dbback.setPreferredSize(new Dimension(175, 50));
        buttonPanel.add(dbback);

        buttonPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

        // Assigned here, after which PushString can write to the list.
        model = new DefaultListModel<>();
        jl = new JList<>(model);
        // the log list never shows a selection
        jl.setSelectionModel(new DefaultListSelectionModel() {
            private static final long serialVersionUID = 1L;

            public void setSelectionInterval(int index0, int index1) {
                super.setSelectionInterval(-1, -1);
            }
        });
        jl.setVisibleRowCount(5);
        jl.setBorder(new EmptyBorder(5, 5, 5, 5));
        JScrollPane jsc = new JScrollPane(jl);
        jsc.setPreferredSize(new Dimension(width + 25, 300));


        logPanel.add(jsc);

        // Runs the same login-then-act flow as the full button, but passes true to SSHAction.main.
        dbback.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // While SEMA is set, clicks on either button are ignored. SEMA is set on the event
                // thread before the worker starts, so a quick second click is rejected too.
                if (SEMA)
                    return;
                SEMA = true;

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Logs in only if no earlier login has set SUCC, so later runs reuse the
                        // existing login.
                        if (!SSHCommunicatorLogin.SUCC) {
                            try {
                                new SSHCommunicatorLogin().main();
                            } catch (Exception e) {
                                e.printStackTrace();
                                String tmp = e.toString();
                                // An exception whose text contains "Auth cancel" is shown as the
                                // localized T.authcancel message; any other exception is shown as
                                // its raw toString.
                                if (tmp != null && tmp.contains("Auth cancel"))
                                    PushString.ext_msg(T.authcancel);
                                else
                                    PushString.ext_msg(tmp);
                            }
                        }
                        // SUCC is read again after the login attempt, so the action runs only if
                        // the login left it set.
                        if (SSHCommunicatorLogin.SUCC)
                            try {
                                SSHAction.main(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                String tmp = e.toString();
                                if (tmp != null && tmp.contains("Auth cancel"))
                                    PushString.ext_msg(T.authcancel);
                                else
                                    PushString.ext_msg(tmp);
                            }
                        // This point is reached after either try block fails, because both catch
                        // Exception, and clearing SEMA here lets the buttons start a new run.
                        SEMA = false;
                    }

                }).start();
            }
        });

        // Full run: same flow as the database button, calling SSHAction.main with no arguments.
        fullButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (SEMA)
                    return;
                SEMA = true;

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (!SSHCommunicatorLogin.SUCC) {
                            try {
                                new SSHCommunicatorLogin().main();
                            } catch (Exception e) {
                                e.printStackTrace();
                                String tmp = e.toString();
                                if (tmp != null && tmp.contains("Auth cancel"))
                                    PushString.ext_msg(T.authcancel);
                                else
                                    PushString.ext_msg(tmp);
                            }
                        }
                        if (SSHCommunicatorLogin.SUCC)
                            try {
                                SSHAction.main();
                            } catch (Exception e) {
                                e.printStackTrace();
                                String tmp = e.toString();
                                if (tmp != null && tmp.contains("Auth cancel"))
                                    PushString.ext_msg(T.authcancel);
                                else
                                    PushString.ext_msg(tmp);
                            }
                        SEMA = false;
                    }

                }).start();

            }
        });

        Container pane = jf.getContentPane();
        pane.add(buttonPanel, BorderLayout.NORTH);
        pane.add(logPanel, BorderLayout.CENTER);

        FlowLayout footerLayout = new FlowLayout();
        JPanel footer = new JPanel();
        footer.setLayout(footerLayout);
        footerLayout.setAlignment(FlowLayout.CENTER);

        JLabel sett = new JLabel(T.General_settings.val());
        sett.setCursor(new Cursor(Cursor.HAND_CURSOR));
        sett.setForeground(Color.BLUE);
        sett.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // The callback ignores ret, so the settings file opens whatever the user answers
                // in the warning dialog.
                SimpleDialogs.message(T.settingchangewarn.val(), new SuccessCallback() {

                    @Override
                    public void callbackValue(Object source, SUCCESS ret) {
                        try {
                            // Opens settings.txt from the data folder in the system editor; any
                            // failure, such as an unsupported Desktop action, is silently ignored.
                            Desktop.getDesktop().edit(new File(ResourceCenter.getDatafolder(), "settings.txt"));
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

        JLabel license = new JLabel(T.lic.val());
        license.setCursor(new Cursor(Cursor.HAND_CURSOR));
        license.setForeground(Color.BLUE);
        license.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                JDialog jd = new JDialog(jf);
                String lictxt = ResourceCenter.lic();
                JPanel jp = new JPanel();
                jp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                jd.setContentPane(jp);
                // htmlify turns the license line breaks into <br> so the label shows them.
                jp.add(new JLabel(HostingBackup.htmlify(lictxt)));
                jd.pack();
                jd.setLocationRelativeTo(jf);
                // Modal is set before setVisible, so setVisible blocks until the dialog closes.
                jd.setModal(true);
                jd.setVisible(true);
            }
        });
        JLabel copyright = new JLabel("(c) Example Software");
        copyright.setCursor(new Cursor(Cursor.HAND_CURSOR));
        copyright.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                try {
                    // The German or English page is picked from the locale; if the browser cannot
                    // be opened, nothing happens.
                    if (ResourceCenter.isLocaleDE())
                        Desktop.getDesktop().browse(new URI("https://www.vendor.example/software-produkte-de.html"));
                    else
                        Desktop.getDesktop().browse(new URI("https://www.vendor.example/software-products-en.html"));
                } catch (Exception e) {
                }
            }
        });
        copyright.setForeground(Color.BLUE);

        footer.add(sett);
        footer.add(new JLabel("|"));
        footer.add(license);
        footer.add(new JLabel("|"));
        footer.add(copyright);
        pane.add(footer, BorderLayout.SOUTH);

        // Called before the window is shown, so it has run before any button can start a backup.
        SSHAction.setTmp();

        jf.setSize(400, 450);
        jf.setLocationRelativeTo(null);
        jf.setVisible(true);

        if (StringUtils.isEmptyTrimmed(ResourceCenter.getSettings().get(Backup_Settings.Server_ConnectionURI)) || ResourceCenter.getSettings().get(Backup_Settings.Server_ConnectionURI).equals("username@servername.com")) {
            SimpleDialogs.message(T.CheckConfig.val(), new SuccessCallback() {

                @Override
                public void callbackValue(Object source, SUCCESS ret) {
                    try {
                        Desktop.getDesktop().edit(new File(ResourceCenter.getDatafolder(), "settings.txt"));
                    } catch (Exception e) {
                    }
                    // Exits after the editor is launched or fails, so the program must be
                    // restarted to use the edited settings.
                    System.exit(0);
                }
            });
        }

    }

    /**
     * Busy flag shared by both buttons: set on the event thread on click and cleared by the worker
     * thread when its run ends.
     */
    public static volatile boolean SEMA = false;

    /**
     * Returns "" for null. Otherwise it drops carriage returns and turns newlines into <br>, so
     * "a\r\nb" becomes "a<br>b", and wraps the result in an HTML body 400px wide.
     */
    public static final String htmlify(String tmp) {
        if (tmp == null)
            return "";

        tmp = tmp.replace("\r", "").replace("\n", "<br>");
        return "<html><body style='width: 400px'>" + tmp + "</body></html>";
    }

}
