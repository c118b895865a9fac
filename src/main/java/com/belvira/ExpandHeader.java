package com.belvira;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fontawesome.ToggleButtonAwesome;

/**
 * Collapsible sections: a click on the header flips the toggle, and the toggle shows (checked)
 * or hides the section body.
 */
public class ExpandHeader {
	private static ExpandHeader instance;

	public static synchronized ExpandHeader getInstance() {
		if (instance == null)
			instance = new ExpandHeader();
		return instance;
	}

	public void applayHeaderFunctions(RelativeLayout header, final LinearLayout expandable, final ToggleButtonAwesome toggle) {
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				expandable.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle.toggle();
			}
		});
		// setChecked with an unchanged state does not call the listener, so apply it now.
		expandable.setVisibility(toggle.isChecked() ? View.VISIBLE : View.GONE);
	}
}
