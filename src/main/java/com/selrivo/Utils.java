package com.selrivo;

import java.util.Calendar;

/**
 * Date comparison helper.
 */
public class Utils {

	// true when the first time (y, mo, d, h, mi) is later than the second; months are 1-based
	public static boolean isAfterDate(int y, int mo, int d, int h, int mi, int y2, int mo2, int d2, int h2, int mi2) {
		Calendar c1 = Calendar.getInstance();
		c1.clear();
		c1.set(y, mo - 1, d, h, mi);
		Calendar c2 = Calendar.getInstance();
		c2.clear();
		c2.set(y2, mo2 - 1, d2, h2, mi2);
		return c1.after(c2);
	}
}
