package org.vallavik.util;

import java.util.ArrayList;

/**
 * A program version such as "4.0", "4.0.2" or "4.0a1": numbers separated by dots, then
 * optionally a letter stage (a = alpha, b = beta, ...) and its number. A version with a stage is
 * unofficial and comes before the release of the same numbers: 4.0a1 &lt; 4.0b1 &lt; 4.0 &lt; 4.0.1.
 */
public class Version {
	private String text;
	private int[] numbers;
	private String stage = "";
	private int stageNumber = 0;

	public Version(String s) {
		text = s.trim();
		// The leading run of digits and dots holds the numbers; "4.0a1" gives 4 and 0, stage "a"
		// and stage number 1.
		int i = 0;
		while ( i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.') ) i++;
		ArrayList<Integer> list = new ArrayList<Integer>();
		for ( String part : text.substring(0, i).split("\\.") ) {
			// Empty parts, from ".." or a trailing dot, are skipped.
			if ( !part.isEmpty() ) list.add(Integer.parseInt(part));
			}
		numbers = new int[list.size()];
		for ( int k=0; k < numbers.length; k++ ) numbers[k] = list.get(k);
		// Text after the stage number is ignored; the stage is lowercased, so "4.0B1" equals
		// "4.0b1".
		int j = i;
		while ( j < text.length() && Character.isLetter(text.charAt(j)) ) j++;
		stage = text.substring(i, j).toLowerCase();
		int k = j;
		while ( k < text.length() && Character.isDigit(text.charAt(k)) ) k++;
		if ( k > j ) stageNumber = Integer.parseInt(text.substring(j, k));
		}

	public boolean isUnofficial() {
		return !stage.isEmpty();
		}

	public boolean isGreaterThan(Version v) {
		for ( int i=0; i < Math.max(numbers.length, v.numbers.length); i++ ) {
			// Missing numbers count as 0, so 4.0 and 4.0.0 are equal.
			int a = i < numbers.length ? numbers[i] : 0;
			int b = i < v.numbers.length ? v.numbers[i] : 0;
			if ( a != b ) return a > b;
			}
		if ( !stage.equals(v.stage) ) {
			// A release beats any stage of the same numbers.
			if ( stage.isEmpty() ) return true;
			if ( v.stage.isEmpty() ) return false;
			return stage.compareTo(v.stage) > 0;
			}
		// Equal versions give false both ways.
		return stageNumber > v.stageNumber;
		}

	@Override
	public String toString() {
		return text;
		}
	}
