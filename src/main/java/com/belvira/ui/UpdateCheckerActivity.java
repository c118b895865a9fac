/*
 * Base activity for the app's screens: it installs a custom action bar whose two buttons open and
 * close the options panel and the message list as overlay fragments in R.id.container. It also
 * handles fragment navigation and shows alert, confirm and wait dialogs, posting them to the UI
 * thread where needed. It writes manager log rows on background threads, hides the soft keyboard
 * when a touch leaves a text field, and reapplies resources after a locale change before calling
 * the subclass's revalidateLanguage. selectFragmentAdd and selectFragmentRemove share the request
 * code -3, which marks an overlay whose removal must give the title back to the fragment beneath
 * it.
 */
package com.belvira.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.belvira.AraqichSession;
import com.belvira.R;
import com.belvira.dao.Manager;
import com.belvira.dao.ManagerLog;
import com.belvira.dao.Message;
import com.belvira.db.DBManager;
import com.belvira.sync.SynchronizingManager;
import com.belvira.sync.URLManager;
import com.belvira.sync.UpdateApplicationAPK;
import com.fontawesome.ButtonAwesome;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Subclasses must implement revalidateLanguage, which runs at the end of every
 * onConfigurationChanged, including the calls made by setLocale.
 */
public abstract class UpdateCheckerActivity extends ActionBarActivity {

	NotificationManager NM;

	protected TextView txt_tit;
	private TextView textview_messageCount;
	/**
	 * Stays null until setManager is called; while it is null, makeLog writes no log row.
	 */
	private Manager manager = null;
	private ActionBar actionBar;
	/**
	 * Static, so one counter is shared by all instances; it is appended to the creation time in
	 * millis so two logs made in the same millisecond still get distinct IDs, e.g. 1000_0 and
	 * 1000_1.
	 */
	private static final AtomicLong logID = new AtomicLong();
	/**
	 * Written only by the four lifecycle overrides below and read through isActive().
	 */
	private boolean isActive = false;

	public Manager getManager() {
		return manager;
	}

	public void setManager(Manager manager) {
		this.manager = manager;
	}

	public boolean isActive() {
		return isActive;
	}

	protected ButtonAwesome menuButton;


	/**
	 * The custom view is inflated with a null root because it is handed to the action bar rather
	 * than attached to a parent here; any failure while setting up the bar is swallowed so the
	 * activity still starts.
	 */
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View customActionBar = inflater.inflate(R.layout.custom_action_bar_v2, null, false);

			actionBar.setCustomView(customActionBar);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		} catch (Exception ex) {}

		// These lookups can return null, for example if the action bar setup above failed, which
		// is why setTitle and getMyTitle check txt_tit and each listener below is set only after a
		// null check.
		menuButton = (ButtonAwesome) findViewById(R.id.actionbar_menu);
		textview_messageCount = (TextView) findViewById(R.id.textview_messageCount);
		txt_tit = (TextView) findViewById(R.id.activity_title_textView);

		ButtonAwesome actionbar_options = (ButtonAwesome) findViewById(R.id.actionbar_options);
		if (actionbar_options != null) {
			actionbar_options.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The message list is closed first so that at most one of the two overlays is
					// shown; then the options panel is toggled by its isShowing state.
					selectFragmentRemove(FragmentMessagesList.getInstance());
					if (FragmentOptions.getInstance().isShowing())
						selectFragmentRemove(FragmentOptions.getInstance());
					else
						selectFragmentAdd(FragmentOptions.getInstance());
				}
			});
		}

		ButtonAwesome layout_actionbar_message = (ButtonAwesome) findViewById(R.id.button_message);
		if (layout_actionbar_message != null) {
			// toggles the message list, closing the options panel first
			layout_actionbar_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectFragmentRemove(FragmentOptions.getInstance());
					
					if (FragmentMessagesList.getInstance().isShowing())
						selectFragmentRemove(FragmentMessagesList.getInstance());
					else
						selectFragmentAdd(FragmentMessagesList.getInstance());
				}
			});
		}
	}

	/**
	 * Uses the max_menu_widht dimension unless that would leave less than 90 px to its right; e.g.
	 * with max 320 on a 480 px screen, 160 >= 90 gives 320, but on a 360 px screen 40 < 90 gives
	 * 360 - 90 = 270.
	 */
	public int getGridWidht() {
		final int min_right_margen = 90;
		float max_grid_margen = getResources().getDimension(R.dimen.max_menu_widht);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screen_width = metrics.widthPixels;
		int result;
		if (screen_width - max_grid_margen >= min_right_margen)
			result = (int) max_grid_margen;
		else
			result = screen_width - min_right_margen;
		return result;
	}
	
	/**
	 * Can be called from any thread; Yes writes a "Log Off" log and then forces the logout, while
	 * No only closes MainActivity's menu.
	 */
	public void logOut() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showConfirmDialog_YesNo(getResources().getString(R.string.are_you_sure_to_logoff), new showSaveMassegeListener() {

					@Override
					public void onClickedOk() {
						makeLog("Log Off");
						logOutForce();
					}
					
					@Override
					public void onClickedCancel() {
						MainActivity.getInstance().closeMenu();
					}
				});
			}
		});
	}
	
	/**
	 * Finishes the MainActivity instance if one exists, then starts LoginActivity in a cleared
	 * task; LoginActivity.getInstance() must be non-null because the target class is read from
	 * that instance.
	 */
	public void logOutForce() {
		if (MainActivity.getInstance() != null)
			MainActivity.getInstance().finish();
		Intent intent = new Intent(MainActivity.getInstance(), LoginActivity.getInstance().getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Posted to the UI thread so it can be called from any thread; it does nothing when there is
	 * no title view.
	 */
	public void setTitle(final String title) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (txt_tit != null)
					txt_tit.setText(title);
			}
		});
	}

	/**
	 * Returns an empty string when there is no title view; makeLog calls it from its background
	 * thread to record the screen name.
	 */
	public String getMyTitle(){
		String title="";
		if (txt_tit != null)
			title=txt_tit.getText().toString();
		return title; 
	}

	/**
	 * Both methods need onCreate to have obtained actionBar.
	 */
	protected void hideActionBar() {
		actionBar.hide();
	}

	protected void showActionBar() {
		actionBar.show();
	}

	/**
	 * Lets the visible fragment restore its title before the back stack pops; the visible fragment
	 * must be a MyFragment or null, or the cast fails.
	 */
	@Override
	public void onBackPressed() {
		MyFragment f=(MyFragment) getVisibleFragment();
		if (f!=null){
			f.setTitle();
		}
		super.onBackPressed();
	}

	public void onStart(){
		// isActive is true from onStart or onResume until the next onPause or onStop.
		isActive = true;
		super.onStart();
	}

	public void onStop(){
		isActive = false;
		super.onStop();
	}
	
	public void onPause() {
		isActive = false;
		super.onPause();
	}

	protected void onResume() {
		isActive = true;
		super.onResume();
	}

	/**
	 * Empty here, so both do nothing unless a subclass overrides them.
	 */
	public void clickSave(View v) {}

	public void clickDelete(View v) {}

	/**
	 * Swaps the container content and tags it with the fragment's simple class name. Only
	 * non-main-level fragments get slide animations and a back stack entry, so Back reverses those
	 * swaps but not a swap to a main-level fragment. commitAllowingStateLoss avoids an exception
	 * after onSaveInstanceState, at the cost that the change may not be restored.
	 */
	public void selectFragment(MyFragment view) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (!view.isMainLevel){
			ft.setCustomAnimations(R.animator.anim_obj_slide_in_right, R.animator.anim_obj_slide_out_left,
					R.animator.anim_obj_slide_in_left,R.animator.anim_obj_slide_out_right);
			ft.addToBackStack(null);
		}

		ft.replace(R.id.container, view, view.getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	}

	/**
	 * Recurses through every descendant and marks each one not clickable; the group passed in
	 * keeps its own clickable state.
	 */
	public void disableTouch(ViewGroup viewGroup){
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			view.setClickable(false);
			if (view instanceof ViewGroup) {
				disableTouch((ViewGroup) view);
			}
		}
	}

	/**
	 * Adds rather than replaces, so the parent stays underneath. It uses the parent's fragment
	 * manager, names the back stack entry after the parent's class, records the child with
	 * parentFr.addFragment, and sets the parent as target with requestCode so the child can report
	 * back.
	 */
	public void selectFragmentForResult(MyFragment view,MyFragment parentFr,int requestCode) {
		FragmentTransaction ft = parentFr.getFragmentManager().beginTransaction();
		if (!view.isMainLevel){
			ft.setCustomAnimations(R.animator.anim_obj_slide_in_right, R.animator.anim_obj_slide_out_left,
					R.animator.anim_obj_slide_in_left,R.animator.anim_obj_slide_out_right);
			ft.addToBackStack(parentFr.getClass().getName());
		}
		ft.add(R.id.container, view, view.getClass().getSimpleName());
		parentFr.addFragment(view);
		view.setTargetFragment(parentFr, requestCode);
		ft.commitAllowingStateLoss();
	}

	public void selectFragmentAdd(MyFragment view) {
		// Skipped when the fragment is already added, so repeated taps cannot stack duplicates.
		if (!view.isAdded()){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.anim_obj_slide_in_top, R.animator.anim_obj_slide_out_top);
			// The target is taken before the add, so getVisibleFragment still returns the fragment
			// underneath; -3 tells selectFragmentRemove to restore that fragment's title.
			view.setTargetFragment(getVisibleFragment(), -3);
			ft.add(R.id.container, view, view.getClass().getSimpleName());
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Removes the overlay with the same slide animation used to add it.
	 */
	public void selectFragmentRemove(MyFragment view) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.animator.anim_obj_slide_in_top, R.animator.anim_obj_slide_out_top);
		ft.remove(view);
		ft.commitAllowingStateLoss();
		// Only overlays shown through selectFragmentAdd carry -3; their target gets its title back
		// if it is still added, and a null target is skipped.
		if (view.getTargetRequestCode() == -3){
			MyFragment ff=(MyFragment) view.getTargetFragment();
			if (ff != null && ff.isAdded())
				ff.setTitle();
		}

	}

	/**
	 * Always returns a new list without null entries; it is empty when the manager reports no
	 * fragments.
	 */
	public List<Fragment> getSupportFragments() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		List<Fragment> list = new ArrayList<Fragment>();
		if (fragments != null){
			for (Fragment fragment : fragments) {
				if (fragment != null){
					list.add(fragment);
				}
			}		
			return list;
		} else {
			return list;
		}
	}


	/**
	 * Returns the fragment added last to the container, so an overlay added after the main
	 * fragment wins; else the last visible one in the manager's list. Null when nothing is visible.
	 */
	public Fragment getVisibleFragment(){
		// getFragments() reuses freed slots, so its order is not the order fragments were added.
		Fragment top = getSupportFragmentManager().findFragmentById(R.id.container);
		if (top != null && top.isVisible())
			return top;
		// Fallback when the container has no visible fragment: the loop keeps the last visible
		// entry.
		List<Fragment> fragments=getSupportFragments();
		Fragment fr=null;
		if (fragments != null){
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment.isVisible())
					fr= fragment;
			}
		}
		return fr;
	}

	/**
	 * Forwards only to a MyFragment; other fragment types and the no-fragment case are ignored.
	 */
	public void repaint() {
		Fragment fr=getVisibleFragment();
		if (fr != null && fr instanceof MyFragment){
			((MyFragment)fr).repaint();
		}
	}

	private AlertDialog getAlertDialog() {
		return new AlertDialog.Builder(this).create();
	}

	public void showErrorDialog(int resource) {
		showErrorDialog(getResources().getString(resource));
	}

	/**
	 * Usable from any thread; the dialog is built on the UI thread and printed through p before it
	 * is shown.
	 */
	public void showErrorDialog(String msg) {
		final String msg2=msg;
		runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog alertDialog = getAlertDialog();
				p("alertDialog = " + alertDialog);
				alertDialog.setTitle(getResources().getString(R.string.info));
				alertDialog.setMessage(msg2);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}


				});
				alertDialog.setIcon(R.drawable.ic_error);
				alertDialog.show();
			}
		});
	}


	public void showInfoDialog(String msg) {
		final String msg2=msg;
		runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(UpdateCheckerActivity.this).create();
				alertDialog.setTitle(getResources().getString(R.string.info));
				alertDialog.setMessage(msg2);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}

				});
				alertDialog.setIcon(R.drawable.ic_info);
				alertDialog.show();
			}
		});
	}
	
	/**
	 * The listener's onClickedOk runs before the dialog is dismissed; this dialog never calls
	 * onClickedCancel.
	 */
	public void showInfoDialog(String msg,final showSaveMassegeListener litener) {
		final String msg2 = msg;
		runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(UpdateCheckerActivity.this).create();
				alertDialog.setTitle(getResources().getString(R.string.info));
				alertDialog.setMessage(msg2);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						litener.onClickedOk();
						alertDialog.dismiss();
					}

				});
				alertDialog.setIcon(R.drawable.ic_info);
				alertDialog.show();
			}
		});
	}

	public void showSuccessDialog(String msg) {
		final String msg2 = msg;
		runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(UpdateCheckerActivity.this).create();
				alertDialog.setTitle(getResources().getString(R.string.success));
				alertDialog.setMessage(msg2);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}

				});
				alertDialog.setIcon(R.drawable.ic_success);
				alertDialog.show();
			}
		});
	}

	/**
	 * Same as the one-argument version, except that OK first calls the listener's onClickedOk.
	 */
	public void showSuccessDialog(String msg,final showSaveMassegeListener litener) {
		final String msg2 = msg;
		runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(UpdateCheckerActivity.this).create();
				alertDialog.setTitle(getResources().getString(R.string.success));
				alertDialog.setMessage(msg2);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						litener.onClickedOk();
						alertDialog.dismiss();
					}

				});
				alertDialog.setIcon(R.drawable.ic_success);
				alertDialog.show();
			}
		});
	}

	/**
	 * Each call starts a new thread, so the title is read and the row inserted after this method
	 * returns. The catch covers only creating or starting the thread, not failures inside run.
	 * Without a manager, nothing is written but the line is still printed.
	 */
	public void makeLog(final String logstr) {
		try {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if (getManager() != null) {
						ManagerLog log = new ManagerLog();
						log.setLog(logstr);
						log.setCreatedAt(new Date());
						log.setManager(getManager());
						log.setDevice(SynchronizingManager.getInstance().getDeviceID());
						log.setScreen(getMyTitle());
						log.setSystemID(log.getCreatedAt().getTime() + "_" + logID.getAndIncrement());
						DBManager.getInstance().getDefaultSession().getManagerLogDao().insert(log);
						
					}
					p("getMyTitle() = " + getMyTitle() + " logstr : " + logstr);
				}
			}).start();
		} catch (Exception ex) {
			showErrorDialog("Error : " + getMyTitle() + " log : " + logstr + " manager : " + getManager());
		}
	}

	public ButtonAwesome getMenuButton() {
		return menuButton;
	}

	public void p(String str) {
		DBManager.p(str);
	}

	/**
	 * Unlike showConfirmDialog_YesNo it is not posted to the UI thread, so it must be called from
	 * that thread; Save maps to onClickedOk and No to onClickedCancel.
	 */
	public void showConfirmDialog_SaveNo(String massege,final showSaveMassegeListener mmsa) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Confirm));
		builder.setIcon(R.drawable.ic_question);
		builder.setMessage(massege);
		builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mmsa.onClickedOk();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mmsa.onClickedCancel();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Any exception while building or showing the dialog is swallowed, in which case neither
	 * callback runs.
	 */
	public void showConfirmDialog_YesNo(final String massege,final showSaveMassegeListener mmsa) {	//YesNo
		runOnUiThread(new Runnable() {
			public void run() {
				try{	
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateCheckerActivity.this);
					builder.setTitle(getResources().getString(R.string.Confirm));
					builder.setIcon(R.drawable.ic_question);
					builder.setMessage(massege);
					builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mmsa.onClickedOk();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mmsa.onClickedCancel();
						}
					});

					AlertDialog dialog=builder.create();
					dialog.show();
				}
				catch (Exception ex) {}
			}
		});
	}

	/**
	 * Static, so a single wait dialog is tracked across all instances of this activity.
	 */
	private static ProgressDialog dialog_wait; 

	/**
	 * The dialog is attached to MainActivity's instance, not to this activity; any previous wait
	 * dialog is closed first, so at most one is tracked.
	 */
	public void showWaitDialog() {
		try{ 
			runOnUiThread(new Runnable() {
				public void run() {
					closeWaitDialog();
					dialog_wait = null; 
					dialog_wait = ProgressDialog.show(MainActivity.getInstance(),"", "Please Wait ...");
				}
			});
		}  
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not posted to the UI thread, and the reference is kept after dismissing, so repeated calls
	 * dismiss the same dialog again.
	 */
	public void closeWaitDialog() {
		if(dialog_wait != null)
			dialog_wait.dismiss();
	}

	/**
	 * Callbacks for the two-button confirm dialogs; the single-button info and success dialogs
	 * only ever call onClickedOk.
	 */
	public interface showSaveMassegeListener {//Save or No
		public void onClickedOk();
		public void onClickedCancel();
	}
	
	public void hideKeyboard(View view_last) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view_last.getWindowToken(), 0);
	}

	public void hideKeyboard() {
		// Only when some view has focus:
		if (getCurrentFocus() != null){
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Refreshes AraqichSession on every touch. The focused view is read before and after normal
	 * dispatch; if focus afterwards is not on an EditText or SearchView, the previously focused
	 * view loses focus and the keyboard is hidden. A SearchView that lost focus also has its query
	 * emptied without submitting it.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		AraqichSession.getInstance().refresh();
		View view_last = getCurrentFocus();//hide virtual keyboard

		boolean ret = super.dispatchTouchEvent(event);

		View view = getCurrentFocus();

		boolean textFieldFocused = ((view instanceof EditText) || (view instanceof SearchView));
		if (!textFieldFocused) {
			if (view_last instanceof SearchView)
				((SearchView) view_last).setQuery("", false);
			if (view_last != null) {
				view_last.clearFocus();
				hideKeyboard(view_last);
			}
		}
		return ret;
	}

	/**
	 * The unread-message query runs in doInBackground, and the badge is updated from onPostExecute
	 * on the UI thread. A null list leaves the badge unchanged, zero hides it with INVISIBLE so it
	 * keeps its space, and any other count is shown as text.
	 */
	public void refreshMessages() {
		new AsyncTask<Integer, Void, Void>() {
			List<Message> list;

			@Override
			protected void onPostExecute(Void result) {
				if (list != null && textview_messageCount != null)
					textview_messageCount.post(new Runnable() {

						@Override
						public void run() {
							if (list.size() > 0) {
								textview_messageCount.setVisibility(View.VISIBLE);
								textview_messageCount.setText(list.size() + "");
							} else
								textview_messageCount.setVisibility(View.INVISIBLE);
						}
					});
				super.onPostExecute(result);
			}

			@Override
			protected Void doInBackground(Integer... params) {
				list = DBManager.getInstance().fillMessagesNotReaded();
				return null;
			}
		}.execute();
	}


	/**
	 * Fetches the server's APK version and passes it to updateAPK(String); if that fails, the
	 * error is printed and no update task starts.
	 */
	public void updateAPK() {
		try {
			String ver = URLManager.getInstance().getServerVersionAPK();
			updateAPK(ver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void updateAPK(String version) {
		final UpdateApplicationAPK up = new UpdateApplicationAPK();
		up.execute(version);
	}

	/**
	 * Prints all three values, then offers a plain-text ACTION_SEND through a chooser titled with
	 * send_to; any failure to start it is printed and swallowed.
	 */
	public void actionShare(String tit, String subject, String text) {
		DBManager.p("Title : " + tit + " Subject : " + subject + " Text : " + text);
		try{
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TITLE, tit);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send_to)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public abstract void revalidateLanguage();

	/**
	 * Builds the locale from the language code alone, writes it into the current configuration and
	 * calls onConfigurationChanged directly, so resources are updated and revalidateLanguage runs.
	 */
	public void setLocale(String lang) {
		Locale myLocale = new Locale(lang);
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		onConfigurationChanged(conf);
	}
	
	/**
	 * Resources are updated before super and revalidateLanguage so that strings read there come
	 * from the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		res.updateConfiguration(newConfig, dm);
		super.onConfigurationChanged(newConfig);
		revalidateLanguage();
	}

	public void printIntentSetKeys(Intent data) {
		// an intent without extras has nothing to print
		if (data.getExtras() == null)
			return;
		// Values are read with getStringExtra, so extras that are not strings print as null.
		Iterator<String> keys = data.getExtras().keySet().iterator();
		while(keys.hasNext()){
			String key = keys.next();
			DBManager.p("KKKKK KEY = " + key + " Value = " + data.getStringExtra(key));
		}
	}
}
