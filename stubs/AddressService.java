// Stand-in for the external address service at feed_url: answers each request with the caller's
// address and its host name by reverse lookup, as "ip^vendor".
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class AddressService {
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> {
			InetAddress caller = exchange.getRemoteAddress().getAddress();
			byte[] reply = (caller.getHostAddress() + "^" + caller.getHostName()).getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return server;
	}
}
