/*
 * Builds a horizontal row in code: a minus button, a numeric text field and a plus button. The
 * value exists only as the field's text. getValue parses it each time and setValue rewrites it,
 * and both buttons go through these two methods.
 */
package com.evrono.utils;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A whole-number field between "-" and "+" buttons. Empty or invalid text reads as 0; "-" stops
 * at 0.
 */
public class NumberPicker extends LinearLayout {
	public EditText valueText;
	private Button minus, plus;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		minus = new Button(context);
		minus.setText("-");
		valueText = new EditText(context);
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
		valueText.setGravity(Gravity.CENTER);
		valueText.setMinEms(3);
		plus = new Button(context);
		plus.setText("+");
		addView(minus);
		addView(valueText);
		addView(plus);
		minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Below 1 a press does nothing, so the minus button never steps under 0.
				if (getValue() > 0)
					setValue(getValue() - 1);
			}
		});
		plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setValue(getValue() + 1);
			}
		});
	}

	public void setValue(int value) {
		valueText.setText(String.valueOf(value));
	}

	public int getValue() {
		try {
			// Empty text or a number too big for an int fails to parse and reads as 0.
			return Integer.parseInt(valueText.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// LinearLayout does not pass its enabled state to its children, so each child is set here.
		super.setEnabled(enabled);
		valueText.setEnabled(enabled);
		minus.setEnabled(enabled);
		plus.setEnabled(enabled);
	}
}
