/*
 * Holds log levels as an enum whose ordinals are the level numbers. A setting admits every level
 * from 1 up to its own ordinal.
 */
package SeldeRo;

/**
 * Log configuration.
 */
public final class LogConfig {

	private LogConfig() {
	}

	/**
	 * The most detailed level a log admits; a level's number is its ordinal (Error 1 to Debug 4).
	 */
	public enum Setting {
		NONE, ERROR, INFO, VERBOSE, DEBUG;

		/**
		 * @return the setting named by the text, ignoring case; Info when it is empty or unknown.
		 */
		public static Setting parse(String text) {
			for (Setting setting : values()) {
				// Each name is compared with the trimmed text, ignoring case, so " verbose " gives
				// VERBOSE.
				if (setting.name().equalsIgnoreCase(Util.trim(text))) {
					return setting;
				}
			}
			return INFO;
		}

		public boolean admits(int level) {
			// NONE has ordinal 0 and admits nothing. DEBUG admits levels 1 to 4, and level 0 is
			// never admitted.
			return level > 0 && level <= ordinal();
		}
	}
}
