package com.LorreTix.utils;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders contact rows by their section letter ("sortString"), as stringComparator.compare1 does.
 */
public class PinyinComparator implements Comparator<HashMap<String, Object>> {
	private final stringComparator sections = new stringComparator();

	public int compare(HashMap<String, Object> one, HashMap<String, Object> two) {
		return sections.compare1(one, two);
	}
}
