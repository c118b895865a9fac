/*
 * Maps Discounts objects to and from the DISCOUNTS table, which holds a nullable real value and
 * two required text ids and has no primary key column, so the key type is Void and the key hooks
 * return null. Writes go through bindValues and reads through readEntity, both using the column
 * positions fixed in Properties. Two lazily built queries return the discounts for one customer id
 * or one payment type id. Deep loads join the customer and payment type tables and split each
 * joined row by column counts to fill the related objects.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "DISCOUNTS".
*/
public class DiscountsDao extends AbstractDao<Discounts, Void> {

    public static final String TABLENAME = "DISCOUNTS";

    /**
     * Properties of entity Discounts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the positions readEntity adds to its offset and, plus one, the
         * statement indexes bindValues uses, so reordering them means changing both methods and
         * the CREATE TABLE text.
         */
        public final static Property Value = new Property(0, Double.class, "value", false, "VALUE");
        public final static Property Customer_fID = new Property(1, String.class, "Customer_fID", false, "CUSTOMER_F_ID");
        public final static Property PaymentType_fID = new Property(2, String.class, "PaymentType_fID", false, "PAYMENT_TYPE_F_ID");
    }

    /**
     * Set only by the session constructor; with the config-only constructor it stays null, and
     * attachEntity and the deep loads then have no session to use.
     */
    private DaoSession daoSession;

    private Query<Discounts> customer_DiscountsListQuery;
    private Query<Discounts> paymentType_DiscountsListQuery;

    public DiscountsDao(DaoConfig config) {
        super(config);
    }
    
    public DiscountsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, an existing table makes execSQL fail instead of leaving the
        // table alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\'DISCOUNTS\' (" + //
                "\'VALUE\' REAL," + // 0: value
                "\'CUSTOMER_F_ID\' TEXT NOT NULL ," + // 1: Customer_fID
                "\'PAYMENT_TYPE_F_ID\' TEXT NOT NULL );"); // 2: PaymentType_fID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\'DISCOUNTS\'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Discounts entity) {
        // The statement is reused, so clearing first matters: a null value binds nothing at index
        // 1 and goes in as NULL rather than the previous row's number.
        stmt.clearBindings();
 
        Double value = entity.getValue();
        if (value != null) {
            stmt.bindDouble(1, value);
        }
        // Statement indexes are one-based. Both ids are NOT NULL columns, and Android's bindString
        // rejects a null argument with IllegalArgumentException.
        stmt.bindString(2, entity.getCustomer_fID());
        stmt.bindString(3, entity.getPaymentType_fID());
    }

    @Override
    protected void attachEntity(Discounts entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read; getKey and updateKeyAfterInsert also return
        // null, so the rowId from an insert is not stored in the entity.
        return null;
    }    

    @Override
    public Discounts readEntity(Cursor cursor, int offset) {
        // The cursor may start with other columns, so each one is read at offset plus its ordinal;
        // VALUE is checked with isNull so a NULL cell becomes a null Double rather than a number.
        Discounts entity = new Discounts( //
            cursor.isNull(offset + 0) ? null : cursor.getDouble(offset + 0), // value
            cursor.getString(offset + 1), // Customer_fID
            cursor.getString(offset + 2) // PaymentType_fID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Discounts entity, int offset) {
        entity.setValue(cursor.isNull(offset + 0) ? null : cursor.getDouble(offset + 0));
        entity.setCustomer_fID(cursor.getString(offset + 1));
        entity.setPaymentType_fID(cursor.getString(offset + 2));
     }
    
    @Override
    protected Void updateKeyAfterInsert(Discounts entity, long rowId) {
        return null;
    }
    
    @Override
    public Void getKey(Discounts entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "Customer_DiscountsList" to-many relationship of Customer. */
    public List<Discounts> _queryCustomer_DiscountsList(String Customer_fID) {
        // The lock lets only one thread build the query. eq(null) leaves a placeholder that
        // setParameter(0, ...) fills on every call.
        synchronized (this) {
            if (customer_DiscountsListQuery == null) {
                QueryBuilder<Discounts> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Customer_fID.eq(null));
                customer_DiscountsListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy bound to the calling thread, so setting the parameter does
        // not disturb another thread running the same query; the result may be empty.
        Query<Discounts> query = customer_DiscountsListQuery.forCurrentThread();
        query.setParameter(0, Customer_fID);
        return query.list();
    }

    /** Internal query to resolve the "PaymentType_DiscountsList" to-many relationship of PaymentType. */
    public List<Discounts> _queryPaymentType_DiscountsList(String PaymentType_fID) {
        synchronized (this) {
            if (paymentType_DiscountsListQuery == null) {
                QueryBuilder<Discounts> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PaymentType_fID.eq(null));
                paymentType_DiscountsListQuery = queryBuilder.build();
            }
        }
        Query<Discounts> query = paymentType_DiscountsListQuery.forCurrentThread();
        query.setParameter(0, PaymentType_fID);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Columns come in the order this table (T), customer (T0), payment type (T1), and
            // loadCurrentDeep reads them in that order. LEFT JOIN keeps a discount whose id
            // matches no row and leaves that side NULL. The trailing space lets callers append
            // WHERE text directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getCustomerDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getPaymentTypeDao().getAllColumns());
            builder.append(" FROM DISCOUNTS T");
            builder.append(" LEFT JOIN CUSTOMER T0 ON T.\'CUSTOMER_F_ID\'=T0.\'SYSTEM_ID\'");
            builder.append(" LEFT JOIN PAYMENT_TYPE T1 ON T.\'PAYMENT_TYPE_F_ID\'=T1.\'SYSTEM_ID\'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Discounts loadCurrentDeep(Cursor cursor, boolean lock) {
        Discounts entity = loadCurrent(cursor, 0, lock);
        // Related columns follow this table's own: with 3 Discounts columns, the customer part
        // starts at index 3 and the payment type part at 3 plus the customer column count.
        int offset = getAllColumns().length;

        Customer customer = loadCurrentOther(daoSession.getCustomerDao(), cursor, offset);
         // A null result, as when the join found no customer, leaves the entity's customer unset
         // instead of overwriting it with null.
         if(customer != null) {
            entity.setCustomer(customer);
        }
        offset += daoSession.getCustomerDao().getAllColumns().length;

        PaymentType paymentType = loadCurrentOther(daoSession.getPaymentTypeDao(), cursor, offset);
         if(paymentType != null) {
            entity.setPaymentType(paymentType);
        }

        return entity;    
    }

    public Discounts loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, more than one throws with the count, and exactly one is loaded
            // with lock true because no batch lock is held; the cursor is closed on every path.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Discounts objects. */
    public List<Discounts> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor returns an empty list without touching the scope. Otherwise the scope is
        // locked once and sized for count, rows load with lock false, and finally releases the
        // lock even if a row fails.
        int count = cursor.getCount();
        List<Discounts> list = new ArrayList<Discounts>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Discounts> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Discounts> queryDeep(String where, String... selectionArg) {
        // The where text follows the trailing space directly, so it must carry its own WHERE
        // keyword and can use the T, T0 and T1 aliases; selectionArg values fill the ?
        // placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
