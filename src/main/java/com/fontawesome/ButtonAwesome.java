package com.fontawesome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Icon button. No icon font ships, so its glyph strings are plain text in the default font.
 */
public class ButtonAwesome extends Button {

	public ButtonAwesome(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
