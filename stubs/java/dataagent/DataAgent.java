/*
 * Stand-in for the native data agents csda and hipda, which are not available here: a settings
 * store in memory, seeded from dataagent.properties ("agent.NAME.key=value"), and a command log
 * appended to the file that the system property "cmdlog" names.
 */
package dataagent;

import com.selnenia.oma.common.OMACSUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class DataAgent {

	private static final Map<String, String> store = new TreeMap<String, String>();

	static {
		try (InputStream seed = DataAgent.class.getResourceAsStream("/dataagent.properties")) {
			Properties properties = new Properties();
			properties.load(seed);
			for (String key : properties.stringPropertyNames()) {
				store.put(key, properties.getProperty(key));
			}
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * omacmd=setNAME stores each following key=value under NAME; omacmd=getNAME answers the element
	 * NAME holding an element for each stored key; omacmd=appendcmdlog appends the entry to the
	 * command log.
	 *
	 * @return the XML reply
	 */
	public static synchronized String sendCmd(String da, String[] cmds) {
		String cmd = cmds[0].substring(cmds[0].indexOf('=') + 1);
		if (cmd.equals("appendcmdlog")) {
			try (Writer log = new FileWriter(System.getProperty("cmdlog", "cmdlog.txt"), true)) {
				log.write(String.join(" ", cmds).substring(cmds[0].length() + 1) + "\n");
				return status(0);
			} catch (IOException e) {
				return status(-1);
			}
		}
		if (cmd.startsWith("set")) {
			for (int i = 1; i < cmds.length; i++) {
				int eq = cmds[i].indexOf('=');
				store.put(da + "." + cmd.substring(3) + "." + cmds[i].substring(0, eq), cmds[i].substring(eq + 1));
			}
			return status(0);
		}
		if (cmd.startsWith("get")) {
			String name = cmd.substring(3);
			String prefix = da + "." + name + ".";
			StringBuilder reply = new StringBuilder();
			for (Map.Entry<String, String> entry : store.entrySet()) {
				if (entry.getKey().startsWith(prefix)) {
					reply.append(OMACSUtil.toXMLElement(entry.getKey().substring(prefix.length()), entry.getValue()));
				}
			}
			return "<" + name + ">" + reply + "</" + name + ">";
		}
		return status(-1);
	}

	private static String status(int code) {
		return "<status>" + code + "</status>";
	}
}
