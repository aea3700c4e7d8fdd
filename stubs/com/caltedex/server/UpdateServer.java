package com.caltedex.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the version / download server of the update (VersionService, DownloadDialogActivity,
 * DownloadHelper). Serves the files under a folder by GET on 127.0.0.1 (free port): the version file
 * (lines key=value: versionCode, versionName, size, info, url, as StringUtils.parseString reads them)
 * and the APK. A missing file answers 404, another method 405.
 */
public class UpdateServer {
	private final HttpServer server;
	private final File root;

	public UpdateServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
			int code = !"GET".equals(exchange.getRequestMethod()) ? 405
					: file.isFile() && file.getPath().startsWith(root.getCanonicalPath()) ? 200 : 404;
			byte[] body = code == 200 ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(code, code == 200 ? body.length : -1);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
	}

	/** Base URL, e.g. http://127.0.0.1:PORT */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public File getRoot() {
		return root;
	}

	public void stop() {
		server.stop(0);
	}

	/** Start command: java com.caltedex.server.UpdateServer FOLDER */
	public static void main(String[] args) throws IOException {
		UpdateServer s = new UpdateServer(new File(args.length > 0 ? args[0] : "."));
		System.out.println("update server " + s.url() + " serving " + s.getRoot().getAbsolutePath());
	}
}
