/*
 * Turns a string of letters into a string of characters in two steps: encodeGroups maps each
 * 7-letter group to seven binary digits followed by a space, and decodeBits reads each digit group
 * as a binary number and casts it to a char. The callers here always chain the two.
 */
package com.base.networkmodule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BitCodec {

	/**
	 * Reads the most significant digit first, so "1100000" gives 64 + 32 = 96.
	 */
	private static char binaryToChar(String binaryStr) {
		int[] tmp = parseBinaryDigits(binaryStr);
		int sum = 0;
		for (int i = 0; i < tmp.length; i++) {
			sum += tmp[tmp.length - 1 - i] << i;
		}
		return (char) sum;
	}

	private static int[] parseBinaryDigits(String binaryStr) {
		char[] chars = binaryStr.toCharArray();
		int[] arr = new int[chars.length];
		for (int i = 0; i < chars.length; i++) {
			arr[i] = chars[i] - '0';
		}
		return arr;
	}


	/**
	 * Each of the seven positions has its own letter that means 1 (X, A, B, Y, C, D, Z in order)
	 * and any other letter gives 0, so "XALLLLL" becomes "1100000 "; letters left over after the
	 * last full group of 7 are dropped, and the single-element list returns on its first pass.
	 */
	public static String encodeGroups(String encodedString){
		List<String> list = Arrays.asList(encodedString);
		for (String s : list) {
			int bytesSectionSize = 7;
			int remainder = s.length(); // 记录剩余长度
			List<String> sections = new ArrayList<String>();
			while (remainder >= bytesSectionSize) {
				sections.add(s.substring(0, bytesSectionSize));
				s = s.substring(bytesSectionSize);
				remainder = s.length();
			}
			String output = "";
			for (String sStr : sections) {
				output += "" + (sStr.charAt(0) == 'X' ? '1' : '0') + (sStr.charAt(1) == 'A' ? '1' : '0')
						+ (sStr.charAt(2) == 'B' ? '1' : '0') + (sStr.charAt(3) == 'Y' ? '1' : '0')
						+ (sStr.charAt(4) == 'C' ? '1' : '0') + (sStr.charAt(5) == 'D' ? '1' : '0')
						+ (sStr.charAt(6) == 'Z' ? '1' : '0') + " ";
			}
			return output.toString();
		}
		return "";
	}

	public static String decodeBits(String bitGroupStr) {
		if(bitGroupStr == null) return  null;
		// The output of encodeGroups ends with a space, and split drops the trailing empty string,
		// so no extra char is produced.
		String[] bitGroups = bitGroupStr.split(" ");
		StringBuffer sb = new StringBuffer();
		for (String groupStr : bitGroups) {
			sb.append(binaryToChar(groupStr));
		}
		return sb.toString();
	}
}
