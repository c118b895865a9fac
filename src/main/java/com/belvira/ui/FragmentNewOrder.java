/*
 * Lets the user build or edit an order by browsing folders and products, setting quantities and
 * prices, and passing the result on to a final step. Order items live in map_orderItems, keyed by
 * product ID. AsyncTasks fill the shared products list from the database, the customer or the
 * basket, and the adapter shows that list sorted, as a list or a grid. A breadcrumb row tracks the
 * folders opened from the grid. An inline editor or a separate quantity fragment adds, changes or
 * removes items. onStart reloads the customer and order from the arguments, and refresh recomputes
 * totals, the discount and the footer before the final step is opened.
 */
package com.belvira.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.belvira.FormatUtils;
import com.belvira.MyOrder;
import com.belvira.MyProduct;
import com.belvira.R;
import com.belvira.Sort;
import com.belvira.SortOrder;
import com.belvira.SortOrderChanger;
import com.belvira.SwipeDetector;
import com.belvira.adapters.ProductMyItemAdapter;
import com.belvira.dao.Customer;
import com.belvira.dao.Folder;
import com.belvira.dao.Folder_Product;
import com.belvira.dao.Order;
import com.belvira.dao.OrderItem;
import com.belvira.dao.PaymentType;
import com.belvira.dao.Product;
import com.belvira.db.DBManager;
import com.fontawesome.RadioButtonAraqich;
import com.fontawesome.RadioButtonAwesome;
import com.fontawesome.TextAwesome;
import com.evrono.Toaster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * The arguments bundle holds the state shared with other screens: "typeOrder", "Order_Object",
 * "Customer_Object" and "PaymentType_Object". It also holds the "Product_Object" and
 * "OrderItem_Object" pair that is set for the quantity screen and removed once an item is added or
 * deleted.
 */
@SuppressLint({"InlinedApi", "RtlHardcoded"})
public class FragmentNewOrder extends MyFragment {
    private GridView list_products;
    private SearchView mSearchView;
    private Customer customer;
    // Current order items. editOrder and addOrderItem key them by the item's getProduct_fID. The
    // adapter and the totals read this map, and when it is empty the footer is hidden.
    private final HashMap<String, OrderItem> map_orderItems = new HashMap<>();
    // Removed items that already had a non-empty system ID, keyed by that ID rather than by
    // product. A final step this screen returns to deletes them on save.
    private final HashMap<String, OrderItem> map_orderItems_deleted = new HashMap<>();
    // Folders opened from the grid. One is appended on each folder tap, and clearNavigator empties
    // the list.
    private final ArrayList<MyProduct> all_root_parents = new ArrayList<>();
    // Folders that hold ordered products, plus their ancestors, keyed by system ID.
    // refreshFolderPathUsed fills it on a worker thread, and it is handed to every new adapter.
    private final HashMap<String, Folder> map_tmp_folders = new HashMap<>();
    private ProductMyItemAdapter productsListAdapter;
    private FragmentIssueOrderQuantity fr_quantity;
    private TextView totalTextView, per_discount_textView, amount_textView, amount_discount_textView;
    // Shared result slot. Each folder task's doInBackground replaces it, and its onPostExecute, or
    // changeViewToList, gives it to the adapter, so a rebuilt adapter shows the same list again.
    private List<MyProduct> products;

    private View layout_tool_sort, layout_Quantity, layout_footer;
    private EditText textView_Quantity_Price, textView_Quantity_count;
    private View button_Quantity_save, button_Quantity_delete, button_Quantity_plus, button_Quantity_minus, layout_tool_all, layout_tool_Actual, layout_tool_Basket;
    // True when the order passed in reports it cannot change. Item taps, the Actual and All tabs
    // and back handling are then ignored, and the adapter is told it cannot change.
    private boolean toNotChange = false;
    private Sort sortType;
    private SortOrderChanger sortChange;
    // False shows one column, true shows two. The sort menu flips it and changeViewToList applies
    // it.
    private boolean isGridView = false;

    private RadioButtonAraqich radio_tool_Basket;

    private RadioButtonAwesome radio_tool_all;

    private RadioButtonAwesome radio_tool_Actual;

    // Taken from "typeOrder" in the arguments. The value 2 selects the navigator colours and
    // shapes whose resource names end in "return" or "r"; any other value selects the default set.
    private int typeOrder = 1;

    private Animation anim_show;
    private Animation anim_hide;
    private View layout_tool_search_ic;
    LinearLayout layout;
    TextAwesome txtBack;
    TextView txtHome;
    // Breadcrumb views in the order the folders were opened. Each view's tag holds its folder,
    // which backNavigator reads back.
    ArrayList<TextView> list = new ArrayList<>();
    // At most this many crumbs are shown. A longer trail shows the ellipsis view before the last
    // two crumbs.
    final int maxViewToShaow = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.activity_new_order, container, false);

        // The default type 1 stays unless the arguments carry "typeOrder"; editCustomer and
        // editOrder read it again later.
        if (getArguments() != null && ((getArguments().containsKey("typeOrder")))) {
            typeOrder = getArguments().getInt("typeOrder");
        }

        anim_show = AnimationUtils.loadAnimation(getActivity(), R.animator.fade_anim);
        anim_hide = AnimationUtils.loadAnimation(getActivity(), R.animator.fade_anim_hide);
        sortChange = new SortOrderChanger(R.string.sort_ascending, R.string.sort_descending, R.string.sort_a_d_default);
        anim_show.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        mSearchView = (SearchView) view.findViewById(R.id.search_view);
        // Closing the search field hides it entirely; the search icon layout shows it again.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mSearchView.setVisibility(View.GONE);
                return false;
            }
        });
        layout_tool_search_ic = view.findViewById(R.id.layout_tool_search_ic);
        layout_tool_search_ic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setVisibility(View.VISIBLE);
                // setIconified(false) expands the field at once so the user can type without a
                // second tap.
                mSearchView.setIconified(false);
            }
        });
        layout_Quantity = view.findViewById(R.id.layout_Quantity);
        textView_Quantity_Price = (EditText) view.findViewById(R.id.textView_Quantity_Price);
        textView_Quantity_count = (EditText) view.findViewById(R.id.textView_Quantity_count);
        button_Quantity_save = view.findViewById(R.id.button_Quantity_save);
        button_Quantity_delete = view.findViewById(R.id.button_Quantity_delete);
        button_Quantity_plus = view.findViewById(R.id.button_Quantity_plus);
        button_Quantity_minus = view.findViewById(R.id.button_Quantity_minus);
        button_Quantity_plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickQuantitlyPlus();
            }
        });

        button_Quantity_minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickQuantitlyMinus();
            }
        });

        layout_footer = view.findViewById(R.id.layout_footer);
        // The bundle is dereferenced without a null check, so this fragment must be created with
        // arguments.
        Bundle bu = getArguments();
        MyOrder order = (MyOrder) bu.getSerializable("Order_Object");
        // A missing order, as for a new one, leaves the screen editable.
        if (order != null && !order.canChange())
            toNotChange = true;
        list_products = (GridView) view.findViewById(R.id.grid_products);
        final SwipeDetector swap = new SwipeDetector();
        list_products.setOnTouchListener(swap);
        // Any scroll hides the inline quantity editor, since its position is tied to a row.
        // changeViewToList later replaces this listener with one that does the same and also
        // refreshes the adapter.
        list_products.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hidQuantityLayout(true);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        totalTextView = (TextView) view.findViewById(R.id.total_textView);
        per_discount_textView = (TextView) view.findViewById(R.id.per_discount_textView);
        amount_discount_textView = (TextView) view.findViewById(R.id.amount_discount_textView);
        amount_textView = (TextView) view.findViewById(R.id.amount_textView);

        radio_tool_Basket = (RadioButtonAraqich) view.findViewById(R.id.radio_tool_Basket);
        radio_tool_Basket.setLabelView(view.findViewById(R.id.radio_tool_Basket_label));

        radio_tool_all = (RadioButtonAwesome) view.findViewById(R.id.radio_tool_all);
        radio_tool_all.setLabelView(view.findViewById(R.id.radio_tool_all_label));

        radio_tool_Actual = (RadioButtonAwesome) view.findViewById(R.id.radio_tool_Actual);
        radio_tool_Actual.setLabelView(view.findViewById(R.id.radio_tool_Actual_label));
        layout_tool_Basket = view.findViewById(R.id.layout_tool_Basket);
        layout_tool_Basket.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the Actual and All tabs, the basket tab is not blocked by toNotChange, so
                // a read-only order can still list its items.
                setFolderToActive();
            }
        });
        layout_tool_Actual = view.findViewById(R.id.layout_tool_Actual);
        layout_tool_Actual.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!toNotChange)
                    setFolderToActual();
            }
        });
        layout_tool_all = view.findViewById(R.id.layout_tool_all);
        layout_tool_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!toNotChange)
                    setFolderToAll();
            }
        });
        // Tapping the footer, which shows only while items exist, hands the items to the final
        // step.
        layout_footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open_final_order_fragment();
            }
        });

        list_products.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                hidQuantityLayout(true);
                if (!toNotChange) {
                    MyProduct product = productsListAdapter.getItem(position);
                    if (product != null) {
                        // A folder tap pushes a crumb first. It then loads that folder, or loads
                        // every product when the folder's system ID is null or "-88". In that
                        // second case setFolderToAll runs clearNavigator, which empties the trail,
                        // including the crumb just pushed.
                        if (product.isFolder()) {
                            nextNavigator(product);
                            if (product.getSystemID()!=null && !product.getSystemID().equalsIgnoreCase("-88")) {
                                setFolder((Folder) product);
                            } else {
                                setFolderToAll();
                            }
                            all_root_parents.add(product);
                        } else {
                            // a right-to-left swipe in list mode opens the inline quantity editor beside the row
                            if (!isGridView && swap.getAction() == SwipeDetector.Action.RL) {
                                // The editor's top is placed at the tapped row's Y plus a fixed
                                // offset. measure(0, 0) gives its natural width, so X = row width
                                // − editor width puts its right edge at the row's right edge.
                                layout_Quantity.setY(arg1.getY() + getResources().getDimensionPixelSize(R.dimen.layout_Quantity_location));
                                layout_Quantity.measure(0, 0);
                                layout_Quantity.setX(arg1.getWidth() - layout_Quantity.getMeasuredWidth());
                                showQuantityLayout((Product) arg0.getItemAtPosition(position));
                            } else {
                                // A plain tap, or any tap in grid mode, opens the full quantity
                                // screen instead of the inline editor.
                                open_Quantity_fragment((Product) product);
                            }

                        }
                        // The search text is cleared after any handled tap.
                        clearSearchView(mSearchView);
                    }
                }
            }
        });
        list_products.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        layout_tool_sort = view.findViewById(R.id.layout_tool_sort);
        layout_tool_sort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), layout_tool_sort);
                popupMenu.inflate(R.menu.sort_product);
                {
                    MenuItem item;
                    // The currently active sort criterion is shown checked, with the direction
                    // text from sortChange in front of it. action_menu_item_sort_change relies on
                    // that checked state to tell a repeated choice from a new one.
                    if (sortType != null) {
                        String sortDirection = getResources().getString(sortChange.getCurrentResId());
                        if (sortType.equals(Sort.ALPHABET)) {
                            item = popupMenu.getMenu().findItem(R.id.sort_order_name);
                            item.setChecked(true);

                            String sortName = getResources().getString(R.string.sort_order_name);
                            item.setTitle(sortDirection + " " + sortName);
                        } else if (sortType.equals(Sort.TYPE)) {
                            item = popupMenu.getMenu().findItem(R.id.sort_order_type_ascending);
                            item.setChecked(true);

                            String sortName = getResources().getString(R.string.sort_order_type);
                            item.setTitle(sortDirection + " " + sortName);
                        }
                    }
                    // This item is checked in both modes. Its title names the mode that a tap
                    // switches to.
                    item = popupMenu.getMenu().findItem(R.id.sort_order_Grid_View);
                    if (isGridView) {
                        item.setChecked(true);
                        item.setTitle(getResources().getString(R.string.List_View));
                    } else {
                        item.setChecked(true);
                        item.setTitle(getResources().getString(R.string.Grid_View));
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem arg0) {
                            switch (arg0.getItemId()) {
                                case R.id.sort_order_name:
                                    action_menu_item_sort_change(arg0);
                                    break;
                                case R.id.sort_order_type_ascending:
                                    action_menu_item_sort_change(arg0);
                                    break;
                                case R.id.sort_order_Grid_View:
                                    // Flipping the mode rebuilds the adapter and the column layout
                                    // in changeViewToList.
                                    isGridView = !isGridView;
                                    changeViewToList();
                                    break;
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            }
        });

        // changeViewToList must run here, before setCanChange below, because it creates
        // productsListAdapter. isGridView is reset to false afterwards.
        sortType = Sort.ALPHABET;
        changeViewToList();
        isGridView = false;
        TextView emptyView = (TextView) view.findViewById(R.id.empty_list_item);
        list_products.setEmptyView(emptyView);
        if (toNotChange)
            productsListAdapter.setCanChange(!toNotChange);
        layout = (LinearLayout) view.findViewById(R.id.navigator);
        // layout must be assigned first, because includeNavigator and refreshNavigator add their
        // views to it.
        includeNavigator();
        setupSearchView(mSearchView, list_products);
        return view;
    }

    // Opens the inline editor for one product. The price defaults to "0" and the count to empty.
    // An existing item fills in its own price and quantity; a new one takes the product's price.
    // The listeners are bound again on every call, so they act on the product last shown.
    private void showQuantityLayout(final Product pr) {
        layout_Quantity.setVisibility(View.VISIBLE);
        textView_Quantity_Price.setText("0");
        textView_Quantity_count.setText("");
        textView_Quantity_count.requestFocus();


        if (pr != null) {
            // Looked up by the product's system ID, the same key addItem uses.
            OrderItem item = map_orderItems.get(pr.getSystemID());
            if (item != null) {
                textView_Quantity_Price.setText(FormatUtils.formatAmount(item.getPrice()));
                textView_Quantity_count.setText(FormatUtils.formatQuantity(item.getQuantity()));
            } else {
                textView_Quantity_Price.setText(FormatUtils.formatAmount(pr.getPrice()));
            }
            button_Quantity_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChanged();
                    // Removing the item and then refreshing updates the totals, the footer and the
                    // row marks. Only an item that already had a system ID is kept for deletion on
                    // save.
                    OrderItem it = map_orderItems.remove(pr.getSystemID());
                    if (it != null && it.getSystemID() != null && !it.getSystemID().isEmpty()) {
                        map_orderItems_deleted.put(it.getSystemID(), it);
                    }
                    refresh();
                    productsListAdapter.notifyDataSetChanged();
                    layout_Quantity.setVisibility(View.GONE);
                }
            });
            button_Quantity_save.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveQuantityLayout(pr);
                }
            });
            // Pressing Done in the count field saves, just as the save button does.
            textView_Quantity_count.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        saveQuantityLayout(pr);
                    }
                    // Returning false lets the keyboard's default action run as well.
                    return handled;
                }

            });
            textView_Quantity_Price.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    // Next in the price field moves focus to the count, which is the field Done
                    // saves from.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        textView_Quantity_count.requestFocus();
                    }
                    return handled;
                }

            });
        }
    }

    // A zero quantity, including an empty field, is refused with a toast and leaves the editor
    // open; any other value is saved and the editor closes.
    private void saveQuantityLayout(Product pr) {
        if (getQuantity() == 0) {
            Toaster.show(R.string.text_quantity_0, Toast.LENGTH_SHORT);
        } else {
            addItem(getQuantity(), getPrice(), pr);
            hidQuantityLayout(true);
        }
    }

    // An existing item for the product is reused, so it keeps any system ID it already had.
    // Otherwise a new item is created. addOrderItem then stores it under its getProduct_fID.
    public void addItem(double quantity, double price, Product pr) {
        if (pr != null) {
            OrderItem item = map_orderItems.get(pr.getSystemID());
            if (item == null) {
                item = new OrderItem();
            }
            item.setPrice(price);
            item.setQuantity(quantity);
            item.setProduct(pr);
            addOrderItem(item);
        }
    }

    // The price is read back as FormatUtils.formatAmount writes it ("415.5"); unreadable text gives 0.
    private double getPrice() {
        return FormatUtils.getFormatedValue(textView_Quantity_Price.getText().toString());
    }

    // Empty text counts as 0. Anything else is read back as FormatUtils writes it, so '.' is the
    // decimal separator whatever the locale, and unreadable text such as a lone "." gives 0.
    private double getQuantity() {
        String productCount = textView_Quantity_count.getText().toString();
        return productCount.equals("") ? 0 : FormatUtils.getFormatedValue(productCount);
    }

    // Hiding the keyboard asks the input method to close it for whichever view holds focus; if no
    // view has focus, only the editor is hidden.
    private void hidQuantityLayout(boolean hideKeyboard) {
        layout_Quantity.setVisibility(View.GONE);

        if (hideKeyboard) {

            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    // changeOrder is called twice when a new criterion is picked (unchecked item) and once when
    // the checked criterion is picked again. The adapter then gets the resulting order and
    // re-sorts the current list by sortType.
    private void action_menu_item_sort_change(MenuItem menuItem) {
        if (!menuItem.isChecked())
            sortChange.changeOrder();

        switch (menuItem.getItemId()) {
            case R.id.sort_order_name:
                sortType = Sort.ALPHABET;
                break;
            case R.id.sort_order_type_ascending:
                sortType = Sort.TYPE;
                break;
        }
        sortChange.changeOrder();
        productsListAdapter.setSortOrder(sortChange.getSortOrder());
        productsListAdapter.sort(sortType);
    }

    // Back to the top level with no folder or tab selected.
    private void button_home_action() {
        setFolderToHome();
    }

    // The product and its existing item, which may be null, go into this fragment's own arguments
    // bundle, and that same bundle is given to the quantity fragment. addOrderItem and
    // deleteOrderItem later read or clear these keys there. The request code is 2.
    private void open_Quantity_fragment(Product product) {
        fr_quantity = new FragmentIssueOrderQuantity();
        Bundle bu = getArguments();
        bu.putSerializable("Product_Object", product);
        bu.putSerializable("OrderItem_Object", map_orderItems.get(product.getSystemID()));
        fr_quantity.setArguments(bu);
        activity.selectFragmentForResult(fr_quantity, this, 2);
    }

    // When this screen was opened from a final-step fragment, the items, and the saved items removed
    // here, are written back into that fragment's arguments and it is popped back to. Otherwise a
    // new final step is opened with request code 1. The items are copied into an ArrayList because
    // HashMap.values() itself is not Serializable.
    private void open_final_order_fragment() {
        setChanged();
        if (getTargetFragment() != null) {
            // A target of any other fragment type makes this a no-op.
            if (getTargetFragment() instanceof FragmentNewOrderFinalStep) {
                FragmentNewOrderFinalStep fr = (FragmentNewOrderFinalStep) getTargetFragment();
                Bundle bu = fr.getArguments();
                bu.putSerializable("Customer_Object", customer);
                bu.putSerializable("OrderItems", new ArrayList<OrderItem>(map_orderItems.values()));
                bu.putSerializable("OrderItemsDeleted", new ArrayList<OrderItem>(map_orderItems_deleted.values()));
                // The final step reloads from the updated bundle before this screen is popped off
                // the back stack.
                fr.editOrder();
                getActivity().getSupportFragmentManager().popBackStack();
            }

        } else {
            FragmentNewOrderFinalStep fr = new FragmentNewOrderFinalStep();
            Bundle bu = getArguments();
            bu.putSerializable("Customer_Object", customer);
            bu.putSerializable("OrderItems", new ArrayList<OrderItem>(map_orderItems.values()));
            // The final step shares this fragment's arguments bundle. This path passes no deleted
            // items.
            fr.setArguments(bu);
            activity.selectFragmentForResult(fr, this, 1);
        }

    }

    // Loads one folder's products and subfolders on a worker thread into the shared products
    // field, with the list faded out and a wait dialog shown meanwhile.
    private class setFolderTask extends AsyncTask<Folder, Void, Void> {
        private Folder folder;

        @Override
        protected void onPreExecute() {
            waitDialogShow();
            animateListHide();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The screen may have been left while loading; it then has no activity to show the list.
            if (getActivity() == null) {
                waitDialogClose();
                return;
            }
            animateList();
            waitDialogClose();
            // onPostExecute already runs on the UI thread, so this runnable runs at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    productsListAdapter.setProducts(products, sortType);
                }
            });
        }

        @Override
        protected Void doInBackground(Folder... obj) {
            folder = obj[0];
            products = folder.getProductsAndFolders();
            return null;
        }
    }

    // A null folder is ignored, leaving the current list unchanged.
    private void setFolder(Folder folder) {
        if (folder != null) {
            new setFolderTask().execute(folder);
        }
    }

    // Each tab and the home view first empty the breadcrumb trail, then start their own loading
    // task.
    private void setFolderToAll() {
        clearNavigator();
        new setFolderToAllTask().execute();
    }

    private void setFolderToHome() {
        clearNavigator();
        new setFolderToHomeTask().execute();
    }

    private void clearNavigator() {
        all_root_parents.clear();
        list.clear();
        refreshNavigator();
    }

    private void setFolderToActive() {
        clearNavigator();
        new setFolderToActiveTask().execute();
    }

    private void setFolderToActual() {
        clearNavigator();
        new setFolderToActualTask().execute();
    }

    // Home view: clears all three tab radios and loads the top level of folders and products.
    // changeViewToList then rebuilds the adapter around the new list and fades it in.
    private class setFolderToHomeTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            radio_tool_Actual.setChecked(false);
            radio_tool_all.setChecked(false);
            radio_tool_Basket.setChecked(false);
            hidQuantityLayout(true);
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
                    changeViewToList();
                    waitDialogClose();
                }
            });
        }

        @Override
        protected Void doInBackground(String... urls) {
            // A fresh list is assigned, never filled in place, so the adapter's previous list is
            // not altered from this thread.
            products = new ArrayList<>();
            products.addAll(DBManager.getInstance().fillFolderAndProductsLevelOne());
            return null;
        }
    }

    // All tab: lists every product row from the product DAO. The list holds products only, with no
    // folders.
    private class setFolderToAllTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            radio_tool_Actual.setChecked(false);
            radio_tool_all.setChecked(true);
            radio_tool_Basket.setChecked(false);
            hidQuantityLayout(true);
            waitDialogShow();
            animateListHide();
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
                    productsListAdapter.setProducts(products, sortType);
                }
            });
            waitDialogClose();
            animateList();
        }

        @Override
        protected Void doInBackground(String... urls) {
            products = new ArrayList<>();
            products.addAll(DBManager.getInstance().getDefaultSession().getProductDao().loadAll());
            return null;
        }
    }

    // Actual tab: the list is built from the customer's actual products inside a runnable posted
    // to the UI thread, so that read runs there. With no customer the list is empty.
    private class setFolderToActualTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            radio_tool_Actual.setChecked(true);
            radio_tool_all.setChecked(false);
            radio_tool_Basket.setChecked(false);
            hidQuantityLayout(true);
            waitDialogShow();
            animateListHide();
        }

        @Override
        protected void onPostExecute(Void result) {
            waitDialogClose();
            animateList();
        }

        @Override
        protected Void doInBackground(String... urls) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    products = new ArrayList<>();
                    if (customer != null)
                        products.addAll(customer.fillActualProducts());
                    productsListAdapter.setProducts(products, sortType);
                }
            });
            return null;
        }
    }

    // Basket tab: lists the product of each current order item. The list is built from
    // map_orderItems on the worker thread.
    private class setFolderToActiveTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            radio_tool_Actual.setChecked(false);
            radio_tool_all.setChecked(false);
            radio_tool_Basket.setChecked(true);
            hidQuantityLayout(true);
            waitDialogShow();
            animateListHide();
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
                    productsListAdapter.setProducts(products, sortType);
                }
            });
            waitDialogClose();
            animateList();
        }

        @Override
        protected Void doInBackground(String... urls) {
            products = new ArrayList<>();
            for (OrderItem oi : map_orderItems.values()) {
                Product pp = oi.getProduct();
                // An item whose product is not loaded still gets a row: a bare Product carrying
                // the item's product name and product ID.
                if (pp == null) {
                    pp = new Product();
                    pp.setName(oi.getNameProduct());
                    pp.setSystemID(oi.getProduct_fID());
                }
                products.add(pp);
            }
            return null;
        }
    }

    // Takes the customer and type from the arguments. A missing "Customer_Object" keeps the
    // customer already held.
    public void editCustomer() {
        Bundle bu = getArguments();
        if (bu != null) {
            Serializable cu = bu.getSerializable("Customer_Object");
            if (cu != null) {
                customer = (Customer) cu;
            }

            if (bu.containsKey("typeOrder")) {
                typeOrder = bu.getInt("typeOrder");
            }
            if (customer == null) {
            }
        }

    }

    public void editOrder() {
        Bundle bu = getArguments();
        // Called from onStart, so on each start with an order in the arguments the items are
        // rebuilt from that order, and the folder marks and pending deletions are cleared. The
        // order's customer is first copied into the arguments so editCustomer picks it up.
        MyOrder order = (MyOrder) bu.getSerializable("Order_Object");
        if (order != null) {
            bu.putSerializable("Customer_Object", order.getCustomer());
            editCustomer();

            map_orderItems.clear();
            map_tmp_folders.clear();
            map_orderItems_deleted.clear();
            if (bu.containsKey("typeOrder")) {
                typeOrder = bu.getInt("typeOrder");
            }
            activity.makeLog("Edited Order " + order.getSystemID() + " Of Customer : " + order.getNameCustomerWithDeleted());
            List<OrderItem> currentOrderItems = order.getOrderItemList();
            JSONArray jsArr = new JSONArray();
            for (OrderItem item : currentOrderItems) {
                // Items are keyed by product ID, so two items for the same product keep only the
                // last one.
                map_orderItems.put(item.getProduct_fID(), item);
                jsArr.put(item.toJson());
            }
            setFolderToHome();
            productsListAdapter.notifyDataSetChanged();
        } else {
            // A new order just opens the home view. The log line needs a customer.
            button_home_action();
            if (customer != null)
                activity.makeLog("New Order To Customer : " + customer.getName());
        }

    }

    // Recomputes totals on the UI thread. The gross total is the sum of quantity × price, and the
    // discount is that total times the percentage in per_discount_textView ÷ 100. Example: items 2
    // × 10 and 1 × 5 give 25; at 10% the discount is 2.5, and 22.5 is shown.
    private void calcTotal() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                double total = 0;
                for (OrderItem item : map_orderItems.values()) {
                    total = total + (item.getQuantity() * item.getPrice());
                }
                p("--------------- totaltotaltotaltotal = " + total);
                amount_textView.setText(FormatUtils.formatAmount(total));


                p("--------------- getDiscountPer = " + getDiscountPer());
                double discount = total * getDiscountPer() / 100;
                p("Alo2 = " + discount);
                amount_discount_textView.setText(FormatUtils.formatAmount(discount));


                total = total - discount;
                // The net total is also kept as a Double in the view's tag, so it can be read
                // without parsing the formatted text.
                totalTextView.setTag(Double.valueOf(total));
                totalTextView.setText(FormatUtils.formatAmount(total));
            }
        });

    }

    // The percentage text is reset to "0" first. It is replaced, and totals recomputed, only when
    // both a payment type in the arguments and a customer are present.
    public void refreshPayment() {
        PaymentType paymentType = (PaymentType) getArguments().getSerializable("PaymentType_Object");
        per_discount_textView.setText("0");
        p("Alooooo1 paymentType = " + paymentType + " customer = " + customer);
        if (paymentType != null && customer != null) {
            double per = customer.getDiscountValueByPaymentType(paymentType);
            p("Alooooo1" + per + " paymentType = " + paymentType + " customer = " + customer);
            per_discount_textView.setText(FormatUtils.formatAmount(per));
            calcTotal();
        }
    }

    // Reads back the percentage refreshPayment wrote. Text that does not parse gives 0, which
    // means no discount.
    public double getDiscountPer() {
        double disper = 0;
        p("per_discount_textView.getText() = " + per_discount_textView.getText());
        try {
            disper = Double.parseDouble(per_discount_textView.getText().toString());
        } catch (NumberFormatException e) {
        }
        return disper;
    }

    @Override
    public void onStart() {
        // Customer and order are loaded from the arguments before the base class starts, so
        // refresh in onResume already sees them.
        editCustomer();
        editOrder();
        super.onStart();

    }

    @Override
    public void onResume() {
        // Each resume recomputes the title, totals, footer and folder marks.
        refresh();
        super.onResume();
    }

    // A null item still triggers the refresh. The quantity screen's keys are removed from the
    // arguments, so the next open starts without a stale product or item.
    public void addOrderItem(OrderItem it) {
        setChanged();
        if (it != null)
            map_orderItems.put(it.getProduct_fID(), it);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bu = getArguments();
                bu.remove("Product_Object");
                bu.remove("OrderItem_Object");
                refresh();
                productsListAdapter.notifyDataSetChanged();
            }
        });
    }

    public void deleteOrderItem() {
        // Posting to the grid runs the removal on the UI thread, after pending view work,
        // whichever thread calls this.
        list_products.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                Bundle bu = getArguments();
                OrderItem it = (OrderItem) bu.get("OrderItem_Object");
                if (it != null) {
                    map_orderItems.remove(it.getProduct_fID());
                    // As with the inline delete, only an item with a system ID is kept for
                    // deletion on save.
                    if (it.getSystemID() != null && !it.getSystemID().isEmpty()) {
                        map_orderItems_deleted.put(it.getSystemID(), it);
                    }
                    Order ord = (Order) bu.getSerializable("Order_Object");
                    // When editing an existing order, the view switches to the basket tab so the
                    // removal is visible.
                    if (ord != null) {
                        setFolderToActive();
                    }
                    refresh();
                    productsListAdapter.notifyDataSetChanged();
                    bu.remove("Product_Object");
                    bu.remove("OrderItem_Object");
                }
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void action_delete() {
    }

    // Saving means moving on to the final step with the current items.
    @Override
    public void action_save() {
        open_final_order_fragment();
    }

    // A read-only screen returns true without doing anything. Otherwise back works in this order:
    // with any tab selected it returns home; else it pops one crumb; with no crumbs it shows the
    // save dialog, and returns false.
    @Override
    public boolean onBackPressed() {
        if (!toNotChange) {
            hidQuantityLayout(true);
            if (radio_tool_Actual.isChecked()) {
                setFolderToHome();
            } else if (radio_tool_all.isChecked()) {
                setFolderToHome();
            } else if (radio_tool_Basket.isChecked()) {
                setFolderToHome();
            } else {
                if (list.size() > 0) {
                    backNavigator();
                } else {
                    showSaveDialog_action_save();
                }
            }
        } else {
            return true;
        }

        return false;
    }

    // Does nothing before the fragment has an activity. Refreshing the customer and reading it
    // again picks up discount changes before the totals are recomputed.
    public void refresh() {
        if (activity != null) {
            setTitle();

            if (!toNotChange) {
                Bundle bu = getArguments();
                MyOrder order = (MyOrder) bu.getSerializable("Order_Object");
                if (order != null && !order.getSystemID().isEmpty()) {

                }
            }
            if (customer != null) {
                customer.refresh();
                editCustomer();
            }
            calcTotal();
            refreshPayment();
            // The footer, which leads to the final step, shows only while the order has items.
            if (this.map_orderItems.isEmpty()) {
                layout_footer.setVisibility(View.GONE);
            } else {
                layout_footer.setVisibility(View.VISIBLE);
            }
            // The folder marks are rebuilt in the background on each refresh.
            refreshFolderPathUsed();
        }
    }

    @Override
    public void setTitle() {
        activity.setTitle(getActivity().getResources().getString(R.string.label_products));
        refreshPayment();
    }

    public void animateList() {
        list_products.startAnimation(anim_show);
    }

    public void animateListHide() {
        list_products.startAnimation(anim_hide);
    }

    // Repainting resets the view to home and refreshes the title and discount.
    @Override
    public void repaint() {
        button_home_action();
        setTitle();

    }

    // Builds a new adapter for the current mode. It gets the live item and folder maps and an
    // ascending sort order, while sortChange keeps its own state. The current products list is
    // shown again if one was loaded.
    public void changeViewToList() {
        animateListHide();
        productsListAdapter = new ProductMyItemAdapter(activity, this.map_orderItems, map_tmp_folders, isGridView);
        productsListAdapter.setSortOrder(SortOrder.ASCENDING);
        list_products.setAdapter(productsListAdapter);
        if (isGridView) {
            // Grid mode uses two columns with 5 px of vertical spacing; list mode uses one column
            // with none.
            list_products.setNumColumns(2);
            list_products.setVerticalSpacing(5);
            list_products.setHorizontalSpacing(0);
        } else {
            list_products.setNumColumns(1);
            list_products.setVerticalSpacing(0);
            list_products.setHorizontalSpacing(0);
        }
        if (products != null) {
            productsListAdapter.setProducts(products, sortType);
        }
        // This listener replaces the one set in onCreateView. It also rebinds rows when scrolling
        // stops, so the marks from the maps stay current.
        list_products.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hidQuantityLayout(true);
                if (!productsListAdapter.isEmpty()) {
                    productsListAdapter.notifyDataSetChanged();
                }
                view.refreshDrawableState();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                view.refreshDrawableState();
            }
        });
        animateList();

    }

    // The getters below pick the return-style resource when typeOrder is 2 and the default one
    // otherwise.
    private int getlevel1_button_back_color() {
        return (typeOrder == 2) ? R.color.level1_button_back_color_return : R.color.level1_button_back_color;
    }

    private int getshape_navigator0() {
        return (typeOrder == 2) ? R.drawable.shape_navigator0r : R.drawable.shape_navigator0;
    }

    private int getshape_navigator1() {
        return (typeOrder == 2) ? R.drawable.shape_navigator1r : R.drawable.shape_navigator1;
    }

    private int getshape_navigator2() {
        return (typeOrder == 2) ? R.drawable.shape_navigator2r : R.drawable.shape_navigator2;
    }

    private int getshape_navigator11() {
        return (typeOrder == 2) ? R.drawable.shape_navigator11r : R.drawable.shape_navigator11;
    }

    // Returns (input − 0.5) ÷ density; for example, 30 at density 2 gives 14.75. It is used only
    // in the log line below.
    public float convertFromDp(int input) {
        float scale = getResources().getDisplayMetrics().density;
        return (((float) input) - 0.5f) / scale;
    }

    // Builds the Home and ellipsis views once. refreshNavigator adds them back to layout each time
    // it redraws.
    private void includeNavigator() {
        // navigator
        layout.setBackgroundResource(getlevel1_button_back_color());
        LayoutParams lpHome = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        lpHome.setMargins(0, 0, 0, 0);
        txtHome = new TextView(getActivity());

        DBManager.p("Aloooo ------- = " + getResources().getDimension(R.dimen.navigator_textsize) + " Aloooo = "
                + convertFromDp(getResources().getDimensionPixelOffset(R.dimen.navigator_textsize)) + " STR = " + getResources().getString(R.string.STR));
        txtHome.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.navigator_textsize));
        txtHome.setText(getResources().getString(R.string.home));
        DBManager.p("txtHometxtHome = " + txtHome.getTextSize());
        txtHome.setBackgroundResource(getshape_navigator0());
        txtHome.setTextColor(getResources().getColor(R.color.navigator_button_text_color));
        txtHome.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txtHome.setLayoutParams(lpHome);
        txtHome.setPadding(15, 0, 0, 0);
        txtHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), txtHome.getText(), Toast.LENGTH_SHORT).show();
                // Home clears the trail directly and then again through setFolderToHome's
                // clearNavigator.
                list.clear();
                setFolderToHome();
                refreshNavigator();
            }
        });
        LayoutParams lpBack = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        lpBack.setMargins(0, 0, 0, 0);
        // The ellipsis view is shown only when the trail is longer than maxViewToShaow. Tapping it
        // steps back one folder.
        txtBack = new TextAwesome(getActivity());
        txtBack.setText(R.string.fa_ellipsis_h);
        txtBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
        txtBack.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txtBack.setBackgroundResource(getshape_navigator1());
        txtBack.setTextColor(getResources().getColor(R.color.navigator_button_text_color));
        txtBack.setLayoutParams(lpBack);
        txtBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), txtBack.getText(), Toast.LENGTH_SHORT).show();
                backNavigator();
            }
        });
        refreshNavigator();
    }

    // Appends a crumb for the opened folder. Each crumb takes an equal share of the row's width,
    // weight 1, and keeps the folder in its tag.
    private void nextNavigator(final MyProduct folder) {
        LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(0, 0, 0, 0);
        final TextView txt = new TextView(getActivity());
        if (folder != null) {
            txt.setText(folder.getName());
            txt.setTag(folder);
        }
        txt.setTextColor(getResources().getColor(R.color.navigator_button_text_color));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.navigator_textsize));
        txt.setLayoutParams(lp);
        txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), txt.getText(), Toast.LENGTH_SHORT).show();
                if (folder != null) {
                    setFolder((Folder) folder);
                }

                // Tapping a crumb keeps it and the crumbs before it, so the trail is cut back to
                // that folder. If the crumb is no longer in the trail, indexOf gives −1 and the
                // trail is emptied.
                int index = list.indexOf(txt);
                if (index <= list.size()) {
                    list = new ArrayList<TextView>(list.subList(0, index + 1));
                    refreshNavigator();
                }
            }
        });
        list.add(txt);

        refreshNavigator();
    }

    // Drops the last crumb, then loads the folder of the crumb now last. With none left it returns
    // home.
    private void backNavigator() {
        if (list.size() > 0) {
            list.remove(list.size() - 1);
        }
        if (list.size() > 0) {
            Folder folder = (Folder) list.get(list.size() - 1).getTag();
            if (folder != null) {
                setFolder(folder);
            }
        } else
            setFolderToHome();
        refreshNavigator();
    }

    // Redraws the row as Home, then the ellipsis if needed, then up to maxViewToShaow crumbs.
    // Example: with four crumbs, the last two are drawn after the ellipsis, at positions 1 and 2.
    private void refreshNavigator() {
        hidQuantityLayout(true);
        ArrayList<View> shownCrumbs;
        if (list.size() > maxViewToShaow) {
            shownCrumbs = new ArrayList<View>(list.subList(list.size() - maxViewToShaow, list.size()));
        } else {
            shownCrumbs = new ArrayList<View>(list);
        }

        layout.removeAllViews();
        int x = 0;
        layout.addView(txtHome);
        if (list.size() > maxViewToShaow) {
            layout.addView(txtBack);
            x++;
        }
        for (View v : shownCrumbs) {
            // x counts drawn positions after Home, including the ellipsis, so a crumb's background
            // depends on where it is shown, not on its place in the trail.
            v.setBackgroundResource(getColor(x));
            x++;
            layout.addView(v);
        }

    }

    // Returns a colour or a drawable resource ID, either of which setBackgroundResource accepts.
    // Position 0 or 1 gets a plain level colour when it is the last index of list, and a shape
    // otherwise; position 2 gets the level-3 colour. Example: with two crumbs, position 0 gets
    // shape 11 and position 1 the level-2 colour.
    private int getColor(int index) {
        int col = this.getshape_navigator1();
        if (index == 0) {
            if (index == (list.size() - 1)) {
                col = (typeOrder == 2) ? R.color.level1_button_back_color_return : R.color.level1_button_back_color;
            } else {
                col = this.getshape_navigator11();
            }
        } else if (index == 1) {
            if (index == (list.size() - 1)) {
                col = (typeOrder == 2) ? R.color.level2_button_back_color_return : R.color.level2_button_back_color;
            } else {
                col = this.getshape_navigator2();
            }
        } else if (index == 2) {
            col = (typeOrder == 2) ? R.color.level3_button_back_color_return : R.color.level3_button_back_color;
        }
        return col;
    }

    // Collects, on a background thread, every folder that contains an ordered product, plus their
    // ancestors, into map_tmp_folders for the adapter. The values are copied to a list first so
    // the loop works on a snapshot. An item whose product is not loaded is skipped.
    private void refreshFolderPathUsed() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<OrderItem> listItems = new ArrayList<OrderItem>(map_orderItems.values());
                Product pro;
                for (OrderItem orderItem : listItems) {
                    pro = orderItem.getProduct();
                    if (pro == null) {
                        continue;
                    }
                    // The product's folder links are copied so the loop works on a snapshot. Each
                    // linked folder is then added along with its ancestors.
                    ArrayList<Folder_Product> list_fp = new ArrayList<Folder_Product>(pro.getFolder_ProductList());
                    for (Folder_Product fp : list_fp) {
                        addParentTempFolder(fp.getFolder());
                    }
                }
            }
        }).start();
    }

    // Walks up the parent chain, loading each parent by ID from the folder DAO. It stops at a null
    // folder or a null or empty parent ID. Keying by system ID means a shared ancestor is stored
    // once.
    private void addParentTempFolder(Folder f) {
        if (f != null) {
            map_tmp_folders.put(f.getSystemID(), f);
            if (f.getParent_systemID() != null && !f.getParent_systemID().isEmpty()) {
                Folder pa = DBManager.getInstance().getDefaultSession().getFolderDao().load(f.getParent_systemID());
                addParentTempFolder(pa);
            }
        }
    }

    // Adds 1 to the count after raising anything at or below 0 to 0. Example: empty text gives 1,
    // and "2.5" gives 3.5.
    public void clickQuantitlyPlus() {
        double quantity = getQuantity();
        if (quantity <= 0) {
            quantity = 0;
        }
        ++quantity;
        textView_Quantity_count.setText(FormatUtils.formatQuantity(quantity));
    }


    // Subtracts 1 after raising anything at or below 1 to 1, so the count never goes below 0.
    // Example: "3" gives 2, while "0.5" or empty text gives 0.
    public void clickQuantitlyMinus() {
        double quantity = getQuantity();

        if (quantity <= 1) {
            quantity = 1;
        }
        --quantity;
        textView_Quantity_count.setText(FormatUtils.formatQuantity(quantity));
    }
}
