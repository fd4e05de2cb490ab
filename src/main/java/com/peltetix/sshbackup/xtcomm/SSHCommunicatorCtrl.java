/*
 * Every 500 ms, lists the size and name of the remote file the current command writes, for as long
 * as the shared RUN flag is true.
 */
package com.peltetix.sshbackup.xtcomm;

import com.jcraft.jsch.HostKey;

public class SSHCommunicatorCtrl extends SSHCommunicator {

	/**
	 * Solange true, wird das aktuelle File auf dem Server abgefragt
	 */
	public static volatile boolean RUN = true;
	@Override
	public void main() throws Exception {
		if (session == null) {
			throw new Exception("SSH Session not initialized");
		}
		try {

			// Hostkey
			HostKey hk = session.getHostKey();
			System.out.println("HostKey: " + hk.getHost() + " " + hk.getType() + " " + hk.getFingerPrint(jsch));

			// Both loops check RUN, so once the command runner clears it, polling ends and the
			// session closes; setting RUN again does not restart it.
			while (SSHAction.CURCMD < SSHAction.DOINGS.length && RUN) {
				// Schleifen rum hocken und warten
				while (RUN) {
					//Größe des aktuellen Files abfragen
					SSHCom_Exec.main(session, "ls -lh  " + SSHAction.DOINGS[SSHAction.CURCMD].rfile + "  | awk '{print $5,$9}'", true);
					//zeit warten
					try {
						Thread.sleep(500);
					} catch (Exception exc) {
						exc.printStackTrace();
						break;
					}
				}
			}

			session.disconnect();
			System.err.flush();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
			session.disconnect();
		}
	}

}
