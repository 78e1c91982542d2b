/*
 * Drives SsoStatusFilter.doFilter with proxy-backed fake requests and sessions against the
 * loopback status server. Each test asserts the verifyToken form posted and what ends up in the
 * session for a given answer. Each test starts a server answering "true,true". Teardown stops it
 * and resets isValid, because that flag is static and shared across tests. The filter chain is a
 * counter, so every pass also checks that the request was passed on exactly once.
 */
package com.talletia.dpg.ssostatus.client;

import static com.talletia.dpg.ssostatus.client.LoopbackStatusServer.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SsoStatusFilterTest {

	private LoopbackStatusServer server;

	@Before
	public void start() throws Exception {
		server = new LoopbackStatusServer("true,true");
	}

	@After
	public void stop() {
		SsoStatusFilter.isValid = true;
		server.stop();
	}

	/** 以map作答的servlet对象：单参数方法按参数取值，其余按方法名取值，两参数的setXxx(名, 值)存入 */
	@SuppressWarnings("unchecked")
	static <T> T fake(Class<T> type, final Map<String, Object> values) {
		// A two-argument call, such as setAttribute(name, value), stores the second argument under
		// the first. Lookup then uses the first argument for one-argument calls such as
		// getAttribute or getHeader, and the method name for other calls such as getCookies.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
			if (args != null && args.length == 2) {
				values.put((String) args[0], args[1]);
			}
			return values.get(args != null && args.length == 1 ? args[0] : method.getName());
		});
	}

	/** 携带令牌与员工号cookie经过过滤器一次，返回请求的session */
	private HttpSession filter(String employeeNum, Map<String, Object> session, Map<String, Object> request,
			Cookie... more) throws Exception {
		// The token and employee-number cookies come first, and any extra cookies follow.
		Cookie[] cookies = new Cookie[more.length + 2];
		cookies[0] = new Cookie("ZTEDPGSSOCookie", "token");
		cookies[1] = new Cookie("ZTEDPGSSOUser", employeeNum);
		System.arraycopy(more, 0, cookies, 2, more.length);
		request.put("getCookies", cookies);
		request.put("getRemoteAddr", "127.0.0.1");
		request.put("getSession", fake(HttpSession.class, session));
		final int[] chained = { 0 };
		new SsoStatusFilter().doFilter(fake(HttpServletRequest.class, request), null, (req, res) -> chained[0]++);
		assertEquals(1, chained[0]);
		return (HttpSession) request.get("getSession");
	}

	private HttpSession filter(String employeeNum) throws Exception {
		return filter(employeeNum, new HashMap<String, Object>(), new HashMap<String, Object>());
	}

	@Test
	public void signInPutsUserLanguageParamsAndCertificateIntoSession() throws Exception {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("X-Forwarded-For", "10.1.2.3, 192.168.0.1");
		// The params cookie holds Base64 of UTF-8 JSON, which should come back out of the session
		// as a map.
		String params = Base64.getEncoder().encodeToString("{\"dept\":\"R&D\",\"name\":\"张三\"}".getBytes("UTF-8"));
		HttpSession session = filter("A12345", new HashMap<String, Object>(), request,
				new Cookie("ZTEDPGSSOLanguage", "en_US"), new Cookie("ZTEDPGSSOPARAMS", params));

		// loginIp is the first X-Forwarded-For entry, and the number is posted exactly as the
		// cookie gave it.
		assertEquals(form("interface", "verifyToken", "employeeNum", "A12345", "encryptToken", "token",
				"version", "3.0", "loginIp", "10.1.2.3", "sysFlag", "example"), server.forms.get(0));
		assertEquals("A0012345", SsoClientAccess.getSsoUser(session));
		assertEquals("en_US", SsoClientAccess.getSsoLanguage(session));
		assertEquals(form("dept", "R&D", "name", "张三"), SsoClientAccess.getSsoParams(session));
		assertEquals("true", session.getAttribute("isCertificate"));
	}

	@Test
	public void longNumbersAreShortenedAndCertificateFollowsAnswer() throws Exception {
		// The second field of the answer becomes isCertificate, here false.
		server.answer = "true,false";
		// Long numbers lose their leading part and still come out as eight characters, like the
		// short A12345.
		HttpSession session = filter("abcdefA12345");
		assertEquals("A0012345", SsoClientAccess.getSsoUser(session));
		assertEquals("false", session.getAttribute("isCertificate"));
		assertEquals("A0054321", SsoClientAccess.getSsoUser(filter("abcdefA0054321")));
	}

	@Test
	public void otherAnswerLeavesSessionAsItWas() throws Exception {
		server.answer = "false";
		HttpSession session = filter("A12345");
		// Without X-Forwarded-For, loginIp falls back to the remote address.
		assertEquals("127.0.0.1", server.forms.get(0).get("loginIp"));
		assertNull(SsoClientAccess.getSsoUser(session));
		assertNull(session.getAttribute("isCertificate"));
	}

	@Test
	public void nothingIsPostedWhileFilterIsOffOrUserIsSignedIn() throws Exception {
		Map<String, Object> session = new HashMap<String, Object>();
		// The existing session user is kept, and with isValid false no form is posted either, so
		// forms stays empty across both passes.
		session.put("SsoUser", "B0054321");
		filter("A12345", session, new HashMap<String, Object>());
		assertEquals("B0054321", session.get("SsoUser"));
		SsoStatusFilter.isValid = false;
		assertNull(SsoClientAccess.getSsoUser(filter("A12345")));
		assertTrue(server.forms.isEmpty());
	}

	@Test
	public void jsonStringBecomesMap() {
		assertEquals(form("num", "12345678", "name", "demo"),
				SsoStatusFilter.getMapFromJsonString("{'num':'12345678','name':'demo'}"));
		// main is run with null args only to check that it completes without throwing.
		SsoStatusFilter.main(null);
	}
}
