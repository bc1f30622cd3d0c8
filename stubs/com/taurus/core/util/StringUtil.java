// Stand-in for the outside framework's StringUtil (com.taurus.core.util).
package com.taurus.core.util;

public class StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
