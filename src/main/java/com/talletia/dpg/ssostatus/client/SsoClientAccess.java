package com.talletia.dpg.ssostatus.client;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
 * @ClassName SsoClientAccess
 * @Description 从session中获取单点登录用户信息
 * 
 */
public class SsoClientAccess {

	public SsoClientAccess() {
	}

	/**
	 * 
	 * @param httpSession
	 * @return
	 * @MethodName getSsoUser
	 * @Description 从session中获取单点登录用户信息

	 */
	public static String getSsoUser(HttpSession httpSession) {
		// Returns null until SsoStatusFilter has verified a token for this session and stored the
		// converted employee number.
		return (String) httpSession.getAttribute("SsoUser");
	}

	/**
	 * 
	 * @param httpSession
	 * @return
	 * @MethodName getSsoLanguage
	 * @Description 从session中获取单点登录语言信息

	 */
	public static String getSsoLanguage(HttpSession httpSession) {
		return (String) httpSession.getAttribute("ZTEDPGSSOLanguage");
	}

	/**
	 * 
	 * @param httpSession
	 * @return
	 * @MethodName getSsoParams
	 * @Description 从session中获取单点登录自定义参数信息
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap getSsoParams(HttpSession httpSession) {
		// Holds the map built from the decoded ZTEDPGSSOPARAMS cookie; null when that cookie was
		// absent or empty at login.
		return (HashMap) httpSession.getAttribute("ZTEDPGSSOPARAMS");
	}

}
