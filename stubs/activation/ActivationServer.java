/*
 * Stand-in for the activation server, a licence/purchase server that can't be had. It answers
 * the app's POST to /csb_attivazioni/attivazioni.php on this machine and always refuses: the
 * JSON answer is {"result":"refused"}, never "ok_donate". A hosts file given to the JVM
 * (-Djdk.net.hosts.file, see the README) points the app's host name at 127.0.0.1.
 * Run alone: java -cp target/classes activation.ActivationServer [port], port 80 by default.
 */
package activation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivationServer implements HttpHandler {

	public static final String PATH = "/csb_attivazioni/attivazioni.php";

	private final HttpServer server;
	private volatile Map<String, String> lastForm;

	public ActivationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, this);
		server.start();
	}

	/** The form fields of the last POST received, or null when none came. */
	public Map<String, String> lastForm() {
		return lastForm;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		int status = 405;
		String answer = "";
		if ("POST".equals(exchange.getRequestMethod())) {
			lastForm = parseForm(readAll(exchange.getRequestBody()));
			status = 200;
			answer = "{\"result\":\"refused\"}";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	/** Decodes an application/x-www-form-urlencoded body; a field with no '=' has an empty value. */
	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new ActivationServer(port);
		System.out.println("Activation stand-in on 127.0.0.1:" + port + PATH + " (always refuses)");
	}
}
