/*
 * Reflection and timestamp helpers.
 */
package com.solrolin.framework;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ObjectUtils {

	public static Object createInstance(Class<?> cl) {
		try {
			// This needs an accessible no-argument constructor; any failure is printed and null is
			// returned.
			return cl.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getFileName() {
		// Gives fourteen digits from year to second with no separators, so names sort in time
		// order. Locale.US keeps the digits ASCII on any device.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	public static String getDateEN() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
