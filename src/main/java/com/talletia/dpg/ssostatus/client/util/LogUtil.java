/*
 * Appends timestamped debug lines to a daily file when logSwitch is true. Both the switch and the
 * path are copied from SsoStatusHttpClient when this class is first used.
 */
package com.talletia.dpg.ssostatus.client.util;

import com.talletia.dpg.ssostatus.client.SsoStatusHttpClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

	/**
	 * Read once at class initialization, so later changes to the SsoStatusHttpClient field are not
	 * seen here.
	 */
	private static String logSwitch = SsoStatusHttpClient.logSwitch;

	private static String logPath = SsoStatusHttpClient.logPath;
	
	public static void debug(String content) {
		if ("true".equalsIgnoreCase(logSwitch)) {
			//输出到日志
			writeLog("debug", content);
		} 
	}
	
	/**利用追加方式写入log*/
	private static void writeLog(String type, String content) {
		FileWriter fw = null;
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
		Date date = new Date();
		String fileName = simpleDateFormat.format(date);
		
		// logPath is joined without a separator, so it needs its own trailing slash; the file name
		// is the yyyy-MM-dd date, then the type, then .log.
		String fullFilePath = logPath + fileName + type + ".log";
		try {
			
			File file = new File(logPath);
			if (!file.exists()) {
				// mkdir creates only the last directory level; if a parent is missing, the write
				// below fails and the error is printed.
				file.mkdir();
			}
			
			// The true argument opens the file in append mode, so all lines from the same day
			// accumulate in one file.
			fw = new FileWriter(fullFilePath,true);
			
			SimpleDateFormat simpleDateFormatContent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			Date dateContent = new Date();
			
			String fullContent = simpleDateFormatContent.format(dateContent) + " " + "--" + type + "--" + " " +content + "\n";
			
			fw.write(fullContent);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	public static void main(String[] args) {
		debug("你地可以叫我林小姐的");
	}
	
}
