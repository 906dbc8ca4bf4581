// Stand-in for the plug-in site's update API: answers a POST to /api/general.php with the version
// given for the resource id in the request body, and 404 for any other resource.
// Start: java -cp server.jar standin.UpdateApi PORT RESOURCE=VERSION...
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class UpdateApi {
	public static void main(String[] args) throws IOException {
		Map<String, String> versions = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			String[] resource = args[i].split("=", 2);
			versions.put(resource[0], resource[1]);
		}
		start(Integer.parseInt(args[0]), versions);
	}

	public static HttpServer start(int port, Map<String, String> versions) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/general.php", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String version = null;
			for (String field : body.split("&")) {
				if (field.startsWith("resource=") && exchange.getRequestMethod().equals("POST")) {
					version = versions.get(field.substring(9));
				}
			}
			byte[] reply = (version == null ? "Not found" : version).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(version == null ? 404 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return server;
	}
}
