/*
 * Orders strings so that "@" comes first and "#" comes last, with the rest in natural String
 * order. compare1 orders maps by the case-insensitive value of their "sortString" key.
 */
package com.LorreTix.utils;

import java.util.Comparator;
import java.util.HashMap;

public class stringComparator implements Comparator<Object>{
	/**
	 * If either value is null, or the first is "@", or the second is "#", the result is -1. If the
	 * first is "#" or the second is "@", the result is 1. Otherwise compareTo decides. For
	 * example, compare("#", "B") returns 1, so "#" sorts after "B".
	 */
	public int compare(Object objOne, Object objTwo) {
		String sortStringOne = (String)objOne;
		String sortStringTwo = (String)objTwo;
		
		if (sortStringOne != null && sortStringTwo != null) {
			if (!sortStringOne.equals("@") && !sortStringTwo.equals("#")) {
				if (sortStringOne.equals("#") || sortStringTwo.equals("@")) {
					return 1;
				} else {
					return sortStringOne.compareTo(sortStringTwo);
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}
	
	/**
	 * Returns -1 when either map is null. Otherwise it returns 1, 0 or -1 depending on the sign of
	 * the comparison.
	 */
	public int compare1(Object objOne, Object objTwo) {
		HashMap<String, Object> o1 = (HashMap<String, Object>) objOne;
		HashMap<String, Object> o2 = (HashMap<String, Object>) objTwo;
		int flag=-1;
		if (o1 != null && o2 != null) {
		String sortStringOne = (String)o1.get("sortString");
		String sortStringTwo = (String)o2.get("sortString");
		// case-insensitive order of the "sortString" values
		if(sortStringOne.compareToIgnoreCase(sortStringTwo)>0){
			flag=1;
		}else if(sortStringOne.compareToIgnoreCase(sortStringTwo)==0){
			flag=0;
		}else{
			flag=-1;
		}
		}
		return flag;
	}
}
