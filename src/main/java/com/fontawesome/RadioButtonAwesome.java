package com.fontawesome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

/**
 * Icon radio button with a separate label view that follows its checked state (label selected
 * while checked). No icon font ships, so its glyph strings are plain text in the default font.
 */
public class RadioButtonAwesome extends RadioButton {
	private View label;

	public RadioButtonAwesome(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLabelView(View label) {
		this.label = label;
		if (label != null)
			label.setSelected(isChecked());
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Called by the superclass constructor, before label is set.
		if (label != null)
			label.setSelected(checked);
	}
}
