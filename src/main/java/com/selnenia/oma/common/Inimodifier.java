package com.selnenia.oma.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and changes an ini file: "[section]" lines, then "key=value" lines. Changes are kept in
 * memory until flush().
 */
public class Inimodifier {

	private final Path path;
	private final List<String> lines = new ArrayList<String>();
	private boolean changed = false;

	public Inimodifier(String path) {
		this.path = Paths.get(path);
		if (Files.exists(this.path)) {
			try {
				lines.addAll(Files.readAllLines(this.path));
			} catch (IOException e) {
				OMALogging.getInstance().write(1, "Inimodifier: cannot read " + path + ": " + e);
			}
		}
	}

	/**
	 * @return the value of the first line with this key in any section, null when there is none
	 */
	public String getContent(String key) {
		for (String line : lines) {
			if (key.equals(keyOf(line))) {
				return line.substring(line.indexOf('=') + 1).trim();
			}
		}
		return null;
	}

	/**
	 * @return false, with nothing changed, when the section holds no such key
	 */
	public boolean modifycontent(String section, String key, String value) {
		for (int i = sectionStart(section); i >= 0 && i < lines.size() && !isSection(lines.get(i)); i++) {
			if (key.equals(keyOf(lines.get(i)))) {
				lines.set(i, key + "=" + value);
				changed = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the line at the end of the section, and the section at the end of the file when it is
	 * missing.
	 */
	public void appendcontent(String section, String line) {
		int i = sectionStart(section);
		if (i < 0) {
			lines.add("[" + section + "]");
			i = lines.size();
		}
		while (i < lines.size() && !isSection(lines.get(i))) {
			i++;
		}
		while (i > 0 && lines.get(i - 1).trim().isEmpty()) {
			i--;
		}
		lines.add(i, line);
		changed = true;
	}

	/** Sets the key in the section, appending it when the section holds no such key. */
	public void storecontent(String section, String key, String value) {
		if (!modifycontent(section, key, value)) {
			appendcontent(section, key + "=" + value);
		}
	}

	/**
	 * Writes the lines back when they were changed.
	 *
	 * @return false when the file could not be written
	 */
	public boolean flush() {
		if (!changed) {
			return true;
		}
		try {
			Files.write(path, lines);
			changed = false;
			return true;
		} catch (IOException e) {
			OMALogging.getInstance().write(1, "Inimodifier: cannot write " + path + ": " + e);
			return false;
		}
	}

	/** @return the index of the line after the section's header, -1 when there is no such section */
	private int sectionStart(String section) {
		int header = lines.indexOf("[" + section + "]");
		return header < 0 ? -1 : header + 1;
	}

	private static boolean isSection(String line) {
		return line.trim().startsWith("[");
	}

	/** @return the line's key, null for a section header or a line without one */
	private static String keyOf(String line) {
		int eq = line.indexOf('=');
		return eq < 0 || isSection(line) ? null : line.substring(0, eq).trim();
	}
}
