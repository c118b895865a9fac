/*
 * Edits the quantity and price of one product line in an order and hands the result back to the
 * fragment that opened it. onCreateView builds the view and gives both fields a watcher that
 * recomputes the price × quantity line. The first resume of each view fills the fields through
 * repaint and edit from the Product_Object and OrderItem_Object arguments. Saving checks the
 * inputs, then a background task builds or updates the OrderItem, passes it to a FragmentNewOrder
 * or FragmentNewOrderFinalStep target and pops the back stack. Deleting asks for confirmation and
 * also goes through the target.
 */
package com.belvira.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvira.FormatUtils;
import com.belvira.R;
import com.belvira.SPKEYS;
import com.belvira.dao.OrderItem;
import com.belvira.dao.Product;
import com.belvira.dao.Unit;
import com.fontawesome.ButtonAwesome;
import com.evrono.SharedPreferencesHelper;

import info.androidhive.imageslider.GridViewActivity;

import java.io.File;

public class FragmentIssueOrderQuantity extends MyFragment {

	private EditText txt_quantity, txt_price;
	private TextView txt_product_name_label, label_unit, avelabel_quantity;
	private ImageView logo;
	private View button_delete, button_save, button_minus, button_plus;
	private TextView textview_row_total;
	private ButtonAwesome button_picture;
	/**
	 * Set in edit from the arguments and null until the first resume; action_save refuses to run
	 * while it is null.
	 */
	private Product product;
	/**
	 * The line being edited when opened from an existing order; for a new line it stays null until
	 * the save task creates one.
	 */
	private OrderItem item;
	/**
	 * Reset with every new view so the arguments are loaded into that view once.
	 */
	private boolean filled;

	public FragmentIssueOrderQuantity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.activity_order_quantity, container, false);
		filled = false;

		txt_product_name_label = (TextView) view.findViewById(R.id.product_name_label);
		logo = (ImageView) view.findViewById(R.id.imageView_Logo);
		textview_row_total = (TextView) view.findViewById(R.id.textview_row_total);
		avelabel_quantity = (TextView) view.findViewById(R.id.avelabel_quantity);
		txt_price = (EditText) view.findViewById(R.id.price_editText);
		label_unit = (TextView) view.findViewById(R.id.label_unit);
		// The price can be typed only when the changeProductPrice setting is on, and that setting
		// defaults to off.
		txt_price.setEnabled(getChangeProductPrice());
		txt_quantity = (EditText) view.findViewById(R.id.product_count_editText);

		button_minus = view.findViewById(R.id.button_minus);
		button_plus = view.findViewById(R.id.button_plus);
		button_save = view.findViewById(R.id.button_save);
		button_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action_save();
			}
		});
		button_delete = view.findViewById(R.id.button_delete);
		button_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action_delete();
			}
		});
		// Recomputes the total on every change, including the prefill done later in edit, so the
		// total line is right as soon as values appear.
		txt_quantity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				calc();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		txt_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				calc();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		button_picture = (ButtonAwesome) view.findViewById(R.id.button_picture);
		button_picture.setText(button_picture.getText() + " " + getString(R.string.Images));

		button_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickQuantitlyPlus();
			}
		});
		button_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickQuantitlyMinus();
			}
		});

		// The keyboard's Done key saves just like the save button; other editor actions are not
		// handled here.
		txt_quantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					action_save();
					handled = true;
				}
				return handled;
			}
		});


		return view;
	}

	/** Функция увеличения количества на плюс 1 **/
	public void clickQuantitlyPlus() {
		// Negative input is clamped to 0 first, so the result is at least 1: -3 gives 1, 2.5 gives
		// 3.5.
		double quantity = getQuantity();
		if (quantity <= 0)
			quantity = 0;
		quantity = quantity + 1;
		txt_quantity.setText(FormatUtils.formatQuantity(quantity));
	}

	/** Функция уменьшения количества на минус 1 **/
	public void clickQuantitlyMinus() {
		// Anything up to 1 is clamped to 1 before subtracting, so the quantity never drops below
		// 0: 0.5 gives 0, 3 gives 2.
		double quantity = getQuantity();
		if (quantity <= 1)
			quantity = 1;
		quantity = quantity - 1;
		txt_quantity.setText(FormatUtils.formatQuantity(quantity));
		}

	/** Функция получение количества **/
	private double getQuantity() {
		String productCount = txt_quantity.getText().toString();
		// Empty text counts as 0, and so does text that is not a number, such as a lone ".".
		return productCount.isEmpty() ? 0 : FormatUtils.getFormatedValue(productCount);
	}

	/** Функция получение цены **/
	public double getPrice() {
		// An empty field reads as 0, which action_save then rejects as a price.
		return (txt_price.getText().toString().isEmpty()) ? 0 : FormatUtils.getFormatedValue(txt_price.getText().toString().trim());
	}
	
	/** Функция для калькулятора **/
	private void calc() {
		// Example: price 12.5 and quantity 4 give a total of 50, shown as the raw field texts
		// "12.5 x 4 = " followed by 50 formatted as an amount.
		double total = getPrice()*getQuantity();
		textview_row_total.setText(txt_price.getText()+" x "+txt_quantity.getText()+" = "+FormatUtils.formatAmount(total));
	}

	@Override
	public void onResume() {
		// Fields are filled from the arguments on the first resume of a view only, so a return from
		// the image gallery keeps the user's edits; later resumes only set the title.
		if (!filled) {
			filled = true;
			repaint();
		} else {
			setTitle();
		}
		super.onResume();
	}

	/**
	 * Expects the arguments to be set; without a Product_Object only the change watcher is
	 * attached and the fields stay empty.
	 */
	private void edit() {
		Bundle args = getArguments();
		product = (Product) args.get("Product_Object");
		if (product != null) {
			// Opens the gallery on the product's image folder, AraqichData/productImage/<system
			// ID> under external storage; a missing or empty folder shows an info dialog instead.
			View.OnClickListener onclick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.getInstance(), GridViewActivity.class);
					File sdCard = Environment.getExternalStorageDirectory();
					File dir = new File(sdCard, "AraqichData/productImage");
					File productImageFolderName = new File(dir, product.getSystemID());
					boolean show_error = false;
					if (productImageFolderName.exists()) {
						int imageCount = productImageFolderName.listFiles().length;
						if (imageCount != 0) {
							intent.putExtra("path", productImageFolderName.getPath());
							startActivity(intent);
							getActivity().overridePendingTransition(R.animator.anim_obj_slide_in_right,
									R.animator.anim_obj_slide_out_left);
						}else
							show_error = true;

					}else
						show_error = true;

					if (show_error)
						activity.showInfoDialog(getResources().getString(R.string.There_is_no_images_for_this_product));
				}
			};

			button_picture.setOnClickListener(onclick);
			logo.setOnClickListener(onclick);

			avelabel_quantity.setText(FormatUtils.formatQuantity(product.getAvailableQuantity()));
			txt_product_name_label.setText(product.getName());
			p("product.getPrice() = " + product.getPrice() + "  PriceUtils.getPriceString(product.getPrice()) = "
					+ FormatUtils.formatAmount(product.getPrice()));
			// An existing line fills price and quantity from its saved values; a new line starts
			// with the product's price and an empty quantity.
			item = (OrderItem) args.get("OrderItem_Object");
			if (item != null) {
				txt_price.setText(FormatUtils.formatAmount(item.getPrice()));
				txt_quantity.setText(FormatUtils.formatQuantity(item.getQuantity()));
				
			} else
				txt_price.setText(FormatUtils.formatAmount(product.getPrice()));

			Unit unit = product.getUnit();
			if (unit != null) {
				label_unit.setText(unit.getNameByLanguage());
			}
			Bitmap logoImage = product.getLogoImage();
			if (logoImage != null) {
				logo.setImageBitmap(logoImage);
			}
		}
		// Attached after the fields are filled, so the prefill above does not call setChanged;
		// only later edits do.
		TextWatcher textwatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		txt_price.addTextChangedListener(textwatcher);
		txt_quantity.addTextChangedListener(textwatcher);
	}

	@Override
	public void action_save() {
		// Checks run in order: a price of 0 or less, then a quantity of exactly 0, then a missing
		// product; each shows its own error, and the first two also move focus to that field.
		double price = getPrice();
		double quantity = getQuantity();
		if (price <= 0) {
			txt_price.requestFocus();
			activity.showErrorDialog(R.string.text_price_0);
			return;
		} else if (quantity == 0) {
			txt_quantity.requestFocus();
			activity.showErrorDialog(R.string.text_quantity_0);
			return;
		}

		if (product == null) {
			activity.showErrorDialog(R.string.ErrorNoProduct);
			return;
		}
		new action_saveTask().execute();
	}

	/**
	 * Writes the edited values into the order line off the main thread, with a wait dialog shown
	 * meanwhile, then closes this screen.
	 */
	private class action_saveTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			waitDialogShow();
		}

		@Override
		protected void onPostExecute(Void result) {
			waitDialogClose();
			getActivity().getSupportFragmentManager().popBackStack();
		}

		@Override
		protected Void doInBackground(String... urls) {
			// A new line is created only when none came in through the arguments, and it is linked
			// to the product both by object and by system ID.
			if (item == null) {
				item = new OrderItem();
				item.setProduct(product);
				item.setProduct_fID(product.getSystemID());
			}
			item.setQuantity(getQuantity());
			item.setPrice(FormatUtils.getFormatedValue(getPrice()));
			// Stores the product's own price next to the price the user entered.
			item.setPriceDef(product.getPrice());
			// Only these two target types receive the item; with any other target, or none, the
			// item is not passed on, yet the screen still closes.
			final MyFragment target = (MyFragment) getTargetFragment();
			if (target instanceof FragmentNewOrder) {
				FragmentNewOrder fr = (FragmentNewOrder) target;
				if (fr != null && item != null)
					fr.addOrderItem(item);
			} else if (target instanceof FragmentNewOrderFinalStep) {
				FragmentNewOrderFinalStep fr = (FragmentNewOrderFinalStep) target;
				if (fr != null && item != null)
					fr.addOrderItem(item);
			}

			return null;
		}

	}

	@Override
	public boolean onBackPressed() {
		// Restores the title of a FragmentNewOrder target before handing over to
		// showSaveDialog_action_save; returns false in every case.
		final MyFragment fr = (MyFragment) getTargetFragment();
		if (fr != null && fr instanceof FragmentNewOrder) {
			FragmentNewOrder newOrder = (FragmentNewOrder) fr;
			newOrder.setTitle();
		}
		showSaveDialog_action_save();
		return false;
	}

	@Override
	public void repaint() {
		// edit touches views, so it is posted to the UI thread together with the title.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTitle();
				edit();
			}
		});
	}

	public boolean getChangeProductPrice() {
		return SharedPreferencesHelper.getBooleanData(SPKEYS.changeProductPrice, false);
	}

	@Override
	public void action_delete() {
		// On confirmation the current item, null for a new line, is put back into this fragment's
		// arguments under OrderItem_Object before the target's parameterless deleteOrderItem runs;
		// the screen then closes. Cancelling does nothing.
		activity.showConfirmDialog_YesNo(getResources().getString(R.string.are_you_sure_delete), new UpdateCheckerActivity.showSaveMassegeListener() {

			@Override
			public void onClickedOk() {
				Bundle args = getArguments();
				args.putSerializable("OrderItem_Object", item);
				final MyFragment target = (MyFragment) getTargetFragment();
				if (target instanceof FragmentNewOrderFinalStep) {
					FragmentNewOrderFinalStep fr = (FragmentNewOrderFinalStep) target;
					if (fr != null)
						fr.deleteOrderItem();

				} else if (target instanceof FragmentNewOrder) {
					FragmentNewOrder fr = (FragmentNewOrder) target;
					if (fr != null)
						fr.deleteOrderItem();
				}
				getActivity().getSupportFragmentManager().popBackStack();
			}

			@Override
			public void onClickedCancel() {
			}
		});

	}

	@Override
	public void setTitle() {
		activity.setTitle(getActivity().getResources().getString(R.string.title_issue_order));
	}
}
