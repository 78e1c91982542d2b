/*
 * Runs an HTTP server on localhost:8089 that stores each posted form as a name-to-value map and
 * replies 200 with a settable body, so tests can check what is posted and control what is read
 * back. Requests are handled off the test thread, which is why forms is copy-on-write and answer
 * is volatile.
 */
package com.talletia.dpg.ssostatus.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

/**
 * 测试用状态服务器：在配置的地址(localhost:8089)上记录提交的表单，并以固定内容应答
 */
class LoopbackStatusServer {

	final List<Map<String, String>> forms = new CopyOnWriteArrayList<Map<String, String>>();

	volatile String answer;

	private final HttpServer server;

	LoopbackStatusServer(String answer) throws IOException {
		this.answer = answer;
		server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
		server.createContext("/", exchange -> {
			Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("&");
			Map<String, String> form = new HashMap<String, String>();
			while (body.hasNext()) {
				// Limit 2 keeps any later '=' inside the value.
				String[] pair = body.next().split("=", 2);
				form.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
			}
			forms.add(form);
			byte[] bytes = this.answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	/** 按名、值顺序给出期望的表单 */
	static Map<String, String> form(String... namesAndValues) {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return form;
	}

	void stop() {
		// Delay 0 frees the port at once for the next test's server.
		server.stop(0);
	}
}
