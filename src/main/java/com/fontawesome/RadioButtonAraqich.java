package com.fontawesome;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Icon radio button with a label view, as RadioButtonAwesome.
 */
public class RadioButtonAraqich extends RadioButtonAwesome {

	public RadioButtonAraqich(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
