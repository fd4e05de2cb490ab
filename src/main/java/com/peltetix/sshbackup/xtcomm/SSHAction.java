/*
 * Builds the list of remote backup commands from the settings and runs them over SSH on two
 * threads. setTmp must run first: it fixes the server temp folder, fills DOINGS with the file
 * archive before the database dump, and sets DBCONFIGURED when a dump exists. main then starts a
 * runner that executes and downloads the commands, while a second thread polls the current remote
 * file's size. Both threads read the shared CURCMD index and connect through mainDO, which tries
 * twice.
 */
package com.peltetix.sshbackup.xtcomm;

import com.peltetix.sshbackup.Backup_Settings;
import com.peltetix.sshbackup.HostingBackup;
import com.peltetix.sshbackup.ui.ResourceCenter;
import com.peltetix.sshbackup.ui.T;

import java.io.File;

import org.fhissen.utils.StringUtils;

/**
 * <b>SSHAction</b><br>
 * Diese Klasse führt die tatsächlichen Befehle die notwendig sind um die Backups zu erzeugen durch.
 */
public class SSHAction {

	private static Thread act;
	private static Thread ctl;

	/**
	 * Zu verwendendes TMP directory
	 */
	public static String CUR_TMP = null;
	public static final String rtmp_def = "/tmp/";

	/**
	 * <b>setTmp</b>
	 * <p>
	 * 
	 * <pre>
	 * Setzt alle befehle auf Basis des gesetzen TMPs
	 * </pre>
	 * 
	 * </p>
	 */
	public static final void setTmp() {
		// The temp folder is resolved only while CUR_TMP is null, so later calls keep it. A blank
		// setting gives /tmp/; otherwise it is trimmed and given a trailing slash, so " /var/tmp "
		// becomes /var/tmp/.
		if(CUR_TMP==null){
			CUR_TMP = ResourceCenter.getSettings().get(Backup_Settings.Server_TmpFolder);
			if (StringUtils.isEmptyTrimmed(CUR_TMP)){
				CUR_TMP = rtmp_def;
			}else{
				CUR_TMP = CUR_TMP.trim();
				if(!CUR_TMP.endsWith("/")){
					CUR_TMP = CUR_TMP+"/";
				}
			}
		}
		
		//Schauen ob was gebackupt werden muss
		FHCMD c1 = null;
		String folder2back = ResourceCenter.getSettings().get(Backup_Settings.Server_FileFolder2Backup);
		if(StringUtils.isEmptyTrimmed(folder2back)){
			HostingBackup.PushString.ext_msg(T.Cfg_No_Files);
		}else{
			// The archive goes into the temp folder under a fixed name, and its local target and
			// backup slot come from HostingBackup.
			c1 = new FHCMD(T.CREATEBACK_1, CUR_TMP+"backup_files.tar.gz", "tar czf "+CUR_TMP+"backup_files.tar.gz" + " " + folder2back, HostingBackup.DIRBACK, HostingBackup.tmp_DIRBACK);
		}
		
		//Schauen ob DB notwendig
		FHCMD c2 = null;
		String dbname = ResourceCenter.getSettings().get(Backup_Settings.Database_Name);
		String dbu = ResourceCenter.getSettings().get(Backup_Settings.Database_User);
		String dbp = ResourceCenter.getSettings().get(Backup_Settings.Database_Password);
		if(StringUtils.isEmptyTrimmed(dbname,dbu,dbp)){
			HostingBackup.PushString.ext_msg(T.Cfg_No_DB);
		}else{
			// User, password and database name are each single-quoted for the shell; -p is joined
			// to the quoted password with no space, which the shell reads as one argument.
			c2 = new FHCMD(T.CREATEBACK_2, CUR_TMP + "backup_wp_db.sql", "mysqldump -u " + shellQuote(dbu) + " -p" + shellQuote(dbp) + " " + shellQuote(dbname) + " > " + CUR_TMP + "backup_wp_db.sql", HostingBackup.DBBACK_WP, HostingBackup.tmp_DBBACK_WP);
		}

		// If neither command was built, DOINGS stays null and DBCONFIGURED false.
		DOINGS = null;
		DBCONFIGURED=false;
		if(c1 !=null && c2 != null){
			DBCONFIGURED=true;
			DOINGS = new FHCMD[] { c1, c2 };
		}else if(c1 != null){
			DOINGS = new FHCMD[] { c1 };
		}else if(c2 != null){
			DBCONFIGURED=true;
			DOINGS = new FHCMD[] { c2 };
		}
	}

	/**
	 * Setzt einen Wert in einfache Anführungszeichen, damit die Shell ihn unverändert übergibt
	 */
	private static String shellQuote(String value) {
		// Each embedded quote becomes quote, escaped quote, quote, so ab'c turns into 'ab'\''c'
		// and the shell passes the value through unchanged.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Container zum transportieren der Sachen die gemacht werden müssen
	 */
	public static class FHCMD {

		/**
		 * <b>FHCMD</b>
		 * 
		 * @param msg Die Mitteilung an den User was grade passiert
		 * @param rfile Der Name des Temp Files auf dem Server
		 * @param cmd Der zu Execende CMD
		 * @param lfile die File Refernenz für das Lokale File
		 * @param tmplfile die File Referenz, unter der ein bereits vorhandenes lokales File gesichert wird
		 */
		public FHCMD(String msg, String rfile, String cmd, File lfile, File tmplfile) {
			this.msg = msg;
			this.rfile = rfile;
			this.cmd = cmd;
			this.lfile = lfile;
			this.tmplfile = tmplfile;
		}

		/**
		 * <b>FHCMD</b>
		 * 
		 * @param msg Die Mitteilung an den User was grade passiert
		 * @param rfile Der Name des Temp Files auf dem Server
		 * @param cmd Der zu Execende CMD
		 * @param lfile die File Refernenz für das Lokale File
		 * @param tmplfile die File Referenz, unter der ein bereits vorhandenes lokales File gesichert wird
		 */
		public FHCMD(T msg, String rfile, String cmd, File lfile, File tmplfile) {
			// The text is resolved from the bundle once, when the command is built.
			this.msg = msg.val();
			this.rfile = rfile;
			this.cmd = cmd;
			this.lfile = lfile;
			this.tmplfile = tmplfile;
		}

		/**
		 * Die Mitteilung an den User was grade passiert
		 */
		public String msg;
		/**
		 * Der Name des File auf dem Server
		 */
		public String rfile;
		/**
		 * Der zu Execende CMD
		 */
		public String cmd;
		/**
		 * die File Refernenz für das Lokale File
		 */
		public File lfile;
		/**
		 * die File Referenz, unter der ein bereits vorhandenes lokales File gesichert wird
		 */
		public File tmplfile;
	}

	/**
	 * Array mit den auszuführenden CMDs
	 */
	public static FHCMD[] DOINGS = null;

	/**
	 * Flag ob DB Dumperei konfiguriert wurde
	 */
	public static boolean DBCONFIGURED = false;

	/**
	 * Hält den Offset wo wir grade rumrennen
	 */
	public static int CURCMD = 0;

	/**
	 * <b>main</b>
	 * <p>
	 * 
	 * <pre>
	 * Main für Kommando Ausführung connected und geht alle aktionen durch
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @throws Exception in case of emergency
	 */
	public static void main() throws Exception {
		main(false);
	}

	/**
	 * <b>main</b>
	 * <p>
	 * 
	 * <pre>
	 * Main für Kommando Ausführung connected und geht alle aktionen durch
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param dbonly if true execute only DB backup and no other
	 * @throws Exception in case of emergency
	 */
	public static void main(boolean dbonly) throws Exception {

		//Null check
		if (DOINGS == null || DOINGS.length == 0) {
			HostingBackup.PushString.ext_msg(T.nothingconf);
			return;
		}

		CURCMD = 0;
		// In database-only mode the run starts at index 1, where setTmp puts the dump when both
		// commands exist; with a single command the dump sits at index 0, so CURCMD drops back to
		// 0.
		if (dbonly) {
			if (DBCONFIGURED) {
				CURCMD=1;//Erstmal jumpen
				//Ein DO erlauben für notfalls es gibt noch kein Beckup muss sonst Fehlschlagen
				if (DOINGS.length <= 1) {
					CURCMD = 0;
				}
				HostingBackup.PushString.ext_msg(T.BACKSTART.msg(1));
			} else {
				HostingBackup.PushString.ext_msg(T.Cfg_No_DB);
				return;
			}
		} else {
			HostingBackup.PushString.ext_msg(T.BACKSTART.msg(DOINGS.length));
		}

		// The runner executes the commands and advances CURCMD; the 500 ms pause lets it start
		// before the polling thread reads CURCMD and the remote file name.
		act = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mainDO(new SSHCommunicatorMain());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		act.start();
		//Anfang abwarten
		Thread.sleep(500);
		//Controlle starten
		ctl = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mainDO(new SSHCommunicatorCtrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ctl.start();

		// warten bis das raus ist
		act.join();
		ctl.join();
		// Exceptions inside either thread are only printed, so these end messages are posted even
		// after a failed connection.
		HostingBackup.PushString.ext_msg("   ");
		HostingBackup.PushString.ext_msg("   ");
		HostingBackup.PushString.ext_msg(T.BACKEND);
	}

	/**
	 * Tries connect and the communicator's main up to twice. A false connect or any exception
	 * counts as a failed try and appends the NETWORK_ERR1 text to the returned string; since an
	 * exception from main counts too, main may run twice. After two failures SSHFAIL is pushed and
	 * thrown.
	 */
	private static String mainDO(SSHCommunicator ssh) throws Exception {
		String ret = "";
		boolean conned = false;
		// connected, bis zu zwei Versuche
		for (int i = 1; i <= 2; i++) {
			try {
				if (ssh.connect()) {
					ssh.main();
					conned = true;
					break;
				} else {
					ret += T.NETWORK_ERR1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret += T.NETWORK_ERR1;
			}
		}

		if (!conned) {
			String tmp = T.SSHFAIL.val();
			HostingBackup.PushString.addnorepl(tmp);
			throw new Exception(tmp);
		}

		return ret;
	}

}
