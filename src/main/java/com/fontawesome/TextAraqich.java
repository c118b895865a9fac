/*
 * Adds nothing to TextAwesome; only the XML-inflation constructor is provided.
 */
package com.fontawesome;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Icon text, as TextAwesome.
 */
public class TextAraqich extends TextAwesome {

	public TextAraqich(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
