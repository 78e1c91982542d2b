/*
 * Stand-in for the SSO status server, for running the example web app only
 * (the real sign-in service can't be had here). Run: java stubs/SsoStatusServer.java [port]
 * It answers the forms that SsoStatusHttpClient posts, by their "interface":
 * login issues a random token, verifyToken checks it, logout forgets it,
 * heartBeat tells whether the employee holds a token.
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SsoStatusServer {

	/** token -> {employeeNum, isCertificate} */
	private static final Map<String, String[]> tokens = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", SsoStatusServer::answer);
		server.start();
		System.out.println("SSO status server stand-in on http://localhost:" + port + "/");
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
			}
		}
		String employeeNum = form.get("employeeNum");
		String token = form.getOrDefault("encryptToken", "");
		String[] holder = tokens.get(token);
		boolean held = holder != null && holder[0].equals(employeeNum);
		String answer;
		switch (String.valueOf(form.get("interface"))) {
		case "login":
			answer = UUID.randomUUID().toString().replace("-", "");
			tokens.put(answer, new String[] { employeeNum, form.getOrDefault("isCertificate", "false") });
			break;
		case "verifyToken":
			answer = held ? "true," + holder[1] : "false";
			break;
		case "logout":
			answer = String.valueOf(held && tokens.remove(token) != null);
			break;
		case "heartBeat":
			answer = String.valueOf(tokens.values().stream().anyMatch(h -> h[0].equals(employeeNum)));
			break;
		default:
			answer = "unknown interface";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
