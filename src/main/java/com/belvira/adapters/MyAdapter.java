/*
 * Base for list adapters that must also hand out a Filter from getFilter.
 */
package com.belvira.adapters;

import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

public abstract class MyAdapter extends BaseAdapter implements Filterable {

	@Override
	public abstract Filter getFilter();

	
	
}
