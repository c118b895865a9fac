package com.belvira;

/**
 * What a list is sorted by.
 */
public enum Sort {
	ALPHABET, AMOUNT, DATE, DISCOUNT, TIME, TYPE
}
