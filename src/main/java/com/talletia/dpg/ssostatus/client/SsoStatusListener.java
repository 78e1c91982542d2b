/*
 * Watches the SSO status server. When the context starts, a Timer runs CheckServerStatus
 * immediately and then every five minutes. Each run sets SsoStatusFilter.isValid, turning the
 * filter's SSO handling off while the server cannot be reached and back on once it answers.
 */
package com.talletia.dpg.ssostatus.client;

import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ClassName SsoStatusListener
 * @Description 状态服务器宕机处理
 * 
 */
public class SsoStatusListener implements ServletContextListener {

	protected static Log log = LogFactory.getLog(SsoStatusListener.class);

	private Timer timer = null;

	/**
	 * 
	 * @Discription:contextInitialized
	 * @param event
	 */
	public void contextInitialized(ServletContextEvent event) {
		if (log.isDebugEnabled()) {
			log.debug("SSO服务器状态检查任务开始:");
		}
		timer = new Timer();
		long delay = 0;
		// 5 * 60 * 1000 = 300000 ms between checks.
		long intervalPeriod = 5 * 60 * 1000;
		timer.schedule(new CheckServerStatus(), delay, intervalPeriod);
	}

	/**
	 * 
	 * @Discription:contextDestroyed
	 * @param event
	 */
	public void contextDestroyed(ServletContextEvent event) {
		if (log.isDebugEnabled()) {
			log.debug("SSO服务器状态检查任务结束!");
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	private class CheckServerStatus extends TimerTask {

		public void run() {
			serverStatusCheck();
		}

		/**
		 * 
		 * @Discription:servertest 3 times
		 */
		private void serverStatusCheck() {
			// Makes up to three attempts of login followed by verifyToken, and the first attempt
			// that throws nothing ends the loop; failNum above 2 therefore means all three threw.
			// Only exceptions count as failure, so a reply of any content counts as the server
			// being reachable.
			int failNum = 0;
			for (int i = 0; i < 3; i++) {
				try {
					String token = SsoStatusHttpClient.login("1");
					SsoStatusHttpClient.verifyToken("1", token);

				} catch (Exception e) {
					failNum++;
					continue;
				}
				break;
			}

			if (failNum > 2) {
				if (log.isInfoEnabled()) {
					log.info("状态服务器检测失败，失效filter!");
				}
				SsoStatusFilter.isValid = false;
			} else {
				SsoStatusFilter.isValid = true;
			}
		}
	}
}
