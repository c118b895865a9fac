package com.fontawesome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Icon text. No icon font ships, so its glyph strings are plain text in the default font.
 */
public class TextAwesome extends TextView {

	public TextAwesome(Context context) {
		super(context);
	}

	public TextAwesome(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
