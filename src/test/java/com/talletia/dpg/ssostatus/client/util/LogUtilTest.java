/*
 * Runs LogUtil.main, then checks that the last line of today's logs/<date>debug.log is a
 * timestamped debug entry of the expected text.
 */
package com.talletia.dpg.ssostatus.client.util;

import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.junit.Test;

public class LogUtilTest {

	@Test
	public void debugAppendsTimedLineToDatedFile() throws Exception {
		LogUtil.main(null);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// FileWriter按平台默认编码写入
		Charset charset = Charset.defaultCharset();
		// split drops trailing empty strings, so the last element is the final written line.
		String[] lines = new String(Files.readAllBytes(Paths.get("logs/" + day + "debug.log")), charset).split("\n");
		// Round-trips the text through the default charset, so characters it cannot encode compare
		// the same as in the file.
		String text = new String("你地可以叫我林小姐的".getBytes(charset), charset);
		String last = lines[lines.length - 1];
		assertTrue(last, last.matches(day + " \\d\\d:\\d\\d:\\d\\d --debug-- " + Pattern.quote(text)));
	}
}
