/*
 * Launches a Python script as a child process on a free local port and blocks until it accepts TCP
 * connections, giving tests a live HTTP base URL. The constructor picks the port, starts the
 * script with output appended to a temp-directory log, then polls; url() and port() report that
 * port, and stop() ends the process.
 */
package com.belvira.testutil;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in back-end (stubs/server/server.py) on a free local port for a test. Put url()
 * into SharedPreferences under SPKEYS.serverURL. Extra arguments go to the server, e.g.
 * "--apk-version", "2.0".
 */
public class StandInServer {

	private final Process process;
	private final int port;

	public StandInServer(String... extraArgs) throws IOException {
		// Port 0 makes the OS pick a free port; it is read, then the socket is released so the
		// script can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
		List<String> cmd = new ArrayList<String>(Arrays.asList("python3",
				new File(base, "stubs/server/server.py").getPath(), String.valueOf(port)));
		cmd.addAll(Arrays.asList(extraArgs));
		process = new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(System.getProperty("java.io.tmpdir"), "stand-in-server.log")))
				.start();
		// Polls every 50 ms for up to 15 s, each connect waiting at most 500 ms; a process that
		// has already exited ends the wait early with IOException.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
				return;
			} catch (IOException e) {
				if (!process.isAlive() || System.currentTimeMillis() > end) {
					stop();
					throw new IOException("stand-in server did not start on port " + port, e);
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				stop();
				throw new IOException(e);
			}
		}
	}

	public String url() {
		return "http://127.0.0.1:" + port;
	}

	public int port() {
		return port;
	}

	public void stop() {
		process.destroy();
		try {
			// Ends the process, forcing it if it is still alive after 5 seconds or the wait is
			// interrupted.
			if (!process.waitFor(5, TimeUnit.SECONDS)) {
				process.destroyForcibly();
			}
		} catch (InterruptedException e) {
			process.destroyForcibly();
		}
	}
}
