package de.beltano.drumherum.utils;

/**
 * The string helpers the data classes use, handed on to commons-lang3.
 */
public class StringUtils {

	public static String[] splitByWholeSeparatorPreserveAllTokens(String str, String separator) {
		return org.apache.commons.lang3.StringUtils.splitByWholeSeparatorPreserveAllTokens(str, separator);
	}

	public static boolean isEmpty(CharSequence cs) {
		return org.apache.commons.lang3.StringUtils.isEmpty(cs);
	}

	public static boolean isNotEmpty(CharSequence cs) {
		return org.apache.commons.lang3.StringUtils.isNotEmpty(cs);
	}
}
