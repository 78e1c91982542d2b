/*
 * Returns the client address: the first trimmed entry of a non-blank X-Forwarded-For header, else
 * the connection's remote address.
 */
package com.talletia.dpg.ssostatus.client.util;

import javax.servlet.http.HttpServletRequest;

public class IPUtil {

	/**取客户端IP：经过代理时取X-Forwarded-For的第一个地址*/
	public static String getClientIP(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip != null && !"".equals(ip.trim())) {
			return ip.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
	
}
