/*
 * Hosts the app's main screen: a left slide-out menu drawer around a single fragment container,
 * where each menu entry swaps in a fragment or runs an action. A static instance lets fragments
 * reach the activity. Fragments are built in short AsyncTasks and shown in onPostExecute, which
 * also closes the drawer. Save, delete and back are forwarded to the visible MyFragment, and
 * check-out wipes local data only when no orders are waiting to be sent. The customer list is the
 * first screen and the one most flows return to.
 */
package com.belvira.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvira.R;
import com.belvira.SPKEYS;
import com.belvira.adapters.MenuListAdapter;
import com.belvira.dao.Manager;
import com.belvira.db.DBManager;
import com.evrono.SharedPreferencesHelper;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainActivity extends UpdateCheckerActivity {

   public int indexCustomerList = -1;



	/**
	 * Set in onCreate, so it points at the most recently created MainActivity; MyFragment uses it
	 * to jump back to the customer list.
	 */
	private static MainActivity instance;

	public static MainActivity getInstance() {
		return instance;
	}

	private MenuDrawer mDrawer;
	private MenuListAdapter mListAdap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		checkForCrashes();

		// The drawer sits behind the content on the left and can be dragged from anywhere in the
		// window; its width comes from getGridWidht.
		mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
		mDrawer.setMenuSize(getGridWidht());
		mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);

		// Content and menu layouts go through the drawer, not setContentView, so findViewById on
		// the next lines resolves views inside them.
		mDrawer.setContentView(R.layout.fragment_main_container);
		mDrawer.setMenuView(R.layout.slide_menu_tools);

		// LEFT MENU
		String[] menu_item_left = getResources().getStringArray(R.array.menu_item_left);

		ListView lv1 = (ListView) findViewById(R.id.menulistview);
		mListAdap = new MenuListAdapter(this);
		mListAdap.setListValues(menu_item_left);
		lv1.setAdapter(mListAdap);

		getMenuButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.toggleMenu();
			}
		});

		// Positions follow the order of the menu_item_left array. Any other position only runs
		// firstLevelMenuItemClick.
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Runs before every menu action so an open options or messages fragment is removed
				// before the next screen replaces it.
				firstLevelMenuItemClick();

				if (position == 0) {
					checkItemCustomer();
				} else if (position == 1) {
					checkItemNewOrder();
				} else if (position == 2) {
					checkItemNotSendedOrders();
				} else if (position == 3) {
					checkItemDegegadou();
				} else if (position == 4) {
					synchronizeWithServer();
				} else if (position == 5) {
					logOut();
				}
			}
		});
		setTitle(getResources().getString(R.string.title_main));
		refreshMessages();

	


		setManagerName();



		// Opens the customer list as the starting screen once the drawer and manager header are
		// set up.
		checkItemCustomer();

	}

	private void setManagerName() {
		TextView text_menu_header = (TextView) findViewById(R.id.menuHeader);

		// The manager arrives as a serializable extra. If it is missing, setManager is not called
		// and the header keeps its layout text.
		Manager user = (Manager) getIntent().getSerializableExtra("Manager_Object");
		if (user != null) {
			setManager(user);
			text_menu_header.setText(getManager().getName());
		}
	   

	}

	public void checkItemCustomer() {
		new startFragmentCustomers().execute();
	
	}

	
	private void checkItemDegegadou() {
		new startFragmentDegegadou().execute();
	}

	private void checkItemNotSendedOrders() {
        new startFragmentNotSendedOrders().execute();     
		}

	public void checkItemNewOrder() {
		new startFragmentNewOrder().execute();
	}

   
	// ////////////////////////////////////////////////////////////////////////////
	// SInc
	// ////////////////////////////////////////////////////////////////////////////

	private void synchronizeWithServer() {
		closeMenu();
		FragmentSyncSelect fr = new FragmentSyncSelect();
		FragmentManager fm = getSupportFragmentManager();
		fr.show(fm, "FragmentSync");
	}

	/**
	 * The fragment is built in doInBackground and shown in onPostExecute on the UI thread.
	 * Each run keeps its own instance, so two quick taps each show the fragment they built.
	 */
	class startFragmentCustomers extends AsyncTask<Object, Object, Object> {
		FragmentCustomers fr_Customers;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object obj) {
			selectFragment(fr_Customers);
			closeMenu();
		}

		@Override
		protected Object doInBackground(Object... params) {
			fr_Customers = new FragmentCustomers();
			return null;
		}
	}
	
	/**
	 * Same build-then-show pattern as startFragmentCustomers, for the FragmentRecent screen.
	 */
	class startFragmentDegegadou extends AsyncTask<Object, Object, Object> {
		FragmentRecent fr_dega;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object obj) {
			selectFragment(fr_dega);
			closeMenu();
		}

		@Override
		protected Object doInBackground(Object... params) {
			fr_dega = new FragmentRecent();
			return null;
		}
	}

	/**
	 * Same build-then-show pattern, for the list of orders not yet sent.
	 */
	class startFragmentNotSendedOrders extends AsyncTask<Object, Object, Object> {
		FragmentOrdersNotSended fr;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object obj) {
			selectFragment(fr);
			closeMenu();
		}

		@Override
		protected Object doInBackground(Object... params) {
			fr = new FragmentOrdersNotSended();
			return null;
		}
	}

	/**
	 * Same pattern, but the fragment is configured before it is shown.
	 */
	class startFragmentNewOrder extends AsyncTask<Object, Object, Object> {
		FragmentNewOrder fr;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object obj) {
			selectFragment(fr);
			closeMenu();
		}

		@Override
		protected Object doInBackground(Object... params) {
			fr = new FragmentNewOrder();
			// Marks the order screen as top level, so MyFragment's back and close-without-saving
			// paths return to the customer list instead of popping the back stack.
			fr.isMainLevel = true;
			Bundle args = new Bundle();
			// No customer is preselected; typeOrder 1 is handed to FragmentNewOrder as is.
			args.putSerializable("Customer_Object", null);
			args.putSerializable("typeOrder", 1);
			fr.setArguments(args);
			return null;
		}
	}
	
	/**
	 * Wait dialog around a background check-out. to_checkOUT is written in doInBackground and read
	 * in onPostExecute, which AsyncTask runs after the background step finishes.
	 */
	public class checkOutTask extends AsyncTask<Object, Object, Object> {
	boolean to_checkOUT = true;
		@Override
		protected void onPreExecute() {
			showWaitDialog();
		}

		@Override
		protected void onPostExecute(Object obj) {

			closeWaitDialog();
			if (to_checkOUT)
				logOutForce();
		}

		@Override
		protected Object doInBackground(Object... params) {
			makeLog("Check Out");

			// Only when no orders are left is local data reset: tables dropped and recreated, the
			// user removed, the default route set to idRouteAll and the login, company, country
			// and currency keys cleared to "".
			if (DBManager.getInstance().checkOrderListisEmpty()) {
				DBManager.getInstance().dropAll();
				DBManager.getInstance().createAll();
				DBManager.getInstance().removeUser(getManager());

				SharedPreferencesHelper.putStringData(SPKEYS.default_route_id, FragmentRoute.idRouteAll);
				SharedPreferencesHelper.putStringData(SPKEYS.current_manager_login, "");
				SharedPreferencesHelper.putStringData(SPKEYS.companyName, "");
				SharedPreferencesHelper.putStringData(SPKEYS.selectedCountryCode, "");
				SharedPreferencesHelper.putStringData(SPKEYS.currency, "");
			} else {
				// Cleared so onPostExecute only closes the wait dialog and the user stays logged
				// in.
				to_checkOUT = false;
				showErrorDialog(getResources().getString(R.string.cant_check_out_there_is_orfers_to_send));

			}
			return null;
		}

	}

	public void checkOUT() {
		// Yes starts checkOutTask; No only closes the drawer.
		showConfirmDialog_YesNo(getResources().getString(R.string.Are_you_sure_checkOUT),
				new UpdateCheckerActivity.showSaveMassegeListener() {

					@Override
					public void onClickedOk() {

						new checkOutTask().execute();

					}

					@Override
					public void onClickedCancel() {
						closeMenu();
					}

				});
	}

	

	public void closeMenu() {
		// toggleMenu would open a closed drawer, so it is called only when the menu is visible.
		if (mDrawer.isMenuVisible())
			mDrawer.toggleMenu();
	}

	public void firstLevelMenuItemClick() {
		selectFragmentRemove(FragmentOptions.getInstance());
		selectFragmentRemove(FragmentMessagesList.getInstance());
	}

	private void checkForCrashes() {

	}

	@Override
	public void clickSave(View v) {
		// Expects the visible fragment to be a MyFragment or null; with none visible the click
		// does nothing.
		MyFragment myFragment = (MyFragment) getVisibleFragment();
		if (myFragment != null)
			myFragment.action_save();
	}

	@Override
	public void clickDelete(View v) {
		MyFragment myFragment = (MyFragment) getVisibleFragment();
		if (myFragment != null)
			myFragment.action_delete();
	}

	@Override
	public void revalidateLanguage() {
		MyFragment visibleFragment = (MyFragment) getVisibleFragment();
		// Redraws the menu rows so their labels are read again.
		mListAdap.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a wait dialog a task may have left open when the activity goes away.
		closeWaitDialog();
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the back press first. Otherwise the visible fragment decides, and
		// the default back runs only if it returns true. With no visible fragment the press is
		// ignored.
		if (mDrawer.isMenuVisible()) {
			closeMenu();
		} else {

			MyFragment myFragment = (MyFragment) getVisibleFragment();
			if (myFragment != null) {
				boolean runDefaultBack = myFragment.onBackPressed();
				if (runDefaultBack) {
					super.onBackPressed();
				}
			}

		}
	}

	public String getCurrency() {
		// Returns "" when no currency is stored, as after check-out.
		return SharedPreferencesHelper.getStringData(SPKEYS.currency, "");
	}


}
