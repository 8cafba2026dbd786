package com.fentetor.racemonitor.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
	/**
	 * Encodes like JavaScript's encodeURIComponent: UTF-8 bytes as upper-case %XX, leaving only
	 * A-Z a-z 0-9 - _ . ! ~ * ' ( ) as they are, so a space is %20 and never "+".
	 */
	public static String encodeURIComponent(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'")
					.replace("%28", "(").replace("%29", ")").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
