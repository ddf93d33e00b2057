// Stand-in for the app's servers (fontapp.example, fonttool.example, config.example, config-host.example,
// wall.example): serves <dataFolder>/<host>/<path> on loopback; the app reaches it as its HTTP proxy.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class StubHttpServer {

	private final HttpServer server;
	private final File dataFolder;

	private StubHttpServer(File dataFolder) throws IOException {
		this.dataFolder = dataFolder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public static StubHttpServer start(File dataFolder) throws IOException {
		StubHttpServer s = new StubHttpServer(dataFolder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost();
		// A request sent through this server as a proxy carries the full URL, so getHost gives the
		// target host. A direct request has only a path, so the Host header is used instead, with
		// its port removed.
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
			if (host != null) {
				host = host.replaceFirst(":\\d+$", "");
			}
		}
		File file = new File(new File(dataFolder, String.valueOf(host)), uri.getPath() == null ? "" : uri.getPath());
		if (file.isDirectory()) {
			String from = parameter(uri.getRawQuery(), "from");
			file = new File(file, from != null ? from : "index");
		}
		if (file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	private static String parameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}
}
