// Stands in for the maker's library switches (com.fz library).
package com.fz.utils;

public class FzConfig {
	/** Logging switches read by LogUtils: isDubug turns debug and info logs on, isPoint the call site in the tag. */
	public static class Log {
		public static boolean isPoint = false;
		public static boolean isDubug = true;
	}
}
