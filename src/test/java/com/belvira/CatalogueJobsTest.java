/*
 * Drives the order screens end to end after login. It covers opening the catalogue from the drawer
 * or a customer card, moving through folders and crumbs, filtering, searching and sorting. It then
 * edits order lines on the quantity screen or the inline swipe editor, opens pictures, and checks
 * the summary's payment discount, sharing and delivery date. Helpers read what is shown through
 * the product grid's ProductMyItemAdapter, the navigator LinearLayout and TextViews found outside
 * lists. Saved lines are read from the adapter's orderItems map, keyed by a product system id
 * string such as "104". Loading and saving finish asynchronously, so UI steps are followed by
 * idle() or a wait on the listed names.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvira.adapters.ProductMyItemAdapter;
import com.belvira.dao.Customer;
import com.belvira.dao.Folder;
import com.belvira.dao.ManagerLog;
import com.belvira.dao.OrderHist;
import com.belvira.dao.OrderItem;
import com.belvira.dao.OrderItemHist;
import com.belvira.db.DBManager;
import com.belvira.sync.DBUpdaterV2;
import com.belvira.sync.URLProductImage;
import com.belvira.testutil.AppTestBase;
import com.belvira.ui.FragmentCustomers;
import com.belvira.ui.FragmentIssueOrderQuantity;
import com.belvira.ui.FragmentNewOrder;
import com.belvira.ui.FragmentNewOrderFinalStep;
import com.belvira.ui.FragmentPaymentMethods;
import com.belvira.ui.MyFragment;
import com.evrono.SharedPreferencesHelper;

import info.androidhive.imageslider.FullScreenViewActivity;
import info.androidhive.imageslider.GridViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Orders: new order or return, the catalogue, order lines, pictures and the summary. */
public class CatalogueJobsTest extends AppTestBase {

	/** The stand-in seed with orderDueDayCount 3 (the app's own default is 1). */
	@Override
	protected String[] serverArgs() {
		// The seed is copied to a temp file that is deleted when the JVM exits. The replace
		// matches that exact text, spacing included, and deliveryDateDefaultAndPicked relies on
		// the resulting 3.
		try {
			File seed = File.createTempFile("seed", ".json");
			seed.deleteOnExit();
			String text = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
			Files.write(seed.toPath(), text.replace("\"orderDueDayCount\": 1", "\"orderDueDayCount\": 3").getBytes(StandardCharsets.UTF_8));
			return new String[] { "--seed", seed.getPath() };
		} catch (IOException e) {
			// The IOException is wrapped because serverArgs declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}


	/**
	 * Names are returned in adapter order, so the assertions also check the order shown.
	 */
	private List<String> names(FragmentNewOrder fr) {
		GridView grid = (GridView) fr.getView().findViewById(R.id.grid_products);
		ProductMyItemAdapter ad = (ProductMyItemAdapter) grid.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++)
			out.add(ad.getItem(i).getName());
		return out;
	}

	private FragmentNewOrder newOrderFromDrawer() {
		loginToMain();
		ListView menu = (ListView) main.findViewById(R.id.menulistview);
		// Drawer row 1 opens a new order with no customer, and idle() lets that fragment
		// transaction commit before the catalogue is looked up.
		menu.performItemClick(null, 1, 1);
		idle();
		return catalogue();
	}

	private FragmentNewOrder catalogue() {
		FragmentNewOrder fr = shown(FragmentNewOrder.class);
		// A catalogue call returns only once the grid holds rows. For a folder that is meant to be
		// empty, waitNames is used instead.
		assertTrue(waitFor(() -> !names(fr).isEmpty(), 10000));
		return fr;
	}

	private static List<String> logs() {
		List<String> out = new ArrayList<>();
		for (ManagerLog l : DBManager.getInstance().getDefaultSession().getManagerLogDao().loadAll())
			out.add(l.getLog());
		return out;
	}

	@Test
	public void newOrderFromDrawerAndCard() {
		FragmentNewOrder fr = newOrderFromDrawer();
		assertEquals("[Drinks, Gift bag, Sweets]", names(fr).toString());
		((ListView) main.findViewById(R.id.menulistview)).performItemClick(null, 0, 0);
		idle();
		openCard("Ararat Market");
		click(main, R.id.layout_tools_order_new);
		fr = catalogue();
		assertEquals("[Drinks, Gift bag, Sweets]", names(fr).toString());
		// Opened from the customer card, the order screen receives typeOrder 1 in its arguments.
		assertEquals(1, fr.getArguments().getInt("typeOrder"));
		assertTrue(waitFor(() -> logs().contains("New Order To Customer : Ararat Market"), 5000));
	}

	@Test
	public void folderLoadEndsAfterScreenTurned() {
		FragmentNewOrder fr = newOrderFromDrawer();
		// The screen is turned while the tap's folder load is still running. The test passes if
		// the customers screen is found afterwards.
		turnWhileLoading(() -> tap(fr, "Drinks"));
		shown(FragmentCustomers.class);
	}

	private static ProductMyItemAdapter adapter(FragmentNewOrder fr) {
		return (ProductMyItemAdapter) ((GridView) fr.getView().findViewById(R.id.grid_products)).getAdapter();
	}

	/** Taps the catalogue row with this name (folder or product). */
	private static void tap(FragmentNewOrder fr, String name) {
		GridView grid = (GridView) fr.getView().findViewById(R.id.grid_products);
		ProductMyItemAdapter ad = adapter(fr);
		// The last row with a matching name wins. If none matches, pos stays -1 and the assert
		// below fails with the name.
		int pos = -1;
		for (int i = 0; i < ad.getCount(); i++)
			if (name.equals(ad.getItem(i).getName()))
				pos = i;
		assertTrue(name + " not listed", pos >= 0);
		// getChildAt is offset by the first visible position. If the row is not laid out, a fresh
		// view built by the adapter is passed to the click instead.
		View shownRow = grid.getChildAt(pos - grid.getFirstVisiblePosition());
		grid.performItemClick(shownRow != null ? shownRow : ad.getView(pos, null, grid), pos, pos);
		idle();
	}

	private static List<String> crumbs(FragmentNewOrder fr) {
		LinearLayout nav = (LinearLayout) fr.getView().findViewById(R.id.navigator);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < nav.getChildCount(); i++)
			out.add(((TextView) nav.getChildAt(i)).getText().toString());
		return out;
	}

	private void waitNames(FragmentNewOrder fr, String expected) {
		// The wait's result is ignored so that, on timeout, assertEquals reports the names
		// actually shown.
		waitFor(() -> names(fr).toString().equals(expected), 10000);
		assertEquals(expected, names(fr).toString());
	}

	@Test
	public void browseFoldersCrumbsAndHome() {
		FragmentNewOrder fr = newOrderFromDrawer();
		// Folder 7 goes under parent 2. After Drinks then Juices, the list shows Fresh beside
		// Apple juice, so parent 2 is the Juices folder.
		addFolder("7", "Fresh", "2");
		tap(fr, "Drinks");
		waitNames(fr, "[Juices, Mineral water 0.5 l]");
		tap(fr, "Juices");
		waitNames(fr, "[Apple juice 1 l, Fresh]");
		tap(fr, "Fresh");
		waitNames(fr, "[]");
		// Home, the ellipsis, then the last two crumbs
		List<String> trail = crumbs(fr);
		assertEquals(4, trail.size());
		assertEquals("[Juices, Fresh]", trail.subList(2, 4).toString());
		LinearLayout nav = (LinearLayout) fr.getView().findViewById(R.id.navigator);
		nav.getChildAt(1).performClick();
		idle();
		waitNames(fr, "[Apple juice 1 l, Fresh]");
		assertEquals("[Home, Drinks, Juices]", crumbs(fr).toString());
		// Now child 1 is the Drinks crumb, and clicking it lists Drinks' contents.
		nav.getChildAt(1).performClick();
		idle();
		waitNames(fr, "[Juices, Mineral water 0.5 l]");
		assertEquals("[Home, Drinks]", crumbs(fr).toString());
		nav.getChildAt(0).performClick();
		idle();
		waitNames(fr, "[Drinks, Gift bag, Sweets]");
		assertEquals("[Home]", crumbs(fr).toString());
	}

	private static void addFolder(String id, String name, String parent) {
		Folder f = new Folder();
		f.setSystemID(id);
		f.setName(name);
		f.setParent_systemID(parent);
		DBManager.getInstance().getDefaultSession().getFolderDao().insert(f);
	}

	@Test
	public void folderWithoutOwnIdListsAllProducts() {
		FragmentNewOrder fr = newOrderFromDrawer();
		// Placed under parent 0, the new folder joins the top level once Home reloads it. Tapping
		// it then lists all four seeded products rather than a folder's own contents.
		addFolder("-88", "All goods", "0");
		((LinearLayout) fr.getView().findViewById(R.id.navigator)).getChildAt(0).performClick();
		idle();
		waitNames(fr, "[All goods, Drinks, Gift bag, Sweets]");
		tap(fr, "All goods");
		waitNames(fr, "[Apple juice 1 l, Chocolate candies, Gift bag, Mineral water 0.5 l]");
	}

	/** Taps a product: its quantity screen opens. */
	private FragmentIssueOrderQuantity openLine(FragmentNewOrder fr, String name) {
		tap(fr, name);
		return shown(FragmentIssueOrderQuantity.class);
	}

	/** Types the quantity and saves; the screen closes back to the catalogue. */
	private void saveLine(FragmentIssueOrderQuantity q, String quantity) {
		((EditText) q.getView().findViewById(R.id.product_count_editText)).setText(quantity);
		q.getView().findViewById(R.id.button_save).performClick();
		// The screen counts as closed once its fragment is no longer added, which shows the save
		// was accepted.
		assertTrue(waitFor(() -> !q.isAdded(), 10000));
	}

	private static void tool(MyFragment fr, int id) {
		fr.getView().findViewById(id).performClick();
		idle();
	}

	@Test
	public void basketActualAndAllFilters() {
		loginToMain();
		// A history order for customer 1 with one Chocolate candies line (product 103) is what
		// makes the Actual filter list that product.
		OrderHist h = new OrderHist("h1");
		h.setCustomer_fID("1");
		h.setType(1);
		h.setStatus(0);
		DBManager.getInstance().getDefaultSession().getOrderHistDao().insert(h);
		DBManager.getInstance().getDefaultSession().getOrderItemHistDao()
				.insert(new OrderItemHist("hi1", null, null, 2, 3200, 3200, "Chocolate candies", "h1", "103"));
		openCard("Ararat Market");
		click(main, R.id.layout_tools_order_new);
		FragmentNewOrder fr = catalogue();
		saveLine(openLine(fr, "Gift bag"), "3");
		// Basket lists only the lines of the current order, and its radio button becomes checked.
		tool(fr, R.id.layout_tool_Basket);
		waitNames(fr, "[Gift bag]");
		assertTrue(((CompoundButton) fr.getView().findViewById(R.id.radio_tool_Basket)).isChecked());
		tool(fr, R.id.layout_tool_Actual);
		waitNames(fr, "[Chocolate candies]");
		tool(fr, R.id.layout_tool_all);
		waitNames(fr, "[Apple juice 1 l, Chocolate candies, Gift bag, Mineral water 0.5 l]");
		// back from a filter returns to the top level with no filter checked
		main.onBackPressed();
		waitNames(fr, "[Drinks, Gift bag, Sweets]");
		assertFalse(((CompoundButton) fr.getView().findViewById(R.id.radio_tool_all)).isChecked());
	}

	@Test
	public void searchProducts() {
		FragmentNewOrder fr = newOrderFromDrawer();
		tool(fr, R.id.layout_tool_all);
		waitNames(fr, "[Apple juice 1 l, Chocolate candies, Gift bag, Mineral water 0.5 l]");
		tool(fr, R.id.layout_tool_search_ic);
		SearchView search = (SearchView) fr.getView().findViewById(R.id.search_view);
		assertEquals(View.VISIBLE, search.getVisibility());
		// An upper-case query still finds Apple juice, so matching ignores case. An empty query
		// brings the full list back.
		search.setQuery("JUICE", false);
		waitNames(fr, "[Apple juice 1 l]");
		search.setQuery("", false);
		waitNames(fr, "[Apple juice 1 l, Chocolate candies, Gift bag, Mineral water 0.5 l]");
	}

	/** Opens the sort tool and picks the menu row at this index. */
	private void pickSort(FragmentNewOrder fr, int index) {
		tool(fr, R.id.layout_tool_sort);
		// The sort menu is a popup window. findList searches its content view depth first and
		// returns the first ListView, or null if there is none.
		ListView rows = findList(shadowOf(app).getLatestPopupWindow().getContentView());
		rows.performItemClick(rows.getAdapter().getView(index, null, rows), index, index);
		idle();
	}

	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	@Test
	public void sortAndGridView() {
		FragmentNewOrder fr = newOrderFromDrawer();
		// Index 0 gives reverse name order. Index 2 switches the grid to two columns and picking
		// it again returns to one, so the names there are read without waiting.
		pickSort(fr, 0);
		waitNames(fr, "[Sweets, Gift bag, Drinks]");
		pickSort(fr, 1);
		waitNames(fr, "[Sweets, Drinks, Gift bag]");
		pickSort(fr, 2);
		GridView grid = (GridView) fr.getView().findViewById(R.id.grid_products);
		assertEquals(2, grid.getNumColumns());
		assertEquals("[Gift bag, Sweets, Drinks]", names(fr).toString());
		pickSort(fr, 2);
		assertEquals(1, grid.getNumColumns());
	}

	/** Text of the screen's own view with this id (list rows reuse some ids). */
	private static String text(MyFragment f, int id) {
		// Because AdapterView subtrees are skipped, a list row that reuses the id is never
		// returned in place of the screen's own view.
		return ((TextView) outsideLists(f.getView(), id)).getText().toString();
	}

	private static View outsideLists(View v, int id) {
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup && !(v instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = outsideLists(((ViewGroup) v).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String lastDialog() {
		// The message of the most recent AlertDialog, used to tell which refusal or question was
		// shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void setQuantityAndPrice() {
		FragmentNewOrder fr = newOrderFromDrawer();
		FragmentIssueOrderQuantity q = openLine(fr, "Gift bag");
		assertEquals("Gift bag", text(q, R.id.product_name_label));
		EditText price = (EditText) q.getView().findViewById(R.id.price_editText);
		// The price starts at the product's price of 100 and can be edited while
		// changeProductPrice allows it.
		assertEquals("100", price.getText().toString());
		assertTrue(price.isEnabled());
		// Plus, plus, minus, plus leaves a quantity of 2, so the total reads 120 x 2 = 240.
		tool(q, R.id.button_plus);
		tool(q, R.id.button_plus);
		tool(q, R.id.button_minus);
		tool(q, R.id.button_plus);
		price.setText("120");
		assertEquals("120 x 2 = 240", text(q, R.id.textview_row_total));
		// leaving for the picture gallery and coming back keeps the edits
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		idle();
		assertTrue(q.isResumed());
		assertEquals("120", price.getText().toString());
		q.getView().findViewById(R.id.button_save).performClick();
		assertTrue(waitFor(() -> !q.isAdded(), 10000));
		// The line keeps the typed price of 120 apart from the default price of 100.
		OrderItem line = adapter(fr).orderItems.get("104");
		assertEquals(2, line.getQuantity(), 0);
		assertEquals(120, line.getPrice(), 0);
		assertEquals(100, line.getPriceDef(), 0);
		// The footer amount follows the line total of 240 and becomes visible once a line exists.
		assertTrue(waitFor(() -> "240".equals(text(fr, R.id.amount_textView)), 5000));
		assertEquals(View.VISIBLE, fr.getView().findViewById(R.id.layout_footer).getVisibility());
		// the line opens again with its own values
		FragmentIssueOrderQuantity again = openLine(fr, "Gift bag");
		assertEquals("2", text(again, R.id.product_count_editText));
		assertEquals("120", text(again, R.id.price_editText));
	}

	@Test
	public void zeroPriceOrQuantityRefusedAndPriceLocked() {
		FragmentNewOrder fr = newOrderFromDrawer();
		FragmentIssueOrderQuantity q = openLine(fr, "Gift bag");
		((EditText) q.getView().findViewById(R.id.price_editText)).setText("0");
		((EditText) q.getView().findViewById(R.id.product_count_editText)).setText("2");
		tool(q, R.id.button_save);
		// A price of 0 is refused with its own dialog before the quantity is looked at. The next
		// save shows quantity 0 is refused separately.
		assertEquals(main.getString(R.string.text_price_0), lastDialog());
		((EditText) q.getView().findViewById(R.id.price_editText)).setText("100");
		((EditText) q.getView().findViewById(R.id.product_count_editText)).setText("0");
		tool(q, R.id.button_save);
		assertEquals(main.getString(R.string.text_quantity_0), lastDialog());
		// a lone decimal point reads as 0 while typed and on save
		((EditText) q.getView().findViewById(R.id.product_count_editText)).setText(".");
		// The total echoes the typed text while computing it as 0.
		assertEquals("100 x . = 0", text(q, R.id.textview_row_total));
		tool(q, R.id.button_save);
		assertEquals(main.getString(R.string.text_quantity_0), lastDialog());
		assertTrue(q.isAdded());
		assertTrue(adapter(fr).orderItems.isEmpty());
		// back asks to save; No leaves the line unsaved
		main.onBackPressed();
		idle();
		assertEquals(main.getString(R.string.DoYouWantToSaveBeforeClose), lastDialog());
		// The negative button is No: the screen closes and orderItems stays empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(waitFor(() -> !q.isAdded(), 5000));
		assertTrue(adapter(fr).orderItems.isEmpty());
		// a company without changeProductPrice (stored at login): the price can't be typed
		SharedPreferencesHelper.putBooleanData(SPKEYS.changeProductPrice, false);
		// The flag is read when the quantity screen opens, so the screen opened after it is set
		// has its price field disabled.
		assertFalse(openLine(fr, "Gift bag").getView().findViewById(R.id.price_editText).isEnabled());
	}

	/** Swipes the row right to left in list mode, which opens the inline quantity editor. */
	private static void swipe(FragmentNewOrder fr, String name) {
		GridView grid = (GridView) fr.getView().findViewById(R.id.grid_products);
		View.OnTouchListener swipes = shadowOf(grid).getOnTouchListener();
		// Down at x 600 and up at x 100 90 ms later, on the same row height, make a right-to-left
		// move. It is fed straight to the grid's touch listener, so the tap that follows opens the
		// inline editor instead of the quantity screen.
		swipes.onTouch(grid, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 40, 0));
		swipes.onTouch(grid, MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 100, 40, 0));
		tap(fr, name);
	}

	@Test
	public void swipeQuickEditAndInlineDelete() {
		FragmentNewOrder fr = newOrderFromDrawer();
		swipe(fr, "Gift bag");
		View editor = fr.getView().findViewById(R.id.layout_Quantity);
		assertEquals(View.VISIBLE, editor.getVisibility());
		assertEquals("100", text(fr, R.id.textView_Quantity_Price));
		// The editor's x equals the grid width minus its own width, within 1 px, so it is placed
		// at the right edge.
		assertEquals(fr.getView().findViewById(R.id.grid_products).getWidth() - editor.getWidth(), editor.getX(), 1);
		((EditText) fr.getView().findViewById(R.id.textView_Quantity_Price)).setText("100.5");
		tool(fr, R.id.button_Quantity_plus);
		tool(fr, R.id.button_Quantity_plus);
		tool(fr, R.id.button_Quantity_save);
		assertEquals(View.GONE, editor.getVisibility());
		OrderItem line = adapter(fr).orderItems.get("104");
		assertEquals(2, line.getQuantity(), 0);
		assertEquals(100.5, line.getPrice(), 0);
		// the editor reopens with the line; an emptied quantity is refused
		swipe(fr, "Gift bag");
		assertEquals("2", text(fr, R.id.textView_Quantity_count));
		((EditText) fr.getView().findViewById(R.id.textView_Quantity_count)).setText("");
		tool(fr, R.id.button_Quantity_save);
		assertEquals(main.getString(R.string.text_quantity_0), ShadowToast.getTextOfLatestToast());
		((EditText) fr.getView().findViewById(R.id.textView_Quantity_count)).setText(".");
		tool(fr, R.id.button_Quantity_save);
		assertEquals(main.getString(R.string.text_quantity_0), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, editor.getVisibility());
		// Delete removes the line, hides the editor and sets the amount back to 0.
		tool(fr, R.id.button_Quantity_delete);
		assertTrue(adapter(fr).orderItems.isEmpty());
		assertEquals(View.GONE, editor.getVisibility());
		assertEquals("0", text(fr, R.id.amount_textView));
	}

	@Test
	public void removeLineFromQuantityScreen() {
		FragmentNewOrder fr = newOrderFromDrawer();
		saveLine(openLine(fr, "Gift bag"), "3");
		FragmentIssueOrderQuantity q = openLine(fr, "Gift bag");
		tool(q, R.id.button_delete);
		assertEquals(main.getString(R.string.are_you_sure_delete), lastDialog());
		// The positive button confirms the delete. With no lines left, the footer is hidden and
		// the amount reads 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> !q.isAdded(), 5000));
		assertTrue(waitFor(() -> adapter(fr).orderItems.isEmpty(), 5000));
		assertTrue(waitFor(() -> fr.getView().findViewById(R.id.layout_footer).getVisibility() == View.GONE, 5000));
		assertEquals("0", text(fr, R.id.amount_textView));
	}

	@Test
	public void pictureGalleryFromImagesSync() {
		FragmentNewOrder fr = newOrderFromDrawer();
		final boolean[] done = new boolean[1];
		// The first argument is null and only onSuccess sets the flag, so a failed picture sync
		// shows up only as the 20000 ms wait running out.
		URLProductImage.getInstance().fill(null, new DBUpdaterV2.OnUpdateCompletedCallback() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onError(String error) {
			}
		});
		assertTrue(waitFor(() -> done[0], 20000));
		tool(fr, R.id.layout_tool_all);
		waitNames(fr, "[Apple juice 1 l, Chocolate candies, Gift bag, Mineral water 0.5 l]");
		FragmentIssueOrderQuantity q = openLine(fr, "Apple juice 1 l");
		tool(q, R.id.button_picture);
		// waitForActivity returns the gallery's start intent. Robolectric builds the activity from
		// it so its grid can be checked.
		Intent grid = waitForActivity(GridViewActivity.class, 5000);
		assertNotNull(grid);
		GridViewActivity gallery = Robolectric.buildActivity(GridViewActivity.class, grid).setup().get();
		GridView pics = (GridView) gallery.findViewById(info.androidhive.imageslider.R.id.grid_view);
		assertEquals(2, pics.getAdapter().getCount());
		// Apple juice has two pictures, and tapping the second opens the pager at index 1.
		pics.performItemClick(pics.getAdapter().getView(1, null, pics), 1, 1);
		Intent full = waitForActivity(FullScreenViewActivity.class, 5000);
		ViewPager pager = (ViewPager) Robolectric.buildActivity(FullScreenViewActivity.class, full).setup().get()
				.findViewById(info.androidhive.imageslider.R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// a product without downloaded pictures
		main.onBackPressed();
		assertTrue(waitFor(() -> !q.isAdded(), 5000));
		tool(openLine(fr, "Gift bag"), R.id.button_picture);
		assertEquals(main.getString(R.string.There_is_no_images_for_this_product), lastDialog());
	}

	/** Sevan Foods: 3 x Gift bag (100) and 1 x Chocolate candies (3200), then the catalogue footer. */
	private FragmentNewOrderFinalStep summary() {
		loginToMain();
		openCard("Sevan Foods");
		click(main, R.id.layout_tools_order_new);
		FragmentNewOrder fr = catalogue();
		saveLine(openLine(fr, "Gift bag"), "3");
		tool(fr, R.id.layout_tool_all);
		waitNames(fr, "[Apple juice 1 l, Chocolate candies, Gift bag, Mineral water 0.5 l]");
		saveLine(openLine(fr, "Chocolate candies"), "1");
		tool(fr, R.id.layout_footer);
		FragmentNewOrderFinalStep sum = shown(FragmentNewOrderFinalStep.class);
		// 3 x 100 + 1 x 3200 = 3500. The total is filled asynchronously, so the helper waits for
		// it.
		assertTrue(waitFor(() -> "3500".equals(text(sum, R.id.total_textView)), 5000));
		return sum;
	}

	@Test
	public void summaryWithAmountDiscountAndTotal() {
		FragmentNewOrderFinalStep sum = summary();
		assertEquals("Sevan Foods", text(sum, R.id.customer_name_textView));
		assertEquals("3500", text(sum, R.id.amount_textView));
		assertEquals("0", text(sum, R.id.per_discount_textView));
		assertEquals("0", text(sum, R.id.amount_discount_textView));
		GridView lines = (GridView) sum.getView().findViewById(R.id.grid_products);
		assertEquals(2, lines.getAdapter().getCount());
		// a line changed before a payment method is picked: the totals follow
		lines.performItemClick(null, 1, 1);
		saveLine(shown(FragmentIssueOrderQuantity.class), "4");
		assertTrue(waitFor(() -> "3600".equals(text(sum, R.id.total_textView)), 5000));
	}

	@Test
	public void paymentMethodSetsCustomerDiscount() {
		FragmentNewOrderFinalStep sum = summary();
		tool(sum, R.id.layout_payment_mode);
		FragmentPaymentMethods pay = shown(FragmentPaymentMethods.class);
		RadioGroup rows = (RadioGroup) pay.getView().findViewById(R.id.list_paymentMethods);
		View bank = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			RadioButton r = (RadioButton) rows.getChildAt(i).findViewById(R.id.radio_aa);
			if (r != null && "Bank transfer".equals(r.getText().toString()))
				bank = rows.getChildAt(i);
		}
		assertNotNull(bank);
		// The bank transfer row shows -2 %. Picking it closes the list and applies 2 % to 3500,
		// giving 70 off and a total of 3430.
		assertEquals("-2 " + main.getString(R.string.persentage), ((TextView) bank.findViewById(R.id.per_label_textView)).getText().toString());
		bank.findViewById(R.id.radio_aa).performClick();
		assertTrue(waitFor(() -> !pay.isAdded(), 5000));
		assertTrue(waitFor(() -> "3430".equals(text(sum, R.id.total_textView)), 5000));
		assertEquals("2", text(sum, R.id.per_discount_textView));
		assertEquals("70", text(sum, R.id.amount_discount_textView));
		assertEquals("Bank transfer", text(sum, R.id.payment_method_value));
		tool(sum, R.id.layout_tool_share);
		// The shared text lists Chocolate candies before Gift bag, then the discount, total and
		// delivery date. The date is taken from the screen, and the text sits in the EXTRA_INTENT
		// of the started chooser intent.
		assertEquals("Customer: Sevan Foods\nChocolate candies: 1 x 3200 = 3200\nGift bag: 3 x 100 = 300\nDiscount: 2% = 70\nTotal: 3430\nDelivery date: "
				+ text(sum, R.id.txt_delevery_date), ((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deliveryDateDefaultAndPicked() {
		FragmentNewOrderFinalStep sum = summary();
		// today + orderDueDayCount (3 from the server)
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 3);
		assertEquals(FormatUtils.formatDate(due.getTime()), text(sum, R.id.txt_delevery_date));
		tool(sum, R.id.layout_delevery_date);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months start at 0, and MARCH is shown as 03 in the day.month.year text.
		d.updateDate(2030, Calendar.MARCH, 15);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("15.03.2030", text(sum, R.id.txt_delevery_date));
	}
}
