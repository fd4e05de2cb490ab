/*
 * Runs one command on the server in an exec channel and returns once its output has ended. Each
 * output line either replaces the log's progress row or goes to standard out; error output goes to
 * standard error.
 */
package com.peltetix.sshbackup.xtcomm;

import com.peltetix.sshbackup.HostingBackup;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class SSHCom_Exec {

	/**
	 * <b>main</b>
	 * 
	 * @param session die verbundene Session
	 * @param cmd der auszuführende Befehl
	 * @param repl true: jede Ausgabezeile ersetzt die Fortschrittszeile im Log
	 * @throws Exception when the channel cannot be opened or read
	 */
	public static void main(Session session, String cmd, boolean repl) throws Exception {
		ChannelExec ch = (ChannelExec) session.openChannel("exec");
		ch.setCommand(cmd);
		ch.setErrStream(System.err, true);
		BufferedReader in = new BufferedReader(new InputStreamReader(ch.getInputStream(), StandardCharsets.UTF_8));
		ch.connect();
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (repl) {
					HostingBackup.PushString.ext_repl(line);
				} else {
					System.out.println(line);
				}
			}
		} finally {
			ch.disconnect();
		}
	}
}
