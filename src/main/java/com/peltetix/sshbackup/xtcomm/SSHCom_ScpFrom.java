/*
 * Downloads one file from the server with scp's source mode: "scp -f" sends a "C<mode> <size>
 * <name>" line, then the bytes, then a zero byte, and waits for a zero byte after each step. A
 * first byte of 1 or 2 starts scp's error line, which is thrown.
 */
package com.peltetix.sshbackup.xtcomm;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SSHCom_ScpFrom {

	/**
	 * <b>main</b>
	 * 
	 * @param session die verbundene Session
	 * @param rfile das File auf dem Server
	 * @param lfile der lokale Pfad, an den es geschrieben wird
	 * @throws Exception when scp reports an error or the stream ends early
	 */
	public static void main(Session session, String rfile, String lfile) throws Exception {
		ChannelExec ch = (ChannelExec) session.openChannel("exec");
		ch.setCommand("scp -f " + rfile);
		OutputStream out = ch.getOutputStream();
		InputStream in = ch.getInputStream();
		ch.connect();
		try {
			ack(out);
			int c = in.read();
			String header = readLine(in);
			if (c != 'C') {
				throw new IOException(header);
			}
			// C0644 12345 name
			long size = Long.parseLong(header.split(" ")[1]);
			ack(out);
			byte[] buf = new byte[65536];
			try (FileOutputStream fos = new FileOutputStream(lfile)) {
				while (size > 0) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, size));
					if (n < 0) {
						throw new IOException("scp: unexpected end of " + rfile);
					}
					fos.write(buf, 0, n);
					size -= n;
				}
			}
			if (in.read() != 0) {
				throw new IOException("scp: " + readLine(in));
			}
			ack(out);
		} finally {
			ch.disconnect();
		}
	}

	private static void ack(OutputStream out) throws IOException {
		out.write(0);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n' && c != -1) {
			sb.append((char) c);
		}
		return sb.toString();
	}
}
