/*
 * Checks that login, logout and heartBeat each post one form to the loopback status server, naming
 * their interface and carrying their arguments, and return its reply body unchanged. The finally
 * block frees the port even when an assertion fails.
 */
package com.talletia.dpg.ssostatus.client;

import static com.talletia.dpg.ssostatus.client.LoopbackStatusServer.form;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SsoStatusHttpClientTest {

	@Test
	public void callsPostTheirInterfaceAndParametersAndReturnTheBody() throws Exception {
		LoopbackStatusServer server = new LoopbackStatusServer("answer");
		try {
			assertEquals("answer", SsoStatusHttpClient.login("A12345", "true", "3.0"));
			assertEquals("answer", SsoStatusHttpClient.logout("A12345", "token"));
			assertEquals("answer", SsoStatusHttpClient.heartBeat("A12345"));
			// Forms are compared in call order.
			assertEquals(Arrays.asList(
					form("interface", "login", "isCertificate", "true", "employeeNum", "A12345", "version", "3.0"),
					form("interface", "logout", "employeeNum", "A12345", "encryptToken", "token"),
					form("interface", "heartBeat", "employeeNum", "A12345")), server.forms);
		} finally {
			server.stop();
		}
	}
}
