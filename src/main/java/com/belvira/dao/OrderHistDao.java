/*
 * Maps OrderHist entities to rows of the ORDERSHIST SQLite table for the greenDAO base DAO, which
 * calls these overrides to write rows and to read cursors back into entities. Property ordinals,
 * the createTable column order, bindValues indices and readEntity cursor offsets must all agree:
 * ordinal n is statement index n+1 and cursor column offset+n. Dates are stored as epoch
 * milliseconds. Every column except the text key may hold NULL, which maps to a null field. A
 * cached, parameterised query lists the orders of one customer by Customer_fID.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "ORDERSHIST".
*/
public class OrderHistDao extends AbstractDao<OrderHist, String> {

    public static final String TABLENAME = "ORDERSHIST";

    /**
     * Properties of entity OrderHist.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag. The key is the text systemID rather than a
         * SQLite rowid, which is why updateKeyAfterInsert ignores the row id.
         */
        public final static Property SystemID = new Property(0, String.class, "systemID", true, "SYSTEM_ID");
        public final static Property CreatedAt = new Property(1, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(2, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property DeliveryDate = new Property(3, java.util.Date.class, "deliveryDate", false, "DELIVERY_DATE");
        /**
         * Boxed Double and Integer types, here and for ordinals 5 to 7, match the nullable REAL
         * and INTEGER columns; OrderItemDao uses primitive double with NOT NULL instead.
         */
        public final static Property TotalAmount = new Property(4, Double.class, "totalAmount", false, "TOTAL_AMOUNT");
        public final static Property DiscountPer = new Property(5, Double.class, "discountPer", false, "DISCOUNT_PER");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property Type = new Property(7, Integer.class, "type", false, "TYPE");
        public final static Property OpendManager = new Property(8, String.class, "opendManager", false, "OPEND_MANAGER");
        /**
         * CUSTOMER_F_ID holds a Customer systemID, and _queryCustomer_OrderHistList filters on
         * this property.
         */
        public final static Property Customer_fID = new Property(9, String.class, "Customer_fID", false, "CUSTOMER_F_ID");
        public final static Property Manager_fID = new Property(10, String.class, "Manager_fID", false, "MANAGER_F_ID");
        public final static Property PaymentType_fID = new Property(11, String.class, "PaymentType_fID", false, "PAYMENT_TYPE_F_ID");
        public final static Property NameCustomer = new Property(12, String.class, "nameCustomer", false, "NAME_CUSTOMER");
        public final static Property NamePaymentType = new Property(13, String.class, "namePaymentType", false, "NAME_PAYMENT_TYPE");
    };

    /**
     * Kept only so attachEntity can hand it to each entity; it stays null when the one-argument
     * constructor is used, so entities attached then get a null session.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryCustomer_OrderHistList and shared afterwards; the lock on
     * this DAO guards its creation.
     */
    private Query<OrderHist> customer_OrderHistListQuery;

    public OrderHistDao(DaoConfig config) {
        super(config);
    }
    
    public OrderHistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'ORDERSHIST'
        // (...), so a call on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ORDERSHIST' (" + //
                "'SYSTEM_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: systemID
                "'CREATED_AT' INTEGER," + // 1: createdAt
                "'UPDATED_AT' INTEGER," + // 2: updatedAt
                "'DELIVERY_DATE' INTEGER," + // 3: deliveryDate
                "'TOTAL_AMOUNT' REAL," + // 4: totalAmount
                "'DISCOUNT_PER' REAL," + // 5: discountPer
                "'STATUS' INTEGER," + // 6: status
                "'TYPE' INTEGER," + // 7: type
                "'OPEND_MANAGER' TEXT," + // 8: opendManager
                "'CUSTOMER_F_ID' TEXT," + // 9: Customer_fID
                "'MANAGER_F_ID' TEXT," + // 10: Manager_fID
                "'PAYMENT_TYPE_F_ID' TEXT," + // 11: PaymentType_fID
                "'NAME_CUSTOMER' TEXT," + // 12: nameCustomer
                "'NAME_PAYMENT_TYPE' TEXT);"); // 13: namePaymentType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // For example, ifExists false gives DROP TABLE 'ORDERSHIST', which fails when the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORDERSHIST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OrderHist entity) {
        // The statement is reused, and a null field skips its bind. Without this clear, that slot
        // would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
        // The key is bound unconditionally, so systemID must be non-null:
        // SQLiteStatement.bindString rejects null, and the column is NOT NULL.
        stmt.bindString(1, entity.getSystemID());
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as milliseconds since the epoch; for example, a Date of 1500 ms is written as
            // 1500 and readEntity rebuilds it with new Date(long).
            stmt.bindLong(2, createdAt.getTime());
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(3, updatedAt.getTime());
        }
 
        java.util.Date deliveryDate = entity.getDeliveryDate();
        if (deliveryDate != null) {
            stmt.bindLong(4, deliveryDate.getTime());
        }
 
        Double totalAmount = entity.getTotalAmount();
        if (totalAmount != null) {
            // Index 5 is ordinal 4 plus one. Statement parameters are 1-based, while Properties
            // ordinals and cursor offsets are 0-based.
            stmt.bindDouble(5, totalAmount);
        }
 
        Double discountPer = entity.getDiscountPer();
        if (discountPer != null) {
            stmt.bindDouble(6, discountPer);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer is widened to long here; readEntity reads it back with getInt.
            stmt.bindLong(7, status);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
 
        String opendManager = entity.getOpendManager();
        if (opendManager != null) {
            stmt.bindString(9, opendManager);
        }
 
        String Customer_fID = entity.getCustomer_fID();
        if (Customer_fID != null) {
            stmt.bindString(10, Customer_fID);
        }
 
        String Manager_fID = entity.getManager_fID();
        if (Manager_fID != null) {
            stmt.bindString(11, Manager_fID);
        }
 
        String PaymentType_fID = entity.getPaymentType_fID();
        if (PaymentType_fID != null) {
            stmt.bindString(12, PaymentType_fID);
        }
 
        String nameCustomer = entity.getNameCustomer();
        if (nameCustomer != null) {
            stmt.bindString(13, nameCustomer);
        }
 
        String namePaymentType = entity.getNamePaymentType();
        if (namePaymentType != null) {
            stmt.bindString(14, namePaymentType);
        }
    }

    @Override
    protected void attachEntity(OrderHist entity) {
        super.attachEntity(entity);
        // Gives each entity attached by the base DAO the session this DAO was built with, so the
        // entity can resolve its relations.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The cursor may hold other tables' columns before this one, so offset marks where the
        // ORDERSHIST columns start; column offset+0 is SYSTEM_ID.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OrderHist readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because the cursor getters do not
        // return null for a NULL column. Without the check, a missing value would come back as a
        // number or a date instead of null.
        OrderHist entity = new OrderHist( //
            cursor.getString(offset + 0), // systemID
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // createdAt
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // updatedAt
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // deliveryDate
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // totalAmount
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // discountPer
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // opendManager
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // Customer_fID
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // Manager_fID
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // PaymentType_fID
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // nameCustomer
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // namePaymentType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OrderHist entity, int offset) {
        // Refills an existing instance in place, using the same column order as the constructor
        // call above.
        entity.setSystemID(cursor.getString(offset + 0));
        entity.setCreatedAt(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setUpdatedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDeliveryDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setTotalAmount(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setDiscountPer(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setOpendManager(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCustomer_fID(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setManager_fID(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPaymentType_fID(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNameCustomer(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setNamePaymentType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(OrderHist entity, long rowId) {
        // Returns the entity's own systemID because the key is text; the rowId that SQLite
        // produced on insert is not the key here.
        return entity.getSystemID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(OrderHist entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getSystemID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base DAO refresh an already loaded OrderHist in place through the
        // three-argument readEntity.
        return true;
    }
    
    /** Internal query to resolve the "OrderHistList" to-many relationship of Customer. */
    public List<OrderHist> _queryCustomer_OrderHistList(String Customer_fID) {
        // Builds the shared query under the DAO lock so that two threads cannot both build it; the
        // list call itself runs outside the lock.
        synchronized (this) {
            if (customer_OrderHistListQuery == null) {
                QueryBuilder<OrderHist> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real value is set on each call below.
                queryBuilder.where(Properties.Customer_fID.eq(null));
                customer_OrderHistListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting parameter 0
        // does not change the value another thread is using. For example, calling with "C7" lists
        // every ORDERSHIST row whose CUSTOMER_F_ID is "C7".
        Query<OrderHist> query = customer_OrderHistListQuery.forCurrentThread();
        query.setParameter(0, Customer_fID);
        return query.list();
    }

}
