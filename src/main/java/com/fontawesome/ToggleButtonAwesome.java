package com.fontawesome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Icon toggle. No icon font ships, so it is a plain ToggleButton.
 */
public class ToggleButtonAwesome extends ToggleButton {

	public ToggleButtonAwesome(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
