/*
 * Base class for the screens shown inside MainActivity. Subclasses provide save, delete, title and
 * repaint. The base decides where back and close go from two flags: a home page logs out, a
 * main-level screen returns to the customer list, any other pops the back stack. It also removes
 * child fragments registered with addFragment when the screen stops, tracks whether it is on
 * screen, offers a date picker that stores the picked Date in a view's tag, and links a SearchView
 * to a list adapter's filter.
 */
package com.belvira.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.belvira.FormatUtils;
import com.belvira.R;
import com.belvira.adapters.MyAdapter;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class MyFragment extends Fragment {
	
	/**
	 * True for screens opened from the drawer: back and close go to the customer list instead of
	 * popping the back stack.
	 */
	protected boolean isMainLevel = false;
	protected boolean isHomePage = false;

	/**
	 * Set through setChanged and read by showSaveDialog_action_save to decide whether to ask
	 * before closing; nothing here resets it.
	 */
	protected boolean changed = false;

	protected MainActivity activity;
	protected LayoutInflater inflater;
	protected View view;
	private List<Fragment> listFragmentsAdded;

	abstract public void action_delete();

	abstract public void action_save();
	
	abstract public void setTitle();

	abstract public void repaint();
	
	public String getTitle(){
		return activity.getMyTitle();
	}

	public void setChanged() {
		changed = true;
	}

	@Override
	public void onAttach(Activity activity) {
		// Cast fails unless the host is a MainActivity, so every subclass must live there.
		this.activity = (MainActivity) activity;
		super.onAttach(activity);
	}

	public boolean onBackPressed() {
		// The fragment this one was opened from gets its title back before navigation happens.
		MyFragment fr = (MyFragment) getTargetFragment();
		if (fr != null) {
			fr.setTitle();
		}

		boolean runDefaultBack = false;
		// isHomePage wins over isMainLevel. Only when neither is set does this return true, which
		// tells MainActivity to run the default back.
		if (isHomePage)
			activity.logOut();
		else if (isMainLevel)
			MainActivity.getInstance().checkItemCustomer();
		else
			runDefaultBack = true;

		return runDefaultBack;
	}

	public void showSaveDialog_action_save() {
		// Unchanged screens close at once; changed ones ask first. Save leaves navigation to the
		// subclass's action_save, and No closes without saving.
		if (!changed) {
			if (isMainLevel)
				MainActivity.getInstance().checkItemCustomer();
			else
				getActivity().getSupportFragmentManager().popBackStack();
		} else {
			String msg = getResources().getString(R.string.DoYouWantToSaveBeforeClose);

			activity.showConfirmDialog_SaveNo(msg, new UpdateCheckerActivity.showSaveMassegeListener() {

				@Override
				public void onClickedOk() {
					action_save();

				}

				@Override
				public void onClickedCancel() {
					if (isMainLevel)
						MainActivity.getInstance().checkItemCustomer();
					else
						getActivity().getSupportFragmentManager().popBackStack();
				}

			});
		}

	}

	private boolean isShowing = false;

	@Override
	public void onStart() {
		isShowing = true;
		super.onStart();
	}

	@Override
	public void onResume() {
		isShowing = true;
		super.onResume();
	}

	/**
	 * Child fragments added on top of this screen are listed here so onStop can remove them. The
	 * list is made on first use.
	 */
	public void addFragment(Fragment fr) {
		if (listFragmentsAdded == null)
			listFragmentsAdded = new ArrayList<Fragment>();
		listFragmentsAdded.add(fr);
	}

	@Override
	public void onStop() {
		isShowing = false;

		if (listFragmentsAdded != null) {
			for (Fragment fr : listFragmentsAdded) {
				// Only fragments still added are removed. A failing commit, for example after
				// state is saved, is ignored so the rest are still tried.
				if (fr != null && fr.isAdded()) {
					try {
						getActivity().getSupportFragmentManager().beginTransaction().remove(fr).commit();
					} catch (Exception e) {

					}
				}
			}
			// Cleared so the same fragments are not removed again on the next stop.
			listFragmentsAdded.clear();
		}

		activity.hideKeyboard();

		super.onStop();
	}

	/**
	 * The target view's tag carries the picked Date both ways: it seeds the picker and receives
	 * the new value.
	 */
	public class DateDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		Calendar calendar = Calendar.getInstance();
		View text;

		public DateDialogFragment(View txt) {
			this.text = txt;
			// A tag that is not a Date makes this cast throw. With no tag the picker opens on
			// today.
			if (text.getTag() != null) 
				calendar.setTime((Date) text.getTag());
			
		}
		
		public DateDialogFragment(Date dat) {
			if (dat != null)
				calendar.setTime(dat);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(activity, this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			// Only year, month and day change; the time of day from the seed date or from now is
			// kept.
			calendar.set(year, monthOfYear, dayOfMonth);
			
			if (text != null)
			{
				text.setTag(calendar.getTime());
				if (text instanceof TextView)
				{
					((TextView) text).setText(FormatUtils.formatDate(calendar.getTime()));
				} else if (text instanceof EditText) {
					((EditText) text).setText(FormatUtils.formatDate(calendar.getTime()));
				}
			}
			
			// Called after the view is updated, whether or not a view was given, so date-only
			// pickers also report the value.
			onDateValueChanged(calendar.getTime());
		}

		public void show() {
			// The picker is shown as a plain dialog: the support fragment manager refuses to add a
			// non-static inner fragment class.
			onCreateDialog(null).show();
		}

	}

	/**
	 * No-op hook; subclasses override it to react to a picked date.
	 */
	public void onDateValueChanged(Date dd) {

	}

	/**
	 * Returns [first day of this month at 00:00:00, today at 23:59:59]. On the 17th that is the
	 * 1st at midnight to the 17th just before midnight.
	 */
	public Date[] getDateStartMonthAndTomorow() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		Calendar cal2 = Calendar.getInstance();
		cal2.set(Calendar.HOUR_OF_DAY, 23);
		cal2.set(Calendar.MINUTE, 59);
		cal2.set(Calendar.SECOND, 59);

		Date[] dd = { cal.getTime(), cal2.getTime() };

		return dd;
	}

	public void p(String str) {
		DBManager.p(str);
	}


	/**
	 * activity is null until onAttach, so both wait-dialog helpers do nothing before that.
	 */
	public void waitDialogShow() {
		if (activity != null) {
			activity.showWaitDialog();
		}
	}

	public void waitDialogClose() {
		if (activity != null) {
			activity.closeWaitDialog();
		}
	}

	public void setupSearchView(SearchView mSearchView, final AbsListView listView) {
		listView.setTextFilterEnabled(true);

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to SearchView's default handling; filtering
				// happens as the user types.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// A null query becomes "" so the filter still runs.
				if (newText == null) {
					newText = "";
				}
				if (listView != null) {
					// Set the new filter text here.
					MyAdapter adp = (MyAdapter) listView.getAdapter();
					if (adp != null) {
						adp.getFilter().filter(newText);
					}
				}
				return true;
			}

		});
		mSearchView.setSubmitButtonEnabled(false);
		mSearchView.setQueryHint(getString(R.string.Search));
	}

	public void clearSearchView(SearchView mSearchView) {
		// Sets the query to "" without submitting, then drops focus and hides the keyboard.
		mSearchView.setQuery("", false);
		mSearchView.clearFocus();
		activity.hideKeyboard(mSearchView);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * True from onStart until onStop.
	 */
	public boolean isShowing() {
		return isShowing;
	}

}
