/*
 * Thin client for the SSO status server. A static initializer reads the server URL, timeout,
 * system flag, filter encoding and log settings from SsoStatusClient.properties on the classpath.
 * Each public method builds a form from an interface name and its arguments, posts it through
 * doPost, and returns the raw response body for the caller to interpret. SsoStatusFilter calls the
 * four-argument verifyToken, and SsoStatusListener uses login with the two-argument verifyToken as
 * a liveness probe. Because the settings are static, the first class to read
 * filterCharacterEncoding or the log fields triggers the loading.
 */
package com.talletia.dpg.ssostatus.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * @ClassName SsoStatusHttpClient
 * 
 */
public class SsoStatusHttpClient {

	/**
	 * Every call posts to this one URL; the interfaces differ only in the interface form field.
	 */
	private static String url;

	/**
	 * Timeout in seconds; doPost multiplies it by 1000 and applies it only when it is positive.
	 */
	private static int ssoRequestTimeOut;

	/**
	 * Sent only by the four-argument verifyToken.
	 */
	private static String sysFlag;
	
	/**
	 * Public so that SsoStatusFilter and LogUtil can read it; like the other settings, it is null
	 * when the property is absent.
	 */
	public static String filterCharacterEncoding;
	
	public static String logSwitch;
	
	public static String logPath;

	static {
		InputStream in = SsoStatusHttpClient.class.getClassLoader()
				.getResourceAsStream("SsoStatusClient.properties");
		Properties p = new Properties();
		try {
			// An IOException while loading is printed and leaves every setting at its default,
			// null or 0.
			p.load(in);
			url = p.getProperty("SsoServerHttpUrl");
			ssoRequestTimeOut = Integer
					.parseInt(p.getProperty("SsoRequestTimeOut"));
			sysFlag = p.getProperty("sysFlag");
			
			filterCharacterEncoding = p.getProperty("filterCharacterEncoding");
			logSwitch = p.getProperty("logSwitch");
			logPath = p.getProperty("logPath");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @Discription:login
	 * @param employeeNum
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public static String login(String employeeNum) throws HttpException,
			IOException {

		NameValuePair[] data = { new NameValuePair("interface", "login"),
				new NameValuePair("employeeNum", employeeNum) };
		return doPost(url, data);
	}

	/**
	 * 
	 * @Discription:login
	 * @param employeeNum
	 * @param isCertificate
	 * @param version
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public static String login(String employeeNum, String isCertificate,
			String version) throws HttpException, IOException {

		// Same login call with a certificate flag and protocol version added; neither the filter
		// nor the listener calls it.
		NameValuePair[] data = { new NameValuePair("interface", "login"),
				new NameValuePair("isCertificate", isCertificate),
				new NameValuePair("employeeNum", employeeNum),
				new NameValuePair("version", version) };
		return doPost(url, data);
	}

	/**
	 * 
	 * @Discription:check if the userInfo is valid
	 * @param employeeNum
	 * @param encryptToken
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public static String verifyToken(String employeeNum, String encryptToken)
			throws HttpException, IOException {

		NameValuePair[] data = {
				new NameValuePair("interface", "verifyToken"),
				new NameValuePair("employeeNum", employeeNum),
				new NameValuePair("encryptToken", encryptToken) };
		return doPost(url, data);
	}

	/**
	 * 
	 * @Discription:check if the userInfo is valid
	 * @param employeeNum
	 * @param encryptToken
	 * @param version
	 * @param loginIp
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public static String verifyToken(String employeeNum, String encryptToken,
			String version, String loginIp) throws HttpException, IOException {

		// SsoStatusFilter calls this with version 3.0 and the client IP; sysFlag comes from the
		// properties.
		NameValuePair[] data = { new NameValuePair("interface", "verifyToken"),
				new NameValuePair("employeeNum", employeeNum),
				new NameValuePair("encryptToken", encryptToken),
				new NameValuePair("version", version),
				new NameValuePair("loginIp", loginIp),
				new NameValuePair("sysFlag", sysFlag) };
		return doPost(url, data);
	}

	/**
	 * 
	 * @Discription:logout
	 * @param employeeNum
	 * @param encryptToken
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public static String logout(String employeeNum, String encryptToken)
			throws HttpException, IOException {

		NameValuePair[] data = { new NameValuePair("interface", "logout"),
				new NameValuePair("employeeNum", employeeNum),
				new NameValuePair("encryptToken", encryptToken) };
		return doPost(url, data);
	}

	/**
	 * 
	 * @Discription:heartbeat
	 * @param employeeNum
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public static String heartBeat(String employeeNum) throws HttpException,
			IOException {

		NameValuePair[] data = { new NameValuePair("interface", "heartBeat"),
				new NameValuePair("employeeNum", employeeNum) };
		return doPost(url, data);
	}

	/**
	 * 
	 * @Discription:dopost
	 * @param url
	 * @param data
	 * @return
	 * @throws HttpException
	 * @throws IOException

	 */
	private static String doPost(String url, NameValuePair[] data)
			throws HttpException, IOException {
		// A new HttpClient is created per call, so no connection or state is shared between
		// requests.
		HttpClient httpClient = new HttpClient();
		PostMethod postMethod = new PostMethod(url);
		// For example, SsoRequestTimeOut=5 gives a 5000 ms timeout, while 0 or a negative value
		// keeps the library default.
		if (ssoRequestTimeOut > 0) {
			httpClient.setTimeout(ssoRequestTimeOut * 1000);
		}
		postMethod.setRequestBody(data); // 设置要传递的参数
		// The status code is not examined, so any response body is returned as is; transport
		// failures surface as IOException.
		httpClient.executeMethod(postMethod);
		return postMethod.getResponseBodyAsString();
	}
}
