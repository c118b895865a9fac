/*
 * Pulls the server's data into the local SQLite database inside one transaction and reports
 * progress and the result through the caller's sinks. syncAllFromServer checks connectivity first.
 * Unless it runs right after a send, it then asks the server whether anything changed and stops
 * early if nothing did. Next it fetches one JSON object and hands each named array to the matching
 * URL* helper. It downloads product icons, marks the transaction for commit only if the fetch
 * returned data, and then confirms the update to the server. reciveFromServerIcon also prunes icon
 * files that no product still names.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.Connectivity;
import com.belvira.R;
import com.belvira.UpdateMessageSenderProgress;
import com.belvira.dao.Product;
import com.belvira.db.DBManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used through one lazily created instance; it keeps no other state, so each sync works only
 * through its arguments.
 */
public class DBUpdaterV2 {

    private static DBUpdaterV2 instance;

    public static DBUpdaterV2 getInstance() {
        if (instance == null) {
            instance = new DBUpdaterV2();
        }
        return instance;
    }

    /**
     * Does nothing and reports success every time.
     */
    public boolean sendData(){
        return true;
    }


    /**
     * makeFullSync adds the four order arrays, and afterSending skips the change check; both sinks
     * must be non-null, because they are used before any other work.
     */
    public void syncAllFromServer(OnUpdateCompletedCallback callback,UpdateMessageSenderProgress progress, boolean makeFullSync, boolean afterSending) {
        DBManager.p("SynchronizingManager syncAllFromServer = " + Connectivity.isConnected());
        if (!Connectivity.isConnected()) {
            callback.onError(CommonUtilsManagerImplHTTPS.getActivity().getResources().getString(R.string.No_Network_Available));
            return;
        }

        // Without a preceding send, the change check is a one-step progress phase. No change means
        // onSuccess with nothing fetched, and a change forces makeFullSync to false, so a full
        // sync happens only when afterSending is true.
        if(!afterSending){
            progress.setProgMax(1);
            try{
                // An exception here reports its text through onError and returns before any
                // transaction begins.
                boolean toRefresh = URLManager.getInstance().requestToServerToCheckUpdate();
                DBManager.p("SynchronizingManager toRefresh = " + toRefresh);
                if (!toRefresh) {
                    progress.setValuePlusOne();
                    callback.onSuccess();
                    return;
                }else {
                    progress.setValuePlusOne();
                    makeFullSync = false;
                }
            } catch (Exception e1) {
                callback.onError(""+e1);
                return;
            }

        }


        // 20 steps = fetch, ten arrays, units, four order arrays, settings, icons, commit and
        // confirmation; without the order arrays it is 16. When the server sends no unit array,
        // the bar ends one step short.
        if(makeFullSync)
            progress.setProgMax(20);
        else
            progress.setProgMax(16);

        progress.sendMessage("Sync From Server");


        SQLiteDatabase db = DBManager.getInstance().getDefaultSession().getDatabase();
        // All inserts share this transaction; endTransaction below rolls back every change made in
        // it unless setTransactionSuccessful was reached.
        db.beginTransactionNonExclusive();
        try {
            progress.sendMessage("Sync From Server ...... " + "\n " + "Fetching Data From Server");

            // A null result means the fetch failed; icons are still processed afterwards, but the
            // data is then rolled back and onError is called.
            JSONObject js = URLSyncAndroidFuntion.getInstance().make(makeFullSync);
            progress.setValuePlusOne();

            // Becomes true only when an object came back, and alone decides between commit and
            // error.
            boolean sucess_fetching = false;
            if (js != null) {
                sucess_fetching = true;

                DBManager.p("JSONArray Test SIZE = " + js.length());

                progress.sendMessage("Sync From Server ...... " + "\n " + "Payment Types");
                // getJSONArray throws when a key is missing, which aborts the whole sync through
                // the outer catch; among the arrays, only "unit" is checked first with has.
                final JSONArray paymentType = js.getJSONArray("paymentType");
                DBManager.p("JSONArray Test SIZE paymentType = " + paymentType.length());
                progress.setValuePlusOne();
                if (paymentType != null) {
                    URLPaymentType.getInstance().insertList(paymentType);
                }


                progress.sendMessage("Sync From Server ...... " + "\n " + "Routes");
                final JSONArray route = js.getJSONArray("route");
                DBManager.p("JSONArray Test SIZE route = " + route.length());
                progress.setValuePlusOne();
                if (route != null) {
                    URLRoute.getInstance().insertList(route);
                }


                progress.sendMessage("Sync From Server ...... " + "\n " + "Route Customers");
                final JSONArray routeCustomer = js.getJSONArray("routeCustomer");
                DBManager.p("JSONArray Test SIZE routeCustomer = " + routeCustomer.length());
                progress.setValuePlusOne();
                if (routeCustomer != null) {
                    URLRouteCustomer.getInstance().insertList(routeCustomer);
                }

                progress.sendMessage("Sync From Server ...... " + "\n " + "Folders");
                final JSONArray folder = js.getJSONArray("folder");
                DBManager.p("JSONArray Test SIZE folder = " + folder.length());
                progress.setValuePlusOne();
                if (folder != null) {
                    URLFolder.getInstance().insertList(folder);
                }

                progress.sendMessage("Sync From Server ...... " + "\n " + "Folder Products");
                JSONArray folderToProduct = js.getJSONArray("folderToProduct");
                DBManager.p("JSONArray Test SIZE folderToProduct = " + folderToProduct.length());
                progress.setValuePlusOne();
                if (folderToProduct != null) {
                    URLFolderProduct.getInstance().insertList(folderToProduct);
                }

                progress.sendMessage("Sync From Server ...... " + "\n " + "Products");
                final JSONArray product = js.getJSONArray("product");
                DBManager.p("JSONArray Test SIZE product = " + product.length());
                progress.setValuePlusOne();
                if (product != null) {
                    URLProduct.getInstance().insertList(product);
                }


                progress.sendMessage("Sync From Server ...... " + "\n " + "Customers Discount");
                JSONArray discount = js.getJSONArray("discounts");
                DBManager.p("JSONArray Test SIZE discount = " + discount.length());
                progress.setValuePlusOne();
                if (discount != null) {
                    URLDiscounts.getInstance().insertList(discount);
                }


                progress.sendMessage("Sync From Server ...... " + "\n " + "Customers Address");
                JSONArray address = js.getJSONArray("address");
                DBManager.p("JSONArray Test SIZE address = " + address.length());
                progress.setValuePlusOne();
                if (address != null) {
                    URLAddress.getInstance().insertList(address);
                }

                progress.sendMessage("Sync From Server ...... " + "\n " + "Customers Phone");
                JSONArray phones = js.getJSONArray("phones");
                DBManager.p("JSONArray Test SIZE phones = " + phones.length());
                progress.setValuePlusOne();
                if (phones != null) {
                    URLTelephone.getInstance().insertList(phones);
                }

                progress.sendMessage("Sync From Server ...... " + "\n " + "Customers");
                JSONArray customers = js.getJSONArray("customer");
                DBManager.p("JSONArray Test SIZE customers = " + customers.length() + " MMMMMMMALLLLLOOOOO = " + customers);
                progress.setValuePlusOne();
                if (customers != null) {
                    URLCustomer.getInstance().insertList(customers);
                }



                progress.sendMessage("Sync From Server ...... " + "\n " + "Units");
                // A missing "unit" key is skipped together with its progress step, and the rest of
                // the sync goes on.
                if (js.has("unit")) {
                    JSONArray unit = js.getJSONArray("unit");
                    DBManager.p("JSONArray Test SIZE units = " + unit.length());
                    progress.setValuePlusOne();
                    if (unit != null) {
                        URLUnit.getInstance().insertList(unit);
                    }

                }

                // The order arrays load only in a full sync, which, as traced above, needs
                // afterSending to be true.
                if (makeFullSync) {

                    progress.sendMessage("Sync From Server ...... " + "\n " + "Orders");
                    JSONArray order = js.getJSONArray("order");
                    DBManager.p("JSONArray Test SIZE order = " + order.length());
                    progress.setValuePlusOne();
                    if (order != null) {
                        URLOrder.getInstance().insertList(order);
                    }

                    progress.sendMessage("Sync From Server ...... " + "\n " + "Orders Items");
                    JSONArray orderItem = js.getJSONArray("orderItem");
                    DBManager.p("JSONArray Test SIZE orderItem = " + orderItem.length());
                    progress.setValuePlusOne();
                    if (orderItem != null) {
                        URLOrderItems.getInstance().insertList(orderItem);
                    }

                    progress.sendMessage("Sync From Server ...... " + "\n " + "Opened Orders");
                    JSONArray opnedOrder = js.getJSONArray("opnedOrder");
                    DBManager.p("JSONArray Test SIZE opnedOrder = " + opnedOrder.length());
                    progress.setValuePlusOne();
                    if (opnedOrder != null) {
                        URLOrderOpened.getInstance().insertList(opnedOrder);
                    }

                    progress.sendMessage("Sync From Server ...... " + "\n " + "Opened Orders Items");
                    JSONArray opnedOrderItem = js.getJSONArray("opnedOrderItem");
                    DBManager.p("JSONArray Test SIZE opnedOrderItem = " + opnedOrderItem.length());
                    progress.setValuePlusOne();
                    if (opnedOrderItem != null) {
                        URLOrderItemsOpened.getInstance().insertList(opnedOrderItem);
                    }

                }

                progress.sendMessage("Sync From Server ...... " + "\n " + "Settings");
                // Settings are the last array and go through saveSettings instead of insertList.
                JSONArray settings = js.getJSONArray("settings");
                DBManager.p("JSONArray Test SIZE settings = " + settings.length());

                progress.setValuePlusOne();
                if (settings != null) {
                    URLSettings.getInstance().saveSettings(settings);
                }



            }
            progress.sendMessage("Sync From Server ...... " + "\n " + "Product Icons");
            // Runs inside the open transaction even when the fetch failed; a failed icon download
            // is only logged, so icons never fail the sync.
            reciveFromServerIcon(progress,callback);
            progress.setValuePlusOne();
            if (sucess_fetching) {
                progress.sendMessage("finalize synchronization");

                // Only marks the transaction; the commit itself happens at endTransaction, after
                // the server has been asked to confirm the update.
                db.setTransactionSuccessful();

                progress.setValuePlusOne();

                // A false confirmation is reported through onError, and the local changes stay
                // marked for commit.
                boolean bol = URLManager.getInstance().requestToServerUpdatedOK();

                progress.setValuePlusOne();
                if (!bol)
                    callback.onError(CommonUtilsManagerImplHTTPS.getActivity().getString(R.string.Error_On_requestToServerUpdatedOK));
                progress.sendMessage("Finished synchronization From Server");

                System.gc();

                callback.onSuccess();
            }else{
                callback.onError("Error while sync with Server");
            }

        } catch (Exception e) {
            // An exception before setTransactionSuccessful leaves the transaction to roll back,
            // while one thrown after it, for example by the confirmation request, still lets the
            // data commit.
            e.printStackTrace();
            callback.onError("Error while sync with Server : "+e);
        }

        // Reached after both outcomes of the try; it commits if the transaction was marked
        // successful and otherwise rolls back.
        db.endTransaction();

    }

    /**
     * Example: the folder holds icons a and b, and the products use b and c. Icon b leaves the
     * delete list, b and c are downloaded, and a is deleted. The callback parameter is not used.
     */
    public void reciveFromServerIcon(UpdateMessageSenderProgress progress, OnUpdateCompletedCallback callback){
        List<Product> list_pro = DBManager.getInstance().fillProductHasIcons();
        progress.sendMessage("Product Icon From Server ....... "+list_pro.size());
        int countPro = 0;
        // Files still in the folder after the loop are no longer referenced by any product
        HashMap<String, File> oldFileList = URLDownloadFile.getInstance().getFilesFromFolder();
        for (Product pro : list_pro) {
            progress.sendMessage("Started Reciving Product Icon From Server ....... ("+countPro+"/"+list_pro.size()+")" + " \n" + pro.getName());

            if(oldFileList.containsKey(pro.getIcon()))
                oldFileList.remove(pro.getIcon());

            try {
                // An IOException affects only this product, and the loop moves on to the next.
                URLDownloadFile.getInstance().DownloadFromUrl(pro.getIcon());
            } catch (IOException e) {
                e.printStackTrace();
            }

            countPro++;
        }
        URLDownloadFile.getInstance().deleteFiles(oldFileList);
    }
    /**
     * Message-only progress sink taken by DBUpdaterV2Send.sendToServer.
     */
    public interface UpdateMessageSender {
        void sendMessage(String msg);
    }

    /**
     * onError receives a readable message, which includes the exception text when one was caught.
     */
    public interface OnUpdateCompletedCallback {
        void onSuccess();

        void onError(String error);
    }


}
