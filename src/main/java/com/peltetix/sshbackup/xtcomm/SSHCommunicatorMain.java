/*
 * Runs the queued commands on the server, downloads each resulting file and then deletes the temp
 * files. It starts at the shared CURCMD and sets SSHCommunicatorCtrl.RUN around each command so
 * the polling thread reports progress. While each file downloads, an LRunCtrl thread reports its
 * local size. A failure disconnects, sets CURCMD back to where this run started and is thrown on,
 * so that the caller can try the run again.
 */
package com.peltetix.sshbackup.xtcomm;

import com.peltetix.sshbackup.HostingBackup;
import com.peltetix.sshbackup.ui.T;
import com.jcraft.jsch.HostKey;

import java.io.File;

/**
 * <b>SSHCommunicatorMain</b><br>
 * <p>
 * Diese Klasse führt die Backup Befehle auf dem SSH Server aus, lädt die erzeugten Files herunter und räumt danach auf dem Server auf.
 * </p>
 */
public class SSHCommunicatorMain extends SSHCommunicator {
	
	@Override
	public void main() throws Exception {

		if (session == null) {
			throw new Exception("SSH Session not initialized");
		}
		int start = SSHAction.CURCMD;
		try {

			// Hostkey
			HostKey hk = session.getHostKey();
			System.out.println("HostKey: " + hk.getHost() + " " + hk.getType() + " " + hk.getFingerPrint(jsch));

			/** Start bei dem wir lossrennen */
			int i = SSHAction.CURCMD;
			while (SSHAction.CURCMD < SSHAction.DOINGS.length) {
				SSHCommunicatorCtrl.RUN = true;

				//Kleine Mitteilung
				HostingBackup.PushString.ext_msg(SSHAction.DOINGS[SSHAction.CURCMD].msg);
				SSHCom_Exec.main(session, SSHAction.DOINGS[SSHAction.CURCMD].cmd, false);
				SSHCommunicatorCtrl.RUN = false;
				HostingBackup.PushString.ext_msg(T.FILECREATED);
				SSHAction.CURCMD++;
			}

			//Dann die Files herunterladen
			HostingBackup.PushString.ext_msg(" ");

			// i still holds the CURCMD value from before the commands ran, so the downloads cover
			// exactly the commands of this run, for example only index 1 in database-only mode.
			for (; i < SSHAction.DOINGS.length; i++) {
				HostingBackup.PushString.ext_msg(T.DOWNLFILE.msg(i + 1, SSHAction.DOINGS.length));
				SSHAction.FHCMD cur = SSHAction.DOINGS[i];
				//Erst schaun ob es am Ziel schoneinmal gibt
				if (cur.lfile.exists()) {
					// One earlier copy is kept: the old backup slot is deleted and the current
					// local file is renamed into it before the download writes a new one.
					if (cur.tmplfile.exists()) {
						cur.tmplfile.delete();
					}
					cur.lfile.renameTo(cur.tmplfile);
				}
				LRunCtrl lr = new LRunCtrl(cur.lfile);
				new Thread(lr).start();
				try {
					SSHCom_ScpFrom.main(session, cur.rfile, cur.lfile.getAbsolutePath());
				} finally {
					lr.RUN=false;
				}
				// The size is shown in whole megabytes, rounded down but at least 1 for a
				// non-empty file: 500 KB shows 1, 3.5 MB shows 3, and an empty file shows 0.
				long downs = cur.lfile.length() / 1048576;
				if (downs == 0) {
					downs = 1;
				}
				if (cur.lfile.length() == 0) {
					downs = 0;
				}
				HostingBackup.PushString.ext_msg(T.DOWNLFILEEND.msg(downs));
			}

			HostingBackup.PushString.ext_msg(T.CLEANSERVER);
			// The glob removes every file starting with backup_ in the temp folder in one call.
			SSHCom_Exec.main(session, "rm " + SSHAction.CUR_TMP + "backup_*;", false);
			session.disconnect();
			System.err.flush();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
			session.disconnect();
			SSHAction.CURCMD = start;
			throw e;
		}
	}

	/**
	 * <b>LRunCtrl</b>
	 * <p>
	 * Meldet regelmäßig die Größe des lokalen Files während des Downloads
	 * </p>
	 */
	private class LRunCtrl implements Runnable {
		volatile boolean RUN = true;
		File f;

		/**
		 * <b>LRunCtrl</b>
		 * @param f das zu überwachende lokale File
		 */
		private LRunCtrl(File f) {
			this.f = f;
		}

		@Override
		public void run() {
			// Schleifen rum hocken und warten
			while (RUN) {
				//Einfach mal das File überprüfen 
				if (f.exists()) {
					HostingBackup.PushString.ext_repl(f.getName()+": " + f.length() / 1048576 + "MB");
				}
				//zeit warten
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}

	}

}
