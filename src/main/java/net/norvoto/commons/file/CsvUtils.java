/*
 * Sniffs the shape of delimited text: whether the first row looks like a header, and which
 * candidate separator a file uses. hasHeader splits the first two lines and combines three private
 * field checks, while detectSeparator counts each candidate per line over a bounded sample and
 * scores how consistent those counts stay. Both read from, and then close, the reader or stream
 * they are given.
 */
package net.norvoto.commons.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.regex.Pattern;

import net.norvoto.commons.DateUtils;
import net.norvoto.commons.StringUtils;

public class CsvUtils {

	private CsvUtils() {}
	
	public static boolean hasHeader(Reader reader, char separator) throws IOException {
		// Basic algorithm:
		//	read first and second rows and check:
		//	1. fields count is the same on both rows
		//	2. there is at least one field that is non-numeric on first row and numeric on second row
		//	3. there is no field with a number on first row
		//	4. there is no field with a date on first row
		try(final BufferedReader br = new BufferedReader(reader)) {
			// Closing the buffered reader also closes the caller's reader, so that Reader cannot
			// be read again afterwards.
			String first = br.readLine();
			String second = br.readLine();
			if(first == null || second == null) return false;
			
			// Pattern.quote makes separators such as '|' or '.' split literally; split drops
			// trailing empty fields, so "a;b;;" gives two parts and can fail the count check.
			String[] firstParts = first.split(Pattern.quote(String.valueOf(separator)));
			String[] secondParts = second.split(Pattern.quote(String.valueOf(separator)));
			
			// Check 1.
			if(firstParts.length != secondParts.length) return false;
			
			// Check 2.
			boolean hasDifferentField = hasDifferentField(firstParts, secondParts);
			
			// Check 3.
			boolean hasNumber = hasNumber(firstParts);
			
			// Check 4.
			boolean hasDate = hasDate(firstParts);
			
			return (hasDifferentField && (hasNumber == false) && (hasDate == false));
		}
	}
	
	/**
	 * Positions where either row is empty are skipped; for "id;name" over "7;Bob", index 0 returns
	 * true.
	 */
	private static boolean hasDifferentField(String[] firstParts, String[] secondParts) {
		for(int i = 0; i < firstParts.length; i++) {
			if(!StringUtils.isNullOrEmpty(firstParts[i]) && !StringUtils.isNullOrEmpty(secondParts[i])) {
				if(!StringUtils.isNumeric(firstParts[i]) && StringUtils.isNumeric(secondParts[i])) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean hasNumber(String[] parts) {
		for(int i = 0; i < parts.length; i++) {
			if(StringUtils.isNumeric(parts[i])) return true;
		}
		return false;
	}

	private static boolean hasDate(String[] parts) {
		for(int i = 0; i < parts.length; i++) {
			if(DateUtils.isValidDate(parts[i])) return true;
		}
		return false;
	}

	public static char detectSeparator(
			InputStream inputStream,
			int maxRowCount,
			List<Character> separators,
			char defaultSeparator
	) throws IOException {

		// One row per candidate and one column per sampled line; columns for lines never read stay
		// zero.
		int[][] characterCount = new int[separators.size()][maxRowCount];
		for(int separator = 0; separator < separators.size(); separator++) {
			for(int row = 0; row < maxRowCount; row++) {
				characterCount[separator][row] = 0;
			}
		}
		
		int rowCount = 0;
		// InputStreamReader decodes with the platform default charset.
		try(BufferedReader bufferedStream = new BufferedReader(new InputStreamReader(inputStream))) {
			String line;
			for(int row = 0; row < maxRowCount; row++) {
				if((line = bufferedStream.readLine()) == null) {
					break;
				}
				rowCount++;
				for(int separator = 0; separator < separators.size(); separator++) {
					characterCount[separator][row] = StringUtils.countOccurrences(line, separators.get(separator));
				}
			}
		}

		int[] countMaches = new int[separators.size()];
		for(int separator = 0; separator < separators.size(); separator++) {
			countMaches[separator] = 0;
		}

		for(int separator = 0; separator < separators.size(); separator++) {
			if(characterCount[separator][0] == 0) continue;
			for(int row = 1; row < rowCount; row++) {
				if(characterCount[separator][row] == 0) continue;
				if(characterCount[separator][row] == characterCount[separator][row - 1]) {
					countMaches[separator]++;
				}
			}
		}

		int max = -1;
		int maxValue = 0;
		// Strict greater-than keeps the earliest candidate on ties, and when every score is zero
		// max stays -1, so the default is returned.
		for(int separator = 0; separator < separators.size(); separator++) {
			if(countMaches[separator] > maxValue) {
				max = separator;
				maxValue = countMaches[separator];
			}
		}

		if(max >= 0) {
			return separators.get(max);
		} else {
			return defaultSeparator;
		}
	}

}
