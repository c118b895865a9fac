package com.fontawesome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Icon text. No icon font ships, so its glyph strings are plain text in the default font.
 */
public class TextAraqich extends TextView {

	public TextAraqich(Context context) {
		super(context);
	}

	public TextAraqich(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextAraqich(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
