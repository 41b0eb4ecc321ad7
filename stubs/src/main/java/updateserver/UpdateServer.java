// Stand-in for the update server that XBP asks for its latest version at start
// (http://updates.example/XBP/XBPVersion.html and http://xbp.example/XBPVersion.html): an HTTP
// server on this machine's loopback, port 80 unless another is given, that answers every path
// with the version it is given. stubs/hosts points those host names at this machine.
//   java -cp stubs/target/xbp-stubs-1.0.jar updateserver.UpdateServer VERSION [PORT]
package updateserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {

	public static HttpServer start(String version, int port) throws IOException {
		byte[] body = (version + "\n").getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		start(args[0], port);
		System.out.println("Answering every path with " + args[0] + " on port " + port + ".");
	}
}
