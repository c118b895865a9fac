/*
 * Opens one SQLite database per user, named from that user's system ID, through greenDAO and
 * exposes it as a process-wide singleton. initialize must run first: it sets the file name, and
 * the constructor opens the file, creates the session and adds any columns the installed app
 * version needs. Report methods accept a date range, widen it to whole days, and take their rows
 * from the server when the range starts before the oldest locally archived order; otherwise they
 * run raw SQL joins on local tables. A JSON array of saved users is kept in shared preferences,
 * and a user's database file is deleted when that user is removed.
 */
package com.belvira.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.belvira.MyOrder;
import com.belvira.MyProduct;
import com.belvira.SPKEYS;
import com.belvira.dao.Customer;
import com.belvira.dao.CustomerDao;
import com.belvira.dao.DaoMaster;
import com.belvira.dao.DaoSession;
import com.belvira.dao.Folder;
import com.belvira.dao.FolderDao;
import com.belvira.dao.Folder_ProductDao;
import com.belvira.dao.Manager;
import com.belvira.dao.ManagerDao;
import com.belvira.dao.Message;
import com.belvira.dao.MessageDao;
import com.belvira.dao.Order;
import com.belvira.dao.OrderDao;
import com.belvira.dao.OrderHist;
import com.belvira.dao.OrderHistDao;
import com.belvira.dao.OrderItemHistDao;
import com.belvira.dao.Product;
import com.belvira.dao.ProductDao;
import com.belvira.dao.Route;
import com.belvira.dao.RouteDao;
import com.belvira.sync.URLCustomer;
import com.belvira.sync.URLOrder;
import com.belvira.sync.URLProduct;
import com.belvira.ui.LoginActivity;
import com.evrono.SharedPreferencesHelper;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DBManager {

    /**
     * Shared instance; stays null until initialize runs and again after closeConnections, and
     * getInstance returns it unchecked.
     */
    private static DBManager instance;
    /**
     * Static because the static copyDbToSdcard reads it; it is set only by the constructor, so it
     * holds the context of the most recent initialize.
     */
    private static Context context ;
    /**
     * Holds "<userSystemID>.db"; it is read by the constructor when opening, by copyDbToSdcard,
     * and by removeUser to tell whether the file being deleted is the open one.
     */
    private static String databaseName = "";
    private DaoSession defaultSession;

    private DaoMaster master;
    private SQLiteDatabase db;

    /**
     * The name must be assigned before the constructor runs, because the constructor opens the
     * file under that name; each call builds a new DBManager and replaces the instance reference.
     */
    public static void initialize(Context context, String userSystemID){
        databaseName = userSystemID + ".db";
        instance = new DBManager(context);
    }

    /**
     * After this, getInstance returns null until initialize runs again, and any DaoSession taken
     * earlier from this object refers to a closed database.
     */
    public void closeConnections() {
        db.close();
        instance = null;
    }

    public static DBManager getInstance() {
        return instance;
    }

    private DBManager(Context context) {
        DBManager.context = context;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, databaseName, null);
        // Opens or creates the file named by databaseName; master and the session below are built
        // on this handle, so they must come after it.
        db = helper.getWritableDatabase();
        master = new DaoMaster(db);
        defaultSession = master.newSession();
        // Runs on every construction, but it only alters the schema when the stored version code
        // is lower than the installed one.
        putNewColumens();
        p("Path : " + db.getPath());
    }


    public DaoSession getDefaultSession() {
        return defaultSession;
    }

    /**
     * Returns 0 if the package lookup fails, which keeps putNewColumens from running, because a
     * stored value of 0 is not lower than 0.
     */
    public int getCurrentApkVersionFromDevice() {
        int version = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    // Adds columns introduced by newer app versions when the installed version changed
    public void putNewColumens() {
        // Stored versionCode defaults to 0, so on a first run any installed version above 0 sets
        // want and every block below runs.
        boolean want = false;
        int version = getCurrentApkVersionFromDevice();
        int deviceCodeVersion = SharedPreferencesHelper.getIntData(SPKEYS.versionCode, 0);
        if (deviceCodeVersion < version) {
            want = true;
        }
        p("deviceCodeVersion = " + deviceCodeVersion + " version = " + version + " Passed To putNewColumens = " + want);

        if (want) {
            // Runs before the ALTER blocks, so the tables they alter exist.
            createAll();

            // Thresholds are cumulative: each block runs when the stored code is at or below it.
            // For example, a stored code of 1505000000 skips this block and runs the blocks at
            // 147, 153, 174 and 186 in order.
            if (deviceCodeVersion <= 1504231300) {
                // SQLite rejects ADD for a column that already exists, and the empty catch lets
                // later statements go on. Both statements share one try, so if the first one
                // throws, the second is not attempted.
                try {
                    db.execSQL("ALTER TABLE ORDERS ADD 'STATUS' INTEGER");
                    db.execSQL("ALTER TABLE ORDERS ADD 'TYPE' INTEGER");
                } catch (Exception e) {
                }


                try {
                    db.execSQL("ALTER TABLE ORDERSHIST ADD 'STATUS' INTEGER");
                    db.execSQL("ALTER TABLE ORDERSHIST ADD 'TYPE' INTEGER");
                } catch (Exception e) {
                }

                try {
                    db.execSQL("ALTER TABLE ORDERS ADD 'OPEND_MANAGER' TEXT");
                } catch (Exception e) {
                }

                try {
                    db.execSQL("ALTER TABLE ORDERSHIST ADD 'opendManager' TEXT");
                } catch (Exception e) {
                }

            }

            if (deviceCodeVersion <= 1505271300) {
                try {
                    db.execSQL("ALTER TABLE PRODUCT ADD 'UNIT_F_ID' TEXT");
                } catch (Exception e) {
                }
            }
            if (deviceCodeVersion <= 1506172004) {
                try {
                    db.execSQL("ALTER TABLE CUSTOMER ADD 'OTHER_DEBT' REAL DEFAULT 0");
                } catch (Exception e) {
                }

                try {
                    // Sets 0 on every existing row, including rows that were present before the
                    // column was added.
                    db.execSQL("UPDATE CUSTOMER SET OTHER_DEBT = 0");
                } catch (Exception e) {
                }

                try {
                    db.execSQL("ALTER TABLE PAYMENT_TYPE ADD 'TYPE' INTEGER");
                } catch (Exception e) {
                }

                try {
                    // Overwrites TYPE on every PAYMENT_TYPE row; rows inserted later are not
                    // affected.
                    db.execSQL("UPDATE PAYMENT_TYPE SET TYPE = 3");
                } catch (Exception e) {
                }
            }
            if (deviceCodeVersion <= 1901182000) {
                try {
                    db.execSQL("ALTER TABLE ORDER_ITEM ADD 'price_def' REAL DEFAULT 0");
                } catch (Exception e) {
                }

                try {
                    db.execSQL("ALTER TABLE ORDER_ITEM_HIST ADD 'price_def' REAL DEFAULT 0");
                } catch (Exception e) {
                }
            }

            if (deviceCodeVersion <= 1907182000) {
                try {
                    db.execSQL("ALTER TABLE CUSTOMER ADD 'save_type' INTEGER DEFAULT 0");
                } catch (Exception e) {
                }

                try {
                    db.execSQL("ALTER TABLE CUSTOMER ADD 'contract_number' TEXT");
                } catch (Exception e) {
                }

                try {
                    db.execSQL("ALTER TABLE CUSTOMER ADD 'contract_date' INTEGER");
                } catch (Exception e) {
                }

                try {
                    db.execSQL("ALTER TABLE CUSTOMER ADD 'bank_name' TEXT");
                } catch (Exception e) {
                }

                try {
                    db.execSQL("ALTER TABLE CUSTOMER ADD 'bank_number' TEXT");
                } catch (Exception e) {
                }
                try {
                    db.execSQL("ALTER TABLE CUSTOMER ADD 'NAME_LEGAL' TEXT");
                } catch (Exception e) {
                }
            }

            // Only reached when want is true; storing the current code stops these blocks from
            // running again until the installed version rises.
            SharedPreferencesHelper.putIntData(SPKEYS.versionCode, getCurrentApkVersionFromDevice());
        }
    }

    public void dropAll() {
        DaoMaster.dropAllTables(db, true);
    }

    public void createAll() {
        DaoMaster.createAllTables(db, true);
    }

    /**
     * Static; it uses context and databaseName from the last initialize, so it needs a prior call.
     * Nothing is copied if external storage is not writable or the source file is absent, and
     * every exception is printed and swallowed.
     */
    public static void copyDbToSdcard() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                p("data Path : " + data.getPath());
                // Resolved against the data directory below; java.io.File collapses the doubled
                // separators.
                String currentDBPath = "//data//" + context.getPackageName() + "//databases//" + databaseName;
                String backupDBPath = "/AraqichData/BackUPData/";

                File folder = new File(sd, backupDBPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                backupDBPath = backupDBPath + databaseName;

                p("currentDBPath = " + currentDBPath);
                p("backupDBPath = " + backupDBPath);

                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                p("currentDBPath currentDB File : " + currentDB.getPath() + " FFFFFFF : " + currentDB.exists());
                p("currentDBPath backupDB File : " + backupDB.getPath() + " FFFFFFF : " + backupDB.exists());
                // Any earlier backup is removed first, so the copy replaces it instead of being
                // written over it.
                if (backupDB.exists()) {
                    backupDB.delete();
                }
                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB)
                            .getChannel();
                    FileChannel dst = new FileOutputStream(backupDB)
                            .getChannel();
                    // Copies the whole source in one call, from position 0 to its current size.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative typeOrder switches to current-balance mode and ignores both dates. A positive
     * typeOrder filters by order type, and 0 includes every type.
     */
    public List<Customer> fillByCustomers(Date d1, Date d2, boolean isDeleveryDate, int typeOrder) {
        List<Customer> mlist = new ArrayList<Customer>();
        if (typeOrder < 0) {
            mlist = fillByCustomersCurrentBalance(typeOrder);
        } else {
            // Widens the range to whole days in the device time zone. For example, d1 at 10:30
            // becomes 00:00:00.000 that day and d2 becomes 23:59:59.999, so both inclusive bounds
            // cover full days.
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(d1);
            cal1.set(Calendar.HOUR_OF_DAY, 0);
            cal1.set(Calendar.MINUTE, 0);
            cal1.set(Calendar.SECOND, 0);
            cal1.set(Calendar.MILLISECOND, 0);


            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(d2);
            cal2.set(Calendar.HOUR_OF_DAY, 23);
            cal2.set(Calendar.MINUTE, 59);
            cal2.set(Calendar.SECOND, 59);
            cal2.set(Calendar.MILLISECOND, 999);

            d1 = cal1.getTime();
            d2 = cal2.getTime();

            // Server data is used only when the normalized start falls before
            // getOrderArchiveMinDate, meaning local history may not reach back that far.
            if (checkToRequestToServerOrderHist(d1)) {
                mlist = URLCustomer.getInstance().getCustomerListGroupByFromServer(d1, d2, isDeleveryDate, typeOrder);
            } else {
                mlist = fillByCustomersFromDB(d1, d2, isDeleveryDate, typeOrder);
            }
        }

        return mlist;
    }

    /**
     * Loads every customer and keeps only those whose chosen debt is non-zero. Codes -3 to -6 pick
     * total, cash, transfer or other debt; any other code leaves debt at 0, so the list comes back
     * empty. The amount is written into lastOrderAmount on the loaded entities.
     */
    public List<Customer> fillByCustomersCurrentBalance(int typeOrder) {
        List<Customer> mlist = new ArrayList<Customer>();
        List<Customer> customersList = getDefaultSession().getCustomerDao().loadAll();
        double debt = 0;
        for (Customer cust : customersList) {
            debt = 0;
            if (typeOrder == -3) {
                debt = cust.getAmountDebt();
            } else if (typeOrder == -4) {
                debt = cust.getCashDebt();
            } else if (typeOrder == -5) {
                debt = cust.getTransferDebt();
            } else if (typeOrder == -6) {
                debt = cust.getOtherDebt();
            }

            if (debt != 0) {
                cust.setLastOrderAmount(debt);
                mlist.add(cust);
            }
        }
        return mlist;
    }

    /**
     * Like fillByCustomersCurrentBalance, but each debt includes the customer's orders with
     * status 0 (Customer.getBalanceEntasikByPaymentType): -3 total, -4 cash, -5 transfer,
     * -6 other.
     */
    public List<Customer> fillByCustomersCurrentBalanceWithEntasik(int typeOrder) {
        List<Customer> mlist = new ArrayList<Customer>();
        List<Customer> customersList = getDefaultSession().getCustomerDao().loadAll();
        // Maps the code to an array position: -3 gives 0, -4 gives 1, -5 gives 2 and -6 gives 3. A
        // code such as -2 gives -1, which fails the range check, so every debt stays 0 and nothing
        // is returned.
        int index = -3 - typeOrder;
        for (Customer cust : customersList) {
            double debt = 0;
            if (index >= 0 && index <= 3) {
                debt = cust.getBalanceEntasikByPaymentType()[index];
            }

            if (debt != 0) {
                cust.setLastOrderAmount(debt);
                mlist.add(cust);
            }
        }
        return mlist;
    }

    /**
     * Customers are filtered by conditions on ORDERSHIST columns. A customer with no order in
     * range has NULL there, the comparisons are not true, and that customer drops out despite the
     * LEFT JOIN.
     */
    public List<Customer> fillByCustomersFromDB(Date d1, Date d2, boolean isDeleveryDate, int typeOrder) {
        List<Customer> mlist = new ArrayList<Customer>();
        Property Order_Customer_fID = OrderHistDao.Properties.Customer_fID;
        Property Order_CreatedAt = OrderHistDao.Properties.CreatedAt;
        Property Order_DeliveryDate = OrderHistDao.Properties.DeliveryDate;
        Property Order_TotalAmount = OrderHistDao.Properties.TotalAmount;
        Property Order_Type = OrderHistDao.Properties.Type;
        Property Customer_SystemID = CustomerDao.Properties.SystemID;

        String Order_Customer_fID_str = "ORDERSHIST." + Order_Customer_fID.columnName;
        String Order_CreatedAt_str = "ORDERSHIST." + Order_CreatedAt.columnName;
        String Order_DeliveryDate_str = "ORDERSHIST." + Order_DeliveryDate.columnName;
        String Order_TotalAmount_str = "ORDERSHIST." + Order_TotalAmount.columnName;
        String Order_Type_str = "ORDERSHIST." + Order_Type.columnName;
        String Customer_SystemID_str = "CUSTOMER." + Customer_SystemID.columnName;

        // Column 0 is the summed order total and the CUSTOMER columns start at column 1, which is
        // the offset used by readEntity below.
        String sql = "SELECT SUM(" + Order_TotalAmount_str + ") , " + "CUSTOMER" + ".*  FROM " + "CUSTOMER" + " LEFT JOIN " + "ORDERSHIST" +
                " ON " + Order_Customer_fID_str + " = " + Customer_SystemID_str + " WHERE ";
        if (isDeleveryDate) {
            // Dates are compared as epoch milliseconds, the form in which these Date columns are
            // stored here.
            sql += Order_DeliveryDate_str + " >= " + d1.getTime() + " AND " + Order_DeliveryDate_str + " <= " + d2.getTime();
        } else {
            sql += Order_CreatedAt_str + " >= " + d1.getTime() + " AND " + Order_CreatedAt_str + " <= " + d2.getTime();
        }

        if (typeOrder > 0) {
            sql += " AND " + Order_Type_str + " = " + typeOrder;
        }
        // Grouping by customer gives one row each, with SUM totalling all of that customer's
        // orders that matched.
        sql += " GROUP BY " + Customer_SystemID_str;
        p("Armeeeeeeeeeen = " + sql);

        Cursor cursor = runQuery(sql);
        if (cursor.moveToFirst()) {
            do {
                // Entity columns start at offset 1 because the sum occupies column 0.
                Customer cust = getDefaultSession().getCustomerDao().readEntity(cursor, 1);
                // Attaches the default session to the entity built from the raw cursor, so its
                // relation getters have a session to use.
                cust.__setDaoSession(getDefaultSession());
                // The per-customer total is placed in lastOrderAmount, the same field the balance
                // modes use, so callers read one field in every mode.
                cust.setLastOrderAmount(cursor.getDouble(0));
                p("fillByCustomers Customer = " + cust.getName() + " Amount = " + cust.getLastOrderAmount());
                mlist.add(cust);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mlist;
    }

    /**
     * Uses the same whole-day widening and the same server-or-local choice as fillByCustomers; the
     * result is copied into a new MyOrder list.
     */
    public List<MyOrder> fillByOrders(Date d1, Date d2, boolean isDeleveryDate, int typeOrder) {

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);


        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        cal2.set(Calendar.HOUR_OF_DAY, 23);
        cal2.set(Calendar.MINUTE, 59);
        cal2.set(Calendar.SECOND, 59);
        cal2.set(Calendar.MILLISECOND, 999);

        d1 = cal1.getTime();
        d2 = cal2.getTime();

        List<OrderHist> list = new ArrayList<OrderHist>();
        if (checkToRequestToServerOrderHist(d1)) {
            list = URLOrder.getInstance().getOrdersFromServer(d1, d2, isDeleveryDate, typeOrder);
        } else {
            list = fillByOrdersFromLocalDB(d1, d2, isDeleveryDate, typeOrder);
        }

        return new ArrayList<MyOrder>(list);
    }

    /**
     * greenDAO combines conditions from separate where calls with AND, so the type filter narrows
     * the date range instead of replacing it.
     */
    public List<OrderHist> fillByOrdersFromLocalDB(Date d1, Date d2, boolean isDeleveryDate, int typeOrder) {
        QueryBuilder<OrderHist> qb = getDefaultSession().getOrderHistDao().queryBuilder();
        if (isDeleveryDate) {
            qb.where(qb.and(
                    OrderHistDao.Properties.DeliveryDate.ge(d1.getTime()),
                    OrderHistDao.Properties.DeliveryDate.le(d2.getTime())));
        } else {
            qb.where(qb.and(
                    OrderHistDao.Properties.CreatedAt.ge(d1.getTime()),
                    OrderHistDao.Properties.CreatedAt.le(d2.getTime())));
        }
        if (typeOrder > 0) {
            qb.where(OrderHistDao.Properties.Type.eq(typeOrder));
        }
        return qb.list();
    }

    /**
     * Uses the same whole-day widening and the same server-or-local choice as the other fill
     * methods.
     */
    public List<Product> fillByProducts(Date d1, Date d2, boolean isDeleveryDate, int typeOrder) {

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);


        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        cal2.set(Calendar.HOUR_OF_DAY, 23);
        cal2.set(Calendar.MINUTE, 59);
        cal2.set(Calendar.SECOND, 59);
        cal2.set(Calendar.MILLISECOND, 999);

        d1 = cal1.getTime();
        d2 = cal2.getTime();

        List<Product> mlist = new ArrayList<Product>();
        if (checkToRequestToServerOrderHist(d1)) {
            mlist = URLProduct.getInstance().getProductListGroupByFromServer(d1, d2, isDeleveryDate, typeOrder);
        } else {
            mlist = fillByProductsFromDB(d1, d2, isDeleveryDate, typeOrder);
        }
        return mlist;
    }

    public List<Product> fillByProductsFromDB(Date d1, Date d2, boolean isDeleveryDate, int typeOrder) {
        List<Product> mlist = new ArrayList<Product>();
        Property OrderItem_Quantity = OrderItemHistDao.Properties.Quantity;
        Property OrderItem_Price = OrderItemHistDao.Properties.Price;
        Property OrderItem_Product_fID = OrderItemHistDao.Properties.Product_fID;
        Property OrderItem_Order_fID = OrderItemHistDao.Properties.OrderHist_fID;
        Property Product_SystemID = ProductDao.Properties.SystemID;
        Property Order_SystemID = OrderHistDao.Properties.SystemID;
        Property Order_CreatedAt = OrderHistDao.Properties.CreatedAt;
        Property Order_DeliveryDate = OrderHistDao.Properties.DeliveryDate;
        Property Order_Type = OrderHistDao.Properties.Type;

        String Order_Item_Quantity_str = "ORDER_ITEM_HIST." + OrderItem_Quantity.columnName;
        String OrderItem_Price_str = "ORDER_ITEM_HIST." + OrderItem_Price.columnName;
        String OrderItem_Product_fID_str = "ORDER_ITEM_HIST." + OrderItem_Product_fID.columnName;
        String OrderItem_Order_fID_str = "ORDER_ITEM_HIST." + OrderItem_Order_fID.columnName;
        String Product_SystemID_str = "PRODUCT." + Product_SystemID.columnName;
        String Order_SystemID_str = "ORDERSHIST." + Order_SystemID.columnName;
        String Order_CreatedAt_str = "ORDERSHIST." + Order_CreatedAt.columnName;
        String Order_DeliveryDate_str = "ORDERSHIST." + Order_DeliveryDate.columnName;
        String Order_Type_str = "ORDERSHIST." + Order_Type.columnName;

        // Column 0 is total quantity, column 1 is the sum of quantity times price, and PRODUCT
        // columns start at column 2. The date and type conditions on ORDERSHIST remove products
        // without matching items, as in the customer query.
        String sql = "SELECT  SUM(" + Order_Item_Quantity_str + ")" + ",SUM(" + Order_Item_Quantity_str + " * " + OrderItem_Price_str + ") " + " , " + "PRODUCT" + ".*  " +
                " FROM " + "PRODUCT" +
                " LEFT JOIN " + "ORDER_ITEM_HIST" + " ON " + Product_SystemID_str + " = " + OrderItem_Product_fID_str +
                " LEFT JOIN " + "ORDERSHIST" + " ON " + OrderItem_Order_fID_str + " = " + Order_SystemID_str +
                " WHERE ";
        if (isDeleveryDate) {
            sql += Order_DeliveryDate_str + " >= " + d1.getTime() + " AND " + Order_DeliveryDate_str + " <= " + d2.getTime();
        } else {
            sql += Order_CreatedAt_str + " >= " + d1.getTime() + " AND " + Order_CreatedAt_str + " <= " + d2.getTime();
        }
        if (typeOrder > 0) {
            sql += " AND " + Order_Type_str + " = " + typeOrder;
        }

        sql += " GROUP BY " + Product_SystemID_str;

        Cursor cursor = runQuery(sql);
        if (cursor.moveToFirst()) {
            do {
                // Offset 2 skips the two aggregate columns.
                Product pro = getDefaultSession().getProductDao().readEntity(cursor, 2);
                pro.__setDaoSession(getDefaultSession());
                // The entity fields are reused to carry report values: availableQuantity holds the
                // summed quantity and price holds the summed amount. getLong drops any fractional
                // part, so 12.75 becomes 12.
                pro.setAvailableQuantity(cursor.getDouble(0));
                pro.setPrice(cursor.getLong(1));

                p("fillByProducts Product = " + pro.getName() + " Total Amount = " + pro.getPrice());
                mlist.add(pro);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mlist;
    }

    /**
     * Runs without bind arguments, so values must already be embedded in sql; the caller owns the
     * returned cursor and must close it.
     */
    public Cursor runQuery(String sql) {
        p("SQL Query = " + sql);
        return getDefaultSession().getDatabase().rawQuery(sql, null);
    }

    public Route getFirstRoute() {
        RouteDao targetDao = getDefaultSession().getRouteDao();
        // unique on a one-row limit returns the first row in the table's default order, or null
        // when the table is empty.
        return targetDao.queryBuilder().limit(1).unique();
    }

    /**
     * The body is empty, so the messages passed here are built but not written anywhere.
     */
    public static void p(String message) {
    }

    /**
     * The id is trimmed before matching, and any exception from the query, such as one caused by a
     * null systemID, yields null.
     */
    public Manager getUserBySystemID(String systemID) {
        Manager manager = null;
        try {
            manager = DBManager.getInstance().getDefaultSession().getManagerDao().queryBuilder().where(ManagerDao.Properties.SystemID.eq(systemID.trim())).unique();
        } catch (Exception e) {
        }

        return manager;
    }

    /**
     * The INNER JOIN keeps only customers with at least one row in ORDERS, and GROUP BY returns
     * each of them once. Customer columns start at column 0.
     */
    public List<Customer> fillCustomersActualRoute() {
        List<Customer> mlist = new ArrayList<Customer>();
        Property Order_Customer_fID = OrderDao.Properties.Customer_fID;
        Property Customer_SystemID = CustomerDao.Properties.SystemID;

        String Order_Customer_fID_str = "ORDERS." + Order_Customer_fID.columnName;
        String Customer_SystemID_str = "CUSTOMER." + Customer_SystemID.columnName;

        String sql = "SELECT " + "CUSTOMER" + ".* FROM " + "CUSTOMER";
               sql+=" INNER JOIN " + "ORDERS";
               sql+=" ON " + Customer_SystemID_str + " = " + Order_Customer_fID_str  ;

        sql += " GROUP BY " + Customer_SystemID_str;

        Cursor cursor = runQuery(sql);
        if (cursor.moveToFirst()) {
            do {
                Customer cust = getDefaultSession().getCustomerDao().readEntity(cursor, 0);
                cust.__setDaoSession(getDefaultSession());
                mlist.add(cust);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mlist;
    }

    public List<Product> fillFolderProducts(Folder folder) {// return folder  products
        List<Product> mlist = new ArrayList<>();
        Property Product_SystemID = ProductDao.Properties.SystemID;
        Property Folder_Product_Product_fID = Folder_ProductDao.Properties.Product_fID;
        Property Folder_Product_Folder_fID = Folder_ProductDao.Properties.Folder_fID;

        String Product_SystemID_str = "PRODUCT." + Product_SystemID.columnName;
        String Folder_Product_Product_fID_str = "FOLDER__PRODUCT." + Folder_Product_Product_fID.columnName;
        String Folder_Product_Folder_fID_str = "FOLDER__PRODUCT." + Folder_Product_Folder_fID.columnName;

        String sql = "SELECT " + "PRODUCT" + ".* FROM " + "PRODUCT";
        sql += " INNER JOIN " + "FOLDER__PRODUCT";
        sql += " ON " + Folder_Product_Product_fID_str + " = " + Product_SystemID_str;

        // sqlEscapeString quotes the folder id and doubles any quotes in it, so the id is compared
        // as a string literal.
        sql += " WHERE " + Folder_Product_Folder_fID_str + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(folder.getSystemID()));

        Cursor cursor = runQuery(sql);
        if (cursor.moveToFirst()) {
            do {
                Product product = getDefaultSession().getProductDao().readEntity(cursor, 0);
                product.__setDaoSession(getDefaultSession());
                mlist.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mlist;
    }

    /**
     * Same join as fillFolderProducts, but fixed to the folder id '0', the value
     * fillFolderAndProductsLevelOne also uses as the parent of top-level folders.
     */
    public List<MyProduct> fillProductsLevelOne(){
        List<MyProduct> mlist = new ArrayList<>();
        Property Product_SystemID = ProductDao.Properties.SystemID;
        Property Folder_Product_Product_fID = Folder_ProductDao.Properties.Product_fID;
        Property Folder_Product_Folder_fID = Folder_ProductDao.Properties.Folder_fID;

        String Product_SystemID_str = "PRODUCT." + Product_SystemID.columnName;
        String Folder_Product_Product_fID_str = "FOLDER__PRODUCT." + Folder_Product_Product_fID.columnName;
        String Folder_Product_Folder_fID_str = "FOLDER__PRODUCT." + Folder_Product_Folder_fID.columnName;

        String sql = "SELECT " + "PRODUCT" + ".* FROM " + "PRODUCT";
        sql += " INNER JOIN " + "FOLDER__PRODUCT";
        sql += " ON " + Folder_Product_Product_fID_str + " = " + Product_SystemID_str;

        sql += " WHERE " + Folder_Product_Folder_fID_str + " = '0" + "'";

        Cursor cursor = runQuery(sql);
        if (cursor.moveToFirst()) {
            do {
                Product product = getDefaultSession().getProductDao().readEntity(cursor, 0);
                product.__setDaoSession(getDefaultSession());
                mlist.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mlist;
    }

    public List<MyProduct> fillFolderAndProductsLevelOne(){
        List<MyProduct> list = new ArrayList<MyProduct>();
        // Top-level folders come first, sorted by name, followed by the top-level products in the
        // order the query returns them.
        list.addAll(DBManager.getInstance().getDefaultSession().getFolderDao().queryBuilder()
                .where(FolderDao.Properties.Parent_systemID.eq("0")).orderAsc(FolderDao.Properties.Name).list());
        list.addAll(fillProductsLevelOne());

        return list;
    }

    // return  products who's have icons
    public List<Product> fillProductHasIcons(){
        QueryBuilder<Product> qb = getDefaultSession().getProductDao().queryBuilder();
        // Three conditions exclude SQL NULL, the literal text "null" and the empty string, so only
        // products with an actual icon value remain.
        qb.where(qb.and(
                ProductDao.Properties.Icon.isNotNull(),
                ProductDao.Properties.Icon.notEq("null"),
                ProductDao.Properties.Icon.notEq("")
                )
        );
        return qb.list();
    }

    public List<Order> fillOrdersNotDeletedAndNotSeded(int typeOrder){
        QueryBuilder<Order> qb = getDefaultSession().getOrderDao().queryBuilder();
        // Both conditions apply together: the type must match and the status must not be 6.
        qb.where(
                  OrderDao.Properties.Type.eq(typeOrder),
                  OrderDao.Properties.Status.notEq(6)
        );
        return qb.list();
    }

    /**
     * Returns true only when the query succeeds and finds no order with STATUS 0; if it throws,
     * the result stays false.
     */
    public boolean checkOrderListisEmpty(){
        boolean result = false;
        String sql = "SELECT * FROM ORDERS WHERE STATUS = 0";
        try {
            Cursor cursor = runQuery(sql);
            result  = cursor.getCount() == 0;
            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


    public List<Message> fillMessagesNotReaded(){
        QueryBuilder<Message> qb = getDefaultSession().getMessageDao().queryBuilder();
        qb.where(MessageDao.Properties.Status.eq(Message.STATUS_UNREADED));
        return qb.list();
    }

    /**
     * Matching compares trimmed login and password. The loop does not stop, so with duplicates the
     * last match wins, and null is returned when nothing matches. Malformed stored JSON throws
     * JSONException to the caller.
     */
    public static Manager checkUserLogin(String login,String Password) throws JSONException {
        Manager man = null;
        JSONArray usersArray = new JSONArray();
        String usersJson = SharedPreferencesHelper.getStringData(SPKEYS.usersList,"");
        if (usersJson != null && !usersJson.isEmpty()) {
            usersArray = new JSONArray(usersJson);
        }
        for (int i = 0; i < usersArray.length(); i++) {
            Manager user = new Manager(usersArray.getJSONObject(i));
            if (user.getLogin().trim().equals(login.trim()) && user.getPassword().trim().equals(Password.trim())){
                man = user;
            }
        }
        return man;
    }

    /**
     * The given user is written first, followed by every stored user whose trimmed SystemID
     * differs. Saving an existing user therefore replaces the entry and moves it to the front. On
     * a JSON error the preferences are left unchanged.
     */
    public static void saveUser(Manager man){
        try {
            JSONArray usersArray = new JSONArray();
            String usersJson = SharedPreferencesHelper.getStringData(SPKEYS.usersList,"");
            if (usersJson != null && !usersJson.isEmpty()) {
                usersArray = new JSONArray(usersJson);
            }
            JSONArray result = new JSONArray();
            result.put(man.toJson());
            for (int i = 0; i < usersArray.length(); i++) {
                Manager user = new Manager(usersArray.getJSONObject(i));
                if (!user.getSystemID().trim().equals(man.getSystemID().trim())){
                    result.put(user.toJson());
                }
            }
            SharedPreferencesHelper.putStringData(SPKEYS.usersList,result.toString());
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the stored list without this user, then deletes "<SystemID>.db" from the login
     * folder. If that file is the open database, the connection is closed first and the singleton
     * becomes null.
     */
    public void removeUser(Manager man){
        try {
            JSONArray usersArray = new JSONArray();
            String usersJson = SharedPreferencesHelper.getStringData(SPKEYS.usersList,"");
            if (usersJson != null && !usersJson.isEmpty()) {
                usersArray = new JSONArray(usersJson);
            }
            JSONArray result = new JSONArray();
            for (int i = 0; i < usersArray.length(); i++) {
                Manager user = new Manager(usersArray.getJSONObject(i));
                if (!user.getSystemID().trim().equals(man.getSystemID().trim())){
                    result.put(user.toJson());
                }
            }
            SharedPreferencesHelper.putStringData(SPKEYS.usersList,result.toString());
            File folder = LoginActivity.getInstance().getDbFolder();
            if (folder.exists()){
                // The file name uses the untrimmed SystemID, while the list comparison above trims
                // it.
                File dbFile = new File(folder,man.getSystemID() + ".db");
                if (dbFile.exists()){
                    if (dbFile.getName().equals(databaseName))
                        DBManager.getInstance().closeConnections();
                    dbFile.delete();
                }
            }

        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the stored order, in which saveUser places the most recently saved user first; an
     * empty or missing preference gives an empty list.
     */
    public static List<Manager> fillUserListFromSP() throws JSONException {
        List<Manager> list = new ArrayList<Manager>();
        JSONArray usersArray = new JSONArray();
        String usersJson = SharedPreferencesHelper.getStringData(SPKEYS.usersList,"");
        if (usersJson != null && !usersJson.isEmpty()) {
            usersArray = new JSONArray(usersJson);
        }
        for (int i = 0; i < usersArray.length(); i++) {
            Manager user = new Manager(usersArray.getJSONObject(i));
            list.add(user);
        }
        return list;
    }

    /**
     * Starts from now and replaces it with the earliest ORDERSHIST creation time when one exists.
     * The result is then limited to no later than the first day of the previous month. For
     * example, on 15 March an oldest order from 10 March gives 1 February, while one from 5
     * January stays 5 January.
     */
    public Date getOrderArchiveMinDate(){
        Date oldest = new Date();
        String sql = "SELECT MIN(" + OrderHistDao.Properties.CreatedAt.columnName + ") FROM ORDERSHIST";
        try {
            Cursor cursor = runQuery(sql);
            if(cursor != null){
                // MIN returns one row, which is NULL for an empty table; the isNull check keeps
                // the default of now in that case.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    do {
                        oldest = new Date(cursor.getLong(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        // In January, month 0 minus 1 is -1, which the lenient Calendar rolls back to December of
        // the previous year.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)-1);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        if (oldest.after(cal.getTime())){
            oldest = cal.getTime();
        }
        Calendar minDate = Calendar.getInstance();
        minDate.setTime(oldest);
        // Hours, minutes and seconds are cleared but milliseconds are not, so the result keeps the
        // current millisecond value.
        minDate.set(Calendar.HOUR_OF_DAY, 0);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);
        return  minDate.getTime();
    }

    /**
     * A null date returns false. Each call runs the MIN query again through
     * getOrderArchiveMinDate.
     */
    public boolean checkToRequestToServerOrderHist(Date date){
        boolean result = false;
        if (date != null && date.before(getOrderArchiveMinDate()))
            result = true;
        return result;
    }

    /**
     * Executes any single SQL statement, not only deletes, and returns nothing; SQLite errors
     * propagate to the caller.
     */
    public void deleteBySQL(String sql){
        p("deleteTelephone = " + sql);
        getDefaultSession().getDatabase().execSQL(sql);
    }

    /**
     * Identical to deleteBySQL apart from the logged label.
     */
    public void runBySQL(String sql){
        p("runBySQL = " + sql);
        getDefaultSession().getDatabase().execSQL(sql);
    }

}
