/*
 * Servlet filter that turns single sign-on cookies into session attributes. Each request first
 * gets its character encoding set. Then, while the static isValid flag is true and the session
 * holds no SsoUser, the filter collects the token, employee, language and parameter cookies and
 * verifies them through SsoStatusHttpClient. On success it stores the normalized employee number,
 * certificate flag, language and decoded parameter map in the session, where SsoClientAccess reads
 * them. SsoStatusListener keeps isValid up to date, and every request is passed down the chain
 * whatever the outcome.
 */
package com.talletia.dpg.ssostatus.client;

import com.talletia.dpg.ssostatus.client.util.IPUtil;
import com.talletia.dpg.ssostatus.client.util.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

/**
 * 
 * @ClassName SsoStatusFilter
 * @Description 单点登录过滤器
 * 
 */
public class SsoStatusFilter implements Filter {
	// 如果状态服务器宕机，进行特殊处理
	// 当isValid为true,filter为有效，也就是为状态服务器可用的状态
	// 当isValid为false,filter为无效，也就没有了单点登录功能
	public static boolean isValid = true;

	/**
	 * 
	 * @Discription:doFilter
	 * @param request
	 * @param response
	 * @param chain
	 * @see Filter#doFilter
	 * @see Filter.init
	 * @see Filter.destroy
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// The encoding comes from the properties loaded by SsoStatusHttpClient and must be set
		// before any request parameter is read, so it happens first; UTF-8 is used when the
		// property is null or empty.
		String filterCharacterEncoding = SsoStatusHttpClient.filterCharacterEncoding;
		if (filterCharacterEncoding != null
				&& !"".equals(filterCharacterEncoding)) {
			request.setCharacterEncoding(filterCharacterEncoding);
		} else {
			request.setCharacterEncoding("UTF-8");
		}
		// **************************状态服务器相关
		// 如果状态服务器宕机，进行特殊处理
		if (isValid) {
			// Any exception inside the SSO check is printed and swallowed, so a failure leaves the
			// user unauthenticated but never stops the request from reaching the chain.
			try {
				// 获取登录信息COOKIE和SSOUSER
				HttpSession mysession = ((HttpServletRequest) request)
						.getSession();
				Cookie[] cookies = ((HttpServletRequest) request).getCookies();
				// An existing SsoUser means the session is already authenticated, which skips both
				// the cookie scan and the remote verification.
				String ssoUser = (String) mysession.getAttribute("SsoUser");
				// 声明SRC接收变量
				String encryptToken = null;
				String employeeNum = null;
				// 声明Language接收变量
				String language = null;
				// 声明自定义参数接收变量
				String params = null;
				// cookies存在，但ssoUser不存在
				if (cookies != null && ssoUser == null) {
					// If a cookie name appears more than once, the last occurrence wins.
					for (int i = 0; i < cookies.length; i++) {
						if (cookies[i].getName().equals("ZTEDPGSSOCookie")) {
							encryptToken = cookies[i].getValue();

						}
						if (cookies[i].getName().equals("ZTEDPGSSOUser")) {
							employeeNum = cookies[i].getValue();
						}
						if (cookies[i].getName().equals("ZTEDPGSSOLanguage")) {
							language = cookies[i].getValue();
						}
						if (cookies[i].getName().equals("ZTEDPGSSOPARAMS")) {
							params = cookies[i].getValue();
						}
					}

				}
				// 获取到SRC信息，进行验证
				if ((encryptToken != null) && (ssoUser == null)
						&& (employeeNum != null)) {
					String res = null;
					String clientIp = IPUtil.getClientIP((HttpServletRequest) request);
					// A socket timeout leaves res null, which falls into the failure branch below;
					// other IO errors go to the outer catch.
					try {
						// 调用单点登录-Httpclient接口，返回登录结果
						res = SsoStatusHttpClient.verifyToken(employeeNum,
								encryptToken, "3.0", clientIp);
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
					}
					// The server replies with comma-separated text, and only a reply starting with
					// true, counts as success; for example, true,x,true passes and also marks a
					// certificate login.
					if (res != null && res.startsWith("true,")) {
						// 登陆成功，进行下一步
						LogUtil.debug("SSO单点组件：到SSO单点服务器验证验证成功!");

						// 员工号格式转换
						if (employeeNum.length() == 6) {
							// Six-, twelve- and fourteen-character numbers are reduced to eight
							// characters. A12345 becomes A0012345, abcdefX12345 becomes X0012345
							// (index 6, then 00, then the last five), and a fourteen-character
							// value keeps indices 6 to 13; other lengths are stored unchanged.
							employeeNum = employeeNum.substring(0, 1) + "00"
									+ employeeNum.substring(1);
						} else if (employeeNum.length() == 12) {
							employeeNum = employeeNum.substring(6, 7) + "00"
									+ employeeNum.substring(7);
						} else if (employeeNum.length() == 14) {
							employeeNum = employeeNum.substring(6, 14);
						}
						// 添加Session
						mysession.setAttribute("SsoUser", employeeNum);
						// 是否证书登录
						if (res.endsWith(",true")) {
							mysession.setAttribute("isCertificate", "true");
						} else {
							mysession.setAttribute("isCertificate", "false");
						}
						// 添加语言Session
						if (language != null && !"".equals(language)) {
							mysession.setAttribute("ZTEDPGSSOLanguage",
									language);
						}
						// 添加自定义参数Session
						if (params != null && !"".equals(params)) {
							//利用base64进行转码
							Base64.Decoder decoder = Base64.getMimeDecoder();
							// The cookie value is MIME Base64 of UTF-8 JSON. A decode or parse
							// error skips the rest of this branch through the outer catch, after
							// SsoUser has already been set.
							String paramsDecode = new String(decoder
									.decode(params), "UTF-8");
							@SuppressWarnings("rawtypes")
							HashMap paramsMap = getMapFromJsonString(paramsDecode);
							mysession.setAttribute("ZTEDPGSSOPARAMS",
									paramsMap);
						}
					} else {
						LogUtil.debug("SSO单点组件：到SSO单点服务器验证验证失败!");
					}

				}
			} catch(Exception e) {
				e.printStackTrace();
			}

		}
		chain.doFilter(request, response);
	}
	  /**
	   * 
	   * @Discription:
	   *            将JSON字符串转化为Map
	   */
	@SuppressWarnings("rawtypes")
	public static HashMap getMapFromJsonString(String jsonString) {

		// Only top-level keys are copied; nested objects and arrays stay as json-lib values rather
		// than being converted.
		JSONObject jsonObject = JSONObject.fromObject(jsonString);
		Iterator keyIter = jsonObject.keys();
		String key;
		Object value;
		HashMap valueMap = new HashMap();
		while (keyIter.hasNext()) {
			key = (String) keyIter.next();
			value = jsonObject.get(key);
			valueMap.put(key, value);
		}
		return valueMap;

	}
	
	/**
	 * 
	 * @Discription:destroy
	 * @see Filter#doFilter
	 * @see Filter.init
	 * @see Filter.destroy
	 */
	public void destroy() {
	}
	/**
	 * 
	 * @Discription:init
	 * @see Filter#doFilter
	 * @see Filter.init
	 * @see Filter.destroy
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	  /**
	   * Manual check that parses a single-quoted JSON string; the resulting map is discarded.
	   */
	  public static void main(String[] args) {
		String str = "{'num':'12345678','name':'demo'}";
		SsoStatusFilter.getMapFromJsonString(str);
		System.out.println();
	}	

}
