// Stand-in for the publisher's analytics server, which can't be had here: it answers each request to
// updateAnalyticsLinks.php on 127.0.0.1 and prints its query. Run: java stubs/analytics/AnalyticsServer.java [port]
package analytics;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class AnalyticsServer {
	// Serves on the port (0 takes a free one) and hands each request's decoded query to the sink.
	public static HttpServer start(int port, Consumer<String> sink) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/updateAnalyticsLinks.php", exchange -> {
			sink.accept(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
			byte[] body = "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099, System.out::println);
		System.out.println("analytics stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
