package com.symerex.client.util;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public class MobiUtil {
	public static final String DEFAULT_URL_CHARSET = "UTF-8";
	public static final String SEPARATOR_COMMA = ",";
	public static final String EMPTY_STRING = "";

	public MobiUtil() {
	}

	/**
	 * Checks if list is empty
	 *
	 * @param list the list to be checked
	 * @return boolean true if list is empty
	 *         boolean false if list is not empty
	 */
	public static boolean isEmpty(List list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Checks if input list is valid, not empty or null
	 *
	 * @param list   the list to be checked
	 * @return boolean false if null or empty
	 * boolean true if it's valid
	 */
	public static boolean isValid(List list) {
		return !isEmpty(list);
	}

	/**
	 * Checks if input list has a valid first item
	 *
	 * @param list   the list to be checked
	 * @return boolean false if null or empty
	 * @return boolean true if the first item exists
	 */
	public static boolean hasFirstItem(List list) {
		// Returns false for a list whose first element is null even when the list is not empty.
		return isValid(list) && list.get(0) != null;
	}

	public static <T> boolean isEmpty(T[] array) {
		return array == null || array.length == 0;
	}

	public static <T> boolean isValid(T[] array) {
		return !isEmpty(array);
	}

	public static <T> boolean hasFirstItem(T[] array) {
		return isValid(array) && array[0] != null;
	}

	public static boolean isEmpty(CharSequence sequence) {
		return sequence == null || sequence.length() == 0;
	}

	public static boolean isValid(CharSequence sequence) {
		return !isEmpty(sequence);
	}

	/**
	 * create comma seperated value string from list of entries
	 * @param list
	 * @return
	 */
	public static String listToCSV(List<?> list) {
		return listToString(list, SEPARATOR_COMMA);
	}

	/**
	 * convert comma seperated string to list of entries
	 * @param csv
	 * @return list, size will be 0 if not valid csv
	 */
	public static List<String> CSVToList(String csv) {
		return stringToList(csv, SEPARATOR_COMMA);
	}

	/*** split a string to list of entries by seperator
	 *
	 * @param str
	 * @param seperator
	 * @return list, size will be 0 if not valid or contains no seperator
	 */
	public static List<String> stringToList(String str, String seperator) {
		if (isEmpty(str)) {
			return new ArrayList<>();
		}
		// The separator is a regex, so characters such as "." or "|" need escaping. Trailing empty
		// items are dropped, and the list is fixed-size.
		return Arrays.asList(str.split(seperator));
	}

	/*** join a list of entries to string
	 *
	 *
	 * @param list   list to build string, accept Integer/Long/Float etc
	 * @param seperator
	 * @return empty it list is empty or null, otherwise the string generated
	 *
	 */
	public static String listToString(List<?> list, CharSequence seperator) {
		if (isEmpty(list)) {
			return EMPTY_STRING;
		}

		StringBuilder strBuilder = new StringBuilder();
		for (Object obj : list) {
			if (strBuilder.length() != 0) {
				strBuilder.append(seperator);
			}

			// Null items become empty strings; e.g. [1, null, 3] gives "1,,3".
			strBuilder.append(obj == null ? EMPTY_STRING : obj.toString());
		}

		return strBuilder.toString();
	}

	/**
	 *  The @param charsetName the name of a supported {@link java.nio.charset.Charset Charset}
	 * @param decoded : Decode the path segments into a list of strings.
	 * @return an array of decoded URL segment strings.
	 */
	public static List<String> parsePathSegments(List<String> decoded, String charsetName) {
		// Returns null, not an empty list, for null or empty input.
		List<String> result = null;
		if (isValid(decoded)) {
			result = new ArrayList<String>(decoded.size());
			for (int i = 0; i < decoded.size(); i++) {
				String segment = decoded.get(i);
				try {
					// URLDecoder turns "+" into a space, and a malformed escape throws
					// IllegalArgumentException, which is not caught here.
					segment = URLDecoder.decode(segment, charsetName);
				} catch (UnsupportedEncodingException e) {
					// if the charset is not supported, the segment will be same as original.
				}

				result.add(segment);
			}
		}

		return result;
	}

	/**
	 * Decode the path segments into a list of strings with Charset of UTF-8.
	 * @param decoded
	 * @return an array of decoded URL segment strings.
	 */
	public static List<String> parsePathSegments(List<String> decoded) {
		return parsePathSegments(decoded, DEFAULT_URL_CHARSET);
	}

	/**
	 * encode a segment as a String URL with the given charset.
	 * @param segment
	 * @return
	 */
	public static String encodePathSegment(String segment, String charsetName) {
		if (isEmpty(segment)) {
			return EMPTY_STRING;
		}

		String ret = segment;
		try {
			// URLEncoder produces form encoding, so a space becomes "+" rather than "%20".
			ret = URLEncoder.encode(segment, charsetName);
		} catch (UnsupportedEncodingException e) {
			//ignore when the charset is not supported.
		}

		return ret;
	}

	public static String encodePathSegment(String segment) {
		return encodePathSegment(segment, DEFAULT_URL_CHARSET);
	}

	public static String stringToCapitalCase(String string) {
		if (isEmpty(string)) {
			return EMPTY_STRING;
		}

		// toUpperCase uses the default locale, and only the first char is changed; "abc" gives
		// "Abc".
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}

	public static int parseInt(String intString, int defaultInt) {
		int returnVal = defaultInt;
		try {
			// Null, blank, overflowing or non-numeric input all give defaultInt.
			returnVal = Integer.parseInt(intString);
		} catch (Exception e) {
			//ignored, returning default value
		}

		return returnVal;
	}

	public static long parseLong(String longString, long defaultLong) {
		long returnVal = defaultLong;
		try {
			returnVal = Long.parseLong(longString);
		} catch (Exception e) {
			//ignored, returning default value
		}

		return returnVal;
	}

	public static <T> T jsonToObject(String jsonString, Class<T> tClass) {
		GsonConverter gc = new GsonConverter(new Gson());
		TypedInput ti = new TypedInput() {
			@Override
			public String mimeType() {
				return null;
			}

			@Override
			public long length() {
				// getBytes uses the platform charset, and in() must use the same one so the length
				// matches the stream.
				return jsonString.getBytes().length;
			}

			@Override
			public InputStream in() throws IOException {
				return new ByteArrayInputStream(jsonString.getBytes());
			}
		};

		T object = null;
		try {
			// Any parse failure returns null instead of throwing, so callers must check for null.
			object = (T)gc.fromBody(ti, tClass);
		} catch (Exception e) {
			//ignored, returning null T object
		}

		return object;
	}

	/**
	 * Returns a string with HEX representations of given array of bytes.
	 *
	 * @param bytes Bytes to convert
	 * @return a string with value in its hex format.
	 */
	public static String bytesToHexString(byte[] bytes) {
		final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF stops negative bytes from sign-extending; e.g. -1 gives "ff".
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_CHARS[v >>> 4];
			hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Converts a given HEX string using 2 characters to an array of bytes.
	 *
	 * @param string The HEX string to convert to bytes
	 * @return a byte array
	 */
	public static byte[] hexStringToBytes(String string) {
		if (string == null) {
			return null;
		}

		// An odd trailing character is ignored. Non-hex characters give digit -1, which corrupts
		// the byte without throwing.
		byte[] data = new byte[string.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) ((Character.digit(string.charAt(i * 2), 16) << 4) | Character.digit(string.charAt(i * 2 + 1), 16));
		}
		return data;
	}

	/**
	 * Check if two segments intersect {[start1, end1], [start2, end2]} - intersection rule: start <= X < end
	 *
	 * @param start1
	 * @param end1
	 * @param start2
	 * @param end2
	 * @return
	 */
	public static boolean segmentsIntersect(long start1, long end1, long start2, long end2) {
		// Half-open ranges: [0,5) and [5,9) do not intersect, while [0,6) and [5,9) do.
		return end1 > start2 && end2 > start1;
	}

	/**
	 * Check if point P is within segment [start, end)
	 * @param P
	 * @param start
	 * @param end
	 * @return
	 */
	public static boolean pointWithinSegment(final long P, final long start, final long end) {
		return (start <= P) && (P < end);
	}

	/**
	 * Check if point P is within segment [start, end)
	 *
	 * @param P
	 * @param start
	 * @param end
	 * @return
	 */
	public static boolean pointWithinSegment(final int P, final int start, final int end) {
		return (start <= P) && (P < end);
	}
}
