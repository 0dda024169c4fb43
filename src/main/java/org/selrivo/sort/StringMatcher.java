package org.selrivo.sort;

/**
 * Text matching of the A-Z index: whether keyword occurs in value, letters compared without
 * regard to case.
 */
public class StringMatcher {

	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null)
			return false;
		if (keyword.length() > value.length())
			return false;

		return value.toLowerCase().contains(keyword.toLowerCase());
	}
}
