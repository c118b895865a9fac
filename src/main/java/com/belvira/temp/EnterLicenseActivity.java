/*
 * Dialog for typing a license key in four fields, which it prefills from shared preferences under
 * SPKEYS.license and saves back there as the parts joined by dashes. Each field hands focus to the
 * next once it holds three characters. Pressing start stores the key and then calls clickLogin on
 * the host activity, which must be a Login_A_Activity.
 */
package com.belvira.temp;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belvira.R;
import com.belvira.SPKEYS;
import com.evrono.SharedPreferencesHelper;

import java.util.StringTokenizer;

public class EnterLicenseActivity extends DialogFragment implements View.OnClickListener {

	private EditText txt1, txt2, txt3, txt4;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_enter_license, container,
				false);

		Button button_Cancal = (Button) view.findViewById(R.id.button_Close);
		button_Cancal.setOnClickListener(this);

		Button button_Start = (Button) view.findViewById(R.id.button_Start);
		button_Start.setOnClickListener(this);

		txt1 = (EditText) view.findViewById(R.id.txt1);
		txt2 = (EditText) view.findViewById(R.id.txt2);
		txt3 = (EditText) view.findViewById(R.id.txt3);
		txt4 = (EditText) view.findViewById(R.id.txt4);

		// Chained so each field passes focus on to the next; the last one points at itself, so
		// filling it only selects its own text.
		registerListener(txt1, txt2);
		registerListener(txt2, txt3);
		registerListener(txt3, txt4);
		registerListener(txt4, txt4);

		String code = SharedPreferencesHelper.getStringData(SPKEYS.license, "");
		if (code != null && !code.isEmpty()) {

			// StringTokenizer drops empty parts between adjacent dashes, so "AB--CD" gives two
			// tokens that fill txt1 and txt2, and tokens past the fourth are ignored.
			StringTokenizer tok = new StringTokenizer(code, "-");
			int i = 0;
			while (tok.hasMoreElements()) {
				String str = "" + tok.nextElement();
				if (i == 0) {
					txt1.setText(str);
				} else if (i == 1) {
					txt2.setText(str);
				} else if (i == 2) {
					txt3.setText(str);
				} else if (i == 3) {
					txt4.setText(str);
				}
				i++;

			}
		}
		return view;

	}

	private void registerListener(EditText current, final EditText next) {

		current.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				// This fires after every change, including the setText calls above, so prefilling
				// a field with three or more characters also moves focus.
				if (s.length() >= 3) {

					next.requestFocus();
					next.selectAll();

				}
			}

		});
	}

	@Override
	public void onResume() {
		getDialog().setTitle(R.string.enter_license);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_Start:

			// Every dash is written even for blank fields, so a blank second field with the others
			// filled stores "AB--CD-EF".
			StringBuilder bul = new StringBuilder();
			bul.append(txt1.getText());
			bul.append("-");
			bul.append(txt2.getText());
			bul.append("-");
			bul.append(txt3.getText());
			bul.append("-");
			bul.append(txt4.getText());

			SharedPreferencesHelper.putStringData(SPKEYS.license,
					bul.toString());

			// The cast throws ClassCastException if this dialog is shown over any other activity.
			Login_A_Activity act = (Login_A_Activity) getActivity();
			act.clickLogin(view);

			break;
		case R.id.button_Close:
			dismiss();
			break;

		default:
			break;
		}
	}
	
	

}
