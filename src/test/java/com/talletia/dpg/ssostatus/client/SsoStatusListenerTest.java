/*
 * Starts and stops SsoStatusListener and checks that its first probe sets the static isValid flag:
 * off when nothing listens on the port, on when the server answers.
 */
package com.talletia.dpg.ssostatus.client;

import static com.talletia.dpg.ssostatus.client.LoopbackStatusServer.form;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SsoStatusListenerTest {

	private final SsoStatusListener listener = new SsoStatusListener();

	/** 启动监听器，等待首次检查把isValid置为期望值，然后结束 */
	private void check(boolean expected) throws InterruptedException {
		// Starting from the opposite value lets the loop see the change, polling up to 200 times
		// 50 ms, about 10 s.
		SsoStatusFilter.isValid = !expected;
		listener.contextInitialized(null);
		for (int i = 0; i < 200 && SsoStatusFilter.isValid != expected; i++) {
			Thread.sleep(50);
		}
		listener.contextDestroyed(null);
		assertEquals(expected, SsoStatusFilter.isValid);
	}

	@Test
	public void filterIsSwitchedOffWhileStatusServerIsDown() throws Exception {
		check(false);
	}

	@Test
	public void filterIsSwitchedOnWhenStatusServerAnswers() throws Exception {
		LoopbackStatusServer server = new LoopbackStatusServer("token1");
		try {
			check(true);
			// The listener is expected to log in, then verify the token it received.
			assertEquals(Arrays.asList(form("interface", "login", "employeeNum", "1"),
					form("interface", "verifyToken", "employeeNum", "1", "encryptToken", "token1")), server.forms);
		} finally {
			server.stop();
		}
	}
}
