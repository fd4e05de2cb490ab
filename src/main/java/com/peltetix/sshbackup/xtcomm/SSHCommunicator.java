/*
 * Base of the SSH communicators: connect opens a JSch session to the server named by the settings
 * Server_ConnectionURI (user@host) and Server_Port (22 when blank), and main does the subclass's
 * work on it. The password is asked with T.PWPlease, again with T.wrongpass when the server refuses
 * it, and kept in memory for the later connections of this run; cancelling the prompt makes JSch
 * fail with "Auth cancel". Host keys are not checked here: each communicator prints the key.
 */
package com.peltetix.sshbackup.xtcomm;

import com.peltetix.sshbackup.Backup_Settings;
import com.peltetix.sshbackup.ui.ResourceCenter;
import com.peltetix.sshbackup.ui.T;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.fhissen.utils.StringUtils;

public abstract class SSHCommunicator {

	protected JSch jsch;
	protected Session session;

	/**
	 * Das Passwort dieses Programmlaufs, nie in die Settings geschrieben
	 */
	private static String password = null;

	/**
	 * <b>connect</b>
	 * 
	 * @return true when the session is connected
	 * @throws Exception the JSch error when the server cannot be reached or the login fails
	 */
	public boolean connect() throws Exception {
		String uri = ResourceCenter.getSettings().get(Backup_Settings.Server_ConnectionURI).trim();
		String port = ResourceCenter.getSettings().get(Backup_Settings.Server_Port);
		int at = uri.lastIndexOf('@');
		jsch = new JSch();
		session = jsch.getSession(uri.substring(0, at), uri.substring(at + 1), StringUtils.isEmptyTrimmed(port) ? 22 : Integer.parseInt(port.trim()));
		session.setConfig("StrictHostKeyChecking", "no");
		session.setUserInfo(new PasswordPrompt());
		session.connect();
		return session.isConnected();
	}

	public abstract void main() throws Exception;

	/**
	 * Gives JSch the kept password first; every further request means the last one was refused.
	 */
	private static class PasswordPrompt implements UserInfo {
		private int asked = 0;

		@Override
		public boolean promptPassword(String message) {
			asked++;
			if (asked == 1 && password != null) {
				return true;
			}
			JPasswordField pf = new JPasswordField();
			String text = (asked == 1 ? T.PWPlease : T.wrongpass).val();
			if (JOptionPane.showConfirmDialog(null, new Object[] { text, pf }, message, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
				return false;
			}
			password = new String(pf.getPassword());
			return true;
		}

		@Override
		public String getPassword() {
			return password;
		}

		@Override
		public String getPassphrase() {
			return null;
		}

		@Override
		public boolean promptPassphrase(String message) {
			return false;
		}

		@Override
		public boolean promptYesNo(String message) {
			return false;
		}

		@Override
		public void showMessage(String message) {
			System.out.println(message);
		}
	}
}
