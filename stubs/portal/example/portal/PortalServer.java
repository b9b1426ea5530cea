/*
 * Stand-in for the promotion's portal (m.portal.example), which can't be had here. Not part of the
 * app: runs and tests reach it through Java's proxy settings (http.proxyHost/http.proxyPort).
 * GET /huodong/recharge?mobile=N answers "ok" the first time a valid number asks, "refused" on a
 * repeat, "invalid" for a malformed number and "end" once the promotion's quota is used up.
 */
package example.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

public class PortalServer {

	private final HttpServer server;
	private final Set<String> granted = new HashSet<String>();
	private final int quota;

	public PortalServer(int quota) throws IOException {
		this.quota = quota;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/huodong/recharge", this::recharge);
		server.start();
	}

	/** Points Java's HTTP proxy settings at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private synchronized String answer(String mobile) {
		if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) return "invalid";
		if (granted.contains(mobile)) return "refused";
		if (granted.size() >= quota) return "end";
		granted.add(mobile);
		return "ok";
	}

	private void recharge(HttpExchange exchange) throws IOException {
		String mobile = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("mobile=")) mobile = URLDecoder.decode(pair.substring(7), "UTF-8");
		}
		byte[] body = answer(mobile).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
