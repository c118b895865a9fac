/*
 * Adds nothing to ButtonAwesome; the constructor only passes its arguments on.
 */
package com.fontawesome;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Icon button, as ButtonAwesome.
 */
public class ButtonAraqich extends ButtonAwesome {

	public ButtonAraqich(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
