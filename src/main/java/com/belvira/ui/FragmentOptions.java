/*
 * Settings screen with two collapsible sections, general and sync. Its controls mirror values kept
 * in SharedPreferencesHelper: the language as a spinner position, the lock-screen delay in minutes
 * (default 5), whether auto sync is on (default off) and the sync interval (default 60). edit
 * loads these into the controls each time the view state is restored, and action_save writes them
 * back. The apply button does not save directly; it opens a FragmentOptionsSave dialog that is
 * given this fragment. The delete profile button calls MainActivity's checkOUT.
 */
package com.belvira.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.belvira.ExpandHeader;
import com.belvira.R;
import com.belvira.SPKEYS;
import com.fontawesome.ToggleButtonAwesome;
import com.evrono.SharedPreferencesHelper;
import com.evrono.utils.NumberPicker;

public class FragmentOptions extends MyFragment {
	private ToggleButton autoSyncUse;
	private NumberPicker piker, pikerSync;
	private Spinner spinner_language;
	private View layout_sync_every_min;
	private View applySettings, button_delete_profile;
	/**
	 * Shared instance from getInstance; onBackPressed asks MainActivity to remove that instance.
	 */
	private static FragmentOptions instance = null;

	public FragmentOptions() {
	}

	public static FragmentOptions getInstance() {
		if (instance == null)
			instance = new FragmentOptions();
		return instance;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_options, container, false);
		isMainLevel = false;
		RelativeLayout header_general = (RelativeLayout) view.findViewById(R.id.header_general);
		LinearLayout expandable_general = (LinearLayout) view.findViewById(R.id.expandable_general);
		ToggleButtonAwesome header_toggle_general = (ToggleButtonAwesome) view.findViewById(R.id.header_toggle_general);
		ExpandHeader.getInstance().applayHeaderFunctions(header_general, expandable_general, header_toggle_general);

		RelativeLayout header_sync = (RelativeLayout) view.findViewById(R.id.header_sync);
		LinearLayout expandable_sync = (LinearLayout) view.findViewById(R.id.expandable_sync);
		ToggleButtonAwesome header_toggle_sync = (ToggleButtonAwesome) view.findViewById(R.id.header_toggle_sync);
		ExpandHeader.getInstance().applayHeaderFunctions(header_sync, expandable_sync, header_toggle_sync);

		button_delete_profile = view.findViewById(R.id.button_delete_profile);
		button_delete_profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.getInstance().checkOUT();
			}
		});

		applySettings = view.findViewById(R.id.applySettings);
		applySettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialogAlert();
			}
		});

		spinner_language = (Spinner) view.findViewById(R.id.spinner_language);
		spinner_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		piker = (NumberPicker) view.findViewById(R.id.Picker1);
		piker.valueText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		pikerSync = (NumberPicker) view.findViewById(R.id.pikerSync);
		pikerSync.valueText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		autoSyncUse = (ToggleButton) view.findViewById(R.id.autoSyncUse);
		// Keeps the interval picker and its row in step with the toggle whenever the user flips
		// it.
		autoSyncUse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				autoSyncUseonCheckedChanged();
			}
		});

		layout_sync_every_min = view.findViewById(R.id.layout_sync_every_min);

		return view;
	}

	// Controls are filled from the stored settings each time the view is created, after its saved
	// state is restored, so unsaved edits do not survive a rebuild.
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		edit();
	}

	private void autoSyncUseonCheckedChanged() {
		// Turning auto sync off disables the interval picker and removes its row from the layout
		// with GONE; turning it on shows the row again.
		pikerSync.setEnabled(autoSyncUse.isChecked());
		if (autoSyncUse.isChecked())
			layout_sync_every_min.setVisibility(View.VISIBLE);
		else {
			layout_sync_every_min.setVisibility(View.GONE);
		}
	}

	private void edit() {
		// The stored language is a spinner position, so its meaning follows the spinner's item
		// order; 0 selects the first entry.
		spinner_language.setSelection(SharedPreferencesHelper.getIntData(SPKEYS.current_language, 0));
		piker.setValue(SharedPreferencesHelper.getIntData(SPKEYS.lockScreenAfter, 5));
		pikerSync.setValue(SharedPreferencesHelper.getIntData(SPKEYS.autoSyncTime, 60));
		autoSyncUse.setChecked(SharedPreferencesHelper.getBooleanData(SPKEYS.autoSyncUse, false));
		pikerSync.setEnabled(autoSyncUse.isChecked());
		// setChecked notifies the listener only when the state changes, so this call is what
		// updates the interval row when the stored value equals the toggle's current state.
		autoSyncUseonCheckedChanged();
	}

	@Override
	public boolean onBackPressed() {
		MainActivity.getInstance().selectFragmentRemove(getInstance());
		return false;
	}

	@Override
	public void onResume() {
		setTitle();
		super.onResume();
	}

	@Override
	public void repaint() {
	}

	@Override
	public void action_save() {

		int syncTime = pikerSync.getValue();
		// Language
		// ------------------------------------------------------------
		SharedPreferencesHelper.putIntData(SPKEYS.current_language, spinner_language.getSelectedItemPosition());

		// A picker value of 0 or less leaves the stored lock delay or sync interval as it was; for
		// example, a sync picker at 0 keeps the previous 60.
		int min = piker.getValue();
		if (min > 0) {
			SharedPreferencesHelper.putIntData(SPKEYS.lockScreenAfter, min);
		}
		// The toggle is saved in every case, so auto sync can be switched on while the interval
		// keeps its earlier stored value.
		SharedPreferencesHelper.putBooleanData(SPKEYS.autoSyncUse, autoSyncUse.isChecked());
		if (syncTime > 0)
			SharedPreferencesHelper.putIntData(SPKEYS.autoSyncTime, syncTime);
	}

	@Override
	public void action_delete() {
	}

	@Override
	public void setTitle() {
		activity.setTitle(getResources().getString(R.string.action_settings));
	}

	@SuppressLint("InflateParams")
	public void showConfirmDialogAlert() {
		// Posted to the UI thread, where the dialog is shown with the tag FragmentOptionsSave.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				FragmentOptionsSave fr = new FragmentOptionsSave(FragmentOptions.this);
				fr.show(activity.getSupportFragmentManager(), "FragmentOptionsSave");
			}
		});
	}
}
