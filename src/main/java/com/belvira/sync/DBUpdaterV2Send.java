/*
 * Pushes local changes to the server and keeps a plain-text backup of the orders. sendToServer
 * checks connectivity first. It then prunes .txt backups older than ten days and writes every
 * order to a timestamped file under external storage. After that it sends customer updates and
 * inserts, orders, the manager log and locations, and runs the opened-order fetches. The backup
 * runs before any network call, and its IO errors are only logged. The caller hears the result
 * through the DBUpdaterV2 callback, with progress text along the way.
 */
package com.belvira.sync;

import android.os.Environment;

import com.belvira.Connectivity;
import com.belvira.FormatUtils;
import com.belvira.R;
import com.belvira.dao.Order;
import com.belvira.dao.OrderItem;
import com.belvira.db.DBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.List;

public class DBUpdaterV2Send {
    private static DBUpdaterV2Send instance;

    public static DBUpdaterV2Send getInstance() {
        if (instance == null) {
            instance = new DBUpdaterV2Send();
        }
        return instance;
    }


    /**
     * Column separator in the backup text: two tabs with a space between them.
     */
    public String getTab() {
        return "\t \t";
    }

    public void sendToServer(DBUpdaterV2.UpdateMessageSender progress,DBUpdaterV2.OnUpdateCompletedCallback callback) {

        if (!Connectivity.isConnected()) {
            callback.onError(CommonUtilsManagerImplHTTPS.getActivity().getResources().getString(R.string.No_Network_Available));
            return;
        }else {



            // Write a local text backup of all orders before sending
            try {

                final List<Order> order_list = DBManager.getInstance().getDefaultSession().getOrderDao().loadAll();
                StringBuilder stodayOrder = new StringBuilder();
                // Pruning and writing happen only when orders exist, so an empty order table
                // leaves old backups in place.
                if (order_list.size() > 0) {
                    deleteDataFile();
                    for (Order ord : order_list) {

                        // An order line holds date, customer, total and payment type, each
                        // followed by the separator. Item lines begin with the separator and hold
                        // quantity, product name and price. A blank line ends each order.
                        stodayOrder.append(FormatUtils.formatDate(ord.getCreatedAt())).append(getTab());
                        stodayOrder.append(ord.getCustomer().getName()).append(getTab());
                        stodayOrder.append(FormatUtils.formatAmount(ord.getTotalAmount().doubleValue())).append(getTab());
                        stodayOrder.append(ord.getPaymentType().getName()).append(getTab());

                        stodayOrder.append("\n");

                        List<OrderItem> orderItemList = ord.getOrderItemList();

                        for (OrderItem orderItem : orderItemList) {

                            stodayOrder.append(getTab());

                            stodayOrder.append(FormatUtils.formatQuantity(orderItem.getQuantity()));

                            stodayOrder.append(getTab());

                            stodayOrder.append(orderItem.getProduct().getName());


                            stodayOrder.append(getTab());
                            stodayOrder.append(FormatUtils.formatAmount(orderItem.getPrice()));
                            stodayOrder.append("\n");
                        }
                        stodayOrder.append("\n");
                    }
                    writeOrdersFileBackUP(stodayOrder.toString());
                }

            } catch (IOException e) {
                // Only IOException is caught here; any other exception while building the backup
                // leaves sendToServer before anything is sent.
                e.printStackTrace();
            }

            boolean bCustomersU;
            boolean bCustomersI;
            boolean bOrders;
            boolean bolOrderOpened;
            boolean bolOrderItemsOpened;
            boolean bLog;
            boolean bLocation;


            try {

                progress.sendMessage("Sending Customers Update ... ");
                bCustomersU = URLCustomer.getInstance().sendCustomersUpdate();
                progress.sendMessage("Sending Customers Update ... "+bCustomersU);


                progress.sendMessage("Sending Customers Insert ... ");
                bCustomersI = URLCustomer.getInstance().sendCustomersInsert();
                progress.sendMessage("Sending Customers Insert ... "+bCustomersI);


                progress.sendMessage("Sending Orders ... ");
                bOrders = URLOrder.getInstance().sendedOrders();
                progress.sendMessage("Sending Orders ... "+bOrders);

                progress.sendMessage("Recive UnClosed Orders ...");
                // Both fetches run after the orders are sent, and both results count toward
                // success.
                bolOrderOpened = URLOrderOpened.getInstance().make();
                bolOrderItemsOpened = URLOrderItemsOpened.getInstance().make();
                progress.sendMessage("Recive UnClosed Orders ... "+bolOrderOpened);


                progress.sendMessage("Sending Log ...");
                bLog = URLManagerLog.getInstance().sendManagerLog();
                progress.sendMessage("Sended Log ... "+bLog);

                progress.sendMessage("Sending Locations ...");
                bLocation = URLGCM.getInstance().sendManagerLocation();
                progress.sendMessage("Sended Locations ... "+bLocation);

                // Printed even when some steps returned false; the outcome is decided below.
                progress.sendMessage("Sended ... " + "Success");


                // The customer update and insert results appear only in progress messages and do
                // not decide between onSuccess and onError.
                if(bOrders &&
                        bLog &&
                        bolOrderOpened &&
                        bolOrderItemsOpened &&
                        bLocation)
                    callback.onSuccess();
                else {
                    callback.onError(CommonUtilsManagerImplHTTPS.getActivity().getResources().getString(R.string.Error_on_Sending_Orders_To_Server));

                }
            } catch (Exception e) {
                // An exception stops all remaining steps, and steps already sent are not undone.
                e.printStackTrace();
                callback.onError("Exeption : "+e);
            }

        }


    }


    /**
     * Backups go to MobileManagerData/BackUPData under the external storage root.
     */
    public String getDataBackUPFolder() {
        File sdCard = Environment.getExternalStorageDirectory();
        return sdCard.getAbsolutePath() + "/" + "MobileManagerData" + "/" + "BackUPData";
    }

    public void writeOrdersFileBackUP(String str) throws IOException {
        File dir = new File(getDataBackUPFolder());

        if (!dir.exists())
            dir.mkdirs();


        // Spaces are stripped from the formatted time to make the file name, so two backups with
        // the same formatted time write to the same file.
        String now = FormatUtils.formatDateTime(Calendar.getInstance().getTime()).replaceAll(" ", "");


        File file = new File(dir, now + ".txt");

        if (!file.exists()) {
            file.createNewFile();
        }

        // FileOutputStream truncates an existing file, and the writer uses the platform default
        // charset.
        FileOutputStream f = new FileOutputStream(file);
        OutputStreamWriter myOutWriter = new OutputStreamWriter(f);
        try {
            myOutWriter.write(str);
            myOutWriter.flush();
        } finally {
            myOutWriter.close();
        }
    }

    public void deleteDataFile() {
        File dir = new File(getDataBackUPFolder());

        if (dir.exists()) {
            File[] flist = dir.listFiles();

            // null when the folder cannot be listed
            if (flist == null)
                return;

            for (File file : flist) {
                long age = calculateDeltaInDays(file.lastModified());
                // Only .txt files more than ten calendar days old are deleted; a file from exactly
                // ten days ago stays.
                if (age > 10 && file.getName().endsWith(".txt")) {
                    file.delete();
                }


            }
        }
    }

    /**
     * Returns the absolute number of calendar days between the given time and now, so future
     * timestamps count too. Example: a file from 23:00 yesterday checked at 01:00 today gives 1,
     * not 0, because both times are reset to midnight first.
     */
    public long calculateDeltaInDays(long milliSeconds) {
        final long MILLISECS_PER_DAY = (1000 * 60 * 60 * 24);
        final Calendar nowCal = Calendar.getInstance();
        final Calendar fileCal = Calendar.getInstance();
        fileCal.setTimeInMillis(milliSeconds);

        // The same era, year and day of year means the same day, so the result is 0 with no
        // arithmetic.
        if (fileCal.get(Calendar.ERA) == nowCal.get(Calendar.ERA) &&
                fileCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR) &&
                fileCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR)) {
            return 0;
        } else {
            // Compare both dates at midnight so only whole days count
            Calendar fileDay = (Calendar) fileCal.clone();
            Calendar nowDay = (Calendar) nowCal.clone();
            fileDay.set(Calendar.HOUR_OF_DAY, 0);
            fileDay.set(Calendar.MINUTE, 0);
            fileDay.set(Calendar.SECOND, 0);
            fileDay.set(Calendar.MILLISECOND, 0);
            nowDay.set(Calendar.HOUR_OF_DAY, 0);
            nowDay.set(Calendar.MINUTE, 0);
            nowDay.set(Calendar.SECOND, 0);
            nowDay.set(Calendar.MILLISECOND, 0);
            long diff = fileDay.getTimeInMillis() - nowDay.getTimeInMillis();
            // Rounded, so a day made 23 or 25 hours by a daylight-saving change still counts as one
            long days = Math.round((double) diff / MILLISECS_PER_DAY);
            return Math.abs(days);
        }
    }
}
