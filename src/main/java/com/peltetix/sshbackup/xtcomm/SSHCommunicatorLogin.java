/*
 * Announces the attempt, connects, prints the host key, disconnects and then sets SUCC. The result
 * of connect is not checked: a null session throws, and an exception after that is printed with
 * SUCC left unchanged.
 */
package com.peltetix.sshbackup.xtcomm;

import com.peltetix.sshbackup.HostingBackup;
import com.peltetix.sshbackup.ui.T;
import com.jcraft.jsch.HostKey;

/**
 * <b>SSHCommunicatorLogin</b><br>
 * <p>
 * Diese Klasse prüft ob eine Verbindung zum SSH Server hergestellt werden kann.
 * </p>
 */
public class SSHCommunicatorLogin extends SSHCommunicator {
	
	/**
	 * Ob es was geworden ist
	 */
	public static boolean SUCC = false;

	@Override
	public void main() throws Exception {
		//Komunikation
		HostingBackup.PushString.ext_msg(T.connatt);

		connect();
		
		if (session == null) {
			throw new Exception("SSH Session not initialized");
		}
		try {

			// Hostkey
			HostKey hk = session.getHostKey();
			System.out.println("HostKey: " + hk.getHost() + " " + hk.getType() + " " + hk.getFingerPrint(jsch));
			
			session.disconnect();
			SUCC=true;

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}
		
	}
}
