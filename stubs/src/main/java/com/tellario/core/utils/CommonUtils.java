package com.tellario.core.utils;

/**
 * Stand-in for the maker's com.tellario.core library.
 */
public class CommonUtils {

	/** Joins the string forms of the parts; a null part is written as "null". */
	public static String strcat(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

}
