/*
 * Maps an integer from 1 to 10 onto the matching enum constant. Any other value, such as 0, 11 or
 * a negative number, falls through the default branch and yields ONE.
 */
package com.GardeLia.utils;

public enum GardeLiaNumber {
	ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN;
	
	public static GardeLiaNumber get(int m) {
		GardeLiaNumber number = ONE;
		switch (m) {
		case 1:
			number = ONE;
			break;
		case 2:
			number = TWO;
			break;
		case 3:
			number = THREE;
			break;
		case 4:
			number = FOUR;	
			break;
		case 5:
			number = FIVE;	
			break;
		case 6:
			number = SIX;	
			break;
		case 7:
			number = SEVEN;	
			break;
		case 8:
			number = EIGHT;	
			break;
		case 9:
			number = NINE;	
			break;
		case 10:
			number = TEN;	
			break;
		default:
			break;
		}
		return number;
	}
	
}
