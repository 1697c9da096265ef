// Stand-in for the billing server (a billing service, not rebuilt): a plain HTTP
// server on a loopback port answering the pay screen's two paths with the fields it
// reads. It answers unpaid by itself; only code among the tests marks a device paid
// or has it answer an error. The screen's URLs reach it through the JVM's proxy
// setting (http.proxyHost/http.proxyPort), which useAsProxy() sets.
package billing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BillingServer {

	private final HttpServer server;
	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private volatile int error = 0;

	public BillingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/qrcode/checkpay_alipay.jsp", exchange -> {
			String uuid = uuid(exchange);
			answer(exchange, "{\"pay\":" + paid.contains(uuid) + ",\"error\":" + error
					+ ",\"qrcode_img_url\":\"http://billing.example/qrcode/img.jsp?uuid=" + uuid + "\"}");
		});
		server.createContext("/qrcode/querypay.jsp",
				exchange -> answer(exchange, "{\"state\":" + (paid.contains(uuid(exchange)) ? 1 : 0) + "}"));
		server.start();
	}

	/** Points the JVM's HTTP proxy setting at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void markPaid(String uuid) {
		paid.add(uuid);
	}

	public void answerError(int code) {
		error = code;
	}

	/** Path and query of each request served, in order. */
	public List<String> getRequests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	private String uuid(HttpExchange exchange) {
		String query = exchange.getRequestURI().getQuery();
		return query == null ? "" : query.replaceFirst("^.*?uuid=", "");
	}

	private void answer(HttpExchange exchange, String json) throws IOException {
		requests.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
