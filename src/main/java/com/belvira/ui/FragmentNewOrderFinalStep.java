/*
 * Final screen for creating or editing an order: it shows the order lines with quantity and price,
 * the customer, payment type, delivery date, discount and total, and it saves or deletes the order
 * in the database. On start, editCustomer reads the customer from the arguments bundle, and
 * fillOrderItemsTask loads the items into map_orderItems. setFolderToActiveTask then builds the
 * product list for the adapter, and calcTotal recomputes amount, discount and total. The arguments
 * bundle is shared state: pickers opened for result get this same bundle, and the payment type and
 * edited item are read back from its keys. When the order passed in cannot be changed, toNotChange
 * blocks every editing action. Saving runs on a background thread that writes the order, inserts
 * or updates its items, and deletes the items collected in map_orderItems_deleted.
 */
package com.belvira.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belvira.FormatUtils;
import com.belvira.MyOrder;
import com.belvira.MyProduct;
import com.belvira.R;
import com.belvira.SPKEYS;
import com.belvira.Sort;
import com.belvira.SortOrder;
import com.belvira.adapters.ProductMyItemAdapter;
import com.belvira.dao.Customer;
import com.belvira.dao.Order;
import com.belvira.dao.OrderItem;
import com.belvira.dao.PaymentType;
import com.belvira.dao.Product;
import com.belvira.db.DBManager;
import com.evrono.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class FragmentNewOrderFinalStep extends MyFragment {
	private TextView amount_textView;
	private TextView amount_discount_textView;
	private TextView totalTextView;
	private TextView per_discount_textView;
	private TextView txt_delevery_date;
	private TextView payment_method_value;
	private TextView customer_name_textView;
	private ProductMyItemAdapter productsListAdapter;
	private GridView list_products;
	private List<MyProduct> products;
	/**
	 * Status written to the order on save: 1 from the save button, 0 from save-and-close, or the
	 * loaded order's own status.
	 */
	private int statusOrder = 0;
	/**
	 * Defaults to 1. setOrderType overwrites it from the "typeOrder" argument or from the loaded
	 * order, and it is only stored on a new order.
	 */
	private int typeOrder = 1;
	private Customer customer;
	private View layout_payment_mode;
	private View layout_delevery_date;
	private View layout_footer;
	private View layout_cutomer;
	private View layout_tool_plus;
	private View layout_tool_plus_payment;
	private View arrow_right_delevery_date;
	private View arrow_right_customer_name;
	private View arrow_rightpayment_method;
	private View actionbar_save;
	private View actionbar_save_close;
	private View line_header_order_type;
	private View button_delete;
	private View layout_tool_share;
	/**
	 * One item per product, keyed by the item's product id, so adding a product that is already
	 * present replaces its line. The adapter, the totals, sharing and saving all read this map.
	 */
	private final HashMap<String, OrderItem> map_orderItems = new HashMap<String, OrderItem>();
	/**
	 * Keyed by the item's own system id and filled only with items that were already saved. It is
	 * deleted in one transaction on the next save and cleared when the items are reloaded.
	 */
	private final HashMap<String, OrderItem> map_orderItems_deleted = new HashMap<String, OrderItem>();
	/**
	 * JSON of the order as loaded, logged beside the new values when an existing order is updated.
	 */
	private String old_order;
	/**
	 * JSON array of the items as loaded. It stays null until fillOrderItemsTask finishes, and the
	 * item log on save is written only once it is set.
	 */
	private	String old_order_items;

	/**
	 * Set once in onCreateView when the order passed in reports it cannot change; every editing
	 * listener and action checks it first.
	 */
	private boolean toNotChange = false;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.activity_new_order_final_step, container, false);
		isMainLevel = false;
		isHomePage = false;
		list_products = (GridView) view.findViewById(R.id.grid_products);
		TextView emptyView = (TextView) view.findViewById(R.id.empty_list_item);

		actionbar_save = view.findViewById(R.id.actionbar_save);
		actionbar_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two save buttons differ only in the status they store: 1 here and 0 for
				// save-and-close.
				if(!toNotChange) {
					statusOrder = 1;
					action_save();
				}
			}
		});

		// A null order means a new order is being created.
		MyOrder order = (MyOrder)getArguments().getSerializable("Order_Object");
		layout_footer = view.findViewById(R.id.layout_footer);
		if((order != null) && (!order.canChange())) {
			toNotChange = true;
			layout_footer.setVisibility(View.GONE);
		}

		button_delete = view.findViewById(R.id.button_delete);
		button_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!toNotChange) {
					action_delete();
				}
			}
		});

		actionbar_save_close = view.findViewById(R.id.actionbar_save_close);
		actionbar_save_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!toNotChange) {
					statusOrder = 0;
					action_save();
				}
			}
		});


		line_header_order_type = view.findViewById(R.id.line_header_order_type);
		list_products.setEmptyView(emptyView);
		totalTextView = (TextView) view.findViewById(R.id.total_textView);
		amount_textView = (TextView) view.findViewById(R.id.amount_textView);
		customer_name_textView = (TextView) view.findViewById(R.id.customer_name_textView);
		payment_method_value = (TextView) view.findViewById(R.id.payment_method_value);
		per_discount_textView = (TextView) view.findViewById(R.id.per_discount_textView);
		amount_discount_textView = (TextView) view.findViewById(R.id.amount_discount_textView);
		layout_payment_mode = view.findViewById(R.id.layout_payment_mode);
		layout_delevery_date = view.findViewById(R.id.layout_delevery_date);
		layout_cutomer = view.findViewById(R.id.layout_cutomer);
		txt_delevery_date = (TextView)view.findViewById(R.id.txt_delevery_date);


		layout_tool_share = view.findViewById(R.id.layout_tool_share);
		layout_tool_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is what the screen shows: customer, lines, discount, total, delivery date.
				Resources res = activity.getResources();
				StringBuilder sb = new StringBuilder(res.getString(R.string.label_customer) + ": " + customer_name_textView.getText() + "\n");
				for (MyProduct p : products) {
					// Each product's line is looked up by the product's system id, the same key
					// map_orderItems uses.
					OrderItem it = map_orderItems.get(p.getSystemID());
					sb.append(p.getName() + ": " + FormatUtils.formatQuantity(it.getQuantity()) + " x " + FormatUtils.formatAmount(it.getPrice())
							+ " = " + FormatUtils.formatAmount(it.getQuantity() * it.getPrice()) + "\n");
				}
				sb.append(res.getString(R.string.l_discount) + ": " + per_discount_textView.getText() + res.getString(R.string.persentage)
						+ " = " + amount_discount_textView.getText() + "\n" + res.getString(R.string.l_total) + ": " + totalTextView.getText()
						+ "\n" + res.getString(R.string.l_delivery_date) + ": " + txt_delevery_date.getText());
				activity.actionShare(res.getString(R.string.l_order), res.getString(R.string.l_order), sb.toString());
			}
		});

		layout_tool_plus = view.findViewById(R.id.layout_tool_plus);
		layout_tool_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!toNotChange) {
					action_plus();
				}
			}
		});

		layout_tool_plus_payment = view.findViewById(R.id.layout_tool_plus_payment);
		layout_tool_plus_payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!toNotChange) {
					action_plus_payment();
				}
			}
		});

		arrow_right_customer_name = view.findViewById(R.id.arrow_right_customer_name);
		arrow_right_delevery_date = view.findViewById(R.id.arrow_right_delevery_date);
		arrow_rightpayment_method = view.findViewById(R.id.arrow_rightpayment_method);
		Calendar c = Calendar.getInstance();
		// The default delivery date is today plus the orderDueDayCount preference (1 if unset).
		// Calendar is lenient, so the day overflows into the next month: 30 April plus 1 becomes 1
		// May.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + SharedPreferencesHelper.getIntData(SPKEYS.orderDueDayCount, 1));
		txt_delevery_date.setTag(c.getTime());

		layout_cutomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  if(!toNotChange) {
				 	 open_Customer_fragment();
				  }
			}
		});

		layout_payment_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!toNotChange) {
					open_payment_fragment();
				}
			}
		});

		layout_delevery_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!toNotChange) {
					Date deliveryDate = (Date)txt_delevery_date.getTag();
					// The tag is null when a loaded order had no delivery date; the picker then
					// starts at tomorrow.
					if(deliveryDate == null) {
						Calendar c = Calendar.getInstance();
						c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
						deliveryDate = c.getTime();
					}
					DateDialogFragment datepicker = new DateDialogFragment(deliveryDate);
					datepicker.show();
				}
			}
		});

		list_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				if(!toNotChange) {
					MyProduct product = productsListAdapter.getItem(position);
					if (product != null) {
						// Entries from setFolderToActiveTask are Product instances, which is why
						// the cast holds for them.
						open_Quantity_fragment((Product) product);
					}
				}
			}
		});
		list_products.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		productsListAdapter = new ProductMyItemAdapter(activity , map_orderItems, null, false);
		productsListAdapter.setSortOrder(SortOrder.ASCENDING);

		// The adapter is told whether lines may be edited; in read-only mode it also hides the
		// navigation arrows and plus tools below.
		productsListAdapter.setCanChange(!toNotChange);
		list_products.setAdapter(productsListAdapter);
		list_products.setNumColumns(1);

		list_products.setVerticalSpacing(0);
		list_products.setHorizontalSpacing(0);

		if(toNotChange) {
			arrow_right_customer_name.setVisibility(View.INVISIBLE);
			arrow_right_delevery_date.setVisibility(View.INVISIBLE);
			arrow_rightpayment_method.setVisibility(View.INVISIBLE);
			layout_tool_plus_payment.setVisibility(View.GONE);
			layout_tool_plus.setVisibility(View.GONE);
		}


		return view;
	}

	@Override
	public void setTitle()
	{
		activity.setTitle(getActivity().getResources().getString(R.string.title_create_order));
	}

	public void refresh()
	{
		// Runs on the UI thread because it may be called from background work, for example through
		// addOrderItem.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(activity != null) {
					setTitle();

					if(!toNotChange) {
						MyOrder order = (MyOrder) getArguments().getSerializable("Order_Object");
						if ((order != null) && (!order.getSystemID().isEmpty())) {
						}
					}
					// Reloads the customer and shows it again, then redoes the delivery date text,
					// the payment discount and the totals.
					if(customer != null) {
						customer.refresh();
						editCustomer();
					}
					refreshDeliveryDate();
					refreshPayment();
				}
				// Runs even when activity is null, so the save button visibility always follows
				// the preference.
				repaint();
			}

		});

	}

	private void open_payment_fragment()
	{
		FragmentPaymentMethods fr_payment = new FragmentPaymentMethods();
		setChanged();
		// The shared arguments bundle is passed, not a new one, so the picker sees and can change
		// the same keys. Request code 1 is also used for the customer picker.
		Bundle bu = getArguments();
		bu.putSerializable("Customer_Object", customer);
		fr_payment.setArguments(bu);
		activity.selectFragmentForResult(fr_payment, this, 1);

	}


	private void action_plus()
	{
		if(!toNotChange) {
			// With no order in the arguments this just goes back, which in editable mode shows the
			// save dialog through onBackPressed.
			if (getArguments().getSerializable("Order_Object") == null) {
				onBackPressed();

			} else {

				FragmentNewOrder fr = new FragmentNewOrder();
				// An existing order opens the product step with its own bundle holding customer,
				// order, type and any chosen payment type; request code 4.
				Bundle bb = new Bundle();
				bb.putSerializable("Customer_Object", customer);
				bb.putSerializable("Order_Object", getArguments().getSerializable("Order_Object"));
				bb.putInt("typeOrder", typeOrder);
				if (payment_method_value.getTag() != null) {
					bb.putSerializable("PaymentType_Object", (PaymentType) payment_method_value.getTag());
				}
				fr.setArguments(bb);
				fr.refresh();

				activity.selectFragmentForResult(fr, this, 4);


			}
		}
	}

	private void action_plus_payment()
	{
		FragmentCustomerPayment fr = new FragmentCustomerPayment();
		Bundle bb = new Bundle();
		bb.putSerializable("Customer_Object", customer);
		// The amount passed is read back from the displayed total, and typeOrder 3 is sent
		// regardless of this order's type.
		bb.putDouble("OrderAmount", getTotalAmount());
		if (payment_method_value.getTag() != null) {
			bb.putSerializable("PaymentType_Object", (PaymentType) payment_method_value.getTag());
		}
		bb.putInt("typeOrder", 3);
		fr.setArguments(bb);
		activity.selectFragmentForResult(fr, this, 4);
	}

	private void open_Quantity_fragment(Product product)
	{
		setChanged();
		FragmentIssueOrderQuantity fr_quantity = new FragmentIssueOrderQuantity();
		// Puts the product and its current line into the shared bundle; the line is null if the
		// product has no item yet. Request code 2.
		Bundle bu = getArguments();
		bu.putSerializable("Product_Object", product);

		bu.putSerializable("OrderItem_Object", map_orderItems.get(product.getSystemID()));

		fr_quantity.setArguments(bu);
		activity.selectFragmentForResult(fr_quantity, this, 2);
	}


	public void addOrderItem(OrderItem it)
	{
		System.out.println("addOrderItem = ");

		setChanged();
		// A null item adds nothing, but the screen is still refreshed.
		if(it != null)
		map_orderItems.put(it.getProduct_fID(), it);
		getActivity().runOnUiThread(new Runnable() {
		@Override
			public void run() {
				Bundle bu = getArguments();
				// Clears the keys from the quantity step so a later visit does not reuse a stale
				// product or line.
				bu.remove("Product_Object");
				bu.remove("OrderItem_Object");
				refresh();
				productsListAdapter.notifyDataSetChanged();
			}
		});
	}


	public void editCustomer()
	{
		Bundle bundle = getArguments();

		if(bundle != null) {

			Serializable cu = bundle.getSerializable("Customer_Object");
			if (cu != null) {
				// The customer is replaced only when the bundle holds one, so a missing key keeps
				// the current customer.
				customer = (Customer) cu;
			}
			if (bundle.containsKey("typeOrder")) {
				setOrderType(bundle.getInt("typeOrder"));
			}
		}
		if(customer != null) {
			customer_name_textView.setText(customer.getName());
			// Shows the customer's base discount; refreshPayment later replaces it with the
			// discount for the chosen payment type.
			per_discount_textView.setText("0");
			per_discount_textView.setText(FormatUtils.formatAmount(customer.getDiscountPer()));
		}
	}

	@Override
	public void onStart()
	{
		// Runs before editOrder so the customer is known when the items load; editOrder itself
		// finishes asynchronously.
		editCustomer();
		editOrder();
		super.onStart();
	}

	private void open_Customer_fragment()
	{
		setChanged();

		FragmentCustomers frCustomer = new FragmentCustomers();
		frCustomer.isMainLevel = false;
		frCustomer.isHomePage = false;

		setChanged();
		Bundle bu = getArguments();
		bu.putSerializable("Customer_Object", customer);
		frCustomer.setArguments(bu);
		activity.selectFragmentForResult(frCustomer, this, 1);
	}

	public void refreshDeliveryDate()
	{
		if(txt_delevery_date.getTag() != null) {
			txt_delevery_date.setText(FormatUtils.formatDate((Date) txt_delevery_date.getTag()));
		}
	}

	public double getTotalAmount()
	{
		// Parses the displayed total text instead of the tag set by calcTotal, so it returns the
		// value as formatAmount wrote it.
		return FormatUtils.getFormatedValue(totalTextView.getText().toString().trim());
	}


	@Override
	public void onDateValueChanged(Date dd) {
		// The tag holds the date itself, and the label is only derived from it by
		// refreshDeliveryDate.
		txt_delevery_date.setTag(dd);
		setChanged();

		refreshDeliveryDate();

	}

	@Override
	public void action_save()
	{
		Resources res = activity.getResources();

		// The checks run in this order and the first one that fails stops the save. A missing
		// customer or payment type opens its picker instead of showing a message.
		if(map_orderItems.size() == 0) {
			activity.showInfoDialog(res.getString(R.string.toast_choose_order_items_is_zero));

		}
		else if(customer == null) {
			open_Customer_fragment();
		}
		else if(txt_delevery_date.getTag() == null) {
			activity.showInfoDialog(res.getString(R.string.label_madagararman_or));
		}
		else if(payment_method_value.getTag() == null) {
			open_payment_fragment();
		}
		else if(activity.getManager() == null) {
			activity.showInfoDialog(res.getString(R.string.toast_choose_manager_is_null));
		}

		else if(customer == null) {
			activity.showInfoDialog(res.getString(R.string.toast_choose_customer_is_null));
		}

		else{
			// Database writes run on a new thread, keeping them off the UI thread.
			new Thread( new Runnable() {
				@Override
				public void run() {
					try {
						long currentMillis = System.currentTimeMillis();
						long dbIdChanger = 0L;
						Bundle bundle = getArguments();
						Order order = (Order) bundle.getSerializable("Order_Object");
						boolean isNew = false;
						// Without an order in the arguments a new one is built; only a new order
						// gets the type, creation time and opening manager.
						if (order == null) {
							order = new Order();
							order.setType(typeOrder);
							order.setCreatedAt(Calendar.getInstance().getTime());
							isNew = true;
						}
						order.setStatus(statusOrder);
						order.setUpdatedAt(Calendar.getInstance().getTime());
						order.setCustomer(customer);
						// The total is taken from the displayed text, as getTotalAmount reads it,
						// and stored after getFormatedValue.
						order.setTotalAmount(FormatUtils.getFormatedValue(getTotalAmount()));
						order.setDiscountPer(getDiscountPer());
						order.setManager(activity.getManager());
						if (isNew) {
							order.setOpendManager(order.getManager_fID());
						}

						order.setDeliveryDate((Date) txt_delevery_date.getTag());
						order.setPaymentType((PaymentType) payment_method_value.getTag());
						if (order.getSystemID() == null) {
							// IDs are the save time plus a counter. With a time of 1000, a new
							// order gets 1000_0 and two new items get 1000_1 and 1000_2; for an
							// existing order the new items start at 1000_0.
							order.setSystemID(currentMillis + "_" + dbIdChanger++);
							DBManager.getInstance().getDefaultSession().getOrderDao().insert(order);
							activity.makeLog("Saved New Order :" + order.getSystemID() + " Customer : " + customer.getName());
						} else {
							order.update();
							activity.makeLog("Updated Order :" + order.getSystemID() + " Customer : " + customer.getName());
							activity.makeLog("Old Order Values : " + old_order);
							activity.makeLog("New Order Values : " + order.toJson().toString());
						}

						Collection<OrderItem> allItemsdeleted = map_orderItems_deleted.values();
						if (!allItemsdeleted.isEmpty()) {
							// Removed lines are deleted before the remaining lines are written.
							DBManager.getInstance().getDefaultSession().getOrderItemDao().deleteInTx(allItemsdeleted);
						}
						Collection<OrderItem> allItems = map_orderItems.values();
						Collection<OrderItem> newItems = new ArrayList<OrderItem>();
						Collection<OrderItem> updateItems = new ArrayList<OrderItem>();
						JSONArray jsArr = new JSONArray();
						for (OrderItem oi : allItems) {
							oi.setOrder(order);
							oi.setUpdatedAt(Calendar.getInstance().getTime());
							// An item with a null or empty system id counts as new and gets an id
							// and creation time; all others are updated.
							if (oi.getSystemID() == null || oi.getSystemID().isEmpty()) {
								oi.setCreatedAt(Calendar.getInstance().getTime());
								oi.setSystemID(currentMillis + "_" + dbIdChanger++);
								newItems.add(oi);
							} else {
								updateItems.add(oi);
							}
							jsArr.put(oi.toJson());
						}
						if (!newItems.isEmpty())
							DBManager.getInstance().getDefaultSession().getOrderItemDao().insertInTx(newItems);
						if (!updateItems.isEmpty())
							DBManager.getInstance().getDefaultSession().getOrderItemDao().updateInTx(updateItems);

						order.refresh();

						// Reloads the order and clears its cached item list, so later reads see
						// the items just written.
						order.resetOrderItemList();
						if (old_order_items != null) {
							activity.makeLog("Old Order Items : " + old_order_items);
							activity.makeLog("New Order Items : " + jsArr.toString());
						}
						activity.showSuccessDialog(getResources().getString(R.string.finished_Success), new UpdateCheckerActivity.showSaveMassegeListener() {
							@Override
							public void onClickedOk() {
								try {

									// When this screen was opened from a product step that is not
									// top level, that step is popped too; a top-level one is told
									// through checkItemNewOrder. This screen is then popped.
									if ((getTargetFragment() != null) && (getTargetFragment() instanceof FragmentNewOrder)) {
										FragmentNewOrder newOrder = (FragmentNewOrder) getTargetFragment();
										if (!newOrder.isMainLevel) {
											getActivity().getSupportFragmentManager().popBackStack();
										}
										else
										{
											MainActivity.getInstance().checkItemNewOrder();
										}

									}
									getActivity().getSupportFragmentManager().popBackStack();
								} catch (Exception e) {

								}
							}

							@Override
							public void onClickedCancel() {
							}
						});

					} catch (Exception e) {
						// Any failure during the save ends here and shows the exception text.
						activity.showErrorDialog("Error : "+ e);
					}
				}
			}).start();

		}
	}

	public void deleteOrderItem()
	{
		// Posted to the list's queue so it runs on the UI thread. The item to remove is the one
		// open_Quantity_fragment put into the bundle.
		this.list_products.post(new Runnable() {
			@Override
			public void run() {
				setChanged();
				Bundle bu = getArguments();
				OrderItem it = (OrderItem) bu.get("OrderItem_Object");
				if(it != null ) {
					map_orderItems.remove(it.getProduct_fID());
					// Only items that were already saved are kept for deletion; unsaved ones just
					// disappear from the map.
					if(it.getSystemID() != null && !it.getSystemID().isEmpty()) {
						map_orderItems_deleted.put(it.getSystemID(), it);
					}
					bu.remove("Product_Object");
					bu.remove("OrderItem_Object");
					// Rebuilds the product list and the totals from the changed map.
					new setFolderToActiveTask().execute();

				}

			}
		});
	}
	@Override
	public void action_delete()
	{
		final Bundle bundle = getArguments();

		activity.showConfirmDialog_YesNo(getResources().getString(R.string.are_you_sure_delete),
				new UpdateCheckerActivity.showSaveMassegeListener() {
					@Override
					public void onClickedOk() {
						// After confirmation, a background thread deletes the order's items and
						// keeps the order row, setting its status to 6. With no order loaded it
						// only leaves the screen.
						new Thread( new Runnable() {
							@Override
							public void run() {
								Order order = (Order)   bundle.getSerializable("Order_Object");
								if(order != null) {
									activity.makeLog("Delete Order :"+order.getSystemID());
									DBManager.getInstance().getDefaultSession().getOrderItemDao().deleteInTx(order.getOrderItemList());
									order.setStatus(6);
									order.update();
								}

								getActivity().getSupportFragmentManager().popBackStack();
							}
						}).start();
					}
					@Override
					public void onClickedCancel() {
					}
				});

	}

	@Override
	public boolean onBackPressed() {
		// Restores the title of the screen that opened this one.
		MyFragment fr = (MyFragment)(getTargetFragment());
		if(fr != null) {
			fr.setTitle();
		}
		// In editable mode the save dialog is shown and false is returned; only read-only mode
		// returns true.
		if(!toNotChange) {
			showSaveDialog_action_save();
			return false;
		}
		else{
			return true;
		}
	}

	@Override
	public void onResume() {
		refresh();
		super.onResume();
	}

	@Override
	public void repaint() {
		// The plain save button shows only when the useOpenOrder preference is true (default
		// false); save-and-close is not affected.
		boolean useOpenOrder = SharedPreferencesHelper.getBooleanData(SPKEYS.useOpenOrder,false);
		if(!useOpenOrder)
		{
			actionbar_save.setVisibility(View.GONE);
		}
		else
		{
			actionbar_save.setVisibility(View.VISIBLE);
		}
	}

	private void setOrderType(int type)
	{
		typeOrder = type;
		// order type 2 gets an orange header line, every other type a green one
		String key = "";
		if(typeOrder  == 2) {
			key = "e34b16";
		}
		else {
			key = "7ec728";
		}
		int col  = Color.parseColor("#"+key);
		line_header_order_type.setBackgroundColor(col);
	}

	public void editOrder() {
		new fillOrderItemsTask().execute();
	}


	private class fillOrderItemsTask extends AsyncTask<String, Void, Void> {
		/**
		 * The bundle is captured when the task is created, in the same object the pickers write
		 * to.
		 */
		Bundle bundle = getArguments();
		MyOrder order = null;
		private List<OrderItem> currentOrderItems;

		@Override
		protected void onPreExecute() {
			waitDialogShow();
			order =  (MyOrder) bundle.getSerializable("Order_Object");
			// Both maps are cleared so a reload replaces the lines instead of adding to them.
			map_orderItems.clear();
			map_orderItems_deleted.clear();

		}

		@Override
		protected void onPostExecute(Void vv) {
			// The screen may have been left while loading; it then has no activity to show the list.
			if (getActivity() == null) {
				waitDialogClose();
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

								if (order != null) {
									// The order's customer goes into the bundle so editCustomer
									// picks it up.
									bundle.putSerializable("Customer_Object", order.getCustomer());
									editCustomer();

									old_order = order.toJson().toString();
									setOrderType(order.getType());
									statusOrder = order.getStatus();
									customer_name_textView.setText(order.getNameCustomerWithDeleted());
									txt_delevery_date.setTag(order.getDeliveryDate());
									if(customer != null) {
										activity.makeLog("Edited Order "+order.getSystemID() +" Of Customer : "+order.getNameCustomerWithDeleted());
									}

									PaymentType payTyp = order.getPaymentType();
									// With both a payment type and a customer, the discount is
									// recomputed from them; otherwise only the stored payment name
									// is shown.
									if (payTyp != null && customer != null) {
										bundle.putSerializable("PaymentType_Object", payTyp);
										refreshPayment();

									} else {
										payment_method_value.setText(order.getNamePaymentTypeWithDeleted());
									}
									refreshDeliveryDate();
									// The order's saved discount overrides the one refreshPayment
									// just computed.
									per_discount_textView.setText(FormatUtils.formatAmount(order.getDiscountPer()));
								}
								else {
									editCustomer();
									// A new order takes the payment type already chosen in the
									// bundle, which may be null.
									PaymentType pay_typ = (PaymentType) bundle.getSerializable("PaymentType_Object");
									payment_method_value.setTag(pay_typ);
									refreshPayment();
									if(customer != null) {
										activity.makeLog("New Order To Customer : "+customer.getName());
									}
								}
								JSONArray jsArr = new JSONArray();
								// Lines are keyed by product id, so a later item for the same
								// product replaces an earlier one.
								for (OrderItem item : currentOrderItems) {
									map_orderItems.put(item.getProduct_fID(), item);
									jsArr.put(item.toJson());
								}
								// Saved items the catalogue removed are deleted on the next save.
								if (bundle.containsKey("OrderItemsDeleted")) {
									for (OrderItem item : (List<OrderItem>) bundle.getSerializable("OrderItemsDeleted")) {
										map_orderItems_deleted.put(item.getSystemID(), item);
									}
								}
								old_order_items = jsArr.toString();
								productsListAdapter.notifyDataSetChanged();

				}
			});
			// By now the runnable above has run, since this method is on the UI thread. The list
			// and the totals are therefore rebuilt with the final discount text.
			new setFolderToActiveTask().execute();
			waitDialogClose();
		}

		@Override
		protected Void doInBackground(String... urls) {

			// Items passed in under "OrderItems" win over the order's stored list. Without that
			// key an order must be present, because its list is read here.
			if (bundle.containsKey("OrderItems")) {
				currentOrderItems = (List<OrderItem>) bundle.getSerializable("OrderItems");
			}
			else {
				currentOrderItems = new ArrayList<OrderItem>(order.getOrderItemList());
			}
			return null;
		}
	}

	private class setFolderToActiveTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			waitDialogShow();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (getActivity() == null) {
				waitDialogClose();
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					productsListAdapter.setProducts(products, Sort.ALPHABET);
					calcTotal();
				}
			});
			waitDialogClose();
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Builds the product list from the current lines, one product per line.
			products = new ArrayList<MyProduct>();
			for(OrderItem oi : map_orderItems.values())
			{
				Product pp = oi.getProduct();
				if(pp == null) {
					pp = new Product();
					pp.setName(oi.getNameProduct());
					pp.setSystemID(oi.getProduct_fID());
				}
				products.add(pp);
			}

			return null;
		}
	}

	private void calcTotal() {
		Log.d("janaaaaaa","janaaaaaa");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							double total = 0;
							for(OrderItem item:map_orderItems.values())
							{
								// Sums quantity times price, then takes the percent off. For
								// example, 2 x 10 plus 1 x 5 gives 25; at 10 percent the discount
								// is 2.5 and the total is 22.5.
								total += (item.getQuantity() * item.getPrice());
							}
							amount_textView.setText(FormatUtils.formatAmount(total));
							double discount = getDiscountPer() * total / 100;
							amount_discount_textView.setText(FormatUtils.formatAmount(discount));
							double tot = total - discount;
							// The tag keeps the unformatted total, while the text shows the
							// formatted value.
							totalTextView.setTag(Double.valueOf(tot));
							totalTextView.setText(FormatUtils.formatAmount(tot));
						}
					});

	}

	public double getDiscountPer() {
		double disper = 0;
		try {
			// Text that does not parse as a number, including empty text, counts as a 0 percent
			// discount.
			disper = Double.parseDouble(per_discount_textView.getText().toString());
		} catch (NumberFormatException e) {
		}
		return disper;
	}

	public void refreshPayment()
	{
		Bundle bundle = getArguments();
		PaymentType paymentType = (PaymentType) bundle.getSerializable("PaymentType_Object");
		// The discount is reset to 0 first. If either the payment type or the customer is missing
		// it stays 0 and the tag and name are left untouched; the totals are redone either way.
		per_discount_textView.setText("0");
		if(paymentType != null && customer != null) {
			// The percent depends on both the customer and the chosen payment type.
			double per = customer.getDiscountValueByPaymentType(paymentType);
			per_discount_textView.setText(FormatUtils.formatAmount(per));
			payment_method_value.setTag(paymentType);
			payment_method_value.setText(paymentType.getNameByLanguage());

		}
		calcTotal();
	}

}
