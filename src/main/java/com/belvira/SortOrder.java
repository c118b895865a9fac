/*
 * The two sort directions; SortOrderChanger flips between them.
 */
package com.belvira;

public enum SortOrder {
	ASCENDING, DESCENDING
}
