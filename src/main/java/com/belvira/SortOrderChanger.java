package com.belvira;

/**
 * Two-state sort direction, starting ascending. Each changeOrder call flips it. getCurrentResId
 * gives the label of the current direction, or the default label before the first change.
 */
public class SortOrderChanger {
	private final int ascLabelRes;
	private final int descLabelRes;
	private final int defaultLabelRes;
	private SortOrder sortOrder = SortOrder.ASCENDING;
	private boolean changed = false;

	public SortOrderChanger(int ascLabelRes, int descLabelRes, int defaultLabelRes) {
		this.ascLabelRes = ascLabelRes;
		this.descLabelRes = descLabelRes;
		this.defaultLabelRes = defaultLabelRes;
	}

	public void changeOrder() {
		changed = true;
		if (sortOrder == SortOrder.ASCENDING)
			sortOrder = SortOrder.DESCENDING;
		else
			sortOrder = SortOrder.ASCENDING;
	}

	public int getCurrentResId() {
		if (!changed)
			return defaultLabelRes;
		return sortOrder == SortOrder.ASCENDING ? ascLabelRes : descLabelRes;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}
}
