/*
 * Static helpers for parsing, string tests, splitting, wildcard matching, local paths and Base64.
 * Most of them return a default or false on null instead of throwing.
 */
package SeldeRo;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static, null-safe helpers. A few are also known under a second name, which delegates.
 */
public final class Util {

	private Util() {
	}

	public static boolean toBoolean(String s, boolean defaultValue) {
		// Only "true", in any case and after trimming, is true: " TRUE " gives true, "yes" gives
		// false, and null or "" give the default.
		return isEmpty(s) ? defaultValue : Boolean.parseBoolean(s.trim());
	}

	public static boolean parseBoolean(String s, boolean defaultValue) {
		return toBoolean(s, defaultValue);
	}

	/**
	 * @return the text read as an int, or defaultValue when it is null or no int.
	 */
	public static int toInt(String s, int defaultValue) {
		try {
			// A null text throws inside the try and is caught. So " 42 " gives 42, while null,
			// "4.2" or an overflowing value give the default.
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static long toLong(String s, long defaultValue) {
		try {
			// Same rules as toInt, over the long range.
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	public static String defaultString(String s, String defaultValue) {
		return s == null ? defaultValue : s;
	}

	public static String format(String pattern, Object... args) {
		return MessageFormat.format(pattern, args);
	}

	/**
	 * @return the message of the error, else its class name.
	 */
	public static String errorMessage(Throwable e) {
		// A null or empty message falls back to the class name.
		return isEmpty(e.getMessage()) ? e.getClass().getName() : e.getMessage();
	}

	public static String stackTrace(Throwable e) {
		StringWriter text = new StringWriter();
		e.printStackTrace(new PrintWriter(text));
		return text.toString();
	}

	public static boolean contains(String s, String part, boolean ignoreCase) {
		if (s == null || part == null) {
			return false;
		}
		// Lower-cases both sides with the default locale.
		return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
	}

	public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		// regionMatches returns false when the prefix is longer than the text.
		return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
		// A longer suffix makes the offset negative, and regionMatches returns false for that.
		return s != null && suffix != null && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean samePath(String a, String b) {
		return isEqual(a, b);
	}

	public static String replace(String s, String oldText, String newText) {
		return s == null ? null : s.replace(oldText, newText);
	}

	/**
	 * @return every token between the separators, empty ones included.
	 */
	public static String[] split(String s, String separator) {
		// Quoting makes the separator literal, and limit -1 keeps trailing empties: "a,,b," split
		// on "," gives a, "", b, "".
		return s == null ? new String[0] : s.split(Pattern.quote(separator), -1);
	}

	public static String[] tokenize(String s, boolean skipEmpty, String separator) {
		List<String> tokens = new ArrayList<>();
		for (String token : split(s, separator)) {
			// With skipEmpty, the same input gives just a and b.
			if (!skipEmpty || token.length() > 0) {
				tokens.add(token);
			}
		}
		return tokens.toArray(new String[0]);
	}

	public static String[] split(String s, boolean skipEmpty, String separator) {
		return tokenize(s, skipEmpty, separator);
	}

	/**
	 * @return true when the name matches the pattern, where '*' stands for any text and '?' for
	 *         one character.
	 */
	public static boolean matchesWildcard(String pattern, String name) {
		if (pattern == null || name == null) {
			return false;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			// Every other character is quoted, so "." or "+" in a mask matches only itself. The
			// result must match the whole name case-sensitively: "*.txt" matches "a.txt" but not
			// "a.txt.bak" or "A.TXT".
			regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return name.matches(regex.toString());
	}

	public static boolean matchesName(String pattern, String name) {
		return matchesWildcard(pattern, name);
	}

	public static String joinPath(String directory, String name) {
		// File joins the parts with the platform separator.
		return isEmpty(directory) ? name : new File(directory, name).getPath();
	}

	public static String combinePath(String directory, String name) {
		return joinPath(directory, name);
	}

	public static String fileName(String path) {
		// Cuts after the last '/' or '\', so "a/b\c.txt" gives "c.txt". A path with neither comes
		// back whole, and a trailing separator gives "".
		return path == null ? null : path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	public static String baseName(String path) {
		return fileName(path);
	}

	/**
	 * @return the folder part of the path, "" when it has none.
	 */
	public static String directoryOf(String path) {
		int index = path == null ? -1 : Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		// A separator at position 0, as in "/a.txt", also yields "".
		return index < 0 ? "" : path.substring(0, index);
	}

	public static String normalizePath(String path) {
		// Removes "." and resolves ".." without touching the disk: "a/./b/../c" gives "a/c".
		return Paths.get(path).normalize().toString();
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean exists(String path) {
		return fileExists(path);
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	public static boolean deleteLocal(String path) {
		return deleteFile(path);
	}

	/**
	 * @return the paths of the files directly in the folder whose names match the pattern.
	 */
	public static String[] listFiles(String folder, String pattern) {
		List<String> paths = new ArrayList<>();
		// listFiles returns null for a missing folder or a read error, and that is treated as
		// empty. Subfolders are skipped, and the order is whatever the file system returns.
		File[] files = new File(folder).listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.isFile() && matchesWildcard(pattern, file.getName())) {
				paths.add(file.getPath());
			}
		}
		return paths.toArray(new String[0]);
	}

	public static String encodeBytes(byte[] bytes) {
		// Uses the standard Base64 alphabet with padding.
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static String encodeBase64(byte[] bytes) {
		return encodeBytes(bytes);
	}
}
